/*
 * Drives IjkVideoPlayer through Robolectric's ShadowMediaPlayer and checks that its events move
 * the JzvdStd registered as first floor to the playing state and then to auto-complete. The media
 * is scripted as 1000 ms long, with a rendering-start info at 50 ms. Idling the main looper for
 * 100 ms passes that info, and idling a further 1000 ms passes the end at 1000 ms.
 */
package cn.alvarel.alvarel2s.widget;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IjkVideoPlayerTest {

    @Test
    public void passesPlayerEventsToCurrentJzvd() {
        String url = "http://127.0.0.1:8765/file/lesson.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleInfoAtOffset(50, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JzvdStd jzvd = new JzvdStd(activity);
        jzvd.setUp(url, "", Jzvd.SCREEN_WINDOW_NORMAL);
        JzvdMgr.setFirstFloor(jzvd);
        IjkVideoPlayer player = new IjkVideoPlayer();
        // The player takes the view's data source and is installed as JZMediaManager's media
        // interface before prepare, so prepare opens the scripted url and its events reach the
        // view.
        player.jzDataSource = jzvd.jzDataSource;
        JZMediaManager.instance().jzMediaInterface = player;

        player.prepare();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Jzvd.CURRENT_STATE_PLAYING, jzvd.currentState);

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Jzvd.CURRENT_STATE_AUTO_COMPLETE, jzvd.currentState);
    }
}
