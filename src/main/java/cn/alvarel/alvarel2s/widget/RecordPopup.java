/*
 * Drives an audio popup through the integer field state, which updateControls sets. In record mode
 * the popup starts in state 1, and a tap on the main button either requests microphone permission
 * or starts an MP3Recorder. A second tap, or the 300-second limit, stops recording and moves to
 * state 3. In state 3 the first tap prepares a MediaPlayer on the recording, or on playUrl in mode
 * 9, and later taps toggle pause. A Timer task posts progress text to the main-thread handler once
 * a second. The left button resets to recording, the right hands the file to the RecordListener,
 * and onDismiss releases the player, wake lock, recorder and timers.
 */
package cn.alvarel.alvarel2s.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.FileUtils;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Popup that either records audio through MP3Recorder or plays audio back. The field state drives
 * togglePlayback: 1 means ready to record, 2 means recording, and 3 means a recording or a URL is
 * ready to play.
 */
public class RecordPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private View contentView;
    private TextView titleView, timeView, statusText;
    private ImageButton playButton, restartButton, confirmButton;
    private RelativeLayout leftLayout, rightLayout;
    private IconTextView closeButton;
    private File audioFile;
    private Context context;
    /**
     * Assigned only in updateControls, with the values 1, 2 or 3.
     */
    private int state;
    private MP3Recorder recorder;
    /**
     * preparePlayback reads it again to choose playUrl over audioFile.
     */
    private int mode;
    String durationText;
    String currentTime;
    /**
     * Stays null when the constructor gets an empty URL; the reset button sets it to the empty
     * string.
     */
    String playUrl;
    private String filePath = "";
    private Handler handler = new Handler();
    /**
     * Seconds counter for the recording; also passed to onConfirm as the duration.
     */
    private int elapsedSeconds = 0;
    /**
     * Shared by every preparation; released and set to null in onDismiss.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * firstPlay stays true until preparePlayback succeeds; playing records whether the player was
     * last started rather than paused.
     */
    private boolean playing = false, firstPlay = true;
    /**
     * One Timer for the popup's lifetime; each setPlaybackState call schedules a new task on it.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private PowerManager.WakeLock wakeLock;
    /**
     * Alternates the display between 00:00 and 00:01 during the first second of playback.
     */
    private boolean blinkOn = true;
    /**
     * Guards the wait loop in startRecording; cleared once the recorder reports it is running, and
     * set back to true by the reset button.
     */
    private boolean recordPending = true;
    private RecordListener listener;
    String title;
    // Counts recorded seconds; stops the recording after 300 seconds
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is shown before it is incremented, so the first tick displays 0.
            durationText = Utils.formatDuration(elapsedSeconds);
            timeView.setText(durationText);
            elapsedSeconds++;
            // Trace: the run that displays 300 raises the counter to 301, and 301 > 300 stops the
            // recorder and moves to state 3.
            if (elapsedSeconds > 300) {
                updateControls("\u5df2\u5f55\u5236", View.VISIBLE, R.mipmap.video_play, "\u70b9\u51fb\u64ad\u653e", View.VISIBLE, View.VISIBLE, 3);
                recorder.stop();
                handler.removeCallbacks(tickRunnable);
            } else handler.postDelayed(tickRunnable, 1000);
        }
    };

    // mode 9 plays back the given playUrl, any other mode records
    @SuppressLint("InvalidWakeLockTag")
    public RecordPopup(Activity cxt, String title, String durationText, int mode, String playUrl, RecordListener listener) {
        super(cxt);
        this.mode = mode;
        this.context = cxt;
        this.listener = listener;
        // A non-empty URL is stored; an empty one leaves playUrl null.
        if (!playUrl.isEmpty()) this.playUrl = playUrl;
        setOnDismissListener(this);
        this.title = title;
        this.durationText = durationText;
        PowerManager pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ExampleApp");
        // Not reference counted, so a single release() frees the lock however many times acquire()
        // was called.
        wakeLock.setReferenceCounted(false);
        contentView = ((LayoutInflater) cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow_audio, null);
        titleView = (TextView) contentView.findViewById(R.id.lx_detail_video_top);
        timeView = (TextView) contentView.findViewById(R.id.lx_detail_video_topt);
        playButton = (ImageButton) contentView.findViewById(R.id.lx_detail_video_img);
        statusText = (TextView) contentView.findViewById(R.id.lx_detail_video_statxt);
        restartButton = (ImageButton) contentView.findViewById(R.id.lx_detail_video_imgl);
        confirmButton = (ImageButton) contentView.findViewById(R.id.lx_detail_video_imgr);
        leftLayout = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutl);
        rightLayout = (RelativeLayout) contentView.findViewById(R.id.lx_detail_video_layoutr);
        closeButton = (IconTextView) contentView.findViewById(R.id.video_close);
        // Mode 9 opens straight in state 3, showing zero progress over the given duration text;
        // other modes open in state 1 with both side layouts gone.
        if (mode == 9) updateControls("00:00/" + durationText, View.INVISIBLE, R.mipmap.video_play, "\u64ad\u653e", View.VISIBLE, View.VISIBLE, 3);
        else updateControls("\u51c6\u5907\u5f55\u97f3", View.INVISIBLE, R.mipmap.video_start, "\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3\uff0c\u6700\u957f5\u5206\u949f",
                View.GONE, View.GONE, 1);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setOutsideTouchable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close:
                dismiss();
                break;
            case R.id.lx_detail_video_img:
                togglePlayback();
                break;
            case R.id.lx_detail_video_imgl:
                // The reset branch stops any recorder and player, cancels the progress task and
                // clears the flags and handler callbacks. It then returns to state 1, so the next
                // tap records a new file.
                if (recorder != null) {
                    recorder.stop();
                    recorder = null;
                }
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                if (timerTask != null) timerTask.cancel();
                firstPlay = true;
                recordPending = true;
                // With playUrl empty, preparePlayback uses the new recording even in mode 9.
                playUrl = "";
                elapsedSeconds = 0;
                updatePlayButton(true);
                playing = false;
                // A null token removes every pending callback on this handler, tickRunnable
                // included.
                handler.removeCallbacksAndMessages(null);
                updateControls("\u51c6\u5907\u5f55\u97f3", View.INVISIBLE, R.mipmap.video_start, "\u70b9\u51fb\u5f00\u59cb\u5f55\u97f3\uff0c\u6700\u957f5\u5206\u949f",
                        View.GONE, View.GONE, 1);
                break;
            case R.id.lx_detail_video_imgr:
                // elapsedSeconds is one past the last shown count: a display that last showed 5
                // seconds hands 6 to the listener.
                listener.onConfirm(audioFile, elapsedSeconds);
                dismiss();
                break;
        }
    }

    private void togglePlayback() {
        switch (state) {
            case 1:
                startRecordIfPermitted();
                break;
            case 2:
                // Stopping moves to state 3 and shows both side layouts, so the recording can now
                // be played, redone or confirmed.
                recorder.stop();
                handler.removeCallbacks(tickRunnable);
                updateControls("\u5df2\u5f55\u5236", View.VISIBLE, R.mipmap.video_play, "\u70b9\u51fb\u64ad\u653e", View.VISIBLE, View.VISIBLE, 3);
                break;
            case 3:
            case 4:
            case 5:
            case 9:
                timeView.setVisibility(View.INVISIBLE);
                // Taps prepare the player until it prepares once. Later taps pass the current
                // playing flag, so a playing player pauses and a paused one resumes.
                if (firstPlay) {
                    preparePlayback();
                } else setPlaybackState(playing);
                break;
        }
    }

    private void startRecordIfPermitted() {
        // When permission is missing, this only requests it with request code 1; recording starts
        // on a later tap once permission is granted.
        if (ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else startRecording();
    }

    private void preparePlayback() {
        try {
            // reset() returns the shared player to idle, so a new data source can be set on every
            // preparation attempt.
            mediaPlayer.reset();
            if (mode == 9 && !playUrl.isEmpty()) mediaPlayer.setDataSource(playUrl);
            else mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Synchronous preparation: the call returns only once the source is ready, or it
            // throws.
            mediaPlayer.prepare();
            firstPlay = false;
            // For a URL the total is the constructor's duration text; for a recording it comes
            // from the player, for example 65000 ms / 1000 = 65 seconds.
            if (mode == 9 && !playUrl.isEmpty()) titleView.setText("00:00/" + durationText);
            else titleView.setText("00:00/" + Utils.formatDuration(mediaPlayer.getDuration() / 1000));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure firstPlay stays true, so the next tap tries to prepare again.
            return;
        }
        // On a first preparation playing is false, so setPlaybackState(false) starts playback.
        setPlaybackState(playing);
    }

    private void updatePlayButton(boolean play) {
        if (play) {
            statusText.setText("\u64ad\u653e");
            playButton.setBackground(context.getResources().getDrawable(R.mipmap.video_play));
        } else {
            statusText.setText("\u6682\u505c");
            playButton.setBackground(context.getResources().getDrawable(R.mipmap.video_pause));
        }
    }

    /**
     * The argument means pause, so passing the current playing flag toggles it. For example, true
     * pauses the player and leaves playing false. Each call replaces the completion listener and
     * the progress TimerTask.
     */
    private void setPlaybackState(boolean pause) {
        playing = !pause;
        if (pause) {
            updatePlayButton(true);
            mediaPlayer.pause();
        } else {
            updatePlayButton(false);
            mediaPlayer.start();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion cancels the progress task, restores the play icon and leaves
                // firstPlay false, so the next tap calls start() on the completed player again.
                timerTask.cancel();
                updatePlayButton(true);
                playing = false;
                blinkOn = true;
            }
        });
        if (timerTask != null) timerTask.cancel();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task keeps firing while paused but skips its updates until playing is true
                // again.
                if (!playing) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer == null) return;
                        // within the first second the display alternates between 00:00 and 00:01
                        if (mediaPlayer.getCurrentPosition() / 1000 == 0) {
                            if (blinkOn) {
                                currentTime = "00:00";
                                blinkOn = false;
                            } else {
                                currentTime = "00:01";
                                blinkOn = true;
                            }
                        } else if (mediaPlayer.getCurrentPosition() / 1000 + 1
                                > mediaPlayer.getDuration() / 1000) {
                            currentTime = Utils.formatDuration(mediaPlayer.getCurrentPosition() / 1000);
                        } else currentTime = Utils.formatDuration(mediaPlayer.getCurrentPosition() / 1000 + 1);
                        titleView.setText(currentTime + "/" + Utils.formatDuration(mediaPlayer.getDuration() / 1000));
                    }
                });
            }
        };
        // With delay 0 and period 1000 ms, the first update runs at once on the Timer thread, and
        // each run posts its UI work to the handler.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Applies one screen state in a single call: title, counter visibility, play image, status
     * text, the visibility of both side layouts, and the state value that togglePlayback switches
     * on.
     */
    private void updateControls(String title, int timeViewVisibility, int playResId, String status,
                                int leftVisibility, int rightVisibility, int newState) {
        titleView.setText(title);
        timeView.setVisibility(timeViewVisibility);
        playButton.setBackground(context.getResources().getDrawable(playResId));
        statusText.setText(status);
        leftLayout.setVisibility(leftVisibility);
        rightLayout.setVisibility(rightVisibility);
        state = newState;
    }

    private void startRecording() {
        try {
            // A zero-length file left by an earlier attempt is deleted before a new file is
            // created.
            if (audioFile != null && audioFile.exists() && audioFile.isFile()
                    && audioFile.length() == 0) audioFile.delete();
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            // Held while recording; it is released only in the catch block below or in onDismiss.
            wakeLock.acquire();
            filePath = getRecordPath();
            audioFile = new File(filePath);
            recorder = new MP3Recorder(audioFile);
            recorder.start();
            recorder.b();
            // wait until the recorder reports that it is running, then start the counter
            while (recordPending) {
                if (recorder.isRecording()) {
                    handler.post(tickRunnable);
                    recordPending = false;
                }
            }
            // Reached only after the wait loop has seen the recorder running and posted the first
            // tick.
            updateControls("\u6b63\u5728\u5f55\u97f3", View.VISIBLE, R.mipmap.video_stop, "\u70b9\u51fb\u5b8c\u6210\u5f55\u97f3", View.GONE, View.GONE, 2);
        } catch (Exception e) {
            // On any failure state stays at 1, and the wake lock is released if held.
            e.printStackTrace();
            if (wakeLock.isHeld()) wakeLock.release();
        }
    }

    public String getRecordPath() {
        // The file goes in FileUtils' record directory, named from a fixed prefix and the current
        // time.
        return FileUtils.getInstance().getRecordDir() + "/" + buildFileName("k12_2c");
    }

    public String buildFileName(String profile) {
        Time now = new Time();
        now.setToNow();
        // The first 15 characters of Time.toString() keep its year-to-second timestamp and drop
        // the timezone text that follows it.
        return profile + now.toString().substring(0, 15) + ".mp3";
    }

    @Override
    public void onDismiss() {
        // Releases the player, the wake lock and any recorder, removes pending ticks, and cancels
        // the progress task and the Timer itself.
        mediaPlayer.release();
        if (mediaPlayer != null) mediaPlayer = null;
        if (wakeLock.isHeld()) wakeLock.release();
        if (recorder != null) recorder.stop();
        handler.removeCallbacks(tickRunnable);
        if (timerTask != null) timerTask.cancel();
        if (timer != null) timer.cancel();
    }

    /**
     * Receives the recorded file and the elapsedSeconds counter when the confirm button is tapped,
     * just before the popup dismisses.
     */
    public interface RecordListener {
        void onConfirm(File audioFile, int durationSeconds);
    }
}
