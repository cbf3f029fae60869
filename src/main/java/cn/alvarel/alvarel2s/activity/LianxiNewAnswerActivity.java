/*
 * Runs one exercise's answer screen. It flattens the exercise model from the intent into the
 * answerDetails list, or restores a saved draft, and shows one row per item. Choice rows get
 * option buttons; when the exercise has a subjective part, a final photo-grid row is added.
 * Elapsed time and the draft are saved per user and exercise under CacheKeys in onDestroy, unless
 * a submit succeeded. Submitting first builds and checks the objective answers, then uploads the
 * photos one by one. After the last upload it posts everything, then opens a result screen whose
 * OK result closes this screen too.
 */
package cn.alvarel.alvarel2s.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2s.common.CacheKeys;
import cn.alvarel.alvarel2s.prefs.PrefsManager;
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
import cn.alvarel.alvarel2s.widget.IconTextView;
import cn.alvarel.alvarel2s.widget.ConfirmDialog;
import cn.alvarel.alvarel2s.widget.CustomDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 提交答案
 */

@EActivity(R.layout.activity_lx_answer_commit)
public class LianxiNewAnswerActivity extends BaseToolbarActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Outer list showing one row per entry of answerDetails, plus the photo row when exist_subject
     * is 1.
     */
    @ViewById(R.id.lx_answer_recycle)
    RecyclerView answerRecycler;
    @ViewById(R.id.lx_answer_button)
    TextView answerButton;
    @ViewById(R.id.lx_answer_commit_button)
    Button commitButton;

    /**
     * Answer structure from the "model" extra. loadAnswerItems expands it into answerDetails only
     * when no cached draft exists. It is also forwarded to the stem and attachment screens.
     */
    private LianxiMyAnswerModel answerModel;
    private BaseAdapter answerAdapter;
    /**
     * questionType "2" skips the first-use tip dialog and hides the draggable stem button.
     * exerciseId keys the caches and is sent with the submit request.
     */
    private String questionType, exerciseId;
    /**
     * Both are reassigned on every row bind. optionRecycler is only valid for the row currently
     * being bound, which is why setupOptionList reads it at once.
     */
    private RecyclerView subjectRecycler, optionRecycler;
    private BaseAdapter imageAdapter;
    // 各个试题的数据
    private List<LianxiMyAnswerModel.QuestionBean.DetailsBean> answerDetails = new ArrayList<>();
    /**
     * exist_subject and exist_objective (1 = present) decide the extra photo row and which submit
     * path runs; type is also used to pick the result screen.
     */
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    /**
     * Rebuilt from scratch by buildPutModels on each submit attempt, one entry per answerable type
     * 1 or 2 item.
     */
    private List<LianxiPutModel> answerPutModels = new ArrayList<>();
    /**
     * JSON of answerPutModels, sent as answer_data. It stays as the last serialized value, or the
     * empty string, on paths that skip serialization.
     */
    private String answerJson = "";
    // 整体用时
    private int elapsedSeconds = 0;
    /**
     * Comma-joined uploaded image URLs sent as answer_pic. It is only filled when the exercise has
     * a subjective part.
     */
    private String answerPicUrls = "";

    // 可上传图片的最大张数
    private final int maxImageCount = 9;
    /**
     * Screen size in pixels, read once in onCreate and used to keep the dragged button on screen.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Pointer position at the previous touch event. Each ACTION_MOVE offsets the button by the
     * difference and then updates these.
     */
    private int lastTouchRawX, lastTouchRawY;
    /**
     * Pointer positions at press and release. They are compared in ACTION_UP to tell a tap from a
     * drag.
     */
    private int upRawX, upRawY, downRawX, downRawY;

    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Filled from imagePaths keyed by position just before uploading.
     */
    private SparseArray<String> localImageIndex = new SparseArray<>();
    /**
     * Upload results keyed by the image's index in imagePaths. Uploads can finish in any order, so
     * buildPicUrls sorts by key before joining.
     */
    private SparseArray<String> uploadedUrls = new SparseArray<>();
    /**
     * Persisted under "LIANXITISHI" once the user confirms the tip dialog. When true, the timer
     * starts immediately.
     */
    private boolean tipDismissed = false;
    private TimerTask answerTimerTask;
    /**
     * One timer for the screen's lifetime. It is cancelled in onDestroy, after which it cannot be
     * scheduled again.
     */
    private Timer timer = new Timer();
    /**
     * Created when the activity is constructed, so posted runnables run on that thread's looper.
     * Timer ticks use it to touch views.
     */
    private Handler handler = new Handler();
    /**
     * Guards confirmExit so repeated back presses do not stack several exit dialogs while one is
     * showing.
     */
    boolean exitPromptEnabled = true;
    // 已提交成功，不再保存草稿
    private boolean submitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both models arrive as Serializable extras, so the caller must put them under exactly
        // "modeldetail" and "model".
        detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("modeldetail");
        answerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("model");
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");
        displayMetrics = getResources().getDisplayMetrics();
        // Draft key is school code + user id + exercise id. For example "S" + "U" + "E" gives
        // "SUE", so each user has a separate draft per exercise.
        CacheKeys.answerKey = Utils.getUserInfo(this).getSchool_code() + Utils.getUserInfo(this).getUser_id() + exerciseId;
        // Same prefix as the draft key with "1" appended, e.g. "SUE1", keeping the saved time
        // apart from the saved answers.
        CacheKeys.timeKey = Utils.getUserInfo(this).getSchool_code() + Utils.getUserInfo(this).getUser_id() + exerciseId + "1";
    }

    //初始化
    @AfterViews
    void initViews() {
        // Stored flag from a previous "don't show again" choice. It defaults to false on first
        // use.
        tipDismissed = PrefsManager.INSTANCE.getBoolean2(this, "LIANXITISHI", false);
        // Without the flag the timer does not start here; showTipDialog starts it only after the
        // user presses its button.
        if (tipDismissed || questionType.equals("2")) {
            // 开始计时
            startElapsedTimer();
        } else {
            // 答题提示
            showTipDialog();
        }

        // 加载试题列表
        loadAnswerItems();

        //自定义返回按钮监听
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The toolbar's own up arrow is turned off and replaced by backButton, so toolbar back
        // also goes through the exit confirmation.
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.mipmap.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    /**
     * Each tick shows elapsedSeconds in the title and then increments it. The displayed value
     * therefore trails the stored counter by one.
     */
    private void startElapsedTimer() {
        answerTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // The title is updated on the handler's thread because TimerTask.run
                        // executes on the Timer's background thread.
                        setToolbarTitle("作答中 " + Utils.formatDuration(elapsedSeconds));
                        elapsedSeconds++;
                    }
                });
            }
        };
        // First run with no delay, then every 1000 ms. Calling this twice would schedule two tasks
        // and count twice per second.
        timer.schedule(answerTimerTask, 0, 1000);
    }

    /**
     * Restores time and answers from the per-exercise caches. Otherwise it expands answerModel
     * into the flat answerDetails list, then builds the list UI.
     */
    private void loadAnswerItems() {
        // -1 marks "no stored time". 0 is skipped as well, since the counter already starts at 0.
        int seconds = PrefsManager.INSTANCE.getInt2(LianxiNewAnswerActivity.this, CacheKeys.timeKey, -1);
        // 获取缓存的计时
        if (seconds != 0 && seconds != -1) {
            // The saved value was already incremented after its last display. For example, the
            // title showed 41, the counter became 42 and 42 was saved; restoring 41 makes the
            // first tick show 41 again.
            elapsedSeconds = seconds - 1;
        }
        // 填充答题状态
        if (PrefsManager.INSTANCE.getObject(this, CacheKeys.answerKey) != null) {
            // A cached draft replaces the model entirely, so selections made before leaving come
            // back exactly as saved.
            answerDetails.addAll((List) PrefsManager.INSTANCE.getObject(this, CacheKeys.answerKey));
            setupAnswerList();
        } else {
            // With a null model or question list nothing is added and setupAnswerList is not
            // called, so the screen stays without rows.
            if (answerModel != null && answerModel.getQuestion() != null) {
                for (LianxiMyAnswerModel.QuestionBean question : answerModel.getQuestion()) {
                    if (question != null) {
                        for (LianxiMyAnswerModel.QuestionBean.DetailsBean detail : question.getDetails()) {
                            if (detail != null) {
                                // Items without children become one answer row each. Items with
                                // children add a header row (null options, child list kept)
                                // followed by one row per child.
                                if (detail.getChild() == null || detail.getChild().size() == 0) {
                                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> options;
                                    options = new ArrayList<>();
                                    if (options != null) {
                                        options.clear();
                                    }
                                    // Option lists by type. Type 1 gets N lettered options, where
                                    // N is parsed from getOption. Type 2 gets exactly "1" and "0".
                                    // Types 3 and 4 get one null placeholder, since they have no
                                    // buttons.
                                    if (question.getType_id() == 1) {
                                        // getOption must be a numeric string; for example "4"
                                        // yields four options from Utils.toOptionLetter(0..3). A
                                        // non-number throws NumberFormatException.
                                        for (int i = 0; i < Integer.parseInt(detail.getOption()); i++) {
                                            options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List(Utils.toOptionLetter(i), false));
                                        }
                                    } else if (question.getType_id() == 2) {
                                        // Order matters: bindView shows "1" with the icon_ex_right
                                        // icon and anything else with icon_ex_error.
                                        options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("1", false));
                                        options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("0", false));
                                    } else if (question.getType_id() == 3 || question.getType_id() == 4) {
                                        // Keeps the list non-empty for types 3 and 4. Their rows
                                        // never bind option buttons, so the null entry is never
                                        // rendered.
                                        options.add(null);
                                    }
                                    // 填充数据
                                    answerDetails.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(options, question.getType_id(), detail.getQuestion_item_id(), detail.getNumber(), detail.getUuid(), detail.getOption(),
                                            detail.getAnswer(), detail.getMy_answer(), detail.getIs_right(), detail.getVoice_key(), detail.getVoice_size(), detail.getIf_evaluate(),
                                            detail.getMy_score(), detail.getScore(), detail.getWeike(), null));
                                } else {
                                    // The header row keeps the child list so bindView and the
                                    // click handler can recognize it. It carries null options
                                    // because it is never answered directly.
                                    if (detail.getChild() != null && detail.getChild().size() != 0) {
                                        // 填充数据
                                        answerDetails.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(null, question.getType_id(), detail.getQuestion_item_id(), detail.getNumber(), detail.getUuid(), detail.getOption(),
                                                detail.getAnswer(), detail.getMy_answer(), detail.getIs_right(), detail.getVoice_key(), detail.getVoice_size(), detail.getIf_evaluate(),
                                                detail.getMy_score(), detail.getScore(), detail.getWeike(), detail.getChild()));


                                        // Each child gets its own flat row built from its own
                                        // fields and the parent question's type_id. A child's own
                                        // children are not expanded.
                                        for (LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean child : detail.getChild()) {
                                            List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> options;
                                            options = new ArrayList<>();
                                            if (options != null) {
                                                options.clear();
                                            }
                                            if (question.getType_id() == 1) {
                                                for (int i = 0; i < Integer.parseInt(child.getOption()); i++) {
                                                    options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List(Utils.toOptionLetter(i), false));
                                                }
                                            } else if (question.getType_id() == 2) {
                                                options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("1", false));
                                                options.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("0", false));
                                            } else if (question.getType_id() == 3 || question.getType_id() == 4) {
                                                options.add(null);
                                            }
                                            // 填充数据
                                            answerDetails.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(options, question.getType_id(), child.getQuestion_item_id(), child.getNumber(), child.getUuid(), child.getOption(),
                                                    child.getAnswer(), child.getMy_answer(), child.getIs_right(), child.getVoice_key(), child.getVoice_size(), child.getIf_evaluate(),
                                                    child.getMy_score(), child.getScore(), child.getWeike(), null));
                                        }
                                    }

                                }

                            }
                        }
                    }
                }
                // Reached only when the model was present. The whole flattened list is built
                // before the adapter is created.
                setupAnswerList();
            }
        }

    }

    // 试题列表
    @SuppressLint("ClickableViewAccessibility")
    private void setupAnswerList() {
        // The right menu opens the attachment screen; this activity is its click listener.
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setText("附件");
        rightMenu.setOnClickListener(this);
        // For questionType "2" the floating stem button is hidden. Otherwise only a touch listener
        // is attached, and onTouch turns short taps into a click.
        if (questionType.equals("2")) {
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
            // 激活悬浮的切图按钮
            answerButton.setOnTouchListener(this);
        }
        commitButton.setText("提交答案");
        commitButton.setOnClickListener(this);

        // The first call creates and attaches the adapter. Later calls only refresh it and return
        // early, so the RecyclerView is set up once.
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    // With a subjective part, the position one past the last answer item is the
                    // photo-grid row. It must match getLayoutId and getItemCount exactly, or
                    // get(position) would go out of range.
                    if (detailModel.getExist_subject() == 1 && position == answerDetails.size()) {
                        subjectRecycler = holder.getView(R.id.recycleZhuguan);
                        setupImageList();
                    } else {
                        // 客观题数字
                        TextView answerNum = holder.getView(R.id.lx_commit_num);
                        // 多选
                        TextView duoXuan = holder.getView(R.id.lx_commit_duoxuan);
                        // 主观题的说明
                        TextView textView = holder.getView(R.id.lx_commit_text);
                        // 客观题答案列表
                        optionRecycler = holder.getView(R.id.lx_commit_recycle);
                        // Shows the item number followed by a dot, e.g. "3.". It is shown for
                        // header, child and plain rows alike.
                        answerNum.setText(answerDetails.get(position).getNumber() + ".");

                        // Header rows show no hint text; a plain type 3 or 4 row gets the
                        // photo-submission hint in grey.
                        if (answerDetails.get(position).getChild() != null && answerDetails.get(position).getChild().size() != 0) {
                            textView.setText("");
                        } else {
                            // 主观题说明
                            if (answerDetails.get(position).getTypeid() == 3 || answerDetails.get(position).getTypeid() == 4) {
                                textView.setText("主观题，请拍照后提交");
                                textView.setTextColor(getResources().getColor(R.color._9b9b9b));
                            }
                        }

                        // Types 3 and 4 hide the option list and the multi-choice mark. Types 1
                        // and 2 hide the hint and may show options.
                        if (answerDetails.get(position).getTypeid() == 3 || answerDetails.get(position).getTypeid() == 4) {
                            duoXuan.setVisibility(View.GONE);
                            textView.setVisibility(View.VISIBLE);
                            optionRecycler.setVisibility(View.GONE);
                        } else {
                            if (answerDetails.get(position).getTypeid() == 1) {
                                // An answer key longer than one character marks multi-choice. For
                                // example "AC" shows the mark and makes clicks toggle; "B" hides
                                // it and makes clicks pick only one.
                                if (!answerDetails.get(position).getAnswer().isEmpty() && answerDetails.get(position).getAnswer().length() > 1) {
                                    duoXuan.setVisibility(View.VISIBLE);
                                } else {
                                    duoXuan.setVisibility(View.GONE);
                                }
                            } else if (answerDetails.get(position).getTypeid() == 2) {
                                duoXuan.setVisibility(View.GONE);
                            }
                            textView.setText("");
                            textView.setVisibility(View.GONE);
                            // Only leaf rows bind options. Header rows keep the list hidden
                            // because their own option list is null.
                            if (answerDetails.get(position).getChild() == null || answerDetails.get(position).getChild().size() == 0) {
                                optionRecycler.setVisibility(View.VISIBLE);
                                setupOptionList(position);
                            } else {
                                optionRecycler.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // Returns the photo-grid layout for the extra trailing row, and the answer-row
                    // layout otherwise.
                    if (detailModel.getExist_subject() == 1 && position == answerDetails.size()) {
                        return R.layout.item_lx_zhuguanti;
                    } else {
                        return R.layout.item_lx_commit;
                    }
                }

                @Override
                public int getItemCount() {
                    // One extra row for the photo grid when exist_subject is 1. For example, 5
                    // items give 6 rows, with position 5 as the grid.
                    if (detailModel.getExist_subject() == 1) {
                        return answerDetails.size() + 1;
                    } else {
                        return answerDetails.size();
                    }
                }
            };
        } else {
            // A later call just rebinds rows from the current answerDetails.
            answerAdapter.notifyDataSetChanged();
            return;
        }
        // Configures the outer list through the shared helper before the adapter is attached.
        Utils.initRecyclerView(this, answerRecycler);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * Builds a fresh horizontal option adapter for the row at itemIndex and attaches it to the
     * just-bound optionRecycler. Selections are stored in that item's Answer_List, so they survive
     * rebinding and are saved with the draft.
     */
    private void setupOptionList(final int itemIndex) {
        BaseAdapter optionAdapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                IconTextView answer = holder.getView(R.id.item_ex_obj_two_answer);
                answer.setTextSize(18);
                // Type 1 shows the option letter. Type 2 shows a right or wrong icon depending on
                // whether the text is "1".
                if (answerDetails.get(itemIndex).getTypeid() == 1) {
                    answer.setText(answerDetails.get(itemIndex).getAnswer_list().get(position).getText());
                } else if (answerDetails.get(itemIndex).getTypeid() == 2) {
                    // Type 2's stored texts are "1" and "0", so "1" gets the right icon and every
                    // other value gets the wrong icon.
                    if (answerDetails.get(itemIndex).getAnswer_list().get(position).getText().equals("1")) {
                        answer.setText(getResources().getString(R.string.icon_ex_right));
                    } else {
                        answer.setText(getResources().getString(R.string.icon_ex_error));
                    }
                }
                // Selection state alone picks the filled white-text style or the outlined grey
                // style.
                if (answerDetails.get(itemIndex).getAnswer_list().get(position).isIs_select()) {
                    answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answerl));
                    answer.setTextColor(getResources().getColor(R.color.white));
                } else {
                    answer.setBackground(getResources().getDrawable(R.drawable.item_ex_obj_answer));
                    answer.setTextColor(getResources().getColor(R.color._9b9b9b));
                }
            }

            @Override
            public int getItemCount() {
                // Type 1 shows as many buttons as it has options. Other types bound here are type
                // 2, which always has the two "1"/"0" entries.
                if (answerDetails.get(itemIndex).getTypeid() == 1) {
                    return answerDetails.get(itemIndex).getAnswer_list().size();
                } else {
                    return 2;
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_ex_obj_two_answer;
            }
        };
        optionAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Header rows are not answerable; they show no options and buildPutModels skips
                // them.
                if (answerDetails.get(itemIndex).getChild() != null && answerDetails.get(itemIndex).getChild().size() != 0) {
                    return;
                }
                for (int i = 0; i < answerDetails.get(itemIndex).getAnswer_list().size(); i++) {
                    // Multi-choice (answer key longer than one character) flips only the clicked
                    // option, so several can stay selected. For example, clicking A then C selects
                    // both, and clicking A again clears it.
                    if (answerDetails.get(itemIndex).getTypeid() == 1 && answerDetails.get(itemIndex).getAnswer().length() > 1) {
                        if (i == position) {
                            answerDetails.get(itemIndex).getAnswer_list().get(i).setIs_select(
                                    !answerDetails.get(itemIndex).getAnswer_list().get(i).isIs_select()
                            );
                        }

                    } else {
                        // Single choice and type 2: the clicked option becomes selected and every
                        // other option is cleared, so at most one stays selected.
                        if (i == position) {
                            answerDetails.get(itemIndex).getAnswer_list().get(i).setIs_select(true);
                        } else {
                            answerDetails.get(itemIndex).getAnswer_list().get(i).setIs_select(false);
                        }
                    }
                }
                // Rebinding redraws every button so the cleared options lose their highlight.
                optionAdapter.notifyDataSetChanged();
            }
        });
        // Options are laid out in one horizontal row that measures to its content inside the outer
        // list item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        optionRecycler.setHasFixedSize(true);
        optionRecycler.setItemAnimator(new DefaultItemAnimator());
        optionRecycler.setLayoutManager(layoutManager);
        optionRecycler.setAdapter(optionAdapter);
    }

    // 主观题图片
    private void setupImageList() {
        // The grid adapter is created once, on the first bind of the photo row; later calls only
        // refresh it. subjectRecycler must already be set by that bind.
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                public void bindView(BaseViewHolder holder, final int position) {
                    // Positions below the image count show a picture with a delete button. The one
                    // position after them shows the add tile.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView imageView = holder.getView(R.id.imgAnswer);
                        IconTextView imgDelete = holder.getView(R.id.imgDelete);
                        imageView.setImageURI(Utils.toUri(Utils.getImageUrl(
                                LianxiNewAnswerActivity.this,
                                imagePaths.get(position),
                                imageView.getWidth(),
                                imageView.getHeight(),
                                Utils.IMGTYPE.WH
                        )));
                        imgDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at bind time, then rebinds
                                // every cell so each delete button gets its new position.
                                imagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ImageView imageViewAdd = holder.getView(R.id.active_img_add);
                        imageViewAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickImages();
                            }
                        });
                    }
                }

                @Override
                public int getLayoutId(int position) {
                    // Picks the layout with the same rule as bindView, so a cell's view type
                    // always matches what bindView expects.
                    if (position < imagePaths.size()){
                        return R.layout.lianxi_img_layout;
                    }else {
                        return R.layout.lianxi_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    // The add tile is dropped once the limit is reached. For example, 3 images
                    // give 4 cells (the last one is "add"), while 9 images give exactly 9 cells.
                    if (imagePaths.size() >= maxImageCount) {
                        return maxImageCount;
                    } else {
                        return imagePaths.size() + 1;
                    }
                }
            };
            // Tapping a cell opens the pager at that position over all picked images.
            imageAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity.start(LianxiNewAnswerActivity.this, imagePaths, position);
                }
            });
            // 一行展示4张图片
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            layoutManager.setAutoMeasureEnabled(true);
            subjectRecycler.setLayoutManager(layoutManager);
            subjectRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }

    }

    // 主观题选取图片
    private void pickImages() {
        // Asks only for the remaining slots. For example, with 6 images picked the picker may
        // return at most 3 more.
        Utils.selectImages(this, maxImageCount - imagePaths.size(), 10, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lx_answer_button:
                onPause();
                LianxiNewTiganActivity_.intent(this)
                        .extra("model",detailModel)
                        .extra("modelAnswer",answerModel)
                        .start();
                break;
            case R.id.rightMenu:
                onPause();
                LianxiNewDetailActivity_.intent(this)
                        .extra("exercise_id",exerciseId)
                        .extra("model",detailModel)
                        .extra("modelAnswer",answerModel)
                        .extra("from_type",2)
                        .start();
                break;
            case R.id.lx_answer_commit_button:
                // Submission needs explicit confirmation, since the dialog warns that answers
                // cannot be changed afterwards.
                ConfirmDialog.create(LianxiNewAnswerActivity.this)
                        .setMessage("提交后不可修改，确认提交？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitAnswer();
                            }
                        })
                        .setCancelButton("取消")
                        .build()
                        .show();
                break;
        }
    }


    /**
     * Picks a path from the exist flags. Objective answers are validated and serialized;
     * subjective photos are uploaded and postAnswers runs from the upload callback. Every early
     * return hides the loading indicator and shows a message.
     */
    private void submitAnswer() {

        showLoading();

        // When both parts exist, objective answers are checked first. A missing choice stops the
        // submit before any image is uploaded.
        if (detailModel.getExist_objective() == 1 && detailModel.getExist_subject() == 1) {
            // 客观题+主观题
            buildPutModels();
            // An empty answer string means no option of that item is selected; one such item
            // blocks the whole submit.
            for (LianxiPutModel putModel : answerPutModels) {
                if (putModel.getAnswer().isEmpty()) {
                    hideLoading();
                    SnackbarUtils.show(answerRecycler, "还有客观题未答完");
                    return;
                }
            }
            // With no modifiers given, Gson excludes no fields by modifier, so static and
            // transient fields of LianxiPutModel are serialized too.
            answerJson = new GsonBuilder().excludeFieldsWithModifiers().create().toJson(answerPutModels);
            // 主观题
            if (detailModel.getExist_subject() == 1) {
                // At least one photo is required for the subjective part.
                if (imagePaths == null || imagePaths.size() == 0) {
                    hideLoading();
                    SnackbarUtils.show(answerRecycler, "请上传主观题答案");
                    return;
                }
                // Indexes every picked path by position before uploading starts.
                for (int i = 0; i < imagePaths.size(); i++) {
                    localImageIndex.append(i, imagePaths.get(i));
                }
                // Returns right away; postAnswers runs later, from the upload callback, once every
                // image has a URL.
                uploadImages();
                return;
            }
        } else if (detailModel.getExist_objective() == 1) {
            // 客观题
            buildPutModels();
            // Objective-only exercises go through the same empty-answer check and then fall
            // through to postAnswers without uploading anything.
            for (LianxiPutModel putModel : answerPutModels) {
                if (putModel.getAnswer().isEmpty()) {
                    hideLoading();
                    SnackbarUtils.show(answerRecycler, "还有客观题未答完");
                    return;
                }
            }
            // Serialized with the same Gson settings as the combined path.
            answerJson = new GsonBuilder().excludeFieldsWithModifiers().create().toJson(answerPutModels);
        } else if (detailModel.getExist_subject() == 1) {
            // 主观题
            if(detailModel.getExist_subject() == 1){
                // Subjective-only exercises skip answer validation and go straight to the photo
                // check and upload.
                if (imagePaths == null || imagePaths.size() == 0) {
                    hideLoading();
                    SnackbarUtils.show(answerRecycler, "请上传主观题答案");
                    return;
                }
                for (int i = 0; i < imagePaths.size(); i++) {
                    localImageIndex.append(i, imagePaths.get(i));
                }
                uploadImages();
                return;
            }
        }
        // Reached for objective-only exercises and when neither part is flagged.
        postAnswers();
    }

    /**
     * Sends answers, photo URLs and elapsed seconds in one request. On success it clears the
     * caches and opens the result screen for request code 222.
     */
    private void postAnswers() {
        if (detailModel.getExist_subject() == 1) {
            // Rechecked here because this also runs after uploads; with no uploaded URLs the
            // request is not sent.
            answerPicUrls = buildPicUrls();
            if (answerPicUrls.isEmpty()) {
                SnackbarUtils.show(answerRecycler, "请上传图片再提交");
                hideLoading();
                return;
            }
        }
        // Posts answer_data, answer_pic and the elapsed seconds as size, together with the
        // exercise id and a fixed "k12av" header.
        HttpHelper.post(
                this,
                "exercise_new/set_answer"
        ).with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("answer_data", answerJson)
                .addParams("answer_pic", answerPicUrls)
                .addParams("size", String.valueOf(elapsedSeconds))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        SnackbarUtils.show(answerRecycler, response.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        SnackbarUtils.show(answerRecycler, response.getMsg());
                    }

                    // The loading indicator is cleared in onBefore, not in the individual success
                    // and fail callbacks.
                    @Override
                    public void onBefore() {
                        hideLoading();
                    }

                    public void handleSuccess(ws_ret response) {
                        // Removes the stored time unless it reads 0, so a later attempt does not
                        // resume this attempt's time.
                        if(PrefsManager.INSTANCE.getInt2(LianxiNewAnswerActivity.this, CacheKeys.timeKey,-1) != 0){
                            PrefsManager.INSTANCE.remove2(LianxiNewAnswerActivity.this, CacheKeys.timeKey);
                        }
                        if(PrefsManager.INSTANCE.getObject(LianxiNewAnswerActivity.this, CacheKeys.answerKey) !=null){
                            PrefsManager.INSTANCE.remove2(LianxiNewAnswerActivity.this, CacheKeys.answerKey);
                        }
                        // Set before leaving, so onDestroy does not save the time or draft of an
                        // already submitted attempt.
                        submitted = true;
                        // Notifies other screens on EventBus with EventMessage code 100888.
                        EventBus.getDefault().post(new EventMessage(100888));
                        SnackbarUtils.show(answerRecycler, "提交成功！");
                        // Exercises with a subjective part and type 1 get their own result screen;
                        // all others use the standard result screen. Both use request code 222,
                        // which onActivityResult handles.
                        if(detailModel.getExist_subject()==1 && detailModel.getType() == 1){
                            LianxiNewResultZipiActivity_.createIntentBuilder(LianxiNewAnswerActivity.this)
                                    .extra("exercise_id", exerciseId)
                                    .extra("question_type",questionType)
                                    .startForResult(222);
                        } else {
                            // 普通试题的结果详情
                            LianxiNewResultActivity_.intent(LianxiNewAnswerActivity.this)
                                    .extra("exercise_id", exerciseId)
                                    .extra("question_type",questionType)
                                    .startForResult(222);
                        }
                    }
                });
    }

    /**
     * Starts one prepare-then-upload chain per image. The chains finish independently, and only
     * the last one to finish triggers postAnswers.
     */
    private void uploadImages() {
        // Cleared so the count check below only counts uploads from this attempt.
        uploadedUrls.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            final int index = i;
            Utils.prepareImage(this, stripFilePrefix(imagePaths.get(i)), new Utils.ImagePathCallback() {
                @Override
                public void onResult(String newPath) {
                    HttpHelper.upload(
                            LianxiNewAnswerActivity.this,
                            Utils.getUploadUrl(LianxiNewAnswerActivity.this)
                    ).file(newPath).upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                        @Override
                        public void onSuccess(BaseModel<UploadFileModel> response) {
                            handleUploadSuccess(response);
                        }

                        @Override
                        public void onFail(ws_ret response) {
                            SnackbarUtils.show(answerRecycler, response.getMsg());
                            hideLoading();
                        }

                        public void handleUploadSuccess(BaseModel<UploadFileModel> response) {
                            // Stores the URL under its original index, so results come back in any
                            // order without losing their image position.
                            uploadedUrls.append(index, response.getData().getUrl());
                            // Fires once every image has a URL. If any upload fails, the count
                            // never matches and nothing is posted.
                            if (imagePaths.size() == uploadedUrls.size()) {
                                postAnswers();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Joins the uploaded URLs in image order with commas. With no uploads it returns "", which
     * postAnswers treats as missing photos.
     */
    private String buildPicUrls() {
        if (uploadedUrls.size() == 0) {
            return "";
        }
        SparseArray<String> sortedUrls;
        StringBuffer urlBuffer = new StringBuffer();
        sortedUrls = sortByKey(uploadedUrls);
        // Walks the key-sorted copy by position; both arrays hold the same number of entries.
        for (int i = 0; i < uploadedUrls.size(); i++) {
            urlBuffer.append(sortedUrls.get(sortedUrls.keyAt(i)));
            urlBuffer.append(",");
        }
        // Drops the trailing comma; for example "a,b," becomes "a,b".
        if (sortedUrls.size() != 0) {
            urlBuffer.deleteCharAt(urlBuffer.length() - 1);
        }
        return urlBuffer.toString();
    }

    /**
     * Copies src into a new SparseArray in ascending key order. For example keys 2, 0, 1 come out
     * as 0, 1, 2 with their values unchanged.
     */
    private SparseArray<String> sortByKey(SparseArray<String> src) {
        SparseArray<String> dest = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            keys.add(src.keyAt(i));
        }
        // Sorting the keys and appending in that order puts the copy in ascending key order.
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            dest.append(key, src.get(key));
        }
        return dest;
    }


    /**
     * Converts each answerable item into a LianxiPutModel whose answer is the concatenated text of
     * its selected options.
     */
    private void buildPutModels() {
        if (answerJson.isEmpty()) {
            answerJson = "";
        }
        if (answerPutModels != null || answerPutModels.size() != 0) {
            answerPutModels.clear();
        }
        // Only leaf rows of types 1 and 2 are sent. Headers and types 3 and 4 produce no entry, so
        // they never fail the empty-answer check.
        for (LianxiMyAnswerModel.QuestionBean.DetailsBean bean : answerDetails) {
            // 选择题和判断题
            if (!(bean.getTypeid() == 1 || bean.getTypeid() == 2)) {
                continue;
            }
            // 带小题的题目忽略
            if (!(bean.getChild() == null || bean.getChild().size() == 0)) {
                continue;
            }
            // Options are appended in list order, so selecting C and then A still yields "AC". For
            // a type 2 item it yields "1" or "0".
            StringBuffer buffer = new StringBuffer();
            for (LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List listBean : bean.getAnswer_list()) {
                if (listBean.isIs_select()) {
                    buffer.append(listBean.getText());
                }
            }
            // An item with nothing selected gets an empty answer string, which submitAnswer
            // rejects.
            answerPutModels.add(new LianxiPutModel(bean.getQuestion_item_id(), bean.getNumber(), buffer.toString(), "", 0));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a cancelled pick or result screen leaves the state
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 222) {
                // Passes the result screen's "type" extra up to this screen's caller and closes,
                // so the caller sees the final outcome.
                setResult(RESULT_OK, new Intent().putExtra("type", data.getIntExtra("type", -1)));
                finish();
            }
            if (requestCode == 10) {
                // The picked paths come back in "extra_result_selection_path" and are added after
                // the existing images.
                List<String> pathArray = data.getStringArrayListExtra("extra_result_selection_path");
                for (int i = 0; i < pathArray.size(); i++) {
                    imagePaths.add("file://" + pathArray.get(i));
                }
                setupImageList();
            }
        }
    }

    // 展示答题提示
    public void showTipDialog() {
        // Shown once per install until confirmed. It cannot be dismissed by back or an outside
        // touch, so timing starts only through its button.
        CustomDialog tipDialog = new CustomDialog(this);
        @SuppressLint("InflateParams") View view = View.inflate(this, R.layout.tool_dialog_layout, null);
        tipDialog.setContentView(view);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        tipDialog.setCancelable(false);
        tipDialog.addButton("知道了，下次不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the flag so later visits skip the dialog, then starts timing.
                PrefsManager.INSTANCE.putBoolean2(LianxiNewAnswerActivity.this, "LIANXITISHI", true);
                startElapsedTimer();
                dialog.dismiss();
            }
        }, 5);
        tipDialog.show();
        tipDialog.configureWindow(WindowManager.LayoutParams.MATCH_PARENT, 6, false);
    }


    // 截去路径开头的 "file://" 前缀
    private String stripFilePrefix(String fileUri) {
        return fileUri.substring(7, fileUri.length());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 保存计时时间
        if (!submitted) {
            // Saving even when the user leaves early lets loadAnswerItems resume the counter on
            // the next visit.
            PrefsManager.INSTANCE.putInt2(this, CacheKeys.timeKey, elapsedSeconds);
        }
        // 保存答案列表
        if (!submitted && answerDetails != null && answerDetails.size() != 0) {
            // The saved object is the whole flat list, selections included. On return,
            // loadAnswerItems uses it instead of the intent model.
            PrefsManager.INSTANCE.putObject(this, CacheKeys.answerKey, answerDetails);
        }
        // 停止计时并释放handler
        timer.cancel();
        // Drops pending title updates so no runnable touches views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时弹出退出确认
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // The back key is consumed here and routed through the exit confirmation.
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        // Shows at most one dialog at a time. The flag is cleared after show and set again only on
        // cancel; confirming closes the screen.
        if (exitPromptEnabled) {
            ConfirmDialog.create(LianxiNewAnswerActivity.this)
                    .setMessage("确定退出此练习吗？再次作答时将累加作答时间。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-enables the prompt so the next back press asks again.
                            exitPromptEnabled = true;
                        }
                    })
                    .setCancelable(false)
                    .build()
                    .show();
            // Set right after show(), so back presses while the dialog is visible do nothing.
            exitPromptEnabled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns type 777 to the caller when the screen closes through the normal back path.
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        super.onBackPressed();
    }

    // 切图按钮拖动事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles dragging the floating stem button inside the screen and treats a nearly still
        // press as a tap. It always returns true so it receives the whole gesture.
        int action = event.getAction();
        // 可移动区域的宽和高
        int maxWidth = displayMetrics.widthPixels;
        // Bounds come from the screen size in pixels, not from the parent view.
        int maxHeight = displayMetrics.heightPixels;
        switch (v.getId()) {
            // 激活切图按钮的点击和拖动事件监听
            case R.id.lx_answer_button:
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时的坐标
                        lastTouchRawX = (int) event.getRawX();
                        lastTouchRawY = (int) event.getRawY();
                        // Remembers the press point so ACTION_UP can tell how far the pointer
                        // travelled overall.
                        downRawX = lastTouchRawX;
                        downRawY = lastTouchRawY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Movement since the last event, applied to every edge so the button keeps
                        // its size.
                        int dx = (int) event.getRawX() - lastTouchRawX;
                        int dy = (int) event.getRawY() - lastTouchRawY;
                        int left = v.getLeft() + dx;
                        int bottom = v.getBottom() + dy;
                        int right = v.getRight() + dx;
                        int top = v.getTop() + dy;
                        //view不能移出屏幕
                        if (left < 0) {
                            // Clamping one edge recomputes the opposite edge from the view size.
                            // For example, left -10 becomes 0 and right becomes the view's width.
                            left = 0;
                            right = left + v.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top + v.getHeight();
                        }
                        // Past the right edge the button is pinned against it. For example, width
                        // 1080 with a 100 px button gives left 980 and right 1080.
                        if (right > maxWidth) {
                            left = maxWidth - v.getWidth();
                            right = maxWidth;
                        }
                        // Past the bottom it is pinned the same way, and top is derived from the
                        // height.
                        if (bottom > maxHeight) {
                            bottom = maxHeight;
                            top = bottom - v.getHeight();
                        }
                        // Positions the view directly; a later layout pass by its parent can move
                        // it back.
                        v.layout(left, top, right, bottom);
                        // Updated after each move so the next delta is measured from this event,
                        // not from the press.
                        lastTouchRawX = (int) event.getRawX();
                        lastTouchRawY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        upRawX = (int) event.getRawX();
                        upRawY = (int) event.getRawY();
                        // Less than 5 px of travel on both axes counts as a tap. For example, a
                        // press at (100, 200) released at (103, 198) opens the stem screen, while
                        // a 20 px drag does not.
                        if (Math.abs(upRawX - downRawX) < 5 && Math.abs(upRawY - downRawY) < 5) {
                            onPause();
                            LianxiNewTiganActivity_.intent(this)
                                    .extra("model", detailModel)
                                    .extra("modelAnswer", answerModel)
                                    .start();
                        }
                        break;
                }
                break;
        }
        // Consuming every event on the button is why a tap is detected here rather than through a
        // click listener.
        return true;

    }
}
