package cn.alvarel.alvarel2s;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.alvarel.alvarel2s.activity.StudentMenuActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on a screen under Robolectric, against the replacement server: prints the texts
 * it shows and saves a screenshot. Not part of the test run; the README's start command runs it:
 * -Dscreen=the activity class (the launcher when absent), -Dextras=name=value,name=int:3,...
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        // Without -Dscreen the student menu opens; a name that is not a class on the test
        // classpath throws here.
        Class<?> screen = Class.forName(System.getProperty("screen", StudentMenuActivity.class.getName()));
        Intent intent = new Intent(App.getInstance(), screen);
        String extras = System.getProperty("extras", "");
        // An empty property gives no pairs, since splitting "" would yield one empty item with no
        // '='.
        for (String extra : extras.isEmpty() ? new String[0] : extras.split(",")) {
            // Each pair splits at its first '=', so a value may itself hold '='. A pair with no
            // '=' throws here, because indexOf gives -1.
            String name = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            // "int:3" puts the int 3; any other value, digits included, goes in as a string.
            if (value.startsWith("int:")) {
                intent.putExtra(name, Integer.parseInt(value.substring(4)));
            } else {
                intent.putExtra(name, value);
            }
        }
        // The cast is not checked: a class that is not an Activity fails only when Robolectric
        // builds it.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
        // Let the screen's delayed loads run and its requests answer; the looper's clock moves only when told.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            waitForRequests();
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, so the view must have been laid out;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
