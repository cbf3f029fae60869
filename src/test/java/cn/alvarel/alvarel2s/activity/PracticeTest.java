/*
 * Exercises the practice flow end to end against the test server: the list with its tabs, paging
 * and course filter, the detail screen, answering with a kept draft, picture and voice answers,
 * the result screens and attachment download. The static helpers texts, waitForText, row and click
 * walk or lay out view trees, and AnswerSheetTest uses them too. Answer records live under
 * practice.answers in server.data; tests seed them before a screen starts or read them back after
 * a submit. The detail field carries the screen that startAnswer went through to the test that
 * later waits on it.
 */
package cn.alvarel.alvarel2s.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.common.CacheKeys;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.prefs.PrefsManager;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.StudentMenuModel;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.utils.FileUtils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import schoolserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeTest extends ServerTestBase {

    private JsonObject practice() {
        return server.data.getAsJsonObject("practice");
    }

    /** Every text shown in the activity's window, snackbars included. */
    static String texts(View view) {
        // The walk is depth first. A TextView adds its text and a '|' only when isShown, meaning
        // it and every ancestor are visible. Hidden text therefore never matches.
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

    /**
     * It searches the decor view rather than the content view, so text attached to the window,
     * such as a snackbar's, counts. The match is a substring match.
     */
    static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at an exact 1080x4000 first. A position that gets no holder in that space gives null
        // and a NullPointerException on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the shown view whose text is text. */
    static boolean click(View view, String text) {
        // The walk is depth first. Visibility is not checked here. A match whose performClick
        // returns false does not end the search; later siblings are still tried.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private LianxiNewIndexActivity_ startList() throws Exception {
        // The course list is parsed leniently into the app's own model and passed as a
        // Serializable extra.
        ArrayList<StudentMenuModel.StudiesEntity.CourseEntity> courses = new Gson().fromJson(
                "[{course_id:1,course_name:'语文'},{course_id:2,course_name:'数学'}]",
                new TypeToken<ArrayList<StudentMenuModel.StudiesEntity.CourseEntity>>() {
                }.getType());
        Intent intent = new Intent(App.getInstance(), LianxiNewIndexActivity_.class)
                .putExtra("function_name", "练习").putExtra("course_list", (Serializable) courses);
        LianxiNewIndexActivity_ list = Robolectric.buildActivity(LianxiNewIndexActivity_.class, intent).setup().get();
        // This runs the main-looper tasks due within the next 500 ms, so delayed posts have run
        // before the row wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForRows(list, 3);
        return list;
    }

    private static void waitForRows(final LianxiNewIndexActivity list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null-checked first because it may not be set when the wait
                // begins.
                return list.recyclerView.getAdapter() != null && list.recyclerView.getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void listPagesFiltersAndOpensDetail() throws Exception {
        LianxiNewIndexActivity_ list = startList();
        // 待完成4 is the pending count in the tab header.
        waitForText(list, "待完成4");
        assertEquals("限时", ((TextView) row(list.recyclerView, 2).findViewById(R.id.lx_type)).getText());
        assertEquals("未作答", ((TextView) row(list.recyclerView, 2).findViewById(R.id.lx_statustxt)).getText().toString());

        // Pulling up loads the second page, taking the list from 3 rows to 6.
        drag(list.refreshLayout, -300);
        waitForRows(list, 6);
        assertEquals("2/2 正确", ((TextView) row(list.recyclerView, 0).findViewById(R.id.lx_statustxt)).getText().toString());

        // The pending tab lists 3 and the done tab 1. The all tab then returns to the first page
        // of 3.
        list.pendingTab.performClick();
        waitForRows(list, 3);
        list.doneTab.performClick();
        waitForRows(list, 1);

        list.allTab.performClick();
        waitForRows(list, 3);
        list.findViewById(R.id.rightMenu).performClick();
        RecyclerView courses = (RecyclerView) shadowOf(App.getInstance()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_exercise_recycle);
        // Row 2 of the popup's course list filters to 数学, leaving 2 rows and renaming the title.
        row(courses, 2).performClick();
        waitForRows(list, 2);
        assertEquals("练习(数学)", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        // The count of the filtered course may still be on its way; an older answer must not land last.
        waitForRequests();

        // Exercise 4 is stored as done, then 100888 is posted. The pending count must drop to 待完成1
        // in response.
        JsonObject done = JsonParser.parseString("{status:5,size:10,items:{}}").getAsJsonObject();
        practice().getAsJsonObject("answers").add("4", done);
        EventBus.getDefault().post(new EventMessage(100888));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.pendingText.getText().toString().equals("待完成1");
            }
        });

        // After the filter, row 0 is exercise 4, whose id goes to the detail screen.
        row(list.recyclerView, 0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(LianxiNewDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("exercise_id"));
    }

    @Test
    public void aFailedLaterPageKeepsTheRowsShown() throws Exception {
        LianxiNewIndexActivity_ list = startList();
        // From here on, the list endpoint answers with a failure carrying 服务器忙.
        server.on("exercise_new/list_app_toc", params -> SchoolServer.fail("服务器忙"));
        drag(list.refreshLayout, -300);
        waitForRequests();
        // The failed second page leaves the three rows already shown.
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(3, list.recyclerView.getAdapter().getItemCount());
    }

    /**
     * from_type is put as an int. The wait on the button text means the exercise has loaded.
     */
    private LianxiNewDetailActivity_ startDetail(String exerciseId, String buttonText) throws Exception {
        Intent intent = new Intent(App.getInstance(), LianxiNewDetailActivity_.class)
                .putExtra("exercise_id", exerciseId).putExtra("from_type", 1);
        LianxiNewDetailActivity_ detail = Robolectric.buildActivity(LianxiNewDetailActivity_.class, intent).setup().get();
        waitForText(detail, buttonText);
        return detail;
    }

    @Test
    public void detailShowsTheExerciseAndItsButtonStartsAnswering() throws Exception {
        LianxiNewDetailActivity_ detail = startDetail("1", "开始作答");
        assertEquals("日常", detail.typeText.getText().toString());
        assertEquals("3题", detail.numText.getText().toString());
        assertEquals("语文", detail.courseText.getText().toString());
        assertEquals("答案在学生做完后立即出现", detail.answerText.getText().toString());
        assertEquals(1, detail.imgRecycler.getAdapter().getItemCount());
        assertEquals("字词表", ((TextView) row(detail.docRecycler, 0).findViewById(R.id.lx_detail_doc_title)).getText());

        detail.actionButton.performClick();
        // The answering screen gets the exercise id and question type "1" as strings.
        Intent answer = shadowOf(detail).getNextStartedActivity();
        assertEquals(LianxiNewAnswerActivity_.class.getName(), answer.getComponent().getClassName());
        assertEquals("1", answer.getStringExtra("exercise_id"));
        assertEquals("1", answer.getStringExtra("question_type"));

        // A video row opens the in-place player; its close button hides it again.
        row(detail.docRecycler, 1).performClick();
        assertEquals(View.VISIBLE, detail.videoLayout.getVisibility());
        detail.videoPlayer.closeButton.performClick();
        assertEquals(View.GONE, detail.videoLayout.getVisibility());

        // A document row asks first. The positive button opens FileWebViewActivity on the file's
        // URL.
        row(detail.docRecycler, 0).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent file = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileWebViewActivity.class.getName(), file.getComponent().getClassName());
        assertTrue(file.getStringExtra("url").endsWith("file/doc1.pdf"));
    }

    /** The detail screen the answering screen was started from. */
    private LianxiNewDetailActivity_ detail;

    /**
     * The answering screen starts from the intent the detail button builds, so it carries the same
     * extras the app would send.
     */
    private ActivityController<LianxiNewAnswerActivity_> startAnswer(String exerciseId) throws Exception {
        detail = startDetail(exerciseId, "开始作答");
        detail.actionButton.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(LianxiNewAnswerActivity_.class, intent).setup();
    }

    /** The option i of question row q. */
    private static TextView option(LianxiNewAnswerActivity answer, int q, int i) {
        // Each question row holds its own option list, so both lists are laid out by row() in
        // turn.
        RecyclerView options = (RecyclerView) row(answer.answerRecycler, q).findViewById(R.id.lx_commit_recycle);
        return (TextView) row(options, i).findViewById(R.id.item_ex_obj_two_answer);
    }

    /**
     * Every submit asks for confirmation, which the positive button gives.
     */
    private static void submit(LianxiNewAnswerActivity answer) {
        answer.commitButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void answeringKeepsTheDraftRefusesGapsAndSubmits() throws Exception {
        ActivityController<LianxiNewAnswerActivity_> first = startAnswer("1");
        LianxiNewAnswerActivity_ answer = first.get();
        // The first-time tip has to be dismissed before answering. Tests that set LIANXITISHI
        // beforehand do not click it.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了，下次不再提示"));
        ((View) option(answer, 0, 1).getParent()).performClick();
        submit(answer);
        waitForText(answer, "还有客观题未答完");
        // The submit with questions 2 and 3 unanswered is refused, and the server stores no
        // record.
        assertNull(practice().getAsJsonObject("answers").get("1"));

        // The first screen is destroyed and a new one is built from the same intent. The draft
        // brings back the choice: option 1 is white and option 0 stays grey.
        first.pause().stop().destroy();
        ActivityController<LianxiNewAnswerActivity_> second = Robolectric.buildActivity(LianxiNewAnswerActivity_.class, answer.getIntent()).setup();
        answer = second.get();
        assertEquals(Color.WHITE, option(answer, 0, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#9B9B9B"), option(answer, 0, 0).getCurrentTextColor());

        // 作答中 00:0 matches any elapsed time below ten seconds.
        waitForText(answer, "作答中 00:0");
        // A drag of 0 is a tap and opens the stem screen, which shows the exercise's stem.
        drag(answer.answerButton, 0);
        LianxiNewTiganActivity_ stem = Robolectric.buildActivity(LianxiNewTiganActivity_.class,
                shadowOf(answer).getNextStartedActivity()).setup().get();
        assertEquals("第一单元 字词练习", stem.stemText.getText().toString());

        ((View) option(answer, 1, 0).getParent()).performClick();
        ((View) option(answer, 2, 0).getParent()).performClick();
        submit(answer);
        final LianxiNewAnswerActivity_ submitted = answer;
        // The submit goes to the server, so the test waits until a screen has been started.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(submitted).peekNextStartedActivity() != null;
            }
        });
        // The result screen is started for a result. The stored record has status 4 with the
        // chosen answers.
        Intent result = shadowOf(answer).getNextStartedActivityForResult().intent;
        assertEquals(LianxiNewResultActivity_.class.getName(), result.getComponent().getClassName());
        JsonObject stored = practice().getAsJsonObject("answers").getAsJsonObject("1");
        assertEquals(4, stored.get("status").getAsInt());
        assertEquals("B", stored.getAsJsonObject("items").getAsJsonObject("11").get("answer").getAsString());
        assertEquals("A", stored.getAsJsonObject("items").getAsJsonObject("12").get("answer").getAsString());
        // The sent answers are no draft when the screen closes.
        second.pause().stop().destroy();
        assertNull(PrefsManager.INSTANCE.getObject(answer, CacheKeys.answerKey));
        // The detail screen, reloaded, now offers 立即订正.
        waitForText(detail, "立即订正");
    }

    /** Picks pictures of the widths for the subjective question; the picture list. */
    private static RecyclerView pickPictures(LianxiNewAnswerActivity answer, int... widths) throws Exception {
        // Question row 2 is the subjective one; its picture list opens the picker from the add
        // tile.
        RecyclerView pictures = (RecyclerView) row(answer.answerRecycler, 2).findViewById(R.id.recycleZhuguan);
        row(pictures, 0).findViewById(R.id.active_img_add).performClick();
        Intent picker = shadowOf(answer).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        for (int width : widths) {
            File picture = new File(App.getInstance().getCacheDir(), "answer" + width + ".jpg");
            // Each picture is a black image, width by 30 pixels, written as PNG data under a .jpg
            // name.
            ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
            picked.add(picture.getPath());
        }
        // The paths go back under the picker's result key, as if they had been chosen there.
        shadowOf(answer).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", picked));
        return pictures;
    }

    /** Waits for the screen that a submit opens; the picture the server stored. */
    private BufferedImage submitted(final LianxiNewAnswerActivity answer) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(answer).peekNextStartedActivity() != null;
            }
        });
        // A subjective answer leads to LianxiNewResultZipiActivity_, not the plain result screen.
        assertEquals(LianxiNewResultZipiActivity_.class.getName(),
                shadowOf(answer).getNextStartedActivity().getComponent().getClassName());
        JsonObject stored = practice().getAsJsonObject("answers").getAsJsonObject("2");
        // The record is stored with status 8, and its pics key names the uploaded file, which is
        // decoded to check its width.
        assertEquals(8, stored.get("status").getAsInt());
        return ImageIO.read(new ByteArrayInputStream(server.file(stored.get("pics").getAsString())));
    }

    @Test
    public void subjectiveAnswerNeedsAPictureWhichIsUploaded() throws Exception {
        // Setting LIANXITISHI first means these tests have no tip dialog to dismiss.
        PrefsManager.INSTANCE.putBoolean2(App.getInstance(), "LIANXITISHI", true);
        LianxiNewAnswerActivity_ answer = startAnswer("2").get();
        ((View) option(answer, 0, 0).getParent()).performClick();
        submit(answer);
        // An objective answer alone is refused while the subjective question has no picture.
        waitForText(answer, "请上传主观题答案");

        RecyclerView pictures = pickPictures(answer, 40);
        // One picture plus the add tile make 2 rows.
        assertEquals(2, pictures.getAdapter().getItemCount());

        submit(answer);
        assertEquals(40, submitted(answer).getWidth());
    }

    @Test
    public void aRefusedSubmitIsRetriedWithThePicturesLeft() throws Exception {
        PrefsManager.INSTANCE.putBoolean2(App.getInstance(), "LIANXITISHI", true);
        LianxiNewAnswerActivity_ answer = startAnswer("2").get();
        ((View) option(answer, 0, 0).getParent()).performClick();
        RecyclerView pictures = pickPictures(answer, 40, 50);
        // A record already on the server makes the next submit refused with 已提交，不可重复作答.
        storeAnswers("2", "{status:8,size:1,items:{}}");
        submit(answer);
        waitForText(answer, "已提交，不可重复作答");

        // With the record removed and the 40-wide picture deleted, the resubmit stores the 50-wide
        // one, so only the remaining picture was sent.
        practice().getAsJsonObject("answers").remove("2");
        row(pictures, 0).findViewById(R.id.imgDelete).performClick();
        submit(answer);
        assertEquals(50, submitted(answer).getWidth());
    }

    private void storeAnswers(String exerciseId, String answers) {
        practice().getAsJsonObject("answers").add(exerciseId, JsonParser.parseString(answers).getAsJsonObject());
    }

    private <T extends Activity> T startResult(Class<T> screen, String exerciseId, String nextText) throws Exception {
        Intent intent = new Intent(App.getInstance(), screen)
                .putExtra("exercise_id", exerciseId).putExtra("question_type", "1");
        // Each result screen is started directly from a seeded record, then waits for the label of
        // its next button.
        T result = Robolectric.buildActivity(screen, intent).setup().get();
        waitForText(result, nextText);
        return result;
    }

    @Test
    public void resultShowsMarksWhenAnswersAreOutElseTheirDate() throws Exception {
        storeAnswers("1", "{status:4,size:65,items:{11:{answer:'B'},12:{answer:'AB'},13:{answer:'1'}}}");
        LianxiNewResultActivity_ result = startResult(LianxiNewResultActivity_.class, "1", "立即订正");
        // A size of 65 is shown as 01:05, that is 65 seconds.
        assertEquals("01:05", result.timeView.getText().toString());
        // With 12 answered AB, 2 of the 3 are right and 1 wrong, giving 67%.
        assertEquals("3|2|1|67%", result.numView.getText() + "|" + result.rightCountView.getText() + "|"
                + result.errorCountView.getText() + "|" + result.rightRateView.getText());
        result.nextButton.performClick();
        assertEquals(LianxiNewAnswerSheetActivity_.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        result.backButton.performClick();
        // Back sets a result whose type extra is 888, then finishes.
        assertEquals(888, shadowOf(result).getResultIntent().getIntExtra("type", 0));
        assertTrue(result.isFinishing());

        storeAnswers("4", "{status:5,size:30,items:{41:{answer:'0'},42:{answer:'D'}}}");
        result = startResult(LianxiNewResultActivity_.class, "4", "查看我的作答卷");
        assertEquals(View.GONE, result.answerLayout.getVisibility());
        // For exercise 4 the answers are hidden. The expected tip is built with the app's own
        // Utils.formatTime, so the assertion follows its format.
        assertEquals("答案将在" + Utils.formatTime("4102444800", 11) + "公布，届时才可进行查看",
                result.tipView.getText().toString());
    }

    @Test
    public void selfMarkingResultOffersSelfMarking() throws Exception {
        storeAnswers("2", "{status:8,size:40,pics:'upload1.jpg',items:{21:{answer:'A'}}}");
        LianxiNewResultZipiActivity_ result = startResult(LianxiNewResultZipiActivity_.class, "2", "开始自批");
        assertEquals(View.VISIBLE, result.tipText.getVisibility());
        // A size of 40 is shown as 00:40.
        assertEquals("作答用时：00:40", result.timeText.getText().toString());
        result.nextButton.performClick();
        assertEquals(LianxiNewSelfAnswerActivity_.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voiceAnswerIsRecordedUploadedSubmittedAndPlayed() throws Exception {
        // The permission is granted up front, so recording starts without a prompt.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LianxiNewDetailActivity_ detail = startDetail("3", "开始录音");
        detail.actionButton.performClick();
        View popup = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.lx_detail_video_img).performClick();
        // 3500 ms of looper time passes while recording; the length shows as 00:03, whole seconds
        // only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        popup.findViewById(R.id.lx_detail_video_img).performClick();
        popup.findViewById(R.id.lx_detail_video_imgr).performClick();
        assertEquals("提交录音", detail.actionButton.getText().toString());
        assertEquals("00:03", detail.videoText.getText().toString());

        // Backing out of the question whether to leave keeps it up until it is answered.
        detail.findViewById(R.id.backButton).performClick();
        // Back on the leave dialog does not dismiss it, and it is still showing after a second tap
        // on the back button.
        ShadowDialog.getLatestDialog().onBackPressed();
        detail.findViewById(R.id.backButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);

        detail.actionButton.performClick();
        // A second tap while the recording is sent is not taken.
        assertFalse(detail.actionButton.isClickable());
        waitForText(detail, "待教师评价");
        // The upload is done only once the loading view is gone, so the stored record is read
        // after that.
        final View loading = detail.findViewById(R.id.base_loading);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE;
            }
        });
        JsonObject stored = practice().getAsJsonObject("answers").getAsJsonObject("3");
        // The record has status 1, and item 31 holds a size of 3 matching the 00:03 recording and
        // a url key naming a file the server has.
        assertEquals(1, stored.get("status").getAsInt());
        JsonObject voice = stored.getAsJsonObject("items").getAsJsonObject("31");
        assertEquals(3, voice.get("size").getAsInt());
        assertEquals((byte) 0xFF, server.file(voice.get("url").getAsString())[0]);

        // Every media source now reports a length of 5000 ms, which the player popup shows as
        // 00:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        detail.videoText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View player = shadowOf(App.getInstance()).getLatestPopupWindow().getContentView();
        assertEquals("00:00/00:05", ((TextView) player.findViewById(R.id.lx_detail_video_top)).getText().toString());
    }

    /** Uploads the file, opens it as the attachment 字词表, downloads it; what opens it. */
    private Intent downloadAndOpen(File file) throws Exception {
        // A one-element array lets the anonymous callback hand the key back to the waiting test.
        final String[] key = new String[1];
        // The file goes up through the app's own upload helper, so the key is the one the server
        // returned.
        HttpHelper.upload(App.getInstance(), Utils.getUploadUrl(App.getInstance())).file(file.getPath())
                .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UploadFileModel> result) {
                        key[0] = result.getData().getUrl();
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return key[0] != null;
            }
        });
        // A bare activity hosts openFile, and the page it starts is then built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openFile(host, key[0], "字词表", "");
        FileWebViewActivity page = Robolectric.buildActivity(FileWebViewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The page loads the key's file URL in its WebView.
        assertEquals(Utils.getFileUrl(page, key[0]), shadowOf((WebView) page.findViewById(R.id.normal_webview)).getLastLoadedUrl());

        page.findViewById(R.id.more).performClick();
        // Confirming the download from the more button ends in an intent to open the saved file.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(page).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void attachmentIsDownloadedAndOpened() throws Exception {
        File pdf = new File(App.getInstance().getCacheDir(), "words.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Intent open = downloadAndOpen(pdf);
        // The local copy is named after the attachment plus the extension taken from the key.
        final File local = new File(FileUtils.getInstance().getDownloadDir(), "字词表.pdf");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(Uri.encode("字词表.pdf")));
        // The flags are masked, so only the read-permission bit is checked.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(local.toPath())));

        // A file stored without an extension keeps its whole key as the extension.
        File words = new File(App.getInstance().getCacheDir(), "words");
        Files.write(words.toPath(), "字词".getBytes());
        open = downloadAndOpen(words);
        // With no extension in the key, the saved name is read back from the last segment of the
        // open intent's URI.
        File saved = new File(FileUtils.getInstance().getDownloadDir(), open.getData().getLastPathSegment());
        assertEquals("字词", new String(Files.readAllBytes(saved.toPath())));
    }
}
