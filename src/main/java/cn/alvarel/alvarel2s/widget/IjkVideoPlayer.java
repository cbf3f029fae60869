package cn.alvarel.alvarel2s.widget;

import android.media.AudioManager;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Bridges IjkMediaPlayer events to cn.jzvd. Each callback posts to cn.jzvd.c.a().k and does
 * nothing when cn.jzvd.o.c() is null.
 */
public class IjkVideoPlayer extends cn.jzvd.b_2 implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener, IMediaPlayer.OnVideoSizeChangedListener {
    IjkMediaPlayer ijkPlayer;

    @Override
    public void a() {
        ijkPlayer.start();
    }

    @Override
    public void b() {
        // Every call creates a new player and registers this object for all its events.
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
            ijkPlayer.setDataSource(a.a().toString());
            ijkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ijkPlayer.setScreenOnWhilePlaying(true);
            // Returns immediately. Playback starts in onPrepared.
            ijkPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void c() {
        ijkPlayer.pause();
    }

    @Override
    public void a(long time) {
        ijkPlayer.seekTo(time);
    }

    @Override
    public void d() {
        // The null check allows d() before b() has created the player.
        if (ijkPlayer != null) ijkPlayer.release();
    }

    @Override
    public long e() {
        return ijkPlayer.getCurrentPosition();
    }

    @Override
    public long f() {
        return ijkPlayer.getDuration();
    }

    @Override
    public void a(Surface surface) {
        ijkPlayer.setSurface(surface);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        ijkPlayer.start();
        // For sources containing "mp3", this makes the same e() call that onInfo makes on
        // MEDIA_INFO_VIDEO_RENDERING_START.
        if (a.a().toString().toLowerCase().contains("mp3")) {
            cn.jzvd.c.a().k.post(() -> {
                if (cn.jzvd.o.c() != null) cn.jzvd.o.c().e();
            });
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int i2, int i3) {
        // The size is stored right away, before the posted u() call reads it.
        cn.jzvd.c.a().g = iMediaPlayer.getVideoWidth();
        cn.jzvd.c.a().h = iMediaPlayer.getVideoHeight();
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) cn.jzvd.o.c().u();
        });
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) cn.jzvd.o.c().m();
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) cn.jzvd.o.c().b(i, i1);
        });
        // Returning true marks the error as handled.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) {
                if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    cn.jzvd.o.c().e();
                } else {
                    cn.jzvd.o.c().a(i, i1);
                }
            }
        });
        // Returning false leaves the info event unhandled here.
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) {
                cn.jzvd.o.c().setBufferProgress(i);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        cn.jzvd.c.a().k.post(() -> {
            if (cn.jzvd.o.c() != null) cn.jzvd.o.c().D();
        });
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }
}
