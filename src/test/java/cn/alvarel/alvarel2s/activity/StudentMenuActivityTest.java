/*
 * Opens the student menu and clicks each row in turn, recording the row's label and the short
 * class name of the activity it starts. It builds each started screen from that intent and checks
 * that the screen does not finish straight away. The recorded list is then compared against the
 * full expected menu order.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.response.StudentMenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StudentMenuActivityTest extends ServerTestBase {

    @Test
    public void menuOpensEveryFeatureWithItsExtras() throws Exception {
        final StudentMenuActivity menu = Robolectric.buildActivity(StudentMenuActivity.class).setup().get();
        final RecyclerView list = menu.findViewById(R.id.menu_list);
        waitFor(() -> list.getAdapter() != null);
        // Laying the list out 4000 pixels tall turns every row into a child view, since getChildAt
        // reaches only rows that are laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> started = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.getChildAt(i).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass sees only the
            // intent from its own click.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            started.add(((TextView) list.getChildAt(i)).getText() + ">" + intent.getComponent().getShortClassName());
            // The first row (练习) passes a course_list whose first course is 语文.
            if (i == 0) {
                List<?> courses = (List<?>) intent.getSerializableExtra("course_list");
                assertEquals("语文", ((StudentMenuModel.StudiesEntity.CourseEntity) courses.get(0)).getCourse_name());
            }
            // Each screen starts on what the menu hands it.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Idling the main looper runs delayed posts and then lets requests finish, so a screen
            // that closes itself on load is caught.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            waitForRequests();
            assertFalse(screen.isFinishing());
        }
        // Three 错题本 rows share WrongBenActivity, and several rows open FragmentHostActivity.
        assertEquals("[练习>.activity.LianxiNewIndexActivity_, 错题本·语文>.activity.WrongBenActivity, "
                + "错题本·数学>.activity.WrongBenActivity, 错题本·英语>.activity.WrongBenActivity, "
                + "习题布置>.activity.ExerciseIndexActivity_, 我的成长>.activity.FragmentHostActivity, "
                + "班级成长>.activity.FragmentHostActivity, 年级推荐>.activity.FragmentHostActivity, "
                + "添加评语>.activity.SuZhiBaoGaoAddPingYuActivity_, 家长评价>.activity.FragmentHostActivity, "
                + "自我评价>.activity.FragmentHostActivity, 同学评价>.activity.FragmentHostActivity, "
                + "老师评价>.activity.FragmentHostActivity, 考试报告>.activity.FragmentHostActivity]", started.toString());
    }
}
