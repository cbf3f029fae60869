/*
 * Robolectric tests that open WrongBenActivity against the test server from ServerTestBase and
 * check its three pages: the practice list, the exam list and the story file list. Records come
 * from the JSON tree in server.data. The seed method adds to that tree before start is called, so
 * the records are there for the first load. start builds the activity with the course extras and
 * runs the main looper for 500 ms. page finds a page's view by fragment class. rows waits for a
 * list to reach a row count and then lays it out, so getChildAt can reach rows that would
 * otherwise sit off screen.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.fragment.WrongBenStoryFragment;
import cn.alvarel.alvarel2s.fragment.WrongKaoShiFragment;
import cn.alvarel.alvarel2s.fragment.WrongLianXiFragment;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WrongBenActivityTest extends ServerTestBase {

    /**
     * Always sends the same course name and source_uuid; only the course id and exam type vary
     * between tests.
     */
    private WrongBenActivity start(String courseId, String examType) {
        Intent intent = new Intent(App.getInstance(), WrongBenActivity.class)
                .putExtra("course_id", courseId).putExtra("course_name", "语文").putExtra("exam_type", examType)
                .putExtra("source_uuid", "lesson-7-1-01");
        // setup() runs create, start and resume, so the pages exist before the looper is run.
        WrongBenActivity activity = Robolectric.buildActivity(WrongBenActivity.class, intent).setup().get();
        // Runs every main-looper task due within 500 ms, including delayed posts, so loads started
        // at startup get going before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    /**
     * Returns the first attached fragment of the given class; if there is none it throws
     * AssertionError with the class, so the failure names the page that was missing.
     */
    private static View page(WrongBenActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** The page's wrong-question list, as rows(list, count) gives it. */
    private static RecyclerView rows(View page, int count) throws Exception {
        return rows((RecyclerView) page.findViewById(R.id.mRecycleWrong), count);
    }

    /** The list's rows once it has the given number, laid out tall enough to hold them all. */
    private static RecyclerView rows(RecyclerView list, int count) throws Exception {
        // The adapter is checked for null first because a list may have no adapter until its first
        // answer arrives.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A RecyclerView only makes child views for the space it has. A 20000 px tall exact
        // measure gives rows such as index 10 in the exam test a child view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /** A pull up at the end of the list, as a finger would. */
    private static void pullUp(View page) {
        // A negative distance drags upward on the refresh layout, which is what asks for the next
        // page.
        drag(page.findViewById(R.id.mWrongQuestionRefresh), -800);
    }

    /**
     * Returns the fill colour of one chip in a row's nested chip list. That list gets its own
     * 480x200 layout so its chip children exist. The background must be a GradientDrawable or the
     * cast throws.
     */
    private static int chipColor(View row, int index) {
        RecyclerView chips = (RecyclerView) row.findViewById(R.id.item_wrong_errors);
        chips.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 480, 200);
        // getColor() gives a ColorStateList; its default colour is the one compared with the
        // resource colours.
        return ((GradientDrawable) chips.getChildAt(index).findViewById(R.id.item_wronglx_error).getBackground())
                .getColor().getDefaultColor();
    }

    /** Adds practices or exams of course 3, each with one wrong question. */
    private void seed(String kind, String idField, int count) {
        // kind is the wrongbook array to extend, "practices" or "exams"; idField names its id key.
        JsonArray list = server.data.getAsJsonObject("wrongbook").getAsJsonArray(kind);
        for (int i = 1; i <= count; i++) {
            // Ids run from 901 upward, so seed(..., 31) adds 901 to 931. Content and name are both
            // set so the same JSON serves practices and exams. The one question has key A and
            // answer B, which is why a seeded row shows 错误1题.
            list.add(JsonParser.parseString("{\"" + idField + "\":" + (900 + i) + ",\"course_id\":3,\"grade_id\":7,"
                    + "\"exam_type\":1,\"content\":\"练习" + i + "\",\"name\":\"考试" + i + "\",\"created\":1760000000,"
                    + "\"date\":1760000000,\"questions\":[{\"number\":1,\"content\":\"题\",\"key\":\"A\",\"answer\":\"B\"}]}"));
        }
    }

    @Test
    public void practiceListShowsTheWrongNumbersAsChips() throws Exception {
        // Course 1 with exam type "1" has two practices in the seeded data.
        RecyclerView list = rows(page(start("1", "1"), WrongLianXiFragment.class), 2);
        View first = list.getChildAt(0);
        assertEquals("第一单元 字词练习", text(first, R.id.item_wrong_title));
        assertEquals("错误2题", text(first, R.id.item_wrong_right));
        RecyclerView chips = (RecyclerView) first.findViewById(R.id.item_wrong_errors);
        assertEquals(2, chips.getAdapter().getItemCount());
        // Colours come from the app resources so the check does not depend on literal colour
        // values.
        int red = App.getInstance().getResources().getColor(R.color._D63E3E);
        int yellow = App.getInstance().getResources().getColor(R.color.wrong_yellow);
        // Question 2 was answered wrong, question 3 only partly (AC of ACD); a blank answer is wrong.
        assertEquals(red, chipColor(first, 0));
        assertEquals(yellow, chipColor(first, 1));
        // The second row also has a second chip, and it is red.
        assertEquals("古诗词默写", text(list.getChildAt(1), R.id.item_wrong_title));
        assertEquals(red, chipColor(list.getChildAt(1), 1));
    }

    @Test
    public void practiceListPagesByThirtyUntilTheTotal() throws Exception {
        // Thirty-one practices fill a first page of 30 and leave one for the second page.
        seed("practices", "exercise_id", 31);
        WrongBenActivity activity = start("3", "1");
        View page = page(activity, WrongLianXiFragment.class);
        rows(page, 30);
        // A second page that has nothing yet is asked for again on the next pull.
        JsonArray practices = server.data.getAsJsonObject("wrongbook").getAsJsonArray("practices");
        JsonElement last = practices.remove(practices.size() - 1);
        pullUp(page);
        // The empty answer must have arrived before the record is put back; otherwise the first
        // pull would already see 31.
        waitForRequests();
        practices.add(last);
        pullUp(page);
        // 30 from the first page plus the one restored record.
        rows(page, 31);
        // A pull once all 31 rows are shown brings up 没有更多数据, and the count stays at 31.
        pullUp(page);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "没有更多数据"));
        assertEquals(31, rows(page, 31).getAdapter().getItemCount());
    }

    @Test
    public void examListPagesByLastIdUntilMinusOne() throws Exception {
        // Eleven exams: the first page shows 10 and the pull brings the 11th.
        seed("exams", "exam_paper_id", 11);
        WrongBenActivity activity = start("3", "1");
        View page = page(activity, WrongKaoShiFragment.class);
        // The exam list takes its row title from the seeded name field, so the first row is the
        // first seeded exam.
        assertEquals("考试1", text(rows(page, 10).getChildAt(0), R.id.item_wrong_title));
        pullUp(page);
        // Index 10 is the 11th row, the one from the second page; its single wrong question gives
        // 错误1题.
        assertEquals("错误1题", text(rows(page, 11).getChildAt(10), R.id.item_wrong_right));
        pullUp(page);
        waitFor(() -> shows(activity.getWindow().getDecorView(), "没有更多数据"));
    }

    @Test
    public void examListShowsOnlyPapersWithWrongQuestionsOrTheEmptyState() throws Exception {
        // Course 1 has one exam paper with wrong questions, so the list has one row.
        View row = rows(page(start("1", "1"), WrongKaoShiFragment.class), 1).getChildAt(0);
        assertEquals("七年级上学期期中考试", text(row, R.id.item_wrong_title));
        assertEquals("错误2题", text(row, R.id.item_wrong_right));

        // A second activity for course 2 with exam type "2", for which the exam list should fall
        // back to the EMPTY state.
        MultiStateView state = (MultiStateView) page(start("2", "2"), WrongKaoShiFragment.class)
                .findViewById(R.id.multiStateView);
        waitFor(() -> state.getViewState() == MultiStateView.ViewState.EMPTY);
        assertTrue(shows(state, "暂无错题本"));
    }

    @Test
    public void storyPageListsTheLessonsFilesAndOpensTheTappedOne() throws Exception {
        WrongBenActivity activity = start("1", "1");
        View page = page(activity, WrongBenStoryFragment.class);
        assertEquals("语文错题本", text(page, R.id.tvErrTitle));
        // The story page's own list of two files; rows lays it out like the wrong lists.
        RecyclerView list = rows((RecyclerView) page.findViewById(R.id.rvErrRecycle), 2);
        assertEquals("《春》课件", text(list.getChildAt(0), R.id.errorben_detail_download_title));
        assertEquals("《春》朗读稿", text(list.getChildAt(1), R.id.errorben_detail_download_title));

        // Tapping the second file starts FileWebViewActivity; the url extra is only checked for
        // its ending path.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url").endsWith("/file/chun.pdf"));
    }

    @Test
    public void practiceRowOpensItsWrongQuestions() throws Exception {
        WrongBenActivity activity = start("1", "1");
        // Tapping the first practice row sends its exercise_id, 101, to
        // ErrorLianXiReviseActivity_.
        rows(page(activity, WrongLianXiFragment.class), 2).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorLianXiReviseActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra("exercise_id", 0));

        // Building the revise screen from the captured intent gives it the same extras the list
        // sent.
        ErrorLianXiReviseActivity_ revise = Robolectric.buildActivity(ErrorLianXiReviseActivity_.class, started).setup().get();
        RecyclerView list = rows(revise.recyclerView, 2);
        assertEquals("练习 语文", text(revise.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("2. 下列词语书写无误的一项是", text(list.getChildAt(0), R.id.revise_content));
        assertEquals("正确答案：B", text(list.getChildAt(0), R.id.revise_answer));
        assertEquals("你的答案：C", text(list.getChildAt(0), R.id.revise_my_answer));
    }

    @Test
    public void examRowOpensTheExamsWrongQuestions() throws Exception {
        WrongBenActivity activity = start("1", "1");
        rows(page(activity, WrongKaoShiFragment.class), 1).getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The exam row sends type_id 1 to the same revise activity.
        assertEquals(1, started.getIntExtra("type_id", 0));
        ErrorLianXiReviseActivity_ revise = Robolectric.buildActivity(ErrorLianXiReviseActivity_.class, started).setup().get();
        // Only the count and the toolbar are checked, so the list is not laid out here.
        waitFor(() -> revise.recyclerView.getAdapter().getItemCount() == 2);
        assertEquals("语文考试", text(revise.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void wrongListsShowAgainWhenTheirViewsAreMadeAgain() throws Exception {
        WrongBenActivity activity = start("1", "1");
        rows(page(activity, WrongLianXiFragment.class), 2);
        rows(page(activity, WrongKaoShiFragment.class), 1);
        FragmentManager manager = activity.getSupportFragmentManager();
        // Walks a copy of the fragment list so the loop is not disturbed if the transactions
        // change the manager's list.
        for (Fragment fragment : new ArrayList<>(manager.getFragments())) {
            // Detaching destroys a page's view and attaching makes a new one; commitNow runs each
            // step at once, in order.
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
        }
        // Gives the new views time to load before the counts are checked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        rows(page(activity, WrongLianXiFragment.class), 2);
        rows(page(activity, WrongKaoShiFragment.class), 1);
    }

    @Test
    public void leavingRightAfterOpeningIsQuiet() {
        // Same extras as start() but without source_uuid.
        Intent intent = new Intent(App.getInstance(), WrongBenActivity.class).putExtra("course_id", "1")
                .putExtra("course_name", "语文").putExtra("exam_type", "1");
        // The activity is destroyed before the looper runs, so startup work runs after destroy;
        // the test passes if nothing throws.
        Robolectric.buildActivity(WrongBenActivity.class, intent).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
