/*
 * Drives the correction answer sheet of practice 1 against the test server's JSON data. Each test
 * seeds an answer record under practice.answers, writes fake pictures into the app's external
 * pictures folder, starts the sheet and waits for its text before tapping. The pick helper goes
 * through the real picker activity, which the sheet starts for a result, and hands that result
 * back to the sheet. After a submit, the tests read the server's data back to check the stored
 * status, correction keys and attachments, while Events records what was posted on EventBus.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhihu.matisse.ui.MatisseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.event.EventMessage;

import static cn.alvarel.alvarel2s.activity.PracticeTest.row;
import static cn.alvarel.alvarel2s.activity.PracticeTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnswerSheetTest extends ServerTestBase {

    /**
     * Registered on the default EventBus only inside a test. It keeps the code of the last message
     * received, so an assert sees only the most recent post.
     */
    public static class Events {
        int code;

        @Subscribe
        public void on(EventMessage message) {
            code = message.getCode();
        }
    }

    /**
     * This is the server's live practice object: records added here before a screen starts, or
     * changed between taps, are what the later requests see.
     */
    private JsonObject practice() {
        return server.data.getAsJsonObject("practice");
    }

    private JsonObject exercise(int index) {
        return practice().getAsJsonArray("exercises").get(index).getAsJsonObject();
    }

    /**
     * parseString is lenient, so unquoted keys and single quotes are accepted. add replaces any
     * earlier record stored under the same id.
     */
    private void answered(String id, String answer) {
        practice().getAsJsonObject("answers").add(id, JsonParser.parseString(answer));
    }

    /**
     * Package-visible so other tests can open a screen for exercise id. Both extras are put as
     * strings, so question_type is "1", not the int 1.
     */
    static Intent intent(Class<?> screen, String id) {
        return new Intent(App.getInstance(), screen).putExtra("question_type", "1").putExtra("exercise_id", id);
    }

    /** Taps the add tile and ticks the first count pictures in the picker. */
    private static void pick(LianxiNewAnswerSheetActivity sheet, int tile, int count, int max) throws Exception {
        // row lays the list out first, so the tile at position tile has a view holder to click.
        // The tap starts the picker for a result.
        row(sheet.dingRecycle, tile).findViewById(R.id.active_img_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(sheet).getNextStartedActivityForResult();
        // The picker's limit is what is left of nine. With an empty list it is 9; after two
        // pictures it is 7, as correctionTakesAtMostNinePictures checks.
        assertEquals(max, started.intent.getIntExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 0));
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // This ticks the items at positions 0 to count-1. It needs pictures() to have written at
        // least count files beforehand.
        for (int i = 0; i < count; i++) {
            list.performItemClick(null, i, i);
        }
        picker.findViewById(android.R.id.button1).performClick();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is delivered to the sheet by hand.
        shadowOf(sheet).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Writes count files named p0.png, p1.png and so on into the external pictures folder. Each
     * file is 2048 bytes: four bytes, the fourth being i as a byte, zero-padded by copyOf.
     */
    private static void pictures(int count) throws Exception {
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "p" + i + ".png"))) {
                out.write(Arrays.copyOf(new byte[]{1, 2, 3, (byte) i}, 2048));
            }
        }
    }

    /** The answer sheet of practice 1, answered with one question wrong, with count pictures to pick. */
    private LianxiNewAnswerSheetActivity_ correctionSheet(int count) throws Exception {
        // This is the same record as in sheetShowsMarksAndTakesACorrection: three items, and the
        // sheet marks one of them wrong.
        answered("1", "{status:4,size:65,pics:'',items:{11:{answer:'B'},12:{answer:'A'},13:{answer:'1'}}}");
        pictures(count);
        LianxiNewAnswerSheetActivity_ sheet = Robolectric.buildActivity(LianxiNewAnswerSheetActivity_.class,
                intent(LianxiNewAnswerSheetActivity_.class, "1")).setup().get();
        // Waiting for 订正练习 means the sheet has loaded a record it offers a correction for.
        waitForText(sheet, "订正练习");
        return sheet;
    }

    @Test
    public void sheetShowsMarksAndTakesACorrection() throws Exception {
        // Exercise 0 gets one answer picture; the answer list below then has exactly one row.
        exercise(0).add("answer", JsonParser.parseString("['ans1.png']"));
        answered("1", "{status:4,size:65,pics:'',items:{11:{answer:'B'},12:{answer:'A'},13:{answer:'1'}}}");
        pictures(2);
        Events events = new Events();
        // The subscriber is registered before the sheet starts so that the post made after the
        // correction is caught.
        EventBus.getDefault().register(events);
        LianxiNewAnswerSheetActivity_ sheet = Robolectric.buildActivity(LianxiNewAnswerSheetActivity_.class,
                intent(LianxiNewAnswerSheetActivity_.class, "1")).setup().get();
        waitForText(sheet, "订正练习");
        // 3 questions with 1 wrong gives 2/3, which shows as 67%.
        assertEquals("共3题，错误1题，正确率67%", sheet.tiTitle.getText().toString());
        View second = row(sheet.tiRecycle, 1);
        assertEquals("2.选择题", text(second, R.id.lx_1));
        // The stored answer to question 12 is A against the key AC, so row 1 reads 错, while row 0
        // reads 对.
        assertEquals("答案 AC", text(second, R.id.lx_2));
        assertEquals("A", text(second, R.id.lx_3));
        assertEquals("错", text(second, R.id.lx_4));
        assertEquals("对", text(row(sheet.tiRecycle, 0), R.id.lx_4));
        assertEquals(1, sheet.daanRecycle.getAdapter().getItemCount());

        // The first tap collapses the answer list and relabels the toggle; the second tap shows
        // the list again.
        sheet.daanShouqi.performClick();
        assertEquals("展开", sheet.daanShouqi.getText().toString());
        assertFalse(sheet.daanRecycle.isShown());
        sheet.daanShouqi.performClick();
        assertTrue(sheet.daanRecycle.isShown());

        // A submit with no pictures is refused with 请上传订正图片.
        sheet.commitButton.performClick();
        waitForText(sheet, "请上传订正图片");

        pick(sheet, 0, 2, 9);
        // Two pictures plus the add tile make three rows. Deleting row 0 leaves one picture and
        // the tile.
        assertEquals(3, sheet.dingRecycle.getAdapter().getItemCount());
        row(sheet.dingRecycle, 0).findViewById(R.id.imgDelete).performClick();
        assertEquals(2, sheet.dingRecycle.getAdapter().getItemCount());
        sheet.commitButton.performClick();
        waitForText(sheet, "我的作答卷");

        JsonObject answer = practice().getAsJsonObject("answers").getAsJsonObject("1");
        // Only one picture was left, so the record now holds status 5 and exactly one correction
        // key. That key names a file the server has.
        assertEquals(5, answer.get("status").getAsInt());
        assertEquals(1, answer.getAsJsonArray("correct").size());
        String key = answer.getAsJsonArray("correct").get(0).getAsString();
        assertTrue(server.file(key) != null);
        JsonObject attachment = practice().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals(key, attachment.get("attach").getAsString());
        assertEquals("png", attachment.get("filetype").getAsString());
        // The attachment size is 2 for the 2048-byte picture written by pictures().
        assertEquals(2, attachment.get("filesize").getAsInt());
        // The code is read before unregistering, so no later post can change it.
        assertEquals(100888, events.code);
        EventBus.getDefault().unregister(events);
        // Once the correction is in, the submit button is gone and the picture list has a single
        // row.
        assertEquals(View.GONE, sheet.commitButton.getVisibility());
        assertEquals(1, sheet.dingRecycle.getAdapter().getItemCount());

        // A drag of 0 counts as a tap on the stem button and starts the stem screen. Compare the
        // drag of 100 in the last test.
        drag(sheet.answerButton, 0);
        assertEquals(LianxiNewTiganActivity_.class.getName(),
                shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void correctionTakesAtMostNinePictures() throws Exception {
        // Ten pictures are on hand, one more than the nine allowed.
        LianxiNewAnswerSheetActivity_ sheet = correctionSheet(10);
        pick(sheet, 0, 2, 9);
        // After two pictures, the add tile is at row 2. The limit there is 7, and seven more
        // pictures fill the list to nine.
        pick(sheet, 2, 7, 7);
        assertEquals(9, sheet.dingRecycle.getAdapter().getItemCount());
        // At nine pictures, the last row is a picture with no add tile.
        assertNull(row(sheet.dingRecycle, 8).findViewById(R.id.active_img_add));
    }

    @Test
    public void correctionSentAgainAfterARefusalCarriesOnlyThePicturesLeft() throws Exception {
        LianxiNewAnswerSheetActivity_ sheet = correctionSheet(2);
        pick(sheet, 0, 2, 9);
        JsonObject answer = practice().getAsJsonObject("answers").getAsJsonObject("1");
        // With status 3 on the server, the submit is refused with 当前不可订正.
        answer.addProperty("status", 3);
        sheet.commitButton.performClick();
        waitForText(sheet, "当前不可订正");

        // Back at status 4, one of the two pictures is deleted. The resent correction stores one
        // key, so the refused try added nothing.
        answer.addProperty("status", 4);
        row(sheet.dingRecycle, 0).findViewById(R.id.imgDelete).performClick();
        sheet.commitButton.performClick();
        waitForText(sheet, "我的作答卷");
        assertEquals(1, answer.getAsJsonArray("correct").size());
    }

    @Test
    public void onlyATapOnTheStemButtonOpensItAndOnlyBackCloses() throws Exception {
        LianxiNewAnswerSheetActivity_ sheet = Robolectric.buildActivity(LianxiNewAnswerSheetActivity_.class,
                intent(LianxiNewAnswerSheetActivity_.class, "1")).setup().get();
        // No text appears without a record, so the test waits for the requests themselves.
        waitForRequests();
        // Moving 100 while pressed is not a tap, so no screen starts.
        drag(sheet.answerButton, 100);
        assertNull(shadowOf(sheet).getNextStartedActivity());

        // Only back closes the sheet; volume up leaves it open.
        pressKey(sheet, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(sheet.isFinishing());
        pressKey(sheet, KeyEvent.KEYCODE_BACK);
        assertTrue(sheet.isFinishing());
        // Closing with back sets a result whose type extra is 777.
        assertEquals(777, shadowOf(sheet).getResultIntent().getIntExtra("type", 0));
    }
}
