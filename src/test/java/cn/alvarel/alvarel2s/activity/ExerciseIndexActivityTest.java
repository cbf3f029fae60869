/*
 * Loads the exercise list from the test server, pages it with a pull-up, filters it by a top tab
 * and opens a row's detail screen with the row's id and course.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExerciseIndexActivityTest extends ServerTestBase {

    /**
     * The adapter's count includes rows not laid out, so it measures data pages rather than
     * visible children.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** A finger drawn up over the list at its end. */
    private static void pullUp(MaterialRefreshLayout layout) {
        // The negative distance moves the finger upward, which at the list's end loads the next
        // page.
        drag(layout, -700);
    }

    @Test
    public void listsPagesFiltersAndOpensAnExercise() throws Exception {
        ExerciseIndexActivity_ activity = Robolectric.buildActivity(ExerciseIndexActivity_.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.exercise_recycler_list);
        // The first page holds 10 rows, and the pull-up brings the total to 12.
        waitFor(() -> rows(list) == 10);
        // The class's twelve, newest first; the other class's one is not there.
        assertEquals("完成课本第32页习题，并观看讲解视频",
                ((TextView) list.getChildAt(0).findViewById(R.id.exercise_item_content)).getText().toString());
        pullUp(activity.findViewById(R.id.exercise_refresh_list));
        waitFor(() -> rows(list) == 12);

        RecyclerView top = activity.findViewById(R.id.exercise_recycle_top);
        // The third top tab narrows the list to 3 rows, the first of which is submitted.
        top.getChildAt(2).performClick();
        waitFor(() -> rows(list) == 3);
        TextView course = list.getChildAt(0).findViewById(R.id.exercise_item_course);
        assertEquals("语文 王老师", course.getText().toString());
        assertEquals("已提交", ((TextView) list.getChildAt(0).findViewById(R.id.exercise_item_status)).getText());

        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity_.class.getName(), started.getComponent().getClassName());
        // The detail screen gets the row's exercise id and course name as string extras.
        assertEquals("802", started.getStringExtra("Exercise_id"));
        assertEquals("语文", started.getStringExtra("Course_name"));
    }
}
