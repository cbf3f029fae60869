/*
 * Shows a student's submitted answers to one exercise. It also lets the student self-mark the
 * items of type 3 and 4 and submit those marks. When the views are ready, three GET requests run
 * in a chain: exercise info, then my_answers parsed into LianxiMyAnswerModel, then my_answers
 * again parsed into LianxiMyAnswerZipiModel. Only the last success builds the item lists and the
 * four-row main list. buildQuestionItems flattens questions and their children into detailList and
 * errorTypeList, which stay index-aligned. Option taps and the score dialog write marks into
 * errorTypeList, which checkAllScored turns into errorDataJson for submitMarking. Leaving with
 * back, or after the result screen returns OK, sets RESULT_OK with type 777.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.LianXiDetaileModel;
import cn.alvarel.alvarel2s.response.LianxiErrorDataModel;
import cn.alvarel.alvarel2s.response.LianxiErrorDataTypeModel;
import cn.alvarel.alvarel2s.response.LianxiMyAnswerModel;
import cn.alvarel.alvarel2s.response.LianxiMyAnswerZipiModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.widget.ConfirmDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_lx_answer_commitding)
public class LianxiNewSelfAnswerActivity
        extends BaseToolbarActivity
        implements View.OnClickListener, View.OnTouchListener {

    /**
     * The four-row main list. It is also the anchor view for every snackbar message on this
     * screen.
     */
    @ViewById(R.id.mRecycle)
    RecyclerView mRecyclerView;
    /**
     * A floating button that can be dragged. Only onTouch handles it: that method tells a drag
     * from a tap and opens LianxiNewTiganActivity_ on a tap.
     */
    @ViewById(R.id.lx_answer_button)
    TextView answerButton;
    /**
     * Shown only when canSelfMark is true. Its click goes through onClick to onCommitClick.
     */
    @ViewById(R.id.lx_answer_commit_button)
    Button commitButton;
    @ViewById(R.id.lx_answer_commit_layout)
    LinearLayout commitLayout;

    /**
     * Starts as an empty model and is replaced only when the last request in the load chain
     * returns data. Rows 0, 2 and 3 of the main list and the question rows read it.
     */
    private LianxiMyAnswerZipiModel myAnswerZipi = new LianxiMyAnswerZipiModel();
    private LianxiMyAnswerModel myAnswer = new LianxiMyAnswerModel();
    /**
     * Starts as an empty model, so the load chain still continues when the info response carries
     * no data. Its answer_show, status, type and score fields decide what can be marked and what
     * is shown.
     */
    private LianXiDetaileModel exerciseDetail = new LianXiDetaileModel();

    /**
     * Captured in onCreate. onTouch clamps the dragged button against its widthPixels and
     * heightPixels.
     */
    private DisplayMetrics displayMetrics;
    /**
     * When this is "2", the floating answer button is hidden. The value is also passed on to the
     * result screen.
     */
    private String questionType = "";
    private String exerciseId = "";
    /**
     * The last raw pointer position. onTouch overwrites it on every move, so each move event
     * computes only the change since the previous event.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    /**
     * The raw position where the press began. It stays fixed during a drag so the release can
     * measure the total distance travelled.
     */
    private int startX;
    private int startY;
    /**
     * Kept in a field so the expand and show toggles inside its own rows can call
     * notifyDataSetChanged on it.
     */
    private BaseAdapter mainAdapter;
    /**
     * Kept in a field so the score dialog can refresh the single row whose score it changed.
     */
    private BaseAdapter questionAdapter;
    private NormalAdapter answerImageAdapter;
    private NormalAdapter myImageAdapter;
    /**
     * Holds one row per detail and one per child, in display order. Index i here and index i in
     * errorTypeList always describe the same item, and the question rows, option taps and score
     * dialog all rely on that.
     */
    private List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean> detailList = new ArrayList<>();
    /**
     * Set in buildQuestionItems. It decides whether the commit button appears.
     */
    private boolean canSelfMark;
    /**
     * Starts false, so rows of type 1 and 2 start collapsed to zero size until "显示客观题" is tapped.
     */
    private boolean showObjective = false;
    /**
     * Starts true, so the reference answer images start expanded.
     */
    private boolean expandAnswer = true;
    /**
     * Holds the last value parsed in the score dialog. It is written only when parsing succeeds.
     */
    private double inputScore;
    private String scoreFormat = "共%1$s分，最终%2$s分";
    private String accuracyFormat = "共%1$s题，错误%2$s题，正确率%3$s";
    /**
     * Written only when checkAllScored passes. submitMarking posts it as the error_data parameter.
     */
    private String errorDataJson = "";
    /**
     * Holds the marking state for each row of detailList at the same index. A color of 0 means no
     * option is selected, and an empty score means no score was entered.
     */
    private List<LianxiErrorDataTypeModel> errorTypeList = new ArrayList<>();
    /**
     * Rebuilt on every checkAllScored call from the leaf entries of type 3 and 4 in errorTypeList.
     * It is the list serialized to JSON.
     */
    private List<LianxiErrorDataModel> errorDataList = new ArrayList<>();
    /**
     * Set true while binding a row that uses the score button rather than options. Nothing in this
     * class sets it back to false.
     */
    private boolean hasScoreType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question_type extra must be present, because setupAnswerButton calls equals on this
        // value.
        questionType = getIntent().getStringExtra("question_type");
        // Appending "" turns a missing extra into the text "null" rather than a null reference.
        exerciseId = getIntent().getStringExtra("exercise_id") + "";
        displayMetrics = getResources().getDisplayMetrics();
    }

    @AfterViews
    void initViews() {
        // The toolbar and floating button are set up before any data arrives. loadExerciseInfo
        // starts the request chain that later fills the list.
        setToolbarTitle("自批");
        setupToolbar();
        setupAnswerButton();
        loadExerciseInfo();
    }

    /**
     * First step of the load chain. The loading indicator shown here stays up until the last step
     * succeeds or any step reports no data or a failure.
     */
    private void loadExerciseInfo() {
        showLoading();
        HttpHelper
                .get(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<LianXiDetaileModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> baseModel) {
                        // If the response has no data, the empty default model is kept and the
                        // chain still continues.
                        if (baseModel.getData() != null) {
                            exerciseDetail = baseModel.getData();
                        }
                        // The answer requests start only after the exercise info has arrived.
                        // buildQuestionItems and the row bindings read exerciseDetail, so it must
                        // be filled first.
                        loadMyAnswers();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // A no-data or failed response ends the chain here, so the list is never
                        // built.
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }
                });
    }

    /**
     * Second step of the chain. It reads the student id from the stored user info and asks for
     * this student's answers to the exercise.
     */
    private void loadMyAnswers() {
        HttpHelper
                .get(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", Utils.getUserInfo(this).getDetails().getStudent_id() + "")
                .addParams("exercise_id", exerciseId)
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiMyAnswerModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> baseModel) {
                        if (baseModel.getData() != null) {
                            // The parsed LianxiMyAnswerModel is kept because a tap on the floating
                            // button passes it to LianxiNewTiganActivity_.
                            myAnswer = baseModel.getData();
                            loadMyAnswersDetail();
                        } else {
                            // Without data the chain stops quietly: the loading indicator is
                            // hidden and no message is shown.
                            hideLoading();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }
                });
    }

    /**
     * Final step of the chain. It sends the same request as loadMyAnswers but parses the reply as
     * LianxiMyAnswerZipiModel, which carries the question tree, counts and subjective images.
     */
    private void loadMyAnswersDetail() {
        HttpHelper
                .get(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", Utils.getUserInfo(this).getDetails().getStudent_id() + "")
                .addParams("exercise_id", exerciseId)
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiMyAnswerZipiModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerZipiModel> baseModel) {
                        // The loading indicator is hidden first, so it also disappears when the
                        // data is null and nothing is built.
                        hideLoading();
                        if (baseModel.getData() != null) {
                            myAnswerZipi = baseModel.getData();
                            // The list is built only here, after all three responses have arrived.
                            setupMainAdapter();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }
                });
    }

    /**
     * Flattens each question's details into detailList and errorTypeList together. For example,
     * detail A with no children and detail B with children B1 and B2 give detailList A, B, B1, B2
     * and errorTypeList isChil values true, false, true, true. Only leaves get the three options.
     */
    private void buildQuestionItems() {
        // Self-marking requires an exercise type of 1, an answer that is visible (answer_show 1 or
        // status 3), and status_student 1. Any other combination leaves canSelfMark false.
        if (exerciseDetail.getType() == 1 &&
                (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) &&
                exerciseDetail.getStatus_student() == 1) {
            canSelfMark = true;
        } else {
            canSelfMark = false;
        }
        if (myAnswerZipi != null) {
            for (LianxiMyAnswerZipiModel.QuestionBean question :
                    myAnswerZipi.getQuestion()) {
                if (question != null) {
                    for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detail :
                            question.getDetails()) {
                        if (detail != null) {
                            if (detail.getChild() == null ||
                                    detail.getChild().size() == 0) {
                                // Each leaf gets a fresh option list, so a selection on one row
                                // never shows up on another.
                                List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = new ArrayList<>();
                                if (zipiLists != null) {
                                    zipiLists.clear();
                                }
                                // Option codes are 3 for "对", 2 for "半对" and 1 for "错". The same
                                // codes end up as the color written into errorTypeList when an
                                // option is tapped.
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));


                                //自批选项

                                detailList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(zipiLists,
                                        null,
                                        question.getType_id(),
                                        detail.getQuestion_item_id(),
                                        detail.getNumber(),
                                        detail.getUuid(),
                                        detail.getOption(),
                                        detail.getAnswer(),
                                        detail.getMy_answer(),
                                        detail.getIs_right(),
                                        detail.getVoice_key(),
                                        detail.getVoice_size(),
                                        detail.getIf_evaluate(),
                                        detail.getMy_score(),
                                        detail.getScore(),
                                        detail.getWeike(),
                                        null));

                                // The matching marking entry starts unmarked, with color 0 and an
                                // empty score. isChil true marks it as a leaf that checkAllScored
                                // may include.
                                errorTypeList.add(new LianxiErrorDataTypeModel(detail.getNumber(), 0, "", question.getType_id(), true));

                            } else {
                                // A parent detail keeps its child list and gets no options, so its
                                // row shows only its number.
                                detailList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(null,
                                        null,
                                        question.getType_id(),
                                        detail.getQuestion_item_id(),
                                        detail.getNumber(),
                                        detail.getUuid(),
                                        detail.getOption(),
                                        detail.getAnswer(),
                                        detail.getMy_answer(),
                                        detail.getIs_right(),
                                        detail.getVoice_key(),
                                        detail.getVoice_size(),
                                        detail.getIf_evaluate(),
                                        detail.getMy_score(),
                                        detail.getScore(),
                                        detail.getWeike(), detail.getChild()));

                                // isChil is false for parent entries, so checkAllScored never asks
                                // for a mark on them.
                                errorTypeList.add(new LianxiErrorDataTypeModel(detail.getNumber(), 0 , "",question.getType_id(), false));

                                // Children are appended right after their parent and take the
                                // parent question's type id, so they are marked with the same
                                // rules as a leaf detail.
                                for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ChildBean child :
                                        detail.getChild()) {
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = new ArrayList<>();
                                    if (zipiLists != null) {
                                        zipiLists.clear();
                                    }
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));

                                    detailList.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(zipiLists,
                                            null,
                                            question.getType_id(),
                                            child.getQuestion_item_id(),
                                            child.getNumber(),
                                            child.getUuid(),
                                            child.getOption(),
                                            child.getAnswer(),
                                            child.getMy_answer(),
                                            child.getIs_right(),
                                            child.getVoice_key(),
                                            child.getVoice_size(),
                                            child.getIf_evaluate(),
                                            child.getMy_score(),
                                            child.getScore(),
                                            child.getWeike(), null));

                                    // The child's marking entry sits at the same index as the
                                    // child's row in detailList.
                                    errorTypeList.add(new LianxiErrorDataTypeModel(child.getNumber(), 0 ,"", question.getType_id(), true));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void setupAnswerButton() {
        // Type "2" gets no floating answer button. For every other type the button is shown, and
        // touch handling replaces any click listener.
        if (questionType.equals("2")) {
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
            // The touch listener consumes every event, so this button is driven only by onTouch.
            answerButton.setOnTouchListener(this);
        }
    }

    /**
     * Builds the lists, then a fixed four-row adapter: row 0 is the duration header, row 1 the
     * reference answer images, row 2 the question list, and row 3 the student's own subjective
     * images.
     */
    private void setupMainAdapter() {
        // Must run before the adapter binds, because row 2 and the commit check read detailList,
        // errorTypeList and canSelfMark.
        buildQuestionItems();
        mainAdapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {
                if (position == 0) {
                    TextView title = holder.getView(R.id.lx_lx);
                    // The header shows the size field of the answers model, formatted by
                    // Utils.formatDuration.
                    title.setText(Utils.formatDuration(myAnswerZipi.getSize()));
                } else {
                    LinearLayout layout = holder.getView(R.id.lx_daan_layout);
                    TextView daanTitle = holder.getView(R.id.lx_daan_title);
                    TextView daanShouqi = holder.getView(R.id.lx_daan_shouqi);
                    final TextView daanYincang = holder.getView(R.id.lx_daan_yincang);
                    final RecyclerView recyclerView = holder.getView(R.id.lx_daan_recycle);
                    // Rows 1 to 3 share one layout. The position alone decides what each row shows
                    // and which inner adapter it gets.
                    switch (position) {
                        case 1:
                            daanTitle.setText("练习答案");
                            daanShouqi.setVisibility(View.VISIBLE);
                            daanYincang.setVisibility(View.GONE);
                            // The item count is fixed at four, so a row with nothing to show is
                            // shrunk to 0 by 0 instead of being removed.
                            RecyclerView.LayoutParams params =
                                    (RecyclerView.LayoutParams) layout.getLayoutParams();
                            // Reference answers appear only when answer_show is 1 or status is 3,
                            // and only if the answer list exists.
                            if ((exerciseDetail.getAnswer_show() == 1 ||
                                        exerciseDetail.getStatus() == 3) &&
                                        exerciseDetail.getAnswer() != null) {
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                initAnswerImages(recyclerView);

                                // The header text and the image list's visibility follow
                                // expandAnswer. Tapping the header flips it.
                                if (expandAnswer) {
                                    daanShouqi.setText("收起");
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    daanShouqi.setText("展开");
                                    recyclerView.setVisibility(View.GONE);
                                }

                                daanShouqi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // notifyDataSetChanged rebinds all four rows and rebuilds
                                        // their inner adapters. Marks survive the rebuild because
                                        // they live in detailList, its option lists and
                                        // errorTypeList, not in the views.
                                        expandAnswer = !expandAnswer;
                                        mainAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // Zero size hides row 1 without changing the item count of four.
                                params.width = 0;
                                params.height = 0;
                            }
                            layout.setLayoutParams(params);
                            break;
                        case 2:
                            recyclerView.setVisibility(View.VISIBLE);
                            // With is_score 1 the title reports the current total score. Otherwise
                            // it reports how many answers are correct.
                            if (myAnswerZipi.getIs_score() == 1) {
                                daanTitle.setText("共" + myAnswerZipi.getQuestion_count() +
                                        "题，目前得分" + myAnswerZipi.getStudent_score() + "分");

                            } else {
                                daanTitle.setText("共" + myAnswerZipi.getQuestion_count() +
                                        "题，目前正确" + myAnswerZipi.getRight_count() + "题");
                            }
                            // The question list is rebuilt on every bind of this row, so it always
                            // reflects showObjective.
                            initQuestionList(recyclerView);
                            // The show/hide toggle for objective items appears only when the
                            // exercise reports that it has objective questions.
                            if (exerciseDetail.getExist_objective() == 0) {
                                daanYincang.setVisibility(View.GONE);
                            } else {
                                daanYincang.setVisibility(View.VISIBLE);
                            }
                            daanShouqi.setVisibility(View.GONE);
                            if (showObjective) {
                                daanYincang.setText("隐藏客观题");
                            } else {
                                daanYincang.setText("显示客观题");
                            }
                            daanYincang.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Flipping showObjective and rebinding every row re-runs
                                    // initQuestionList, which expands or collapses the rows of
                                    // type 1 and 2.
                                    showObjective = !showObjective;
                                    mainAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        case 3:
                            // Row 3 lists the student's own subjective answer images.
                            // initMyAnswerImages leaves the grid empty when there are none.
                            daanTitle.setText("我的主观题");
                            daanShouqi.setVisibility(View.GONE);
                            daanYincang.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            initMyAnswerImages(recyclerView);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (position == 0) {
                    return R.layout.item_lx_zipi_top;
                } else {
                    return R.layout.item_lx_zipi_bottom;
                }
            }

            @Override
            public int getItemCount() {
                // A fixed count. Every position from 0 to 3 must be handled in bindView.
                return 4;
            }
        };
        Utils.initRecyclerView(this, mRecyclerView);
        mRecyclerView.setAdapter(mainAdapter);
        // The commit button appears only when self-marking is allowed. In every other case it is
        // hidden.
        if (canSelfMark) {
            commitButton.setText("完成自批");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setOnClickListener(this);
        } else {
            if (myAnswerZipi.getCorrect() == null ||
                    myAnswerZipi.getCorrect().size() == 0) {
                commitButton.setVisibility(View.GONE);
            } else {
                commitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validates the marks first. Only a passing check opens the confirmation, whose positive
     * button submits.
     */
    private void onCommitClick() {
        // checkAllScored also rebuilds errorDataJson, so the JSON posted later always reflects the
        // marks at the moment of this check.
        if (!checkAllScored()) {
            SnackbarUtils.show(mRecyclerView, "主观题尚未批完");
            return;
        }
        ConfirmDialog
                .create(this)
                .setMessage("提交后不可修改，确认提交？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitMarking();
                    }
                })
                .setCancelButton("取消")
                .build().show();
    }

    /**
     * Posts the JSON built by the last passing checkAllScored call to the self-marking endpoint.
     */
    private void submitMarking() {
        showLoading();
        HttpHelper
                .post(this, "exercise_new/marking_myself")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("error_data", errorDataJson)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        // On success an EventMessage is posted on the default bus. The result
                        // screen is then opened with request code 444, which onActivityResult
                        // waits for.
                        EventBus.getDefault().post(new EventMessage(100888));
                        SnackbarUtils.show(mRecyclerView, "提交成功！");
                        LianxiNewResultActivity_
                                .intent(LianxiNewSelfAnswerActivity.this)
                                .extra("exercise_id", exerciseId)
                                .extra("question_type", questionType)
                                .startForResult(444);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        SnackbarUtils.show(mRecyclerView, ret.getMsg());
                    }

                    @Override
                    public void onBefore() {
                        // The loading indicator is hidden here. None of the success, no-data or
                        // failure callbacks hide it.
                        hideLoading();
                    }
                });

    }

    /**
     * Returns true only when there is at least one leaf entry of type 3 or 4 and each such entry
     * is marked. An exercise with no such entries yields an empty list and false, so the commit
     * stops at "主观题尚未批完".
     */
    private boolean checkAllScored() {
        if (errorDataList != null || errorDataList.size() != 0) {
            // Entries from an earlier attempt are dropped, so tapping commit again does not
            // duplicate them.
            errorDataList.clear();
        }
        // With no marking entries at all there is nothing to validate, so the check fails.
        if (errorTypeList == null || errorTypeList.size() == 0) {
            return false;
        }
        for (int i =0; i < errorTypeList.size(); i++){
            // Only leaf items of type 3 or 4 are collected. Parent entries (isChil false) and
            // objective types never need marks.
            if ((errorTypeList.get(i).getTypeid() == 3 || errorTypeList.get(i).getTypeid() == 4) && errorTypeList.get(i).isChil()){
                errorDataList.add(new LianxiErrorDataModel(errorTypeList.get(i).getNumber(), errorTypeList.get(i).getColor(), errorTypeList.get(i).getScore()) );
            }
        }

        // With no modifiers passed, Gson's default exclusion of static and transient fields is
        // replaced by none, so every field of LianxiErrorDataModel is serialized.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        if (errorDataList != null && errorDataList.size() != 0) {
            for (int i = 0; i < errorDataList.size(); i++) {
                // hasScoreType is set when any row was bound with a score button. Then every entry
                // needs a non-empty score or, for a row marked by options, a nonzero color;
                // otherwise every entry needs a nonzero color. With three rows colored 3, 0 and 1,
                // the check fails on the second row.
                if (hasScoreType) {
                    if (errorDataList.get(i).getScore().isEmpty() && errorDataList.get(i).getColor() == 0) {
                        return false;
                    }
                } else {
                    if (errorDataList.get(i).getColor() == 0) {
                        return false;
                    }
                }
            }
            // The JSON is stored only after every entry has passed. A failed check leaves the
            // previous value in place.
            errorDataJson = gson.toJson(errorDataList);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Fills row 3's grid with the student's own subjective answer images, four columns wide. A tap
     * opens the photo pager at that image.
     */
    private void initMyAnswerImages(RecyclerView recyclerView) {
        // The answers model must carry a subject object. With an empty or missing answer list the
        // grid keeps whatever adapter it had.
        if (myAnswerZipi.getSubject().getAnswer() == null ||
                myAnswerZipi.getSubject().getAnswer().size() == 0) {
            return;
        }
        // answerImageUrls is rebuilt on every bind of row 3 because the main list rebinds all rows
        // on each toggle.
        if (answerImageUrls != null && answerImageUrls.size() != 0) {
            answerImageUrls.clear();
        }

        for (int i = 0; i < myAnswerZipi.getSubject().getAnswer().size(); i++) {
            // An annotated image (postil) is preferred. The original is used only when the postil
            // string is empty.
            if (!myAnswerZipi.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                answerImageUrls.add(myAnswerZipi.getSubject().getAnswer().get(i).getPostil());
            } else {
                answerImageUrls.add(myAnswerZipi.getSubject().getAnswer().get(i).getOriginal());
            }
        }

        // The adapter and the photo pager share the same answerImageUrls list, so the tapped
        // position indexes the same image in both.
        myImageAdapter = new NormalAdapter(answerImageUrls, R.layout.item_lianxi_image_layout) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                SimpleDraweeView photo = holder.getView(R.id.ivPhoto);
                Uri uri = Utils.toUri(Utils.getImageUrl(photo.getContext(), answerImageUrls.get(position),
                        photo.getWidth(), photo.getHeight(), Utils.IMGTYPE.WH));
                photo.setImageURI(uri);
            }
        };

        myImageAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(LianxiNewSelfAnswerActivity.this, answerImageUrls, position);
            }
        });

        // Four columns for the student's images. The reference answers use three.
        Utils.initGridRecyclerView(this, recyclerView, 4);
        recyclerView.setAdapter(myImageAdapter);
    }

    /**
     * Binds one row per entry in detailList. Types 1 and 2 get a read-only result row that can be
     * collapsed. Types 3 and 4 get either option chips or a score button, depending on whether any
     * score is set.
     */
    private void initQuestionList(RecyclerView recyclerView) {
        questionAdapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {
                // Types 1 and 2 are the objective rows that showObjective controls. getLayoutId
                // makes the same split, so the views looked up here exist in the inflated layout.
                if (detailList.get(position).getTypeid() == 1 ||
                        detailList.get(position).getTypeid() == 2) {
                    final LinearLayout layout = holder.getView(R.id.lx_layout);
                    TextView number = holder.getView(R.id.lx_1);
                    TextView answer = holder.getView(R.id.lx_2);
                    TextView myAnswer = holder.getView(R.id.lx_3);
                    TextView score = holder.getView(R.id.lx_4);
                    // The row is hidden by zero size rather than by removing it, so positions stay
                    // aligned with errorTypeList.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layout.getLayoutParams();
                    if (showObjective) {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layout.setVisibility(View.VISIBLE);
                        // Parent items show only their number. The answer, student answer and
                        // result are shown on their child rows.
                        if (detailList.get(position).getChild() == null ||
                                detailList.get(position).getChild().size() == 0) {
                            answer.setVisibility(View.VISIBLE);
                            myAnswer.setVisibility(View.VISIBLE);
                            score.setVisibility(View.VISIBLE);
                            String scoreText = "";
                            int scoreColor = 0;
                            // With is_score 1 the result column shows the stored score in a
                            // neutral color. Otherwise it shows a word chosen from is_right.
                            if (myAnswerZipi.getIs_score() == 1) {
                                number.setText(detailList.get(position).getNumber() + "." +
                                        getTypeName(detailList.get(position).getTypeid())
                                        + "(" + detailList.get(position).getScore() + "分" + ")");
                                scoreText = detailList.get(position).getMy_score() + "分";
                                scoreColor = R.color._4a4a4a;
                            } else {
                                number.setText(detailList.get(position).getNumber() + "." +
                                        getTypeName(detailList.get(position).getTypeid()));
                                // is_right uses the same codes as the self-marking options: "1" is
                                // wrong, "2" half right, "3" right. Any other value shows as
                                // unmarked in grey.
                                if (detailList.get(position).getIs_right().equals("1")) {
                                    scoreText = "错";
                                    scoreColor = R.color._fe8380;
                                } else if (detailList.get(position).getIs_right().equals("2")) {
                                    scoreText = "半对";
                                    scoreColor = R.color._ff9500;
                                } else if (detailList.get(position).getIs_right().equals("3")) {
                                    scoreText = "对";
                                    scoreColor = R.color._81c77e;
                                } else {
                                    scoreText = "未批";
                                    scoreColor = R.color._9b9b9b;
                                }
                            }
                            String answerText = "";
                            String myAnswerText = "";
                            // A type 1 row shows the answer text as it is. A type 2 row maps "0"
                            // to the error icon string and any other value to the right icon
                            // string, for both the answer and the student's answer.
                            if (detailList.get(position).getTypeid() == 1) {
                                answerText = "答案"
                                        + " " + detailList.get(position).getAnswer();
                                myAnswerText = detailList.get(position).getMy_answer();
                            } else {
                                if (detailList.get(position).getAnswer().equals("0")) {
                                    answerText = "答案"
                                            + " " + getResources().getString(R.string.icon_ex_error);
                                } else {
                                    answerText = "答案"
                                            + " " + getResources().getString(R.string.icon_ex_right);
                                }
                                if (detailList.get(position).getMy_answer().equals("0")) {
                                    myAnswerText = getResources().getString(R.string.icon_ex_error);
                                } else {
                                    myAnswerText = getResources().getString(R.string.icon_ex_right);
                                }
                            }
                            answer.setText(answerText);
                            myAnswer.setText(myAnswerText);
                            score.setText(scoreText);
                            score.setTextColor(getResources().getColor(scoreColor));
                        } else {
                            answer.setVisibility(View.GONE);
                            myAnswer.setVisibility(View.GONE);
                            score.setVisibility(View.GONE);
                            number.setText(detailList.get(position).getNumber() + ".");
                        }
                        layout.setLayoutParams(params);
                    } else {
                        // Collapsed objective rows keep their position but take no space.
                        layout.setVisibility(View.GONE);
                        params.height = 0;
                        params.width = 0;
                    }
                    layout.setLayoutParams(params);
                } else {
                    // Rows of type 3 and 4 use the zipi layout, where lx_layout is a horizontal
                    // list of option chips and lx_dafen is the score button.
                    TextView number = holder.getView(R.id.lx_1);
                    TextView dafen = holder.getView(R.id.lx_dafen);
                    RecyclerView layout = holder.getView(R.id.lx_layout);
                    // Only leaves can be marked. A parent row shows its number alone.
                    if (detailList.get(position).getChild() == null ||
                            detailList.get(position).getChild().size() == 0) {
                        dafen.setVisibility(View.VISIBLE);
                        layout.setVisibility(View.VISIBLE);
                        // When the exercise or the item scores "0", the item is marked with
                        // options. Otherwise it gets the score button and the dialog.
                        if (exerciseDetail.getScore().equals("0") ||
                                detailList.get(position).getScore().equals("0")) {
                            number.setText(detailList.get(position).getNumber() + "."
                                    + getTypeName(detailList.get(position).getTypeid()));
                            layout.setVisibility(View.VISIBLE);
                            dafen.setVisibility(View.GONE);
                            // The adapter works directly on the row's own option list in
                            // detailList, so selections survive rebuilds of the adapter.
                            final NormalAdapter<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> adapter = new NormalAdapter<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList>(
                                    detailList.get(position).getZipiLists(),
                                    R.layout.item_lx_zipi_item) {
                                @Override
                                protected void bindView(BaseViewHolder itemHolder, int optionIndex) {
                                    // Each chip's color and background follow its own code when
                                    // selected: 1 uses _fe8380 and the cuo drawable, 2 _ff9500 and
                                    // ban, 3 _69b06c and dui. Unselected chips are grey.
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists =
                                            detailList.get(position).getZipiLists();
                                    TextView textView = itemHolder.getView(R.id.item_lx_item);
                                    textView.setText(zipiLists.get(optionIndex).getColortex());
                                    for (int i = 0; i < zipiLists.size(); i++) {
                                        if (zipiLists.get(optionIndex).isSelect()) {
                                            switch (zipiLists.get(optionIndex).getColor()) {
                                                case 1:
                                                    textView.setTextColor(
                                                            getResources().getColor(R.color._fe8380));
                                                    textView.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_cuo));
                                                    break;
                                                case 2:
                                                    textView.setTextColor(
                                                            getResources().getColor(R.color._ff9500));
                                                    textView.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_ban));
                                                    break;
                                                case 3:
                                                    textView.setTextColor(
                                                            getResources().getColor(R.color._69b06c));
                                                    textView.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_dui));
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } else {
                                            textView.setTextColor(getResources().getColor(R.color._9b9b9b));
                                            textView.setBackground(getResources().getDrawable(R.drawable.item_lx_zipi_hui));
                                        }
                                    }
                                }
                            };

                            adapter.setOnItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int clickedIndex) {
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists =
                                            detailList.get(position).getZipiLists();
                                    // Selection is exclusive and a second tap clears it. Tapping
                                    // index 0 (code 3) with nothing selected sets color 3 and
                                    // selects it alone. Tapping it again sets color 0 and leaves
                                    // nothing selected.
                                    for (int i = 0; i < zipiLists.size(); i++) {
                                        if (i == clickedIndex) {
                                            if (zipiLists.get(i).isSelect()) {
                                                // The color is written at the same index in
                                                // errorTypeList, which lines up with this row of
                                                // detailList.
                                                errorTypeList.get(position).setColor(0);
                                            } else {
                                                errorTypeList.get(position).setColor(zipiLists.get(i).getColor());
                                            }
                                            zipiLists.get(i).setSelect(!zipiLists.get(i).isSelect());
                                        } else {
                                            zipiLists.get(i).setSelect(false);
                                        }
                                    }
                                    // Only the chip list is refreshed. The outer row and the other
                                    // rows keep their views.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // A horizontal list for the three chips. Auto-measure lets it size
                            // itself to fit them.
                            LinearLayoutManager manager =
                                    new LinearLayoutManager(LianxiNewSelfAnswerActivity.this,
                                            LinearLayoutManager.HORIZONTAL, false);
                            manager.setAutoMeasureEnabled(true);
                            layout.setHasFixedSize(true);
                            layout.setItemAnimator(new DefaultItemAnimator());
                            layout.setLayoutManager(manager);
                            layout.setAdapter(adapter);
                        } else {
                            // Once a score-button row has been bound, checkAllScored accepts a
                            // non-empty score as a mark for every entry.
                            hasScoreType = true;
                            number.setText(detailList.get(position).getNumber() + "." +
                                    getTypeName(detailList.get(position).getTypeid()) +
                                    "(" +
                                    detailList.get(position).getScore() + "分" + ")");
                            layout.setVisibility(View.GONE);
                            dafen.setVisibility(View.VISIBLE);
                            // An empty score shows the prompt "打分". Otherwise the stored text,
                            // such as "2.0分", is shown.
                            if(detailList.get(position).getMy_score().isEmpty()){
                                dafen.setText("打分");
                            }else {
                                dafen.setText(detailList.get(position).getMy_score());
                            }
                            dafen.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The item's full score, parsed as a double, becomes the
                                    // dialog's upper bound. The current score is passed in as
                                    // well.
                                    showScoreDialog(position,
                                            detailList.get(position).getMy_score(),
                                            Double.valueOf(detailList.get(position).getScore()));
                                }
                            });
                        }
                    } else {
                        dafen.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                        number.setText(detailList.get(position).getNumber() + ".");
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (detailList.get(position).getTypeid() == 1 ||
                        detailList.get(position).getTypeid() == 2) {
                    return R.layout.item_lx_ding_tim;
                } else {
                    return R.layout.item_lx_zipi;
                }
            }

            @Override
            public int getItemCount() {
                return detailList.size();
            }
        };
        // Vertical scrolling is turned off so the outer list does all the scrolling and this list
        // lays out every row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(questionAdapter);
    }

    /**
     * Opens a modal dialog for entering a score. A valid entry is written to both parallel lists
     * and only that row is refreshed. An invalid one leaves the dialog open with a message in tip.
     */
    private void showScoreDialog(final int position, String myscore, final double total) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_zipi_dafen, null);
        final EditText input = view.findViewById(R.id.edit);
        final TextView tip = view.findViewById(R.id.tishi);
        // Back presses and outside touches cannot dismiss the dialog, so only the two buttons
        // close it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setTitle("请填写分数")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    // An empty placeholder. It is replaced after show() so that the dialog closes
                    // only on valid input.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The soft keyboard is requested once the dialog is visible, when the input field can take
        // focus.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // AlertDialog creates its buttons only in show(), so getButton must come after this call
        // to find the positive button.
        dialog.show();
        // The positive button is rebound so that invalid input keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Editable edit = input.getText();
                        // Empty input is rejected before parsing, with a message of its own.
                        if (TextUtils.isEmpty(edit)){
                            tip.setText("分值不能为空");
                            return;
                        }
                        try{
                            // Text that is not a number throws here, and the catch shows the
                            // generic retry message.
                            inputScore = Double.valueOf(edit.toString());
                            if (inputScore < 0) {
                                tip.setText("分值不能小于0");
                            } else if (inputScore % 0.5 != 0) {
                                tip.setText("分值必须是0.5的整数倍");
                            } else if (inputScore > total) {
                                tip.setText("最大不能超过" + total + "分");
                            } else {
                                // A double prints with a decimal, so an entry of "2" is stored as
                                // "2.0分" for display and as "2.0" in the marking entry.
                                detailList.get(position).setMy_score(inputScore + "分");
                                errorTypeList.get(position).setScore(inputScore + "");
                                dialog.dismiss();
                                // Refreshing only this position rebinds the row, so the button
                                // shows the new score.
                                questionAdapter.notifyItemChanged(position);
                            }
                        }catch (Exception e){
                            // Any exception during parsing or storing leaves the dialog open with
                            // the generic message.
                            tip.setText("发生未知错误，请重试");
                        }
                    }
                });
    }

    /**
     * Image paths for row 3, shared by its adapter and the photo pager. initMyAnswerImages
     * rebuilds it.
     */
    List<String> answerImageUrls = new ArrayList<>();

    /**
     * Fills row 1's grid with the exercise's reference answer images, three columns wide. A tap
     * opens the photo pager at that image.
     */
    private void initAnswerImages(RecyclerView recyclerView) {

        answerImageAdapter = new NormalAdapter(exerciseDetail.getAnswer(), R.layout.ex_img_two_layout) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                SimpleDraweeView photo = holder.getView(R.id.imgAnswer);
                TextView imgDelete = holder.getView(R.id.imgDelete);
                TextView imgDing = holder.getView(R.id.imgDing);
                // The delete and marker controls in the shared image layout are hidden, so these
                // images can only be viewed.
                imgDing.setVisibility(View.GONE);
                imgDelete.setVisibility(View.GONE);
                // The image URL is requested for the view's current width and height through
                // Utils.getImageUrl.
                Uri uri = Utils.toUri(Utils.getImageUrl(LianxiNewSelfAnswerActivity.this,
                        exerciseDetail.getAnswer().get(position), photo.getWidth(), photo.getHeight(), Utils.IMGTYPE.WH));
                photo.setImageURI(uri);
            }
        };

        answerImageAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(LianxiNewSelfAnswerActivity.this, exerciseDetail.getAnswer(), position);
            }
        });

        Utils.initGridRecyclerView(this, recyclerView, 3);
        recyclerView.setAdapter(answerImageAdapter);
    }


    /**
     * Handles the commit button. The answer button has no click listener, because onTouch consumes
     * all of its events.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_answer_button:
                onPause();
                LianxiNewTiganActivity_
                        .intent(this)
                        .extra("model", exerciseDetail)
                        .extra("modelAnswer", myAnswerZipi)
                        .start();
                break;
            // Commit goes through validation and confirmation before anything is posted.
            case R.id.lx_answer_commit_button:
                onCommitClick();
                break;
        }
    }

    /**
     * The action bar's up arrow is turned off and backButton is used instead. It routes to
     * onBackPressed, so both ways back set the same result.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.mipmap.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Releasing Back closes this screen with a result.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish, so the caller receives type 777 on every back exit.
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 444 is the result screen opened after a successful submission. When it
        // returns OK, this screen passes type 777 on and closes as well.
        if (resultCode == RESULT_OK && requestCode == 444) {
            setResult(RESULT_OK, new Intent().putExtra("type", 777));
            finish();
        }
    }

    /**
     * Drags the floating answer button and treats a short press as a tap. Returning true consumes
     * every event, so the tap logic here is the only way the button opens LianxiNewTiganActivity_.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        int rawX;
        int rawY;
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        switch (v.getId()) {
            case R.id.lx_answer_button:
                switch (action) {
                    // The press position is saved twice: downX and downY move with the drag, while
                    // startX and startY stay fixed for the tap check.
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        startX = downX;
                        startY = downY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drag the button, keeping it inside the screen bounds
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        // Deltas come from the previous event, not from the press. Moving from raw
                        // (500, 800) to (520, 790) shifts the button 20 pixels right and 10 up.
                        int dx = rawX - downX;
                        int dy = rawY - downY;
                        int left = v.getLeft() + dx;
                        int bottom = v.getBottom() + dy;
                        int right = v.getRight() + dx;
                        int top = v.getTop() + dy;
                        // Each clamp keeps the button's size. For example, on a 1080-pixel-wide
                        // screen, a 200-pixel button dragged to right = 1150 is set to left = 880,
                        // right = 1080.
                        if (left < 0) {
                            left = 0;
                            right = v.getWidth() + left;
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        if (right > screenWidth) {
                            right = screenWidth;
                            left = right - v.getWidth();
                        }
                        if (bottom > screenHeight) {
                            bottom = screenHeight;
                            top = bottom - v.getHeight();
                        }
                        // The button is moved by assigning its bounds directly.
                        v.layout(left, top, right, bottom);
                        // Resetting the reference point makes the next move event add only its own
                        // change.
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        v.postInvalidate();

                        break;
                    case MotionEvent.ACTION_UP:
                        upX = (int) event.getRawX();
                        upY = (int) event.getRawY();
                        // Distance is measured from the press position, so a drag that ends near
                        // where it started still counts as a tap.
                        int disX = Math.abs(upX - startX);
                        int disY = Math.abs(upY - startY);
                        // This counts as a tap when the movement on both axes is under 5 pixels.
                        // A gesture of 3 pixels across and 100 pixels down only moves the button.
                        if (disX < 5 && disY < 5) {
                            onPause();
                            LianxiNewTiganActivity_
                                    .intent(this)
                                    .extra("model", exerciseDetail)
                                    .extra("modelAnswer", myAnswer)
                                    .start();
                        }
                        break;
                }

                break;
        }
        // Every event is consumed, including those for views other than the answer button.
        return true;
    }

    /**
     * Maps type ids 1 to 4 to their display labels. Any other id returns an empty string, so that
     * row's number is followed by nothing.
     */
    private String getTypeName(int typeid) {
        String type = "";
        switch (typeid) {
            case 1:
                type = "选择题";
                break;
            case 2:
                type = "判断题";
                break;
            case 3:
                type = "填空题";
                break;
            case 4:
                type = "解答题";
                break;
        }
        return type;
    }
}
