/*
 * Shows a recording in a popup with a play/pause button and a "current/total" time label. The
 * constructor inflates the layout, hides the unused side panels and subtitle, and starts preparing
 * a MediaPlayer in the background from the source that Utils.getVoiceUrl builds. onPrepared shows
 * the total time and sets prepared, and the click handler needs that flag before it will toggle
 * playback. Each toggle flips playing, starts or pauses the player, and schedules a one-second
 * TimerTask on the shared Timer that posts label updates through handler. Dismissing releases the
 * player and cancels the timer, after which the popup cannot play again.
 */
package cn.alvarel.alvarel2s.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来实现Popup Window展示录音的弹窗。
 */
public class AudioPopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private Context context;
    private View contentView;
    private TextView topText, subTopText, statusText;
    private ImageButton playButton;
    private RelativeLayout leftLayout, rightLayout;
    private IconTextView closeView;
    /**
     * Created while the popup is constructed, so the label updates that the Timer thread posts run
     * on the constructing thread's looper, where they may touch views.
     */
    private Handler handler = new Handler();
    private TimerTask progressTask;
    /**
     * One player serves the popup's whole life; onDismiss releases it and it is never recreated.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * True while playback has been started by a tap; the timer task reads it to skip ticks, and
     * completion clears it.
     */
    private boolean playing = false;
    /**
     * Runs the progress tasks on its own thread; onDismiss cancels it.
     */
    private Timer timer = new Timer();
    /**
     * While the position is under one second, the label alternates between 00:00 and 00:01 on
     * successive ticks; completion resets this to true so the next run starts on 00:00.
     */
    private boolean blinkState = true;
    /**
     * Only onPrepared sets this; it stays false if the path is empty or setting the source fails.
     */
    private boolean prepared = false;
    /**
     * currentTime holds the last formatted position written into the label.
     */
    String audioPath, currentTime;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping play flips between start and pause once the player is prepared.
            case R.id.lx_detail_video_img:
                if (!prepared) break;
                // The old value is passed in: togglePlayback pauses when it is true and starts
                // when it is false.
                togglePlayback(playing);
                break;
            case R.id.video_close:
                dismiss();
                break;
        }
    }

    /**
     * isPlay true shows the play icon with 播放, meaning playback is stopped or paused; false shows
     * the pause icon with 暂停 while audio plays.
     */
    private void updatePlayButton(boolean isPlay) {
        if (isPlay) {
            statusText.setText("播放");
            playButton.setBackground(context.getResources().getDrawable(R.mipmap.video_play));
        } else {
            statusText.setText("暂停");
            playButton.setBackground(context.getResources().getDrawable(R.mipmap.video_pause));
        }

    }

    /**
     * playing is flipped before the player is touched. A new completion listener and a new
     * one-second progress task are set up on every toggle, and the older task is cancelled.
     */
    private void togglePlayback(boolean isPlaying) {
        // Flipped before the player is touched, so the timer task, which checks playing, sees the
        // new state.
        playing = !isPlaying;
        if (isPlaying) {
            updatePlayButton(true);
            player.pause();
        } else {
            updatePlayButton(false);
            player.start();
        }
        // On natural end the progress task stops and the button goes back to play, so the next tap
        // calls start again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                           @Override
                                           public void onCompletion(MediaPlayer mp) {
                                               progressTask.cancel();
                                               updatePlayButton(true);
                                               playing = false;
                                               blinkState = true;
                                           }
                                       });
        // Cancelling the previous task keeps a single task ticking, so the label is not updated
        // twice per second.
        if (progressTask != null) progressTask.cancel();
        progressTask = new TimerTask() {
                           @Override
                           public void run() {
                               // While paused, the task still fires every second but does nothing.
                               if (!playing) {
                                   return;
                               }
                               // TimerTask.run executes on the Timer thread, so the view work is
                               // posted to handler.
                               handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (player.isPlaying()) {
                                                        // Under one full second, the label alternates
                                                        // between 00:00 and 00:01 instead of showing the
                                                        // real position.
                                                        if (player.getCurrentPosition() / 1000 == 0) {
                                                            if (blinkState) {
                                                                currentTime = "00:00";
                                                                blinkState = false;
                                                            } else {
                                                                currentTime = "00:01";
                                                                blinkState = true;
                                                            }
                                                        } else {
                                                            // Adds 200 ms before dividing to whole seconds and
                                                            // caps at the total. For example, a position of 2850
                                                            // ms gives 3050/1000 = 3. For a 3950 ms clip at 3900
                                                            // ms, 4100/1000 = 4 is above 3950/1000 = 3, so the
                                                            // total of 3 is shown.
                                                            if ((player.getCurrentPosition() + 200)/ 1000 > player.getDuration() / 1000) {
                                                                currentTime = Utils.formatDuration(player.getDuration() / 1000);
                                                            } else {
                                                                currentTime = Utils.formatDuration((player.getCurrentPosition() + 200)/ 1000);
                                                            }
                                                        }
                                                    topText.setText(currentTime + "/" + Utils.formatDuration((player.getDuration() ) / 1000));
                                                    }
                                                }
                                            }
                               );
                           }
                       }

        ;
        // A zero delay gives an immediate update, followed by one tick per second.
        timer.schedule(progressTask, 0, 1000);
    }

    /**
     * 构造方法
     *
     * @param context   所在的Activity
     * @param audioPath 录音文件的路径。
     */
    public AudioPopupWindow(Activity context, String audioPath) {
        super(context);
        this.context = context;
        this.audioPath = audioPath;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup sets its own width and height below.
        contentView = inflater.inflate(R.layout.popupwindow_audio, null);
        topText = (TextView) contentView.findViewById(R.id.lx_detail_video_top);
        subTopText = (TextView) contentView.findViewById(R.id.lx_detail_video_topt);
        playButton = (ImageButton) contentView.findViewById(R.id.lx_detail_video_img);
        statusText = (TextView) contentView.findViewById(R.id.lx_detail_video_statxt);
        leftLayout = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutl);
        rightLayout = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutr);
        closeView = (IconTextView) contentView.findViewById(R.id.video_close);
        // The hidden subtitle keeps its space, while the two side layouts take none.
        subTopText.setVisibility(View.INVISIBLE);
        leftLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        closeView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        setOnDismissListener(this);

        // Stays until onPrepared replaces it with 00:00 and the total time.
        topText.setText("录音加载中...");
        statusText.setText("播放");
        updatePlayButton(true);


        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        // Semi-transparent black backdrop drawn behind the content.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setOutsideTouchable(false);
        try {
            player.reset();
            // An empty path sets no data source, so nothing is prepared.
            if (!audioPath.isEmpty()) {
                // Utils.getVoiceUrl turns the stored path into the source the player reads.
                player.setDataSource(Utils.getVoiceUrl(context, audioPath));
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The total is in whole seconds, truncated by integer division, then formatted
                    // by Utils.formatDuration.
                    topText.setText("00:00/" + Utils.formatDuration((player.getDuration() ) / 1000));
                    prepared = true;
                }
            });
            // prepareAsync returns at once; taps on play are ignored until onPrepared arrives.
            if (!audioPath.isEmpty()) player.prepareAsync();
        } catch (IOException e) {
            // An IOException from setDataSource is only logged; prepared then stays false and the
            // label keeps the loading text.
            e.printStackTrace();
        }
    }


    /**
     * Pauses and cancels progress when playing, then always releases the player and stops the
     * timer, so this popup cannot play again after dismiss.
     */
    @Override
    public void onDismiss() {
        // The task is cancelled here only while audio is playing; timer.cancel below stops any
        // task either way.
        if (player.isPlaying()) {
            player.pause();
            progressTask.cancel();
        }
        player.release();
        timer.cancel();
        // Drops label updates that were posted but have not run yet, since they would read the
        // released player.
        handler.removeCallbacksAndMessages(null);
    }
}
