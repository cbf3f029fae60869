/*
 * Shows the outcome of a student's submitted exercise. After the views are bound, one request
 * loads the exercise details and, on success, a second loads the student's own answers. That
 * response drives showResultStatus, which picks the icon, the button label and whether the
 * statistics panel or a tip is shown. Whether answers can be viewed is judged from the exercise
 * details, while the case taken comes from the answer record's status. The back key is swallowed,
 * so leaving goes through the two buttons, which report type 888 or, after the answer sheet, 777
 * to the caller.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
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
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lx_answer_result)
public class LianxiNewResultActivity extends BaseToolbarActivity implements View.OnClickListener {

    @ViewById(R.id.lx_answer_time)
    TextView timeView;
    @ViewById(R.id.lx_answer_img)
    ImageView imageView;
    @ViewById(R.id.lx_answer_num)
    TextView numView;
    @ViewById(R.id.lx_answer_numright)
    TextView rightCountView;
    @ViewById(R.id.lx_answer_numerror)
    TextView errorCountView;
    @ViewById(R.id.lx_answer_numrightlv)
    TextView rightRateView;
    @ViewById(R.id.lx_answer_numrightlvt)
    TextView rightRateLabelView;
    @ViewById(R.id.lx_answer_back)
    TextView backButton;
    @ViewById(R.id.lx_answer_next)
    TextView nextButton;
    @ViewById(R.id.lx_answer_layout)
    LinearLayout answerLayout;
    @ViewById(R.id.lx_answer_tishi)
    TextView tipView;

    /**
     * Read from the launching Intent in onCreate and passed on to both requests and to the answer
     * sheet; null if the extra is missing.
     */
    private String exerciseId;
    private String questionType;
    /**
     * Length of the formatted end time. It is set in showResultStatus before any highlightTip call
     * and is used there as the span length.
     */
    private int dateLength;
    /**
     * Both models start empty so the status checks have an object to read; they are replaced only
     * by non-null response data.
     */
    private LianxiMyAnswerModel myAnswer = new LianxiMyAnswerModel();
    private LianXiDetaileModel exerciseDetail = new LianXiDetaileModel();

    @Override
    protected void onCreate(Bundle state) {
        // Extras are read here, before the generated subclass sets the layout and triggers
        // setupViews, so exerciseId is set when the first request is built.
        super.onCreate(state);
        exerciseId = getIntent().getStringExtra("exercise_id");
        questionType = getIntent().getStringExtra("question_type");
    }

    @AfterViews
    void setupViews() {
        // Starts the request chain; the lines after it run at once, before any response arrives.
        loadExerciseInfo();
        setToolbarTitle("作答结果");
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The up arrow is hidden, matching the blocked back key below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void loadExerciseInfo() {
        // The loading indicator stays up across both requests. It is hidden here only on no data
        // or failure, and otherwise by the second request's onAfter.
        showLoading();
        HttpHelper.get(this, "exercise_new/info")
                  .addHeader("k12av", "1.1")
                  .addParams("exercise_id", String.valueOf(exerciseId))
                  .addParams("group_id", "102")
                  .with(this)
                  .build()
                  .execute(new NormalCallBack<BaseModel<LianXiDetaileModel>>() {
                      @Override
                      public void onSuccess(BaseModel<LianXiDetaileModel> response) {
                          handleDetail(response);
                      }

                      @Override
                      public void onNoData(ws_ret ret) {
                          hideLoading();
                          SnackbarUtils.show(rootView, ret.getMsg());
                      }

                      @Override
                      public void onFail(ws_ret ret) {
                          hideLoading();
                          SnackbarUtils.show(rootView, ret.getMsg());
                      }

                      public void handleDetail(BaseModel<LianXiDetaileModel> detailModel) {
                          // The answers request is issued before exerciseDetail is assigned in
                          // this same callback. showResultStatus reads exerciseDetail only when
                          // the answers response is handled. Null data keeps the previous model.
                          loadMyAnswers();
                          if (detailModel.getData() != null) {
                              exerciseDetail = detailModel.getData();
                          }
                      }
                  });
    }

    private void loadMyAnswers() {
        HttpHelper.get(this, "exercise_new/my_answers")
                  .addHeader("k12av", "1.1")
                  .addParams("student_id", String.valueOf(Utils.getUserInfo(LianxiNewResultActivity.this).getDetails().getStudent_id()))
                  .addParams("exercise_id", String.valueOf(exerciseId))
                  .addParams("is_student", "1")
                  .with(this)
                  .build()
                  .execute(new NormalCallBack<BaseModel<LianxiMyAnswerModel>>() {
                      @Override
                      public void onSuccess(BaseModel<LianxiMyAnswerModel> response) {
                          handleAnswers(response);
                      }

                      @Override
                      public void onNoData(ws_ret ret) {
                          // Failures here leave the statistics and tip as they were; the message
                          // is anchored to timeView.
                          SnackbarUtils.show(timeView, ret.getMsg());
                      }

                      @Override
                      public void onFail(ws_ret ret) {
                          SnackbarUtils.show(timeView, ret.getMsg());
                      }

                      public void handleAnswers(BaseModel<LianxiMyAnswerModel> answerModel) {
                          // Without data nothing is drawn beyond the layout's defaults, and the
                          // loading indicator is still cleared in onAfter.
                          if (answerModel.getData() != null) {
                              myAnswer = answerModel.getData();
                              showResultStatus();
                          }
                      }

                      @Override
                      public void onAfter() {
                          hideLoading();
                      }
                  });
    }

    // 绑定数据字段
    private void showResultStatus() {
        // Prefixed duration; the branches that call showAnswerOrTip(false) overwrite it with the
        // bare duration in fillStats.
        timeView.setText("作答用时：" + Utils.formatDuration(myAnswer.getSize()));
        imageView.setBackground(getResources().getDrawable(R.mipmap.lxyiwancheng));
        String time = Utils.formatTime(String.valueOf(exerciseDetail.getEnd_time()), 11);
        // The tips that highlight start with the four characters 答案将在, so dateStart 4 puts the
        // span exactly on the inserted time. For example, a 16-character time gives a span over
        // indices 4 to 20.
        dateLength = time.length();
        // Cases 5 and 4 show statistics once answers are viewable and a release-time tip
        // otherwise. Case 8 always shows a tip, and case 1 shows one only for type 2. Any other
        // status keeps just the time text and the default icon.
        switch (myAnswer.getStatus()) {
            case 5:
                if (canViewAnswer()) {
                    showAnswerOrTip(false);
                    setNextButtonText("查看我的作答卷");
                    imageView.setBackground(getResources().getDrawable(R.mipmap.lxmubiao));
                } else {
                    highlightTip("答案将在" + time + "公布，届时才可进行查看", 4, true);
                    setNextButtonText("查看我的作答卷");
                    showAnswerOrTip(true);
                }
                break;
            case 4:
                if (canViewAnswer()) {
                    setNextButtonText("立即订正");
                    showAnswerOrTip(false);
                    imageView.setBackground(getResources().getDrawable(R.mipmap.lxmubiao));

                } else {
                    setNextButtonText("查看我的作答卷");
                    highlightTip("答案将在" + time + "公布，届时才可进行查看", 4, true);
                    showAnswerOrTip(true);
                }
                break;
            case 1:
                // Status 1 changes the view only when the exercise type is 2; other types keep the
                // layout defaults.
                if (exerciseDetail.getType() == 2) {
                    showAnswerOrTip(true);
                    setNextButtonText("查看我的作答卷");
                    if (canViewAnswer()) {
                        // dateStart 0 with highlightDate false applies no span, so dateLength is
                        // not used here.
                        highlightTip("答案已公布，可进行查看", 0, false);
                    } else {
                        highlightTip("答案将在" + time + "公布，需要教师批阅，届时可得到最终结果（若无主观题系统将帮助教师进行批阅）", 4, true);
                    }
                }
                break;
            case 8:
                showAnswerOrTip(true);
                if(canViewAnswer()){
                    setNextButtonText("开始自批");
                    highlightTip("本次练习存在主观题需要自批，自批后才可得到最终结果。答案已公布可进行自批", 0, false);
                }else{
                    setNextButtonText("查看我的作答卷");
                    highlightTip("答案将在" + time + "公布，需要自批，届时可得到最终结果（若无主观题系统将自动批阅）", 4, true);
                }
                break;
        }
    }

    // 改变提示字体
    private void highlightTip(String tip, int dateStart, boolean highlightDate) {
        // dateStart plus dateLength must not pass the tip length, or setSpan throws.
        SpannableString styledTip = new SpannableString(tip);
        if (highlightDate) {
            styledTip.setSpan(new RelativeSizeSpan(1.1f), dateStart, dateStart + dateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledTip.setSpan(new StyleSpan(Typeface.BOLD), dateStart, dateStart + dateLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipView.setText(styledTip);
    }

    // 更新按钮文字
    private void setNextButtonText(String text) {
        nextButton.setText(text);
    }

    // 显示或隐藏 LinearLayout
    private void showAnswerOrTip(boolean showTip) {
        // Exactly one of the statistics panel and the tip is visible; the statistics are filled
        // only when the panel is shown.
        if (showTip) {
            answerLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            fillStats();
        }
    }

    // 当前表中内容是否可查看
    private boolean canViewAnswer() {
        // True only when the student has submitted and either answer_show is 1 or the exercise
        // status is 3.
        if (isSubmitted() && (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3)) {
            return true;
        } else {
            return false;
        }
    }

    // 是否已提交作答
    private boolean isSubmitted() {
        // Checks the student status held in the exercise details, not myAnswer. The accepted
        // values 1, 4, 5 and 8 are the same ones showResultStatus switches on.
        if (exerciseDetail.getStatus_student() == 1
                || exerciseDetail.getStatus_student() == 4
                || exerciseDetail.getStatus_student() == 5
                || exerciseDetail.getStatus_student() == 8) {
            return true;
        } else {
            return false;
        }
    }

    // 绑定数据字段
    private void fillStats() {
        timeView.setText(Utils.formatDuration(myAnswer.getSize()));
        numView.setText(String.valueOf(myAnswer.getQuestion_count()));
        rightCountView.setText(String.valueOf(myAnswer.getRight_count()));
        errorCountView.setText(String.valueOf(myAnswer.getErr_count()));
        // is_score 0 shows a percentage, so 80 becomes "80%"; any other value shows the student's
        // score with a 分 suffix.
        if (myAnswer.getIs_score() == 0) {
            rightRateLabelView.setText("正确率");
            rightRateView.setText(myAnswer.getPercentage() + "%");
        } else {
            rightRateLabelView.setText("得分");
            rightRateView.setText(myAnswer.getStudent_score() + "分");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lx_answer_back:
                // Leaving by the back button reports type 888 to the caller.
                setResult(RESULT_OK, new Intent().putExtra("type", 888));
                finish();
                break;
            case R.id.lx_answer_next:
                // Request code 333 is matched in onActivityResult.
                LianxiNewAnswerSheetActivity_.intent(this)
                                             .extra("question_type", questionType)
                                             .extra("exercise_id", exerciseId)
                                             .startForResult(333);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 333 closes this screen, passing type 777 back; cancelled or
        // other results leave it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 333:
                    setResult(RESULT_OK, new Intent().putExtra("type", 777));
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            // Consuming the up event, together with every back event in dispatchKeyEvent, keeps
            // the system back action from running.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Every back key event, down or up, is consumed before normal dispatch, so onBackPressed
        // is never reached through the key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

}
