/*
 * Robolectric tests for the self-marking screen, run against the fake school server from the base
 * class. Each test seeds an answer record in the server's practice data, then builds the activity
 * and waits for its "完成自批" text. It then clicks rows of nested RecyclerViews to mark questions,
 * submits through the confirm dialog, and reads back the record the server now holds. The helpers
 * all share that live server data. start has to run before any marking, and submit returns only
 * once the result screen has been launched.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import schoolserver.SchoolServer;

import static cn.alvarel.alvarel2s.activity.AnswerSheetTest.intent;
import static cn.alvarel.alvarel2s.activity.PracticeTest.row;
import static cn.alvarel.alvarel2s.activity.PracticeTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelfMarkingTest extends ServerTestBase {

    /**
     * Returns the server's live practice object, so adding to it seeds responses and reading it
     * afterwards shows what the app submitted.
     */
    private JsonObject practice() {
        return server.data.getAsJsonObject("practice");
    }

    private LianxiNewSelfAnswerActivity_ start(String id, String answer) throws Exception {
        // The answer is stored under the exercise id before the activity is built, so the record
        // exists when setup loads it.
        practice().getAsJsonObject("answers").add(id, JsonParser.parseString(answer));
        LianxiNewSelfAnswerActivity_ self = Robolectric.buildActivity(LianxiNewSelfAnswerActivity_.class,
                intent(LianxiNewSelfAnswerActivity_.class, id)).setup().get();
        // Waiting for this text makes sure the lists are filled before any row is looked up.
        waitForText(self, "完成自批");
        return self;
    }

    /**
     * Row 2 of the outer list holds the question list; rows 1 and 3 hold the other lists checked
     * in the first test.
     */
    private static RecyclerView questions(LianxiNewSelfAnswerActivity self) {
        return (RecyclerView) row(self.mRecyclerView, 2).findViewById(R.id.lx_daan_recycle);
    }

    /**
     * question is the row in the question list and option the row inside that question's lx_layout
     * list; mark(self, 4, 2) clicks the third option of the fifth question row.
     */
    private static void mark(LianxiNewSelfAnswerActivity self, int question, int option) {
        row((RecyclerView) row(questions(self), question).findViewById(R.id.lx_layout), option).performClick();
    }

    private static void submit(final LianxiNewSelfAnswerActivity self) throws Exception {
        // The positive button confirms submission, and the wait then polls until the queued intent
        // targets the result screen; peekNextStartedActivity leaves that intent in the queue.
        self.commitButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(self).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LianxiNewResultActivity_.class.getName());
            }
        });
    }

    @Test
    public void marksEachSubjectiveQuestionAndSubmits() throws Exception {
        // Exercise 7 has a choice question 71 with answer C, a composite question 72 with children
        // 2.1 and 2.2, and question 73 of type 4; is_score is 0, and marks are given by option
        // clicks.
        practice().getAsJsonArray("exercises").add(JsonParser.parseString("{exercise_id:7,course_id:1,teacher_id:11,"
                + "content:'作文',start_time:1577836800,end_time:4102444800,type:1,question_type:1,answer_show:1,"
                + "is_score:0,resource:[],answer:['ans7.png'],questions:["
                + "{question_item_id:71,number:'1',type_id:1,option:'4',answer:'C',score:5},"
                + "{question_item_id:72,number:'2',type_id:3,option:'0',answer:'',score:10,child:["
                + "{question_item_id:721,number:'2.1',option:'0',answer:'',score:5},"
                + "{question_item_id:722,number:'2.2',option:'0',answer:'',score:5}]},"
                + "{question_item_id:73,number:'3',type_id:4,option:'0',answer:'',score:10}]}"));
        // The student answered 71 with C, which yields the "共1题，目前正确1题" title below.
        LianxiNewSelfAnswerActivity_ self = start("7", "{status:8,size:120,pics:'mine7.png',items:{71:{answer:'C'}}}");
        // A drag of distance 0 acts as a tap and opens the stem screen, whereas the drag of 100 in
        // a later test does not.
        drag(self.answerButton, 0);
        assertEquals(LianxiNewTiganActivity_.class.getName(),
                shadowOf(self).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((RecyclerView) row(self.mRecyclerView, 1).findViewById(R.id.lx_daan_recycle)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) row(self.mRecyclerView, 3).findViewById(R.id.lx_daan_recycle)).getAdapter().getItemCount());
        View list = row(self.mRecyclerView, 2);
        assertEquals("共1题，目前正确1题", text(list, R.id.lx_daan_title));
        // The objective row stays hidden until the toggle is clicked; after that the toggle's
        // label reads 隐藏客观题.
        assertEquals(View.GONE, row(questions(self), 0).getVisibility());
        list.findViewById(R.id.lx_daan_yincang).performClick();
        assertEquals("隐藏客观题", text(row(self.mRecyclerView, 2), R.id.lx_daan_yincang));
        assertEquals("答案 C", text(row(questions(self), 0), R.id.lx_2));
        // Row 1 is parent question 2, labelled "2.". Its children 2.1 and 2.2 sit at rows 2 and 3,
        // and question 3 is at row 4.
        assertEquals("2.", text(row(questions(self), 1), R.id.lx_1));

        mark(self, 2, 0);
        mark(self, 3, 1);
        // 2.1 and 2.2 are marked but question 3 is not, so commit shows 主观题尚未批完 instead of going
        // through.
        self.commitButton.performClick();
        waitForText(self, "主观题尚未批完");
        mark(self, 4, 0);
        // In these assertions option 0 stores color 3, option 1 color 2 and option 2 color 1, so
        // the stored color 1 shows that the later click on question 3 replaced the earlier one.
        mark(self, 4, 2);
        submit(self);
        JsonObject answer = practice().getAsJsonObject("answers").getAsJsonObject("7");
        // After submission the status goes from the seeded 8 to 4.
        assertEquals(4, answer.get("status").getAsInt());
        assertEquals(3, answer.getAsJsonObject("marks").getAsJsonObject("2.1").get("color").getAsInt());
        assertEquals(2, answer.getAsJsonObject("marks").getAsJsonObject("2.2").get("color").getAsInt());
        assertEquals(1, answer.getAsJsonObject("marks").getAsJsonObject("3").get("color").getAsInt());

    }

    @Test
    public void scoreDialogRefusesScoresAboveTheQuestionsAndTheSheetShowsTheScore() throws Exception {
        // Exercise 2 comes from the server's preset data, not from this test.
        LianxiNewSelfAnswerActivity_ self = start("2", "{status:8,size:80,pics:'mine2.png',items:{21:{answer:'A'}}}");
        TextView dafen = (TextView) row(questions(self), 1).findViewById(R.id.lx_dafen);
        assertEquals("打分", dafen.getText().toString());
        dafen.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edit);
        // 11 is above the question's 10-point maximum, so the dialog stays open and shows the
        // limit as 10.0.
        edit.setText("11");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("最大不能超过10.0分", ((TextView) dialog.findViewById(R.id.tishi)).getText().toString());
        assertTrue(dialog.isShowing());
        edit.setText("7.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7.5分", text(row(questions(self), 1), R.id.lx_dafen));
        submit(self);

        LianxiNewAnswerSheetActivity_ sheet = Robolectric.buildActivity(LianxiNewAnswerSheetActivity_.class,
                intent(LianxiNewAnswerSheetActivity_.class, "2")).setup().get();
        waitForText(sheet, "订正练习");
        // 12.5 is the 7.5 entered here plus 5 points from the rest of the 15-point sheet.
        assertEquals("共15分，最终12.5分", sheet.tiTitle.getText().toString());
        assertEquals("7.5分", text(row(sheet.tiRecycle, 1), R.id.lx_4));
        assertEquals(1, sheet.zhuRecycle.getAdapter().getItemCount());
    }

    @Test
    public void zeroPointRowsMarkedByOptionsAreSubmittedWithScoredRows() throws Exception {
        // Exercise 8 has is_score 1. Question 1 is worth 0 points and is marked by option, while
        // question 2 is worth 10 and gets its score from the dialog.
        practice().getAsJsonArray("exercises").add(JsonParser.parseString("{exercise_id:8,course_id:2,teacher_id:12,"
                + "content:'小测',start_time:1577836800,end_time:4102444800,type:1,question_type:1,answer_show:1,"
                + "is_score:1,resource:[],questions:["
                + "{question_item_id:81,number:'1',type_id:3,option:'0',answer:'',score:0},"
                + "{question_item_id:82,number:'2',type_id:4,option:'0',answer:'',score:10}]}"));
        // Empty items and pics mean the student gave no answers.
        LianxiNewSelfAnswerActivity_ self = start("8", "{status:8,size:60,pics:'',items:{}}");
        mark(self, 0, 0);
        row(questions(self), 1).findViewById(R.id.lx_dafen).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("6");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        submit(self);
        JsonObject marks = practice().getAsJsonObject("answers").getAsJsonObject("8").getAsJsonObject("marks");
        // Option 0 stores color 3, the same as in the first test.
        assertEquals(3, marks.getAsJsonObject("1").get("color").getAsInt());
        // The entered 6 is stored as "6.0".
        assertEquals("6.0", marks.getAsJsonObject("2").get("score").getAsString());
    }

    @Test
    public void onlyATapOnTheAnswerButtonOpensTheStemAndOnlyBackCloses() throws Exception {
        LianxiNewSelfAnswerActivity_ self = start("2", "{status:8,size:80,pics:'mine2.png',items:{21:{answer:'A'}}}");
        // A drag of 100 counts as a move, not a tap, so no activity is started.
        drag(self.answerButton, 100);
        assertNull(shadowOf(self).getNextStartedActivity());

        // A volume key leaves the screen open; only back finishes it.
        pressKey(self, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(self.isFinishing());
        pressKey(self, KeyEvent.KEYCODE_BACK);
        assertTrue(self.isFinishing());
    }

    @Test
    public void answersWithNoDataEndTheLoading() throws Exception {
        // my_answers answers ok with null data; the test checks that the loading view is hidden,
        // not left showing.
        server.on("exercise_new/my_answers", params -> SchoolServer.ok(null));
        LianxiNewSelfAnswerActivity_ self = Robolectric.buildActivity(LianxiNewSelfAnswerActivity_.class,
                intent(LianxiNewSelfAnswerActivity_.class, "2")).setup().get();
        // The request has to complete before the loading view is checked.
        waitForRequests();
        assertEquals(View.GONE, self.findViewById(R.id.base_loading).getVisibility());
    }
}
