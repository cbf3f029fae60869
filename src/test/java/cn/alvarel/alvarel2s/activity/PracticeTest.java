package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.StudentMenuModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends ServerTestBase {

    private JsonObject practice() {
        return server.data.getAsJsonObject("practice");
    }

    /** Every text shown in the activity's window, snackbars included. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    private LianxiNewIndexActivity_ startList() throws Exception {
        ArrayList<StudentMenuModel.StudiesEntity.CourseEntity> courses = new Gson().fromJson(
                "[{course_id:1,course_name:'语文'},{course_id:2,course_name:'数学'}]",
                new TypeToken<ArrayList<StudentMenuModel.StudiesEntity.CourseEntity>>() {
                }.getType());
        Intent intent = new Intent(App.getInstance(), LianxiNewIndexActivity_.class)
                .putExtra("function_name", "练习").putExtra("course_list", (Serializable) courses);
        LianxiNewIndexActivity_ list = Robolectric.buildActivity(LianxiNewIndexActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForRows(list, 3);
        return list;
    }

    private static void waitForRows(final LianxiNewIndexActivity list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.recyclerView.getAdapter() != null && list.recyclerView.getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void listPagesFiltersAndOpensDetail() throws Exception {
        LianxiNewIndexActivity_ list = startList();
        waitForText(list, "待完成4");
        assertEquals("限时", ((TextView) row(list.recyclerView, 2).findViewById(R.id.lx_type)).getText());
        assertEquals("未作答", ((TextView) row(list.recyclerView, 2).findViewById(R.id.lx_statustxt)).getText().toString());

        drag(list.refreshLayout, -300);
        waitForRows(list, 6);
        assertEquals("2/2 正确", ((TextView) row(list.recyclerView, 0).findViewById(R.id.lx_statustxt)).getText().toString());

        list.pendingTab.performClick();
        waitForRows(list, 3);
        list.doneTab.performClick();
        waitForRows(list, 1);

        list.allTab.performClick();
        waitForRows(list, 3);
        list.findViewById(R.id.rightMenu).performClick();
        RecyclerView courses = (RecyclerView) shadowOf(App.getInstance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_exercise_recycle);
        row(courses, 2).performClick();
        waitForRows(list, 2);
        assertEquals("练习(数学)", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());

        JsonObject done = JsonParser.parseString("{status:5,size:10,items:{}}").getAsJsonObject();
        practice().getAsJsonObject("answers").add("4", done);
        EventBus.getDefault().post(new EventMessage(100888));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.pendingText.getText().toString().equals("待完成1");
            }
        });

        row(list.recyclerView, 0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(LianxiNewDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("exercise_id"));
    }
}
