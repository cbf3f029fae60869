/*
 * Stand-in for JieCao's video player (fm.jiecao.jcvideoplayer_lib, a customised copy with a close
 * button; not served): a plain frame that keeps the address and title it is set up with and shows
 * the title, with a fullscreen button and a close button whose tap calls the close listener. It
 * decodes and plays nothing.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends FrameLayout {

    public interface onCloseListener {
        void closed();
    }

    public String url;
    public int currentScreen;
    public Object[] objects;
    public TextView titleTextView;
    public ImageView fullscreenButton;
    public ImageView closeButton;
    private onCloseListener closeListener;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        addView(titleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT));
        closeButton = button(context, Color.RED, Gravity.TOP | Gravity.RIGHT);
        fullscreenButton = button(context, Color.WHITE, Gravity.BOTTOM | Gravity.RIGHT);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.closed();
                }
            }
        });
    }

    private ImageView button(Context context, int color, int gravity) {
        ImageView button = new ImageView(context);
        button.setBackgroundColor(color);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(button, new LayoutParams(size, size, gravity));
        return button;
    }

    /** Takes the address, the screen kind, and the title as the first of objects. */
    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    public void setCloseListener(onCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /** Lets go of the address it was set up with. */
    public void release() {
        url = null;
        objects = null;
        titleTextView.setText("");
    }
}
