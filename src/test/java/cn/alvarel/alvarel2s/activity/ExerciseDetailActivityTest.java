/*
 * Checks the exercise detail screen against the exercises in the test server's data. open starts
 * the screen for an id and a course name, then waits until the pager has an adapter or the state
 * view leaves CONTENT. The tests read fragment 0 as the details page and fragment 1, when present,
 * as the questions page. statusRuleAndTabs edits one exercise and one student in the server data,
 * reopening the screen for each case to read the display status handed to the questions fragment.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.fragment.ExerciseStemSubjectFragment_;
import cn.alvarel.alvarel2s.fragment.ExerciseSubjectFragment_;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseDetailActivityTest extends ServerTestBase {

    /**
     * The extras use the capitalised keys Exercise_id and Course_name. The toolbar title is built
     * from the course name, for example 练习-数学.
     */
    private ExerciseDetailActivity_ open(String exerciseId) throws Exception {
        Intent intent = new Intent(App.getInstance(), ExerciseDetailActivity_.class)
                .putExtra("Exercise_id", exerciseId).putExtra("Course_name", "数学");
        final ExerciseDetailActivity_ activity = Robolectric.buildActivity(ExerciseDetailActivity_.class, intent)
                .setup().get();
        final ViewPager pager = activity.findViewById(R.id.withOutViewPager);
        final MultiStateView state = activity.findViewById(R.id.multiStateView);
        // The wait ends either way: with a loaded pager, or with any state but CONTENT, which
        // unknownExerciseShowsTheError relies on.
        waitFor(() -> pager.getAdapter() != null || state.getViewState() != MultiStateView.ViewState.CONTENT);
        return activity;
    }

    /**
     * The fragments come in the manager's order; index 0 is the details page and index 1 the
     * questions page.
     */
    private static List<Fragment> pages(ExerciseDetailActivity_ activity) {
        return activity.getSupportFragmentManager().getFragments();
    }

    /**
     * The wait needs both the adapter count and the laid-out child count to equal rows, so
     * getChildAt is valid for every row.
     */
    private static View questions(ExerciseDetailActivity_ activity, int rows) throws Exception {
        final View page = pages(activity).get(1).getView();
        final RecyclerView list = page.findViewById(R.id.subjectList);
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return page;
    }

    @Test
    public void detailsTabShowsTheExerciseAndOpensItsResources() throws Exception {
        ExerciseDetailActivity_ activity = open("801");
        assertEquals("练习-数学", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        View details = pages(activity).get(0).getView();
        assertEquals("张老师", text(details, R.id.fedName));
        assertEquals("完成课本第32页习题，并观看讲解视频", text(details, R.id.fedContent));
        assertEquals("2025-12-12-2025-12-18", text(details, R.id.fedRangeDate));
        RecyclerView files = details.findViewById(R.id.fedRlvFile);
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.fedRlvImg)).getAdapter().getItemCount());
        // There are four resources: a document, a spreadsheet, a video and an audio. Children 0 to
        // 3 are clicked in that order below.
        assertEquals(4, files.getAdapter().getItemCount());
        assertEquals("200kb", text(files.getChildAt(0), R.id.tv_size));

        // A document opens its preview, which downloads it into the app's folder.
        files.getChildAt(0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.alvarel.alvarel2s.activity.FileWebViewActivity", preview.getComponent().getClassName());
        // The preview path is the app folder plus the resource name and the extension taken from
        // its file key.
        assertTrue(preview.getStringExtra("E_PATH").endsWith("/alvarel2s/讲义.pdf"));

        // A spreadsheet is not previewed.
        files.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("手机无法预览该类型文件，请到电脑端查看。", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.dismiss();

        // A video plays in place with its fullscreen button, an audio without; closing hides it.
        View videoLayout = details.findViewById(R.id.videoLayout);
        JCVideoPlayerStandard player = details.findViewById(R.id.videoView_one);
        files.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.VISIBLE, player.fullscreenButton.getVisibility());
        // The player's URL is the server's file address followed by the resource's key.
        assertEquals("http://127.0.0.1:8765/file/video801.mp4", player.url);
        files.getChildAt(3).performClick();
        assertEquals(View.GONE, player.fullscreenButton.getVisibility());
        player.closeButton.performClick();
        assertEquals(View.GONE, videoLayout.getVisibility());
    }

    @Test
    public void questionsTabShowsAnswersOnlyOnceHandedIn() throws Exception {
        // Not handed in (display status 12): the questions without answers.
        View page = questions(open("801"), 3);
        RecyclerView list = page.findViewById(R.id.subjectList);
        assertEquals("1.[单选题] 3+5=?", text(list.getChildAt(0), R.id.subject_title));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.subject_answer).getVisibility());

        // Corrected (18): each answer, or that there is none.
        list = questions(open("804"), 2).findViewById(R.id.subjectList);
        // 3/4 is the stored answer shown as given. The second question has no answer and reads
        // 未作答.
        assertEquals("我的答案：3/4", text(list.getChildAt(0), R.id.subject_answer));
        assertEquals("我的答案：未作答", text(list.getChildAt(1), R.id.subject_answer));

        // With a stem (19): the stem, the answers and the answer pictures.
        ExerciseDetailActivity_ stem = open("803");
        // An exercise with a stem gets the stem fragment class instead of
        // ExerciseSubjectFragment_.
        assertTrue(pages(stem).get(1) instanceof ExerciseStemSubjectFragment_);
        page = questions(stem, 2);
        assertEquals("Read the passage and answer the questions.", text(page, R.id.subjectStem));
        assertEquals("我的答案：B", text(((RecyclerView) page.findViewById(R.id.subjectList)).getChildAt(0),
                R.id.subject_answer));
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.subjectAnswerImages)).getAdapter().getItemCount());
    }

    /** The display status each rule gives, as the questions tab gets it; 10 with if_show 1 has no tab. */
    @Test
    public void statusRuleAndTabs() throws Exception {
        ExerciseDetailActivity_ hidden = open("802");
        // Exercise 802 as seeded has a single page, where fedShow is visible and the file list is
        // hidden.
        assertEquals(1, pages(hidden).size());
        View details = pages(hidden).get(0).getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.fedShow).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.fedRlvFile).getVisibility());

        // The loop finds exercise 802 by id. If it were missing, exercise would stay null and the
        // next line would throw.
        JsonObject exercise = null;
        for (JsonElement e : server.data.getAsJsonArray("exercises")) {
            if (e.getAsJsonObject().get("exercise_id").getAsInt() == 802) {
                exercise = e.getAsJsonObject();
            }
        }
        JsonObject student = exercise.getAsJsonObject("students").getAsJsonObject("501");
        // status, exist_late, need_correct, if_show, status_student -> display status
        int[][] cases = {{1, 1, 1, 0, 7, 10}, {3, 0, 1, 1, 3, 19}, {3, 1, 1, 1, 3, 3}, {1, 1, 2, 1, 1, 12},
                {2, 1, 1, 1, 5, 18}, {2, 1, 2, 1, 5, 5}};
        for (int[] c : cases) {
            exercise.addProperty("status", c[0]);
            exercise.addProperty("exist_late", c[1]);
            exercise.addProperty("need_correct", c[2]);
            exercise.addProperty("if_show", c[3]);
            student.addProperty("status_student", c[4]);
            // The screen is reopened for each case, so the rule is worked out again from the
            // edited data.
            List<Fragment> pages = pages(open("802"));
            assertEquals(2, pages.size());
            assertTrue(pages.get(1) instanceof ExerciseSubjectFragment_);
            // The display status reaches the fragment as its int argument "status".
            assertEquals(c[5], pages.get(1).getArguments().getInt("status"));
        }
    }

    @Test
    public void unknownExerciseShowsTheError() throws Exception {
        // Id 999 is in no exercise, so the state view ends on ERROR and no page is added.
        ExerciseDetailActivity_ activity = open("999");
        assertEquals(MultiStateView.ViewState.ERROR,
                ((MultiStateView) activity.findViewById(R.id.multiStateView)).getViewState());
        assertEquals(0, pages(activity).size());
    }

    @Test
    public void resourceFileIsNamedByTheKeysLastDot() throws Exception {
        // Two keys are rewritten: one with two dots and one with none.
        for (JsonElement e : server.data.getAsJsonArray("exercises")) {
            if (e.getAsJsonObject().get("exercise_id").getAsInt() == 801) {
                JsonArray resources = e.getAsJsonObject().getAsJsonArray("resource");
                resources.get(1).getAsJsonObject().addProperty("file_key", "doc.801.pdf");
                resources.get(3).getAsJsonObject().addProperty("file_key", "video801");
            }
        }
        ExerciseDetailActivity_ activity = open("801");
        View details = pages(activity).get(0).getView();
        RecyclerView files = details.findViewById(R.id.fedRlvFile);
        files.getChildAt(0).performClick();
        // doc.801.pdf still opens as 讲义.pdf because only the part after the last dot is the
        // extension.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("E_PATH").endsWith("/alvarel2s/讲义.pdf"));
        files.getChildAt(2).performClick();
        // A key with no dot plays from the plain key, with nothing appended.
        assertEquals("http://127.0.0.1:8765/file/video801", ((JCVideoPlayerStandard) details.findViewById(R.id.videoView_one)).url);
    }
}
