/*
 * Robolectric tests for three growth-record list fragments: one for the user's own records, one
 * for classmates and one for the grade. Each list is served from the "records" array in
 * server.data. host puts every fragment into its own equal-height frame on a plain
 * AppCompatActivity and waits out the first load and its reload. Every host is kept so closeHosts
 * can end its lifecycle after the test. row and rows read laid-out rows by their tvCollapseContent
 * text. Tests change the server data, post EventBus messages or click views, and then wait for the
 * summary text or rows to change.
 */
package cn.alvarel.alvarel2s.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.activity.GrowthProfilePinglunActivity_;
import cn.alvarel.alvarel2s.activity.FileWebViewActivity;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.ninegridimg.NineGridlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three growth-record lists, each hosted in a plain activity tall enough to show a page. */
@Config(qualifiers = "w400dp-h2400dp")
public class GrowthProfileTest extends ServerTestBase {

    /**
     * Filled by host and emptied of life in closeHosts.
     */
    private final List<ActivityController<AppCompatActivity>> hosts = new ArrayList<>();

    /**
     * Hosts the fragments on a fresh screen and returns once the first loads are answered; the
     * controller is recorded in hosts.
     */
    private AppCompatActivity host(Fragment... fragments) throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        hosts.add(controller);
        AppCompatActivity activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            FrameLayout frame = new FrameLayout(activity);
            // Each frame needs its own id so transaction.add can place one fragment in it.
            frame.setId(View.generateViewId());
            // Height 0 with weight 1 splits the root equally; with the h2400dp qualifier, two
            // lists get about 1200dp each.
            root.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            transaction.add(frame.getId(), fragment);
        }
        // commitNow creates the fragments and views before the looper is run.
        transaction.commitNow();
        // Each list loads at once and again 500 ms later; the last answer is the one shown.
        idle(500);
        waitForRequests();
        return activity;
    }

    @After
    public void closeHosts() {
        for (ActivityController<AppCompatActivity> host : hosts) {
            host.pause().stop().destroy();
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static RecyclerView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.rlvGrowth);
    }

    /** The row showing the text (content or name), after layout. */
    private static View row(Fragment fragment, String text) {
        // The short idle lets pending layout run so the visible rows are children. Returns null if
        // no visible row matches.
        idle(20);
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tvCollapseContent)).getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String rows(Fragment fragment) {
        idle(20);
        RecyclerView list = list(fragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String content = ((TextView) list.getChildAt(i).findViewById(R.id.tvCollapseContent)).getText().toString();
            // Drops everything up to and including the first double space. For example,
            // "#学业水平[数学]#  数学小测验全对。" has the double space at index 10, so substring(12) gives
            // "数学小测验全对。".
            names.add(content.substring(content.indexOf("  ") + 2));
        }
        // List.toString gives the "[a, b]" form that the assertions compare against.
        return names.toString();
    }

    /** Pulls the list up at its end, as a finger does. */
    private static void pullUp(Fragment fragment) {
        // An upward drag at the end of the list asks for the next page.
        drag(fragment.getView().findViewById(R.id.mRefresh), -500);
    }

    @Test
    public void myListPagesByLastIdAndTogglesRecommendOnly() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        host(mine);
        waitFor(() -> list(mine).getAdapter() != null);
        // The first page shows five of the six records.
        assertEquals("共6条，推荐2条", text(mine.getView(), R.id.faxianTuijian));
        assertEquals("[学会了一首新曲子。, 数学小测验全对。, 跳绳比赛得了第二名。, "
                + "第一天：去敬老院打扫。\n第二天：给老人读报。\n第三天：陪老人下棋。\n第四天：帮忙做午饭。\n第五天：表演了节目。\n第六天：和老人合影留念。, "
                + "读完了《西游记》，写了读书笔记。]", rows(mine));
        View row = row(mine, "数学小测验");
        assertEquals("李明", text(row, R.id.tvName));
        assertEquals("2026-09-12 17:30", text(row, R.id.tvDate));
        assertEquals("#学业水平[数学]#  数学小测验全对。", text(row, R.id.tvCollapseContent));
        // On the user's own record the delete control shows and the recommend mark does not.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDelete).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tvTuijian).getVisibility());

        pullUp(mine);
        // The pull brings the sixth record.
        waitFor(() -> list(mine).getAdapter().getItemCount() == 6);
        assertTrue(rows(mine).endsWith("帮助同学整理了图书角。]"));
        // A pull past the total shows 没有更多数据.
        pullUp(mine);
        idle(20);
        assertTrue(shows(mine.getActivity().getWindow().getDecorView(), "没有更多数据"));

        // The filter click reloads after a delay, so the looper runs 500 ms before the two
        // recommended rows are awaited.
        mine.getView().findViewById(R.id.zhikanTuijian).performClick();
        idle(500);
        waitFor(() -> list(mine).getAdapter().getItemCount() == 2);
        assertEquals("[跳绳比赛得了第二名。, 读完了《西游记》，写了读书笔记。]", rows(mine));
        assertEquals("共2条，推荐2条", text(mine.getView(), R.id.faxianTuijian));
    }

    @Test
    public void labelEventFiltersAndResetEventClearsRecommendOnly() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        host(mine);
        // Each change waits for the loads before it.
        mine.getView().findViewById(R.id.zhikanTuijian).performClick();
        waitForRequests();
        Bundle label = new Bundle();
        label.putInt("label_id", 2);
        // Event code 100210 with label_id 2 goes to the user's own list; the codes are used
        // exactly as the app's handlers receive them.
        EventBus.getDefault().post(new EventMessage(100210, label));
        idle(500);
        waitForRequests();
        // Label 2 together with the recommend-only filter leaves one record.
        assertEquals("共1条，推荐1条", text(mine.getView(), R.id.faxianTuijian));
        // 100214 carries no bundle. Afterwards label 2 still holds with two records, but only one
        // of them is recommended, so recommend-only is off.
        EventBus.getDefault().post(new EventMessage(100214));
        idle(500);
        waitFor(() -> "共2条，推荐1条".equals(text(mine.getView(), R.id.faxianTuijian)));
        assertEquals("[数学小测验全对。, 读完了《西游记》，写了读书笔记。]", rows(mine));
    }

    @Test
    public void classListShowsClassmatesRecommendedRecords() throws Exception {
        final GrowthProfileClassFragment_ classList = GrowthProfileClassFragment_.newInstance();
        host(classList);
        waitFor(() -> list(classList).getAdapter() != null);
        // The class list counts only recommended records.
        assertEquals("共3条，推荐3条", text(classList.getView(), R.id.faxianTuijian));
        assertEquals("[担任了一周的值日班长。, 跳绳比赛得了第二名。, 读完了《西游记》，写了读书笔记。]", rows(classList));
        View classmate = row(classList, "值日班长");
        // A classmate's record has no delete control but shows the recommend mark.
        assertEquals(View.GONE, classmate.findViewById(R.id.tvDelete).getVisibility());
        assertEquals(View.VISIBLE, classmate.findViewById(R.id.tvTuijian).getVisibility());
        assertEquals("李明觉得很赞", text(classmate, R.id.zanName));
        // The recommend-only switch is hidden on the class list.
        assertEquals(View.GONE, classList.getView().findViewById(R.id.zhikanTuijian).getVisibility());
    }

    @Test
    public void gradeListShowsTheGradesRecommendedRecordsWithTheirSource() throws Exception {
        final GrowthProfileTeacherFragment_ grade = GrowthProfileTeacherFragment_.newInstance();
        host(grade);
        waitFor(() -> list(grade).getAdapter() != null);
        assertEquals("[坚持晨跑一个月。, 担任了一周的值日班长。, 跳绳比赛得了第二名。, 读完了《西游记》，写了读书笔记。]", rows(grade));
        // On the grade list the date line also gets the record's source class.
        assertEquals("2026-09-18 07:00 来自 七年级(2)班", text(row(grade, "晨跑"), R.id.tvDate));
        // The grade list hides the whole summary bar.
        assertEquals(View.GONE, grade.getView().findViewById(R.id.faxianTop).getVisibility());
    }

    @Test
    public void longContentFoldsToFourLines() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        host(mine);
        waitFor(() -> list(mine).getAdapter() != null);
        // This record's content has six lines, more than the four a folded row shows, so it gets
        // the toggle.
        View row = row(mine, "敬老院");
        TextView content = row.findViewById(R.id.tvCollapseContent);
        TextView toggle = row.findViewById(R.id.tvClick);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("全文", toggle.getText().toString());
        assertEquals(4, content.getMaxLines());
        toggle.performClick();
        assertEquals("收起", toggle.getText().toString());
        // Only asks for at least six lines, so the check does not depend on the exact limit used
        // when expanded.
        assertTrue(content.getMaxLines() >= 6);
        toggle.performClick();
        assertEquals(4, content.getMaxLines());
        // A short record never gets the toggle.
        assertEquals(View.GONE, row(mine, "数学小测验").findViewById(R.id.tvClick).getVisibility());
    }

    @Test
    public void rowOpensItsPicturesAttachmentAndComments() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        AppCompatActivity activity = host(mine);
        waitFor(() -> list(mine).getAdapter() != null);
        View row = row(mine, "西游记");
        assertEquals("王芳、赵磊觉得很赞", text(row, R.id.zanName));
        assertEquals("赞(2)", text(row, R.id.zan));

        NineGridlayout grid = row.findViewById(R.id.gridLayout);
        assertEquals(2, grid.getChildCount());
        // Tapping the second picture opens the pager on the whole picture list at position 1.
        grid.getChildAt(1).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList("growth/p1.jpg", "growth/p2.jpg"), pager.getStringArrayListExtra("photos"));
        assertEquals(1, pager.getIntExtra("position", 0));

        RecyclerView attachments = row.findViewById(R.id.recycleDoc);
        assertEquals("读书笔记", text(attachments.getChildAt(0), R.id.tv_name));
        attachments.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The file url is the server_url string followed by "file/" and the attachment path.
        assertEquals(activity.getString(R.string.server_url) + "file/growth/note.docx", open.getStringExtra("url"));

        row.findViewById(R.id.pinglun).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(GrowthProfilePinglunActivity_.class.getName(), comments.getComponent().getClassName());
        // comment_index_id is passed as a String, "102", not an int.
        assertEquals("102", comments.getStringExtra("comment_index_id"));
        assertEquals("评论(2)", text(row, R.id.pinglun));
    }

    @Test
    public void deletingMyRecordAfterConfirmReloadsEveryList() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        final GrowthProfileClassFragment_ classList = GrowthProfileClassFragment_.newInstance();
        // Both lists share one screen so a delete in one can be seen to reload the other.
        AppCompatActivity activity = host(mine, classList);
        waitFor(() -> list(mine).getAdapter() != null && list(classList).getAdapter() != null);
        row(mine, "跳绳").findViewById(R.id.tvDelete).performClick();
        // The delete click shows a confirm dialog, and the test confirms it with the positive
        // button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "删除记录成功"));
        idle(500);
        // The own list drops from six records to five and the class list from three to two.
        waitFor(() -> "共5条，推荐1条".equals(text(mine.getView(), R.id.faxianTuijian))
                && "共2条，推荐2条".equals(text(classList.getView(), R.id.faxianTuijian)));
        assertFalse(rows(mine).contains("跳绳"));
        assertFalse(rows(classList).contains("跳绳"));
    }

    @Test
    public void deletingARecordAlreadyGoneShowsTheServersMessage() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        AppCompatActivity activity = host(mine);
        waitFor(() -> list(mine).getAdapter() != null);
        row(mine, "跳绳").findViewById(R.id.tvDelete).performClick();
        // The record is removed from the server data after the dialog opens but before it is
        // confirmed, so the delete request names a record the server no longer has.
        server.data.getAsJsonArray("records").remove(3);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "记录不存在"));
    }

    @Test
    public void failedLoadShowsTheErrorState() throws Exception {
        // Every list request now fails with this message, before the fragment is created.
        server.on("micro_blog_new/list_app", params -> schoolserver.SchoolServer.fail("服务器忙"));
        final GrowthProfileTeacherFragment_ grade = GrowthProfileTeacherFragment_.newInstance();
        host(grade);
        waitFor(() -> ((MultiStateView) grade.getView().findViewById(R.id.multiStateView)).getViewState()
                == MultiStateView.ViewState.ERROR);
    }

    /** Adds a recommended record of mine, newer than the seed's, with short content and the fields given. */
    private void addRecord(int id, String fields) {
        server.data.getAsJsonArray("records").add(JsonParser.parseString("{\"id\":" + id + ",\"student_id\":501,"
                + "\"student_name\":\"李明\",\"sex\":1,\"avatar\":\"\",\"class_id\":71,\"grade_id\":7,\"term\":7,"
                + "\"source\":\"七年级(1)班\",\"label_id\":1,\"label_name\":\"品德发展\",\"content\":\"好\","
                + "\"recommend\":1,\"created\":\"2026-10-01 08:00:00\",\"attachment\":[],\"praise_names\":[],"
                + "\"comment_index_id\":" + (100 + id) + ",\"comments\":[]" + fields + "}"));
    }

    private static Fragment[] everyList() {
        // Fresh instances on every call, so each test hosts its own fragments.
        return new Fragment[]{GrowthProfileFragment_.newInstance(), GrowthProfileClassFragment_.newInstance(),
                GrowthProfileTeacherFragment_.newInstance()};
    }

    @Test
    public void recordWithoutPicturesOrSubLabelShowsInEveryList() throws Exception {
        // An empty fields string leaves out the pics and sub_label_name keys altogether.
        addRecord(11, "");
        Fragment[] lists = everyList();
        host(lists);
        for (Fragment list : lists) {
            waitFor(() -> list(list).getAdapter() != null);
            // With no sub label the prefix is just the label between # marks.
            View row = row(list, "#品德发展#  好");
            assertEquals("#品德发展#  好", text(row, R.id.tvCollapseContent));
            // A record with no pictures hides the picture grid.
            assertEquals(View.GONE, row.findViewById(R.id.gridLayout).getVisibility());
        }
    }

    /** Adds three short records of mine, then hosts each list on its own screen; the screens. */
    private List<AppCompatActivity> hostEachWithThreeMore(Fragment[] lists) throws Exception {
        // Records 11 to 13 have pics and sub_label_name present but empty.
        for (int id = 11; id <= 13; id++) {
            addRecord(id, ",\"pics\":\"\",\"sub_label_name\":\"\"");
        }
        List<AppCompatActivity> activities = new ArrayList<>();
        for (Fragment list : lists) {
            // One screen per list, so each has the full height.
            activities.add(host(list));
        }
        return activities;
    }

    @Test
    public void emptyNextPageKeepsTheRowsAndEndsThePaging() throws Exception {
        Fragment[] lists = everyList();
        List<AppCompatActivity> activities = hostEachWithThreeMore(lists);
        JsonArray records = server.data.getAsJsonArray("records");
        // Removes every record so the next page comes back empty.
        while (records.size() > 0) {
            records.remove(0);
        }
        for (int i = 0; i < lists.length; i++) {
            pullUp(lists[i]);
            waitForRequests();
            assertEquals(MultiStateView.ViewState.CONTENT,
                    ((MultiStateView) lists[i].getView().findViewById(R.id.multiStateView)).getViewState());
            // The rows already shown stay and the view remains in the CONTENT state.
            assertEquals(5, list(lists[i]).getAdapter().getItemCount());
            // After the empty page, a further pull shows 没有更多数据.
            pullUp(lists[i]);
            idle(20);
            assertTrue(shows(activities.get(i).getWindow().getDecorView(), "没有更多数据"));
        }
    }

    @Test
    public void failedNextPageKeepsTheRowsAndSaysWhy() throws Exception {
        Fragment[] lists = everyList();
        List<AppCompatActivity> activities = hostEachWithThreeMore(lists);
        // Installed after hosting, so only the next-page requests fail.
        server.on("micro_blog_new/list_app", params -> schoolserver.SchoolServer.fail("服务器忙"));
        for (int i = 0; i < lists.length; i++) {
            pullUp(lists[i]);
            waitForRequests();
            assertEquals(MultiStateView.ViewState.CONTENT,
                    ((MultiStateView) lists[i].getView().findViewById(R.id.multiStateView)).getViewState());
            assertTrue(shows(activities.get(i).getWindow().getDecorView(), "服务器忙"));
        }
    }

    @Test
    public void commentOfAReusedRowWithoutCommentsOpensNothing() throws Exception {
        final GrowthProfileFragment_ mine = GrowthProfileFragment_.newInstance();
        AppCompatActivity activity = host(mine);
        waitFor(() -> list(mine).getAdapter() != null);
        assertTrue(rows(mine).contains("西游记"));
        // A newer record pushes the one with comments off the first page; its row shows another.
        addRecord(11, ",\"pics\":\"\",\"sub_label_name\":\"\"");
        // A downward drag at the top refreshes from the first page, which now starts with record
        // 11.
        drag(mine.getView().findViewById(R.id.mRefresh), 500);
        waitForRequests();
        assertFalse(rows(mine).contains("西游记"));
        // Taps the comment button on every visible row; none of these rows has comments, so
        // nothing may start.
        for (int i = 0; i < list(mine).getChildCount(); i++) {
            list(mine).getChildAt(i).findViewById(R.id.pinglun).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterResetClearsTheClassListsLabel() throws Exception {
        final GrowthProfileClassFragment_ classList = GrowthProfileClassFragment_.newInstance();
        host(classList);
        Bundle label = new Bundle();
        label.putInt("label_id", 1);
        // Code 100211 carries label_id 1 for the class list.
        EventBus.getDefault().post(new EventMessage(100211, label));
        idle(500);
        waitFor(() -> "共1条，推荐1条".equals(text(classList.getView(), R.id.faxianTuijian)));
        EventBus.getDefault().post(new EventMessage(100214));
        idle(500);
        // The reset restores the unfiltered class total of three.
        waitFor(() -> "共3条，推荐3条".equals(text(classList.getView(), R.id.faxianTuijian)));
    }

    @Test
    public void leavingWithinHalfASecondOfOpeningIsQuiet() throws Exception {
        // Hosted without host(), so this controller is not in hosts and is ended inside the test.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FragmentTransaction transaction = controller.get().getSupportFragmentManager().beginTransaction();
        for (Fragment list : everyList()) {
            // All three lists go into the same content frame; only their loading matters here.
            transaction.add(android.R.id.content, list);
        }
        transaction.commitNow();
        controller.pause().stop().destroy();
        // Runs past the 500 ms reload and lets requests finish after destroy; the test passes if
        // nothing throws.
        idle(500);
        waitForRequests();
    }
}
