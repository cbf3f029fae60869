/*
 * Tests the app's dialogs, popups, tab strip and pagers inside a Robolectric AppCompatActivity
 * that is rebuilt before each test. Input goes through performClick or direct touch-handler calls.
 * Main-looper idling runs posted work before each check. Robolectric's ShadowMediaPlayer supplies
 * scripted or failing media, and ShadowPowerManager exposes the latest wake lock. The small Pages
 * adapter backs the pager tests, and its page count can be lowered.
 */
package cn.alvarel.alvarel2s.widget;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Set again in setUp before each test, so windows and dialogs left open by one test do not
     * carry into the next.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void confirmDialogCancelsOrConfirms() {
        List<String> clicks = new ArrayList<>();
        ConfirmDialog dialog = ConfirmDialog.create(activity).setMessage("确定删除?")
                .setPositiveButton("确定", (d, which) -> clicks.add("ok")).setCancelButton("取消").build();
        dialog.show();
        // AlertDialog posts its button handling to the main looper, so the looper is idled before
        // checking that the dialog closed and that the positive listener never ran.
        dialog.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.getDialog().isShowing());
        assertTrue(clicks.isEmpty());

        // The same ConfirmDialog is shown a second time, so it must still work after a cancel.
        dialog.show();
        dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ok"), clicks);
        assertFalse(dialog.getDialog().isShowing());

        DialogHelper.getInstance().init(activity, "", "确定打开?").setButtons("确定", "取消")
                .setConfirmListener(() -> clicks.add("helper")).show();
        // clickDialogButton presses the positive button of the dialog DialogHelper opened. At that
        // point clicks already holds "ok" at index 0, so the helper's entry must be at index 1.
        ServerTestBase.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("helper", clicks.get(1));
    }

    @Test
    public void feedbackPopupSubmitsOnlyText() {
        List<String> sent = new ArrayList<>();
        FeedbackPopup popup = new FeedbackPopup(activity);
        popup.setListener(sent::add);
        popup.show();
        View content = popup.getPopupWindow().getContentView();
        EditText edit = content.findViewById(R.id.pop_edit_feed);
        // Text that is only spaces must not reach the listener; below, " 讲得很清楚 " must arrive with
        // its spaces trimmed.
        edit.setText("   ");
        content.findViewById(R.id.pop_btn_commit).performClick();
        assertTrue(sent.isEmpty());

        edit.setText(" 讲得很清楚 ");
        content.findViewById(R.id.pop_btn_commit).performClick();
        assertEquals(Collections.singletonList("讲得很清楚"), sent);
        content.findViewById(R.id.pop_btn_cancel).performClick();
        assertFalse(popup.getPopupWindow().isShowing());
    }

    @Test
    public void tabStripFollowsPager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Pages());
        SlideTripTabLayout tabs = new SlideTripTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        tabs.setViewPager(pager);
        // The layout's first child is the strip that holds one tab view per page, three for the
        // default Pages.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());

        // Selection goes both ways: paging selects the matching tab and clears the old one, and
        // clicking a tab moves the pager.
        pager.setCurrentItem(2);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());

        // Bound to a pager with fewer pages than the chosen one, the last tab is chosen.
        pager.setCurrentItem(2);
        ViewPager shorter = new ViewPager(activity);
        Pages two = new Pages();
        // This pager has pages 0 and 1, while the tabs last showed page 2.
        two.count = 2;
        shorter.setAdapter(two);
        tabs.setViewPager(shorter);
        assertTrue(strip.getChildAt(1).isSelected());
    }

    @Test
    public void pagerRefusesSwipesWhileScrollIsOff() {
        WithOutScrollViewPager pager = new WithOutScrollViewPager(activity);
        pager.setAdapter(new Pages());
        // One down event at (10, 10) is reused for all three calls.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        // Before this call both handlers return false for the down event; after it, onTouchEvent
        // returns true, so the pager takes the event.
        pager.setScroll(false);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void recordPopupRecordsAgainAndStopsOnABrokenRecorder() throws Exception {
        // The permission is granted before any popup is made, so RecordPopup can go on to start
        // recording.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordPopup popup = new RecordPopup(activity, "", "", 1, "", (file, seconds) -> { });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View content = popup.getContentView();
        View play = content.findViewById(R.id.lx_detail_video_img);
        // Record, stop, start over, record again and close while recording: the screen may sleep
        // again and the count stops.
        play.performClick();
        play.performClick();
        content.findViewById(R.id.lx_detail_video_imgl).performClick();
        play.performClick();
        // The time shown at dismiss is kept, and after three seconds of idled main looper it must
        // read the same, so no count update runs once the popup is gone.
        String time = ServerTestBase.text(content, R.id.lx_detail_video_topt);
        popup.dismiss();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(time, ServerTestBase.text(content, R.id.lx_detail_video_topt));

        // A recorder that cannot open its file leaves the popup ready to record.
        File dir = new File(App.getInstance().getFilesDir(), "record");
        // The record folder is deleted and a plain file is put at its path, so the recorder cannot
        // open an output file inside it.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        dir.createNewFile();
        RecordPopup broken = new RecordPopup(activity, "", "", 1, "", (file, seconds) -> { });
        View brokenPlay = broken.getContentView().findViewById(R.id.lx_detail_video_img);
        // onClick runs on a daemon thread joined for up to 5 s. If the failed start hangs, the
        // test fails at isAlive instead of blocking the whole run. The status text must then be
        // back to "准备录音" with no wake lock held.
        Thread tap = new Thread(() -> broken.onClick(brokenPlay));
        tap.setDaemon(true);
        tap.start();
        tap.join(5000);
        assertFalse(tap.isAlive());
        assertEquals("准备录音", ServerTestBase.text(broken.getContentView(), R.id.lx_detail_video_top));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void playbackWaitsForAPreparedPlayer() throws Exception {
        // A recording that cannot be opened does not start playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.mp3"), new IOException("gone"));
        // The IOException registered for "/gone.mp3" makes loading this popup's recording fail, so
        // the tap must leave the label at "播放".
        RecordPopup replay = new RecordPopup(activity, "", "00:03", 9, "/gone.mp3", (file, seconds) -> { });
        replay.getContentView().findViewById(R.id.lx_detail_video_img).performClick();
        assertEquals("播放", ServerTestBase.text(replay.getContentView(), R.id.lx_detail_video_statxt));

        // A popup with no recording opens; a tap while the recording loads does nothing.
        new AudioPopupWindow(activity, "");
        // From here each new player reports a 5000 ms length, which shows as 00:05 once the player
        // is prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A call on a player in the wrong state throws, as on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // This popup is created after the provider and the create listener are set, so its player
        // gets the 5 s length and the ASSERT behaviour.
        AudioPopupWindow audio = new AudioPopupWindow(activity, "voice.mp3");
        audio.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View play = audio.getContentView().findViewById(R.id.lx_detail_video_img);
        // The tap comes before the looper is idled, while preparation is still pending. The label
        // must stay "播放", and the idle below must then show 00:00/00:05.
        play.performClick();
        assertEquals("播放", ServerTestBase.text(audio.getContentView(), R.id.lx_detail_video_statxt));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00/00:05", ServerTestBase.text(audio.getContentView(), R.id.lx_detail_video_top));

        // Play, pause and play again, then close while playing: no progress update runs after.
        play.performClick();
        play.performClick();
        play.performClick();
        assertEquals("暂停", ServerTestBase.text(audio.getContentView(), R.id.lx_detail_video_statxt));
        audio.dismiss();
        // The 1.5 s real sleep and the idle let any progress update posted before dismiss run.
        // With ASSERT behaviour, such an update calling the released player would throw and fail
        // the test.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Three pages titled 一, 二, 三. */
    private static class Pages extends PagerAdapter {
        /**
         * tabStripFollowsPager lowers this to 2. The titles cover only three pages.
         */
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 1 gives substring(1, 2), which is "二"; position 3 or more would throw
            // StringIndexOutOfBoundsException.
            return "一二三".substring(position, position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a bare View that is added to the container and returned as its own key,
            // so isViewFromObject can match it by identity and destroyItem can remove it.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
