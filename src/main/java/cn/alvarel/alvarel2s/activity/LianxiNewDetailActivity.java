/*
 * Shows one exercise to a student and runs its answer flow. It fetches the exercise detail and
 * then the student's own answer record, and bindDetail turns the pair into a header, attachment
 * lists and one action button. That button's label depends on exercise type, answer-visibility
 * mode and answer status. onClick repeats the same decision tree to pick which answer,
 * answer-sheet or self-marking screen to start, always with request code 111. For voice exercises,
 * a local recording path in recordPath flows from a record popup through uploadRecord and
 * submitAnswer, and an EventBus refresh code then triggers a reload; with from_type 2 both models
 * come from the Intent and no load is started at launch.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.LianXiDetaileModel;
import cn.alvarel.alvarel2s.response.LianxiMyAnswerModel;
import cn.alvarel.alvarel2s.response.LianxiPutModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.widget.AudioPopupWindow;
import cn.alvarel.alvarel2s.widget.RecordPopup;
import cn.alvarel.alvarel2s.widget.ConfirmDialog;
import cn.alvarel.alvarel2s.widget.DialogHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles the action button and the three playback views, dispatching on view id; the
 * back button gets its own listener in initViews.
 */
@EActivity(R.layout.activity_lianxidetail)
public class LianxiNewDetailActivity extends BaseToolbarActivity implements View.OnClickListener {
    /**
     * Overlay around videoPlayer; playVideo shows it and the player's close listener hides it
     * again.
     */
    @ViewById(R.id.videoLayout)
    RelativeLayout videoLayout;
    /**
     * Header block, hidden in attachment mode (from_type 2).
     */
    @ViewById(R.id.lx_detail_layout)
    RelativeLayout detailLayout;
    /**
     * Exercise id from the "exercise_id" extra, sent with each exercise request and passed to
     * every answer, answer-sheet and self-marking screen started here.
     */
    private String exerciseId;
    /**
     * Exercise detail, taken from the "model" extra in attachment mode or from the info request,
     * and read by bindDetail, onClick and exitPage.
     */
    private LianXiDetaileModel detailModel;
    /**
     * The student's own answer record. Its status drives the type-1 labels and every action-button
     * branch in onClick, and its first question's first detail supplies the voice key, voice size
     * and item id used for voice exercises.
     */
    private LianxiMyAnswerModel answerModel;
    /**
     * Rebuilt by setupPictureList and setupDocList each time bindDetail reaches the started
     * branch.
     */
    private NormalAdapter photoAdapter, docAdapter;
    /**
     * Created anew each time it opens: mode 1 records a new answer, mode 9 replays the local file.
     */
    private RecordPopup recordPopup;
    private AudioPopupWindow audioPopup;
    /**
     * uploadUrl is filled when uploadRecord succeeds and read by submitAnswer; answerJson holds
     * the serialized answer list sent as answer_data.
     */
    private String uploadUrl, answerJson;
    /**
     * Length in seconds of the local recording, taken as the popup's reported time minus one; also
     * sent as the size parameter.
     */
    private int recordDuration;
    /**
     * From the "from_type" extra, -1 when absent; 2 selects attachment-only mode, which also skips
     * the exit confirmation.
     */
    private int fromType;
    @ViewById(R.id.lx_detail_bottom)
    LinearLayout bottomLayout;
    @ViewById(R.id.lx_detail_video)
    TextView videoText;
    @ViewById(R.id.lx_detail_button)
    TextView actionButton;
    @ViewById(R.id.lx_detail_title)
    TextView titleText;
    @ViewById(R.id.lx_detail_type)
    TextView typeText;
    @ViewById(R.id.lx_detail_course)
    TextView courseText;
    @ViewById(R.id.lx_detail_num)
    TextView numText;
    @ViewById(R.id.lx_detail_name)
    TextView nameText;
    @ViewById(R.id.lx_detail_time)
    TextView timeText;
    @ViewById(R.id.lx_detail_answer)
    TextView answerText;
    @ViewById(R.id.lx_detail_xuxian)
    View dividerView;
    @ViewById(R.id.lx_detail_docview)
    View docView;
    @ViewById(R.id.lx_detail_img)
    RecyclerView imgRecycler;
    @ViewById(R.id.lx_detail_doc)
    RecyclerView docRecycler;
    @ViewById(R.id.lx_detail_video_replay)
    RelativeLayout videoReplayLayout;
    @ViewById(R.id.lx_detail_imgview)
    ImageView imgView;
    @ViewById(R.id.lx_video_img)
    ImageView videoImg;
    @ViewById(R.id.videoView_one)
    JCVideoPlayerStandard videoPlayer;
    /**
     * Resources split by bindDetail: file_type "picture" goes to pictures, every other type to
     * files. The doc adapter reads files directly by position.
     */
    private List<LianXiDetaileModel.ResourceBean> pictures = new ArrayList<>();
    private List<LianXiDetaileModel.ResourceBean> files = new ArrayList<>();
    /**
     * Absolute path of a recorded but not yet submitted voice answer, empty when there is none.
     * Its emptiness chooses between record and submit, between replaying the server copy and the
     * local file, and whether leaving asks for confirmation.
     */
    private String recordPath = "";

    /**
     * The extras must be read here because initViews, which runs after this body, branches on
     * fromType. Registering the subscriber here and unregistering in onDestroy keeps the refresh
     * broadcast arriving for the activity's whole lifetime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        exerciseId = getIntent().getStringExtra("exercise_id");
        fromType = getIntent().getIntExtra("from_type", -1);
    }

    /**
     * In attachment mode bindDetail runs at once on the models passed in the Intent; otherwise
     * loadDetail starts the two-request chain that ends in bindDetail. The up arrow is turned off
     * and the back button routes through exitPage, the same path as the hardware back key.
     */
    @AfterViews
    void initViews() {
        if (fromType == 2) {
            bottomLayout.setVisibility(View.GONE);
            detailLayout.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
            setToolbarTitle("附件");
            detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("model");
            answerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("modelAnswer");
            bindDetail();
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            setToolbarTitle("练习详情");
            loadDetail();
        }
        actionButton.setOnClickListener(this);
        videoText.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        videoReplayLayout.setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.mipmap.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }

    /**
     * Shows the loading indicator, which stays up across the follow-up answer request: this
     * request's noData and fail paths hide it, while on success hiding is left to loadMyAnswer's
     * onAfter.
     */
    private void loadDetail() {
        showLoading();
        // The same k12av header value goes on the info, my_answers and set_answer requests in this
        // file.
        HttpHelper.get(this, "exercise_new/info").addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId)).addParams("group_id", "102")
                .with(this).build().execute(new NormalCallBack<BaseModel<LianXiDetaileModel>>() {

            @Override
            public void onSuccess(BaseModel<LianXiDetaileModel> model) {
                // The answer request is issued before detailModel is assigned below. bindDetail,
                // reached from that request's success callback, reads detailModel, so the
                // assignment has to be in place when that callback runs. A null payload leaves
                // detailModel unchanged.
                loadMyAnswer();
                if (model.getData() != null) {
                    detailModel = model.getData();
                }
            }

            @Override
            public void onNoData(ws_ret data) {
                hideLoading();
                SnackbarUtils.show(titleText, data.getMsg());
            }

            @Override
            public void onFail(ws_ret data) {
                hideLoading();
                SnackbarUtils.show(titleText, data.getMsg());
            }
        });
    }


    /**
     * Fetches the answer record using the logged-in user's student id and is_student "1". Only a
     * non-null payload leads to bindDetail; noData and fail just show the message, and onAfter
     * hides the indicator that loadDetail showed.
     */
    private void loadMyAnswer() {
        HttpHelper.get(this, "exercise_new/my_answers").addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(Utils.getUserInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId)).addParams("is_student", "1")
                .with(this).build().execute(new NormalCallBack<BaseModel<LianxiMyAnswerModel>>() {

            @Override
            public void onSuccess(BaseModel<LianxiMyAnswerModel> model) {
                if (model.getData() != null) {
                    answerModel = model.getData();
                    bindDetail();
                }
            }

            @Override
            public void onNoData(ws_ret data) {
                SnackbarUtils.show(titleText, data.getMsg());
            }

            @Override
            public void onFail(ws_ret data) {
                SnackbarUtils.show(titleText, data.getMsg());
            }

            @Override
            public void onAfter() {
                hideLoading();
            }
        });
    }

    /**
     * Renders everything from detailModel and answerModel and can run many times: after each
     * reload and once directly in attachment mode. It rebuilds the picture and file lists, fills
     * the header, then branches on status 1 versus any other status for attachments and button
     * state.
     */
    private void bindDetail() {
        // Clearing before refilling keeps repeated binds from adding the same resources twice.
        if (files != null && files.size() != 0) {
            files.clear();
        }
        if (pictures != null && pictures.size() != 0) {
            pictures.clear();
        }
        if (detailModel.getResource() != null && detailModel.getResource().size() != 0) {
            for (LianXiDetaileModel.ResourceBean item : detailModel.getResource()) {
                // equals is called on the file type, so any value other than "picture" lands in
                // files, including video and audio.
                if (item.getFile_type().equals("picture")) {
                    pictures.add(item);
                } else {
                    files.add(item);
                }
            }
        }

        //填充头部
        titleText.setText(detailModel.getContent());
        // Timestamps are in seconds, matching "now" computed as millis / 1000. Status 1 compares
        // start with end; other statuses compare end with now. When the two render equal under
        // format code 12, both ends use code 11, otherwise code 6.
        String startTime = String.valueOf(detailModel.getStart_time());
        String endTime = String.valueOf(detailModel.getEnd_time());
        String todayTime = String.valueOf(System.currentTimeMillis() / 1000);
        if (detailModel.getStatus() == 1) {
            if (Utils.formatTime(startTime, 12).equals(Utils.formatTime(endTime, 12))) {
                timeText.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + "-" + Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11));
            } else {
                timeText.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 6) + "-" + Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 6));
            }
        } else {
            if (Utils.formatTime(endTime, 12).equals(Utils.formatTime(todayTime, 12))) {
                timeText.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + "-" + Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11));
            } else {
                timeText.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 6) + "-" + Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 6));
            }
        }
        courseText.setText(detailModel.getCourse_name());
        nameText.setText(detailModel.getTeacher_name());
        // Type sets label, colour and badge. Types 1 and 2 show the question count, e.g. 5 becomes
        // "5题", and type 3 hides it; any other type leaves the label as it was.
        switch (detailModel.getType()) {
            case 1:
                typeText.setText("日常");
                typeText.setTextColor(getResources().getColor(R.color._81c77e));
                typeText.setBackground(getResources().getDrawable(R.drawable.lx_type1_bg));
                numText.setText(detailModel.getQuestion_num() + "题");
                numText.setVisibility(View.VISIBLE);
                break;
            case 2:
                typeText.setText("限时");
                typeText.setTextColor(getResources().getColor(R.color._fe8380));
                typeText.setBackground(getResources().getDrawable(R.drawable.lx_type2_bg));
                numText.setText(detailModel.getQuestion_num() + "题");
                numText.setVisibility(View.VISIBLE);
                break;
            case 3:
                typeText.setText("语音");
                typeText.setTextColor(getResources().getColor(R.color._ff9500));
                typeText.setBackground(getResources().getDrawable(R.drawable.lx_type3_bg));
                numText.setVisibility(View.GONE);
                break;
        }

        // The answer-visibility note is shown only for type 1: answer_show 1 picks the "right
        // after finishing" text, 0 the "after the exercise ends" text, and any other value hides
        // the note.
        if (detailModel.getType() == 1) {
            answerText.setVisibility(View.VISIBLE);
            if (detailModel.getAnswer_show() == 1) {
                answerText.setText("答案在学生做完后立即出现");
            } else if (detailModel.getAnswer_show() == 0) {
                answerText.setText("答案在练习结束后出现");
            } else {
                answerText.setVisibility(View.GONE);
            }
        } else {
            answerText.setVisibility(View.GONE);
        }

        // Status 1 is the not-started state: lists are hidden, the button is greyed and made
        // unclickable, and its label gives the start time with record wording for type 3 or answer
        // wording otherwise. imgView is hidden and then shown again with the not-started image.
        if (detailModel.getStatus() == 1) {//待开始
            dividerView.setVisibility(View.VISIBLE);
            dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imgRecycler.setVisibility(View.GONE);
            docRecycler.setVisibility(View.GONE);
            docView.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_buttonhui_bg));
            actionButton.setClickable(false);
            if (detailModel.getType() == 3) {
                actionButton.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + " 可开始录音");
            } else {
                actionButton.setText(Utils.formatTime(String.valueOf(detailModel.getStart_time()), 11) + " 可开始答题");
            }
            imgView.setVisibility(View.VISIBLE);
            imgView.setImageResource(R.mipmap.meikaishi);
        } else {//已开始
            // Any other status counts as started. Re-enabling the button here is also how it
            // becomes clickable again after uploadRecord disabled it, once a reload rebinds.
            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
            actionButton.setClickable(true);
            // The separator shows only when there are both pictures and other files.
            if (pictures != null && pictures.size() != 0 && files != null && files.size() != 0) {
                docView.setVisibility(View.VISIBLE);
            } else {
                docView.setVisibility(View.GONE);
            }
            // With no resources at all, a placeholder image takes the place of the lists.
            if (detailModel.getResource() != null && detailModel.getResource().size() != 0) {
                imgView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
                dividerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageResource(R.mipmap.wufujian);
            }
            if (pictures != null && pictures.size() != 0) {
                imgRecycler.setVisibility(View.VISIBLE);
                setupPictureList(imgRecycler);
            } else {
                imgRecycler.setVisibility(View.GONE);
            }

            if (files != null && files.size() != 0) {
                docRecycler.setVisibility(View.VISIBLE);
                setupDocList(docRecycler);
            } else {
                docRecycler.setVisibility(View.GONE);
            }

            // The label is chosen by type here, and onClick follows matching branches to decide
            // which screen opens, so a change on one side usually needs the same change on the
            // other.
            switch (detailModel.getType()) {
                case 1://日常
                    // Type 1 branches on answerModel.getStatus(). With answer_show 0, correcting
                    // (4) and self-marking (8) show the end time instead until end_time, but the
                    // button stays clickable and onClick still acts on it.
                    switch (detailModel.getAnswer_show()) {
                        case 0://结束后
                            switch (answerModel.getStatus()) {
                                case 3:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("开始作答");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    break;
                                case 4:
                                    actionButton.setVisibility(View.VISIBLE);
                                    // For example, with end_time 5000 and now 4000 the label is
                                    // the formatted end time plus "可开始订正"; once now reaches 5000
                                    // it reads "立即订正".
                                    if (System.currentTimeMillis() / 1000 < detailModel.getEnd_time()) {
                                        actionButton.setText(Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11) + " 可开始订正");
                                    } else {
                                        actionButton.setText("立即订正");
                                        actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    }
                                    break;
                                case 8:
                                    actionButton.setVisibility(View.VISIBLE);
                                    if (System.currentTimeMillis() / 1000 < detailModel.getEnd_time()) {
                                        actionButton.setText(Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11) + " 可开始自批");
                                    } else {
                                        actionButton.setText("开始自批");
                                        actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    }
                                    break;
                                default:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("查看我的作答卷");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                            }
                            break;
                        // answer_show 1 offers correcting and self-marking at once. Status 1
                        // leaves the button's text and background as they were last set.
                        case 1://即时
                            switch (answerModel.getStatus()) {
                                case 3:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("开始作答");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    break;
                                case 4:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("立即订正");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    break;
                                case 8:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("开始自批");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                    break;
                                case 1:
                                    break;
                                default:
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setText("查看我的作答卷");
                                    actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                            }
                            break;
                    }
                    break;
                // Type 2 reads status_student from detailModel, not the answer record, and hides
                // the voice length text.
                case 2://限时
                    videoText.setVisibility(View.GONE);
                    // With subjective questions, status_student 1 waits for teacher marking;
                    // values other than 1, 3, 4 and 5 leave the button as it was.
                    if (detailModel.getExist_subject() == 1) {//存在主观题
                        switch (detailModel.getStatus_student()) {
                            case 1://待老师批阅
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("待教师批阅");
                                actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                break;
                            case 3:
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("开始作答");
                                actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                break;
                            case 4:
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("立即订正");
                                actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                break;
                            case 5://查看
                                actionButton.setVisibility(View.VISIBLE);
                                actionButton.setText("查看我的作答卷");
                                actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                                break;
                        }
                    } else {//全是客观题
                        // With only objective questions, status_student 4 turns into correcting
                        // only after end_time has passed. Before then, like every value other than
                        // 3, it offers the answer sheet for viewing.
                        if (detailModel.getStatus_student() == 3) {
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText("开始作答");
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                        } else if (detailModel.getStatus_student() == 4 && System.currentTimeMillis() / 1000 > detailModel.getEnd_time()) {
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText("立即订正");
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                        } else {
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText("查看我的作答卷");
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                        }
                    }
                    break;
                // Type 3 shows the length text. Status 3 means not yet submitted, and the label is
                // record or submit depending on whether a local recording exists.
                case 3://语音
                    videoText.setVisibility(View.VISIBLE);
                    switch (detailModel.getStatus_student()) {
                        case 3:
                            videoReplayLayout.setVisibility(View.GONE);
                            if (recordPath.isEmpty()) {
                                actionButton.setText("开始录音");
                            } else {
                                actionButton.setText("提交录音");
                            }
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                            break;
                        // Status 5: the submitted voice can be replayed and the button shows
                        // "评价等级" followed by the if_evaluate value. An empty voice key returns
                        // from bindDetail before the length and label are set.
                        case 5:
                            videoReplayLayout.setVisibility(View.VISIBLE);
                            String voiceKey = answerModel.getQuestion().get(0).getDetails().get(0).getVoice_key();
                            if (voiceKey.isEmpty()) {
                                return;
                            }
                            try {
                                // The remote source is prepared in the background; once it is,
                                // its length is shown and the player released. Until then, or if
                                // prepare fails, the length stays 0 and shows as a zero duration.
                                // getDuration is in milliseconds, hence the divide by 1000.
                                MediaPlayer mp = new MediaPlayer();
                                mp.setDataSource(Utils.getVoiceUrl(this, voiceKey));
                                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer player) {
                                        videoText.setText(Utils.formatDuration(player.getDuration() / 1000));
                                        player.release();
                                    }
                                });
                                mp.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            videoText.setText(Utils.formatDuration(0));
                            actionButton.setText("评价等级" + answerModel.getQuestion().get(0).getDetails().get(0).getIf_evaluate());
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_button_bg));
                            break;
                        // Status 1 waits for teacher evaluation. voice_size is parsed with
                        // Integer.parseInt as seconds, e.g. "12" gives formatDuration(12), so a
                        // non-numeric value throws; the button turns grey but remains clickable.
                        case 1:
                            videoReplayLayout.setVisibility(View.VISIBLE);
                            if (!answerModel.getQuestion().get(0).getDetails().get(0).getVoice_size().isEmpty()) {
                                videoText.setText(Utils.formatDuration(Integer.parseInt(answerModel.getQuestion().get(0).getDetails().get(0).getVoice_size())));
                            }
                            actionButton.setText("待教师评价");
                            actionButton.setBackground(getResources().getDrawable(R.drawable.lx_detail_buttonhui_bg));
                            break;
                    }
                    break;
            }
        }
    }

    // 附件列表
    private void setupDocList(RecyclerView recyclerView) {
        // Each call builds a new adapter over the files list itself, so rows read the current
        // entries by position. file_size is parsed with Long.valueOf and shown through
        // formatFileSize as a readable size, so a non-numeric size throws while binding.
        docAdapter = new NormalAdapter<LianXiDetaileModel.ResourceBean>(files, R.layout.item_lianxi_doc) {
            @Override
            protected void bindView(BaseViewHolder baseViewHolder, int position) {
                ImageView imageView = baseViewHolder.getView(R.id.lx_detail_doc_img);
                TextView titleText = baseViewHolder.getView(R.id.lx_detail_doc_title);
                TextView sizeText = baseViewHolder.getView(R.id.lx_detail_doc_size);
                imageView.setImageResource(Utils.getFileIcon(files.get(position).getFile_type()));
                titleText.setText(files.get(position).getTitle());
                sizeText.setText(Formatter.formatFileSize(LianxiNewDetailActivity.this, Long.valueOf(files.get(position).getFile_size())));
            }
        };
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(docAdapter);
        // Clicks dispatch on file type: word, pdf and ppt ask before opening, video and audio play
        // in the overlay as types 1 and 2, excel only shows a tip, and any other type does
        // nothing.
        docAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String fileType = files.get(position).getFile_type();
                if (fileType.equals("word") || fileType.equals("pdf") || fileType.equals("ppt")) {
                    confirmOpenFile(position);
                } else if (fileType.equals("video")) {
                    playVideo(position, 1);
                } else if (fileType.equals("audio")) {
                    playVideo(position, 2);
                } else if (fileType.equals("excel")) {
                    showExcelTip();
                }
            }
        });
    }

    // 文件-提示确认打开
    private void confirmOpenFile(int position) {
        // Opens the file only from the confirm listener. position is captured by the listener, so
        // it must still index the same entry in files when the user confirms.
        DialogHelper.getInstance().init(this, "", "确定打开" + files.get(position).getTitle() + "?")
                .setButtons("确定", "取消").setConfirmListener(new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                openFile(position);
            }
        }).show();
    }

    // 文件-点击打开附件
    private void openFile(int position) {
        // Opening is delegated to Utils.openFile with the entry's key, title and sha1.
        LianXiDetaileModel.ResourceBean item = files.get(position);
        Utils.openFile(this, item.getFile_key(), item.getTitle(), item.getSha1());
    }

    // 附件为excel
    private void showExcelTip() {
        // The second button label is empty and the confirm listener does nothing, so the dialog
        // only informs.
        DialogHelper.getInstance().init(this, "", "手机无法预览该类型文件，请到电脑端查看。")
                .setButtons("确定", "").setConfirmListener(new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }).show();
    }

    // 视频
    private void playVideo(int position, int type) {
        // Type 1 (video) keeps the fullscreen button and type 2 (audio) hides it; the URL is built
        // from the file key. The close listener hides the overlay and releases the player, so each
        // play sets the player up again.
        videoLayout.setVisibility(View.VISIBLE);
        if (type == 1) {
            videoPlayer.fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            videoPlayer.fullscreenButton.setVisibility(View.GONE);
        }
        videoPlayer.setUp(Utils.getFileUrl(this, files.get(position).getFile_key()),
                0,
                files.get(position).getTitle());

        videoPlayer.setCloseListener(new JCVideoPlayerStandard.onCloseListener() {
            @Override
            public void closed() {
                videoLayout.setVisibility(View.GONE);
                videoPlayer.release();
            }
        });
    }

    // 图片
    private void setupPictureList(RecyclerView recyclerView) {
        // The adapter and PhotoPagerActivity both receive the raw file keys in resource order, so
        // a clicked position indexes straight into the list the pager shows.
        final ArrayList<String> imageUrls = new ArrayList<>();
        for (LianXiDetaileModel.ResourceBean item : pictures) {
            imageUrls.add(item.getFile_key());
        }
        photoAdapter = new ImageAdapter(this, imageUrls, recyclerView, 2);
        recyclerView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(LianxiNewDetailActivity.this, imageUrls, position);
            }
        });
    }

    /**
     * The action button re-runs bindDetail's decision tree to pick a screen, and the three
     * playback views share one branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_detail_button:
                switch (detailModel.getType()) {
                    case 1:
                        switch (detailModel.getAnswer_show()) {
                            case 0:
                                // Every launch uses request code 111 so onActivityResult can read
                                // the outcome. Status 3 passes both models to the answering
                                // screen; the other branches pass only question type and exercise
                                // id.
                                switch (answerModel.getStatus()) {
                                    case 3:
                                        LianxiNewAnswerActivity_.intent(this).extra("modeldetail", detailModel)
                                                .extra("model", answerModel).extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", String.valueOf(exerciseId)).startForResult(111);
                                        break;
                                    // Both sides of the time check open the answer sheet, so
                                    // before end_time the "可开始订正" button still opens it.
                                    case 4:
                                        actionButton.setVisibility(View.VISIBLE);
                                        if (System.currentTimeMillis() / 1000 < detailModel.getEnd_time()) {
                                            LianxiNewAnswerSheetActivity_.intent(this)
                                                    .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                    .extra("exercise_id", exerciseId).startForResult(111);
                                        } else {
                                            LianxiNewAnswerSheetActivity_.intent(this)
                                                    .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                    .extra("exercise_id", exerciseId).startForResult(111);
                                        }
                                        break;
                                    // Status 8 opens self-marking only once end_time has passed;
                                    // before that the answer sheet opens.
                                    case 8://超时自批
                                        actionButton.setVisibility(View.VISIBLE);
                                        if (System.currentTimeMillis() / 1000 < detailModel.getEnd_time()) {
                                            LianxiNewAnswerSheetActivity_.intent(this)
                                                    .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                    .extra("exercise_id", exerciseId).startForResult(111);
                                        } else {
                                            LianxiNewSelfAnswerActivity_.createIntentBuilder(this)
                                                    .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                    .extra("exercise_id", exerciseId).startForResult(111);
                                        }
                                        break;
                                    default:
                                        LianxiNewAnswerSheetActivity_.intent(this)
                                                .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", exerciseId).startForResult(111);
                                }
                                break;
                            case 1://即时
                                switch (answerModel.getStatus()) {
                                    case 3:
                                        LianxiNewAnswerActivity_.intent(this).extra("modeldetail", detailModel)
                                                .extra("model", answerModel).extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", String.valueOf(exerciseId)).startForResult(111);
                                        break;
                                    case 4:
                                        LianxiNewAnswerSheetActivity_.intent(this)
                                                .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", exerciseId).startForResult(111);
                                        break;
                                    case 8://超时自批
                                        LianxiNewSelfAnswerActivity_.createIntentBuilder(this)
                                                .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", exerciseId).startForResult(111);
                                        break;
                                    default:
                                        LianxiNewAnswerSheetActivity_.intent(this)
                                                .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                                .extra("exercise_id", exerciseId).startForResult(111);
                                        break;
                                }
                                break;
                        }
                        break;
                    // Type 2 dispatches on answerModel.getStatus(), while bindDetail labels type 2
                    // from detailModel.getStatus_student(). With subjective questions, 1, 4 and 5
                    // open the answer sheet, 3 opens the answering screen, and other values do
                    // nothing.
                    case 2:
                        videoText.setVisibility(View.GONE);
                        if (detailModel.getExist_subject() == 1) {//存在主观题
                            switch (answerModel.getStatus()) {
                                case 1:
                                    LianxiNewAnswerSheetActivity_.intent(this)
                                            .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", exerciseId).startForResult(111);
                                    break;
                                case 3:
                                    LianxiNewAnswerActivity_.intent(this).extra("modeldetail", detailModel)
                                            .extra("model", answerModel).extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", String.valueOf(exerciseId)).startForResult(111);
                                    break;
                                case 4:
                                    LianxiNewAnswerSheetActivity_.intent(this)
                                            .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", exerciseId).startForResult(111);
                                    break;
                                case 5:
                                    LianxiNewAnswerSheetActivity_.intent(this)
                                            .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", exerciseId).startForResult(111);
                                    break;
                            }
                        } else {//客观题
                            switch (answerModel.getStatus()) {
                                case 3:
                                    LianxiNewAnswerActivity_.intent(this).extra("modeldetail", detailModel)
                                            .extra("model", answerModel).extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", String.valueOf(exerciseId)).startForResult(111);
                                    break;
                                case 4:
                                    LianxiNewAnswerSheetActivity_.intent(this)
                                            .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", exerciseId).startForResult(111);
                                    break;
                                default:
                                    LianxiNewAnswerSheetActivity_.intent(this)
                                            .extra("question_type", String.valueOf(detailModel.getQuestion_type()))
                                            .extra("exercise_id", exerciseId).startForResult(111);
                                    break;
                            }
                        }
                        break;
                    // Type 3 acts only on status 3; any other status, including 1, does nothing on
                    // the action button.
                    case 3:
                        switch (answerModel.getStatus()) {
                            case 3:
                                // With no local recording the recorder opens in mode 1 at
                                // popupAnchor; with one, the press submits it instead.
                                if (recordPath.isEmpty()) {
                                    recordPopup = new RecordPopup(this, "", "", 1, "", new RecordPopup.RecordListener() {
                                        @Override
                                        public void onConfirm(File file, int time) {
                                            recordPath = file.getAbsolutePath();
                                            if (recordPath != null) {
                                                // The reported time is reduced by one: 1 gives 0, so
                                                // the recording is discarded with a too-short notice
                                                // and the path reset, while 6 gives 5 seconds, shown
                                                // and later sent as size.
                                                recordDuration = (time - 1);
                                                if (recordDuration == 0) {
                                                    SnackbarUtils.show(courseText, "录音时间过短，已放弃保存");
                                                    recordPath = "";
                                                } else {
                                                    videoText.setText(Utils.formatDuration(recordDuration));
                                                    videoReplayLayout.setVisibility(View.VISIBLE);
                                                    actionButton.setText("提交录音");
                                                }
                                            }
                                        }
                                    });
                                    recordPopup.showAsDropDown(popupAnchor);
                                } else {
                                    uploadRecord();
                                }
                                break;
                            case 1:
                                break;
                        }
                        break;
                }
                break;
            // The loading indicator is shown and then hidden around opening a popup in this
            // branch.
            case R.id.lx_detail_video:
            case R.id.lx_detail_video_replay:
            case R.id.lx_video_img:
                showLoading();
                // With no unsubmitted recording, the server copy from the first question's first
                // detail is played. Otherwise the local file is replayed in mode 9, which can also
                // hand back a new recording that is handled like the first one.
                if (recordPath.isEmpty()) {
                    audioPopup = new AudioPopupWindow(this, answerModel.getQuestion().get(0).getDetails().get(0).getVoice_key());
                    audioPopup.showAsDropDown(popupAnchor);
                } else {
                    recordPopup = new RecordPopup(this, "", Utils.formatDuration(recordDuration), 9, recordPath, new RecordPopup.RecordListener() {
                        @Override
                        public void onConfirm(File file, int time) {
                            // Unlike the first recorder callback, a null file is skipped here,
                            // keeping the old path and duration.
                            if (file != null) {
                                recordPath = file.getAbsolutePath();
                                if (recordPath != null) {
                                    recordDuration = (time - 1);
                                    if (recordDuration == 0) {
                                        SnackbarUtils.show(courseText, "录音时间过短，已放弃保存");
                                        recordPath = "";
                                    } else {
                                        videoText.setText(Utils.formatDuration(recordDuration));
                                        videoReplayLayout.setVisibility(View.VISIBLE);
                                        actionButton.setText("提交录音");
                                    }
                                }
                            }
                        }
                    });
                    recordPopup.showAsDropDown(popupAnchor);
                }
                hideLoading();
                break;
        }
    }

    //上传录音
    private void uploadRecord() {
        // The button is disabled so a second press can't start another upload. A failed upload
        // re-enables it; on success it stays disabled through submitAnswer until that fails or a
        // reload rebinds a started exercise.
        showLoading();
        actionButton.setClickable(false);
        HttpHelper.upload(this, Utils.getUploadUrl(this)).file(recordPath).upload(new NormalCallBack<BaseModel<UploadFileModel>>() {

            @Override
            public void onSuccess(BaseModel<UploadFileModel> model) {
                if (model != null) {
                    // The returned URL is kept for submitAnswer, which runs only after the file
                    // has been uploaded.
                    uploadUrl = model.getData().getUrl();
                    submitAnswer();
                }
            }

            @Override
            public void onFail(ws_ret data) {
                hideLoading();
                actionButton.setClickable(true);
                SnackbarUtils.show(docRecycler, data.getMsg());
            }
        });
    }

    /**
     * Builds a one-item answer list for the voice question: item id and number come from the first
     * question's first detail, or 0 and "" when there is no first question, plus the upload URL
     * and duration.
     */
    private void submitAnswer() {
        List<LianxiPutModel> answers = new ArrayList<>();
        if (answerModel.getQuestion().size() == 0 || answerModel.getQuestion().get(0) == null) {
            answers.add(new LianxiPutModel(0, "", "", uploadUrl, recordDuration));
        } else {
            answers.add(new LianxiPutModel(answerModel.getQuestion().get(0).getDetails().get(0).getQuestion_item_id(),
                    String.valueOf(answerModel.getQuestion().get(0).getDetails().get(0).getNumber()), "", uploadUrl, recordDuration));
        }

        // excludeFieldsWithModifiers with no arguments replaces Gson's default skipping of static
        // and transient fields, so those fields of LianxiPutModel are serialized too.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        answerJson = gson.toJson(answers);

        // answer_data carries the JSON list and size the duration in seconds; answer_pic is sent
        // empty.
        HttpHelper.post(this, "exercise_new/set_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerJson)
                .addParams("size", String.valueOf(recordDuration))
                .addParams("answer_pic", "")
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onNoData(ws_ret data) {
                        actionButton.setClickable(true);
                        SnackbarUtils.show(docRecycler, data.getMsg());
                    }

                    @Override
                    public void onSuccess(ws_ret data) {
                        //通知刷新
                        EventBus.getDefault().post(new EventMessage(100888));
                        actionButton.setText("待教师评价");
                        // Clearing the path before the reload makes bindDetail and exitPage treat
                        // the recording as submitted.
                        recordPath = "";
                        loadDetail();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        actionButton.setClickable(true);
                        SnackbarUtils.show(docRecycler, data.getMsg());
                    }

                    @Override
                    public void onBefore() {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 111) {
            int type = data.getIntExtra("type", -1);
            if (type == 777) {
                return;
            }
            if (type == 888) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//监控/拦截/屏蔽返回键
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Guards against stacking dialogs when back is pressed repeatedly. It is set false once the
     * dialog is shown and restored by Cancel; the dialog cannot be dismissed any other way.
     */
    boolean exitConfirmEnabled = true;
    /**
     * Asks before leaving only when a voice exercise (type 3) has an unsubmitted recording outside
     * attachment mode; in every other case it finishes at once. While exitConfirmEnabled is false,
     * further back presses do nothing.
     */
    private void exitPage() {
        if (fromType != 2 && detailModel != null && detailModel.getType() == 3 && !recordPath.isEmpty()) {
            if (this.exitConfirmEnabled) {
                ConfirmDialog.create(this)
                        .setMessage("确定退出此练习吗？退出后当前录音将被清除。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exitConfirmEnabled = true;
                            }
                        })
                        .setCancelable(false)
                        .build()
                        .show();
                // Cleared right after show, so later back presses neither stack dialogs nor
                // finish; the confirm button is the exit path.
                this.exitConfirmEnabled = false;
            }
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        switch (eventMessage.getCode()) {
            case 100888:
                loadDetail();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordPath != null) {
            recordPath = "";
        }
        EventBus.getDefault().unregister(this);
    }
}
