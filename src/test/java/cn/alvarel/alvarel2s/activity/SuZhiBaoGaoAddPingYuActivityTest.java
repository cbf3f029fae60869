/*
 * Tests the comment-adding screen. Each test builds it with term, student and semester extras,
 * edits the text box, then submits through the 发表 menu and the 发表成功 dialog. It then checks the
 * first diathesis_comments record held by the fake server. start waits until the box is filled
 * from the loaded comments, so the tests act only after loading. report reads the live server
 * record, so assertions see exactly what was posted.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SuZhiBaoGaoAddPingYuActivityTest extends ServerTestBase {

    private SuZhiBaoGaoAddPingYuActivity_ start() throws Exception {
        Intent intent = SuZhiBaoGaoAddPingYuActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("term_id", 7).extra("student_id", 501).extra("semester_id", 1).get();
        final SuZhiBaoGaoAddPingYuActivity_ activity = Robolectric.buildActivity(SuZhiBaoGaoAddPingYuActivity_.class, intent).setup().get();
        // A non-empty box shows the loaded comment has arrived.
        waitFor(() -> editText(activity).length() > 0);
        return activity;
    }

    private static String editText(Activity activity) {
        return ((EditText) activity.findViewById(R.id.editText)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject report() {
        // The tests read and change only the first comment record.
        return server.data.getAsJsonArray("diathesis_comments").get(0).getAsJsonObject();
    }

    /** Presses 发表, then 确定 on 发表成功. */
    private void submit(final Activity activity) throws Exception {
        activity.findViewById(R.id.rightMenu).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发表成功", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog finishes the screen with RESULT_OK, which the caller can
        // use to refresh.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void studentCommentIsSwitchedToCountedAndSubmitted() throws Exception {
        SuZhiBaoGaoAddPingYuActivity_ activity = start();
        assertEquals("发表", text(activity, R.id.rightMenu));
        assertEquals("孩子在家能主动完成作业。", editText(activity));
        // The count is against 140 characters: the 12-character parent comment leaves 128.
        assertEquals("还可以输入128字", text(activity, R.id.textView));

        // Tapping the student tab swaps in the student comment and colors that tab red.
        activity.findViewById(R.id.xueshengPingYu).performClick();
        assertEquals("这学期我学会了坚持。", editText(activity));
        assertEquals(activity.getResources().getColor(R.color._D63E3E),
                ((TextView) activity.findViewById(R.id.xueshengPingYu)).getCurrentTextColor());
        ((EditText) activity.findViewById(R.id.editText)).setText(" 我学会了游泳 ");
        // The 8 characters, spaces included, leave 132 of 140.
        assertEquals("还可以输入132字", text(activity, R.id.textView));
        submit(activity);
        // The stored text has the surrounding spaces trimmed.
        assertEquals("我学会了游泳", report().get("student_opinion").getAsString());

        // After reopening, the student tab shows the saved text and the parent tab keeps its
        // earlier comment.
        SuZhiBaoGaoAddPingYuActivity_ again = start();
        again.findViewById(R.id.xueshengPingYu).performClick();
        assertEquals("我学会了游泳", editText(again));
        again.findViewById(R.id.jiazhangPingYu).performClick();
        assertEquals("孩子在家能主动完成作业。", editText(again));
    }

    @Test
    public void parentCommentGoesWithItsSemester() throws Exception {
        SuZhiBaoGaoAddPingYuActivity_ activity = start();
        // The server record's semester is set to 0 before submitting; afterwards it reads 1, the
        // intent's semester_id.
        report().addProperty("semester_id", 0);
        ((EditText) activity.findViewById(R.id.editText)).setText("进步很大");
        submit(activity);
        assertEquals("进步很大", report().get("opinion").getAsString());
        assertEquals(1, report().get("semester_id").getAsInt());
        // Submitting the parent comment leaves the student comment unchanged.
        assertEquals("这学期我学会了坚持。", report().get("student_opinion").getAsString());
    }

    @Test
    public void tabsStayUsableWhenTheCommentsDoNotLoad() throws Exception {
        // A failed connents_info load leaves both tabs empty, but switching tabs and submitting
        // still work.
        server.on("record/archives_diathesis/connents_info", params -> SchoolServer.fail("服务器忙"));
        Intent intent = SuZhiBaoGaoAddPingYuActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("term_id", 7).extra("student_id", 501).extra("semester_id", 1).get();
        SuZhiBaoGaoAddPingYuActivity_ activity = Robolectric.buildActivity(SuZhiBaoGaoAddPingYuActivity_.class, intent).setup().get();
        waitForRequests();
        activity.findViewById(R.id.xueshengPingYu).performClick();
        assertEquals("", editText(activity));
        ((EditText) activity.findViewById(R.id.editText)).setText("我学会了游泳");
        submit(activity);
        assertEquals("我学会了游泳", report().get("student_opinion").getAsString());
    }
}
