package cn.alvarel.alvarel2s;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import cn.alvarel.alvarel2s.utils.HttpHelper;
import okhttp3.OkHttpClient;
import schoolserver.SchoolServer;
import signin.SignIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh replacement server on the address the app is set to, and a signed-in
 * student.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class ServerTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Another test run on this machine may hold the port for a moment.
        long end = System.currentTimeMillis() + 120000;
        // With the looper PAUSED, main-thread posts run only when a test idles the looper. That is
        // why every wait below idles it.
        while (server == null) {
            try {
                server = SchoolServer.start(SchoolServer.DEFAULT_PORT);
            } catch (BindException e) {
                // The bind is retried every 200 ms for up to 120 s, and the test then fails.
                assertTrue("port busy", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
        final boolean[] signedIn = {false};
        // The sign-in callback comes on the main thread, so it runs only while waitFor idles the
        // looper.
        SignIn.signIn(App.getInstance(), new Runnable() {
            @Override
            public void run() {
                signedIn[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signedIn[0];
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until no request is under way and every answer is handled. */
    public static void waitForRequests() throws Exception {
        // CLIENT is private and read by reflection, so renaming that field breaks this.
        Field field = HttpHelper.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        final OkHttpClient client = (OkHttpClient) field.get(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed. A finished call has only posted its delivery, and that
                // delivery runs once the looper drains.
                return client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Runs the main thread until the condition holds, as the answers come in. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each wait fails the test after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView under view has exactly the text. */
    public static boolean shows(View view, String text) {
        // isShown is true only when the view and all its ancestors are visible and attached.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger drawn dy pixels down (or up, when negative) over the view. */
    public static void drag(View view, float dy) {
        // All three events share one down time and run straight down from (100, 500): dy 300 ends
        // at (100, 800).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    /** Presses and releases the key on the screen. */
    public static void pressKey(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Clicks a button of the newest dialog and runs what the click started. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
