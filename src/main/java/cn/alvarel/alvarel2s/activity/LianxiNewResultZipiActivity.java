/*
 * Shows a student's result for one exercise and decides what the next step offers. onCreate reads
 * the exercise_id and question_type extras. After the views are bound, initViews requests the
 * student's answers. That response triggers a second request for the exercise info, and only that
 * second response builds the screen in updateStatusUi from both myAnswer and detail. The screen
 * reports back to its caller through setResult: type 888 from its own back button, or 777 after a
 * follow-up screen opened with request code 333 returns RESULT_OK. The hardware back key is
 * swallowed.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.LianXiDetaileModel;
import cn.alvarel.alvarel2s.response.LianxiMyAnswerModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The annotated view fields below stay null until LianxiNewResultZipiActivity_.onViewChanged
 * assigns them and then calls initViews, so no method here may touch a view before that point.
 */
@EActivity(R.layout.activity_lx_answer_result)
public class LianxiNewResultZipiActivity extends BaseToolbarActivity implements View.OnClickListener {

    @ViewById(R.id.lx_answer_time)
    TextView timeText;// 作答用时
    @ViewById(R.id.lx_answer_img)
    ImageView statusImage;// 作答状态
    @ViewById(R.id.lx_answer_num)
    TextView numText;// 题目数量
    @ViewById(R.id.lx_answer_numright)
    TextView rightCountText;
    @ViewById(R.id.lx_answer_numerror)
    TextView errorCountText;
    /**
     * Holds either a percentage or a score. fillStats picks which one from myAnswer.getIs_score()
     * and sets percentLabel to match.
     */
    @ViewById(R.id.lx_answer_numrightlv)
    TextView percentText; // 正确率 or 得分
    @ViewById(R.id.lx_answer_numrightlvt)
    TextView percentLabel; // 正确率 or 得分标签
    @ViewById(R.id.lx_answer_back)
    TextView backButton;
    @ViewById(R.id.lx_answer_next)
    TextView nextButton; // 下一步按钮
    /**
     * statsLayout and tipText are shown one at a time. toggleStatsLayout always makes one visible
     * and hides the other.
     */
    @ViewById(R.id.lx_answer_layout)
    LinearLayout statsLayout;
    @ViewById(R.id.lx_answer_tishi)
    TextView tipText;
    /**
     * Both models start as empty instances rather than null, so updateStatusUi can still read them
     * when a response carries no data; myAnswer then keeps its defaults.
     */
    private LianxiMyAnswerModel myAnswer = new LianxiMyAnswerModel();
    private LianXiDetaileModel detail = new LianXiDetaileModel();
    private String exerciseId; // 练习题id
    private String questionType;
    /**
     * The character count of the formatted end time. updateStatusUi sets it before any setTipText
     * call, and setTipText uses it as the length of the highlighted span.
     */
    private int dateLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If an extra is missing the field stays null; the request later sends
        // String.valueOf(null), which is the text "null".
        exerciseId = getIntent().getStringExtra("exercise_id");
        questionType = getIntent().getStringExtra("question_type");
    }

    @AfterViews
    void initViews() {
        loadMyAnswers();
        setToolbarTitle("作答结果");
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The up arrow is hidden and the hardware back key is swallowed further down, so
        // backButton is the only exit shown here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    // 网络请求　获取学生的作答结果
    private void loadMyAnswers() {
        // The student id comes from the stored user info, and is_student is fixed at "1". A
        // successful response goes on to handleMyAnswers.
        HttpHelper.get(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(Utils.getUserInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onNoData(ws_ret wsRet) {
                        // On no data or failure, only a snackbar anchored on timeText is shown.
                        // The exercise info is then never requested, so the screen keeps its
                        // layout defaults.
                        SnackbarUtils.show(timeText, wsRet.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> myAnswersBaseModel) {
                        handleMyAnswers(myAnswersBaseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SnackbarUtils.show(timeText, wsRet.getMsg());
                    }
                });
    }

    // 接着请求题目信息 即答案公布时间
    private void loadExerciseInfo() {
        // group_id is sent as the fixed value "102". Only onSuccess continues to
        // handleExerciseInfo.
        HttpHelper.get(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onNoData(ws_ret wsRet) {
                        SnackbarUtils.show(timeText, wsRet.getMsg());
                    }

                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> exerciseInfoBaseModel) {
                        handleExerciseInfo(exerciseInfoBaseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SnackbarUtils.show(timeText, wsRet.getMsg());
                    }
                });
    }

    private void handleMyAnswers(BaseModel<LianxiMyAnswerModel> data) {
        // 接着请求答案公布时间
        loadExerciseInfo();
        if (data.getData() != null) {
            myAnswer = data.getData();
        }
    }

    private void handleExerciseInfo(BaseModel<LianXiDetaileModel> data) {
        // If the info payload is null, updateStatusUi is skipped and every view keeps its layout
        // state.
        if (data.getData() != null) {
            detail = data.getData();
            // 设置界面UI样式
            updateStatusUi();
        }
    }

    private void updateStatusUi() {
        // With the "作答用时：" prefix. If the stats layout is shown afterwards, fillStats overwrites
        // this with the bare duration.
        timeText.setText("作答用时：" + Utils.formatDuration(myAnswer.getSize()));
        // Default status image. Cases 4 and 5 replace it with lxmubiao when the answers can be
        // viewed.
        statusImage.setBackground(getResources().getDrawable(R.mipmap.lxyiwancheng));
        // The formatted length is stored in dateLength. Every tip that highlights the date starts
        // with the four characters "答案将在", which is why those calls pass start 4.
        String endTime = Utils.formatTime(String.valueOf(detail.getEnd_time()), 11);
        dateLength = endTime.length();
        // Only statuses 1, 4, 5 and 8 change the screen. Any other status leaves the button and
        // tip texts as the layout defines them.
        switch (myAnswer.getStatus()) {
            case 1:
                // In case 1 nothing happens unless detail.getType() is 2.
                if (detail.getType() == 2) {
                    toggleStatsLayout(true);
                    setNextButtonText("查看我的作答卷");

                    if (canViewAnswers()) {
                        setTipText("答案已公布，可进行查看", 0, false);
                    } else {
                        // Worked example: if endTime has 16 characters, the bold, 1.1x span covers
                        // characters 4 to 20, which is exactly the date after "答案将在".
                        setTipText("答案将在" + endTime + "公布，需要教师批阅，届时可得到最终结果（若无主观题系统将帮助教师进行批阅）",
                                4, true);
                    }
                }
                break;
            case 4:
                // When the answers can be viewed, the stats replace the tip. Otherwise the tip
                // announces the publish time.
                if (canViewAnswers()) { // 答案已可查看
                    setNextButtonText("立即订正");
                    toggleStatsLayout(false);
                    statusImage.setBackground(getResources().getDrawable(R.mipmap.lxmubiao));
                } else {    // 答案尚不可查看
                    setNextButtonText("查看我的作答卷");
                    setTipText("答案将在" + endTime + "公布，届时才可进行查看", 4, true);
                    toggleStatsLayout(true);
                }
                break;
            case 5:
                if (canViewAnswers()) {
                    toggleStatsLayout(false);
                    setNextButtonText("查看我的作答卷");
                    statusImage.setBackground(getResources().getDrawable(R.mipmap.lxmubiao));
                } else {
                    setTipText("答案将在" + endTime + "公布，届时才可进行查看", 4, true);
                    setNextButtonText("查看我的作答卷");
                    toggleStatsLayout(true);
                }
                break;
            // Case 8 always shows the tip. Only its wording and the button text depend on
            // canViewAnswers.
            case 8:// 主观题需要学生批阅
                // Part1  设置主状态段内容
                toggleStatsLayout(true);

                // Part 2　判断答案能否查看
                if (canViewAnswers()) {
                    setNextButtonText("开始自批");
                    setTipText("本次练习存在主观题需要自批，自批后才可得到最终结果。答案已公布可进行自批", 0, false);
                } else {
                    // 答案仍然未公布
                    setNextButtonText("查看我的作答卷");
                    setTipText("答案将在" + endTime + "公布，需要自批，届时可得到最终结果（若无主观题系统将自动批阅）", 4, true);
                }
                break;
            default:
                break;
        }
    }

    // 需要时放大加粗提示中的日期部分
    private void setTipText(String msg, int start, boolean highlightDate) {
        SpannableString styledTip = new SpannableString(msg);
        if (highlightDate) {
            styledTip.setSpan(new RelativeSizeSpan(1.1f), start, dateLength + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledTip.setSpan(new StyleSpan(Typeface.BOLD), start, dateLength + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipText.setText(styledTip);
    }

    private void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    /**
     * Passing false also refreshes the stats through fillStats, so the stats are only filled when
     * they become visible.
     */
    private void toggleStatsLayout(boolean showTip) {
        if (showTip) {
            statsLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
        } else {
            statsLayout.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            fillStats();
        }
    }

    /**
     * Worked example: status_student 4, answer_show 0 and status 3 gives true; status_student 2
     * gives false whatever the other fields hold.
     */
    private boolean canViewAnswers() {
        return isStudentStatusOpen() &&  (detail.getAnswer_show() == 1 || detail.getStatus() == 3);
    }

    private boolean isStudentStatusOpen() {
        return detail.getStatus_student() == 1 || detail.getStatus_student() == 4 || detail.getStatus_student() == 5 || detail.getStatus_student() == 8;
    }

    private void fillStats() {
        // Replaces the prefixed time text written earlier in updateStatusUi.
        timeText.setText(Utils.formatDuration(myAnswer.getSize()));
        numText.setText(String.valueOf(myAnswer.getQuestion_count()));
        rightCountText.setText(String.valueOf(myAnswer.getRight_count()));
        errorCountText.setText(String.valueOf(myAnswer.getErr_count()));
        // Only 0 selects the percentage. Any other value shows student_score with "分".
        if (myAnswer.getIs_score() == 0) {
            percentLabel.setText("正确率");
            percentText.setText(myAnswer.getPercentage() + "%");
        } else {
            percentLabel.setText("得分");
            percentText.setText(myAnswer.getStudent_score() + "分");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_answer_back:
                // Tells the caller this screen was left through its own back button (type 888).
                // Type 777 is used after a follow-up screen completes.
                Intent backData = new Intent().putExtra("type", 888);
                setResult(Activity.RESULT_OK, backData);
                finish();
                break;
            case R.id.lx_answer_next:   // 点击下一步
                // Self-review opens when the status is 8 and either the answers are published, or
                // the exercise has type 1, is unpublished and its end_time has passed. The clock
                // is converted to seconds for the comparison, so end_time 1000 and a clock of
                // 1001000 ms gives 1001 > 1000. This check does not use canViewAnswers, so
                // status_student and detail.getStatus() are not consulted.
                if (myAnswer.getStatus() == 8  // 主观题需要学生批阅
                        && (
                        // 1.　答案已公布
                        detail.getAnswer_show() == 1
                                ||
                                (
                                        detail.getType() == 1
                                                // 2) 答案未公布
                                                && detail.getAnswer_show() == 0
                                                // 3) 已过结束时间
                                                && (System.currentTimeMillis() / 1000) > detail.getEnd_time()
                                )
                )
                        ) {
                    // 进入自主批阅
                    LianxiNewSelfAnswerActivity_.createIntentBuilder(this) //
                            .extra("question_type", questionType) //
                            .extra("exercise_id", exerciseId) //
                            .startForResult(333);
                } else if (myAnswer.getStatus() == 8) {
                    // For status 8 when the condition above fails, the answer sheet opens instead.
                    // For any other status the click starts nothing.
                    LianxiNewAnswerSheetActivity_.intent(this)
                            .extra("question_type", questionType)
                            .extra("exercise_id", exerciseId)
                            .startForResult(333);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 333 returning RESULT_OK closes this screen and reports type 777. A
        // cancelled child leaves the result screen open.
        if (resultCode == RESULT_OK && requestCode == 333) {
            Intent resultData = new Intent().putExtra("type", 777);
            setResult(resultCode, resultData);
            finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For the back key, dispatchKeyEvent below already returns true before normal dispatch.
        // This override covers the key-up path as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
