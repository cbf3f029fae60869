/*
 * Adapts an IjkMediaPlayer to the JZMediaInterface contract that the cn.jzvd player framework
 * calls. prepare() must run first: it creates the player, registers this object for every event,
 * sets the source from jzDataSource and starts asynchronous preparation. After that, the control
 * methods delegate straight to that player. Playback starts on its own as soon as preparation
 * finishes.
 */
package cn.alvarel.alvarel2s.widget;

import android.media.AudioManager;
import android.view.Surface;

import java.io.IOException;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdMgr;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Bridges IjkMediaPlayer events to cn.jzvd. Each callback posts to JZMediaManager's main-thread
 * handler and does nothing when there is no current Jzvd.
 */
public class IjkVideoPlayer extends JZMediaInterface implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Replaced by each prepare() call; every method except release() assumes it is non-null.
     */
    IjkMediaPlayer ijkPlayer;

    @Override
    public void start() {
        ijkPlayer.start();
    }

    @Override
    public void prepare() {
        ijkPlayer = new IjkMediaPlayer();
        ijkPlayer.setOnPreparedListener(this);
        ijkPlayer.setOnVideoSizeChangedListener(this);
        ijkPlayer.setOnCompletionListener(this);
        ijkPlayer.setOnErrorListener(this);
        ijkPlayer.setOnInfoListener(this);
        ijkPlayer.setOnBufferingUpdateListener(this);
        ijkPlayer.setOnSeekCompleteListener(this);
        ijkPlayer.setOnTimedTextListener(this);
        try {
            // An IOException from here on is only printed, and prepare() returns with the player
            // left unprepared.
            ijkPlayer.setDataSource(jzDataSource.getCurrentUrl().toString());
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; onPrepared below is called once the source is ready.
            ijkPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        ijkPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return ijkPlayer.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ijkPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        ijkPlayer.setSpeed(speed);
    }

    @Override
    public void seekTo(long time) {
        ijkPlayer.seekTo(time);
    }

    @Override
    public void release() {
        // The null check allows release() before prepare() has created the player.
        if (ijkPlayer != null) ijkPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        return ijkPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return ijkPlayer.getDuration();
    }

    @Override
    public void setSurface(Surface surface) {
        ijkPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Playback starts as soon as preparation completes, without waiting for the Jzvd.
        ijkPlayer.start();
        // For sources containing "mp3", this makes the same onPrepared() call that onInfo makes on
        // MEDIA_INFO_VIDEO_RENDERING_START.
        if (jzDataSource.getCurrentUrl().toString().toLowerCase().contains("mp3")) {
            JZMediaManager.instance().mainThreadHandler.post(() -> {
                if (JzvdMgr.getCurrentJzvd() != null) JzvdMgr.getCurrentJzvd().onPrepared();
            });
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        // The size is stored right away, before the posted onVideoSizeChanged() call reads it.
        JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) JzvdMgr.getCurrentJzvd().onVideoSizeChanged();
        });
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) JzvdMgr.getCurrentJzvd().onAutoCompletion();
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) JzvdMgr.getCurrentJzvd().onError(what, extra);
        });
        // Reports the error to the player as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    JzvdMgr.getCurrentJzvd().onPrepared();
                } else {
                    JzvdMgr.getCurrentJzvd().onInfo(what, extra);
                }
            }
        });
        // Returning false leaves the info event marked as unhandled for the player.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) {
                // The percent value from the player is passed on unchanged as the buffer progress.
                JzvdMgr.getCurrentJzvd().setBufferProgress(percent);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        JZMediaManager.instance().mainThreadHandler.post(() -> {
            if (JzvdMgr.getCurrentJzvd() != null) JzvdMgr.getCurrentJzvd().onSeekComplete();
        });
    }

    /**
     * Timed text is received but not forwarded.
     */
    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }
}
