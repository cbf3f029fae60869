/*
 * Stand-in for the app's customised JieCao video player (fm.jiecao.jcvideoplayer_lib, not
 * served): a plain player view with a start button, the title, a fullscreen button and a close
 * button that calls the close listener; it plays the address through MediaPlayer.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class JCVideoPlayerStandard extends LinearLayout implements View.OnClickListener {

    public interface onCloseListener {
        void closed();
    }

    public ImageView fullscreenButton;
    public TextView startButton;
    public TextView titleTextView;
    public TextView closeButton;
    public String url;
    private MediaPlayer player;
    private onCloseListener closeListener;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        startButton = new TextView(context);
        startButton.setText("\u25b6");
        titleTextView = new TextView(context);
        // The fullscreen button has no click handler in this stub, unlike the library's player,
        // where it switches to fullscreen.
        fullscreenButton = new ImageView(context);
        closeButton = new TextView(context);
        closeButton.setText("\u00d7");
        addView(startButton);
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(fullscreenButton);
        addView(closeButton);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /** Sets the address and shows the title (the first of objects); nothing plays yet. */
    public boolean setUp(String url, int screen, Object... objects) {
        release();
        this.url = url;
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
        return true;
    }

    public void setCloseListener(onCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (closeListener != null) {
                closeListener.closed();
            }
        } else if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(url);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.prepareAsync();
            } catch (IOException e) {
                release();
            }
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
