package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.base.BaseAdapter;
import cn.alvarel.alvarel2s.event.EventMessage;
import cn.alvarel.alvarel2s.response.AttachModel;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.LianXiDetaileModel;
import cn.alvarel.alvarel2s.response.LianxiMyAnswerModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UploadFileModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.FileSizeUtil;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 作业答题卡页面
 */
@EActivity(R.layout.activity_lx_answer_commit_zipi)
public class LianxiNewAnswerSheetActivity extends BaseToolbarActivity implements
        View.OnClickListener,
        View.OnTouchListener {

    @ViewById(R.id.scrollView)
    ScrollView scrollView;
    @ViewById(R.id.lx_answer_button)
    TextView answerButton;                      // 提干浮动按钮
    @ViewById(R.id.lx_answer_commit_button)
    TextView commitButton;
    /**
     * Container for the reference answer images; refreshViews shows it only when hasAnswerPics is
     * set.
     */
    @ViewById(R.id.lx_daan_layout)
    LinearLayout daanLayout;
    @ViewById(R.id.lx_ti_layout)
    LinearLayout tiLayout;
    /**
     * Subjective answer section, shown only when detailModel reports exist_subject == 1.
     */
    @ViewById(R.id.lx_zhu_layout)
    LinearLayout zhuLayout;
    /**
     * Correction image section; it is visible while correcting or when the server already returned
     * correction images, and hidden otherwise.
     */
    @ViewById(R.id.lx_ding_layout)
    LinearLayout dingLayout;
    @ViewById(R.id.lx_daan_recycle)
    RecyclerView daanRecycle;
    @ViewById(R.id.lx_ti_recycle)
    RecyclerView tiRecycle;
    @ViewById(R.id.lx_zhu_recycle)
    RecyclerView zhuRecycle;
    @ViewById(R.id.lx_ding_recycle)
    RecyclerView dingRecycle;
    /**
     * Summary line: either the score, the error statistics or just the question count, depending
     * on showScore and is_score.
     */
    @ViewById(R.id.lx_ti_title)
    TextView tiTitle;
    /**
     * Receives the duration that Utils.formatDuration builds from myAnswerModel.getSize().
     */
    @ViewById(R.id.lx_lx)
    TextView lxText;
    /**
     * refreshViews hides this on every refresh.
     */
    @ViewById(R.id.lx_ti_xianshi)
    TextView tiXianshi;
    @ViewById(R.id.lx_daan_shouqi)
    TextView daanShouqi;                        // 收起按钮

    // data
    private String questionType;
    /**
     * Read from the "exercise_id" intent extra and sent with every request this page makes.
     */
    private String exerciseId;

    /**
     * Both models start empty and are replaced by server data in the two load callbacks;
     * refreshViews and the adapters read them in place.
     */
    private LianxiMyAnswerModel myAnswerModel = new LianxiMyAnswerModel();
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();

    /**
     * This adapter and the next are rebuilt on every refresh; only localImageAdapter is created
     * once and reused.
     */
    private NormalAdapter imageAnswerAdapter;
    private NormalAdapter questionAdapter;
    /**
     * Flattened question rows built by computeStates; questionAdapter binds to this same list
     * object, so clearing and refilling it changes what the list shows.
     */
    private List<LianxiMyAnswerModel.QuestionBean.DetailsBean> details = new ArrayList<>();
    /**
     * True while daanRecycle is visible; flipped each time the collapse toggle is clicked.
     */
    private boolean expanded = true;                                            // 答案展开
    /**
     * Positional pattern; total "100" and final "85" give "共100分，最终85分".
     */
    private String scoreFormat = "共%1$s分，最终%2$s分";
    /**
     * refreshViews appends the percent sign after String.format instead of writing it in the
     * pattern, where a bare % would be read as a conversion.
     */
    private String statFormat = "共%1$s题，错误%2$s题，正确率%3$s";

    /**
     * 关键属性
     */
    private boolean isCorrecting;           // 是否处于订正状态
    /**
     * Only recomputed inside the showScore branch of computeStates; otherwise it keeps its
     * previous value.
     */
    private boolean hasAnswerPics;          // 是否有答案解析图
    /**
     * When false, the title shows only the question count and non-choice rows hide their answers.
     */
    private boolean showScore;              // 是否显示分数

    /**
     * 提干按钮触摸监听
     */
    private DisplayMetrics displayMetrics;
    /**
     * downX/downY hold the last pointer position and are updated on every move, so each move
     * applies only the delta since the previous event.
     */
    private int downX;
    private int downY;
    private int upX;
    private int upY;
    /**
     * Fixed at ACTION_DOWN and compared with upX/upY to tell a tap from a drag.
     */
    private int startX;
    private int startY;


    /**
     * 订正答案
     */
    private final int MAX_IMAGES = 9;
    private List<String> localPaths = new ArrayList<>();
    /**
     * Snapshot of localPaths keyed by list index, rebuilt on each commit; the keys fix the final
     * order of the URLs.
     */
    private SparseArray<String> localFiles = new SparseArray<>();
    /**
     * Remote URL per localFiles key; uploading is complete once it holds as many entries as
     * localFiles.
     */
    private SparseArray<String> uploadedUrls = new SparseArray<>();
    private BaseAdapter localImageAdapter;
    /**
     * Comma-joined URLs sent as "answer_pic" by submitCorrection.
     */
    private String answerPics = "";
    private NormalAdapter answerPhotoAdapter;

    /**
     * 图片预览列表
     */
    ArrayList<String> pagerPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews calls equals on questionType in setupButtons, so these extras have to be read
        // here, before the views are bound.
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");

        // Screen size in pixels, used by onTouch to clamp the floating button.
        displayMetrics = getResources().getDisplayMetrics();
    }

    @AfterViews
    void initViews() {
        // The toolbar and the floating button are configured before any data arrives; every
        // data-driven view is set up later, in refreshViews.
        setupToolbar();
        setupButtons();
        loadExerciseInfo();
    }

    /**
     * 加载作业基本信息
     */
    private void loadExerciseInfo() {
        // Hidden in this request's failure callbacks; on success it stays up until loadMyAnswers'
        // onAfter runs.
        showLoading();

        HttpHelper.get(LianxiNewAnswerSheetActivity.this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(LianxiNewAnswerSheetActivity.this).build().execute(new NormalCallBack<BaseModel<LianXiDetaileModel>>() {
            @Override
            public void onSuccess(BaseModel<LianXiDetaileModel> model) {
                handleExerciseInfo(model);
            }

            @Override
            public void onNoData(ws_ret ret) {
                hideLoading();
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }

            @Override
            public void onFail(ws_ret ret) {
                hideLoading();
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }


            // When the response has data it replaces detailModel; loadMyAnswers is then started
            // here, so the answers request only runs after the info request succeeds and
            // computeStates can read detailModel.
            private void handleExerciseInfo(BaseModel<LianXiDetaileModel> model) {
                if (detailModel != null)
                    detailModel = new LianXiDetaileModel();
                if (model.getData() != null)
                    detailModel = model.getData();

                loadMyAnswers();
            }
        });
    }

    /**
     * 加载作业用户作答情况
     */
    private void loadMyAnswers() {
        // Queries the answers of the logged-in student, whose id comes from Utils.getUserInfo.
        HttpHelper.get(LianxiNewAnswerSheetActivity.this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(Utils.getUserInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(LianxiNewAnswerSheetActivity.this).build().execute(new NormalCallBack<BaseModel<LianxiMyAnswerModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiMyAnswerModel> model) {
                handleMyAnswers(model);

            }

            @Override
            public void onNoData(ws_ret ret) {
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }

            // The page is refreshed only when the response carries data; with no data the views
            // keep their previous state.
            public void handleMyAnswers(BaseModel<LianxiMyAnswerModel> model) {
                if (myAnswerModel != null)
                    myAnswerModel = new LianxiMyAnswerModel();
                if (model.getData() != null) {
                    myAnswerModel = model.getData();
                    refreshViews();
                }
            }


            @Override
            public void onAfter() {
                // Ends the loading indicator started in loadExerciseInfo.
                hideLoading();
            }
        });
    }

    /**
     * 根据数据刷新界面
     */
    private void refreshViews() {
        // The flags and the details list must be computed first, because every branch below reads
        // them.
        computeStates();

        tiXianshi.setVisibility(View.GONE);

        lxText.setText(Utils.formatDuration(myAnswerModel.getSize()));

        // Three modes: correcting (commit button, room for it at the bottom, editable grid),
        // correction already submitted (read-only grid of server images), and neither (section
        // hidden).
        if (isCorrecting) {
            commitButton.setText("提交订正");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setOnClickListener(this);
            setToolbarTitle("订正练习");
            // 调整滚动view的位置
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // setMargins takes pixels, so the bottom gap for the commit button is 82 px whatever
            // the screen density.
            params.setMargins(0, 0, 0, 82);
            scrollView.setLayoutParams(params);
            dingLayout.setVisibility(View.VISIBLE);
            // Creates the grid adapter on the first call; on later calls it only refreshes it.
            setupImageGrid();
        } else if (myAnswerModel.getCorrect() != null && myAnswerModel.getCorrect().size() != 0) {
            commitButton.setVisibility(View.GONE);
            setToolbarTitle("我的作答卷");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(params);
            dingLayout.setVisibility(View.VISIBLE);
            setupImageGrid();
        } else {
            commitButton.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(params);

            setToolbarTitle("我的作答卷");
            dingLayout.setVisibility(View.GONE);
        }


        // The collapse toggle is wired only when the answer images exist.
        if (hasAnswerPics) {
            daanLayout.setVisibility(View.VISIBLE);
            daanShouqi.setOnClickListener(this);
            setupAnswerImages(daanRecycle);
        } else daanLayout.setVisibility(View.GONE);

        if (showScore) {
            // With is_score == 1 the title shows total and final score; otherwise, for example, 10
            // questions with 2 wrong at 80 gives "共10题，错误2题，正确率80%".
            if (myAnswerModel.getIs_score() == 1) {
                tiTitle.setText(String.format(scoreFormat, String.valueOf(myAnswerModel.getScore()), myAnswerModel.getStudent_score()));
            } else {
                tiTitle.setText(String.format(statFormat, String.valueOf(myAnswerModel.getQuestion_count()), String.valueOf(myAnswerModel.getErr_count()), myAnswerModel.getPercentage()) + '%');
            }
        } else tiTitle.setText("共" + myAnswerModel.getQuestion_count() + "题");
        // The question list is rebuilt in every mode.
        setupQuestionList(tiRecycle);

        if (detailModel.getExist_subject() == 1) {
            zhuLayout.setVisibility(View.VISIBLE);
            setupAnswerGrid(zhuRecycle);
        } else zhuLayout.setVisibility(View.GONE);
    }

    private void setupImageGrid() {
        // Created once per activity; later calls, such as after picking images, only refresh it,
        // because the adapter reads myAnswerModel and localPaths live.
        if (localImageAdapter == null) {
            localImageAdapter = new BaseAdapter() {
                @Override
                public void bindView(BaseViewHolder holder, final int position) {
                    // Server correction images take priority: when present, the grid is read-only
                    // and local picks are ignored.
                    if (myAnswerModel.getCorrect() != null && myAnswerModel.getCorrect().size() != 0) {
                        SimpleDraweeView draweeView = holder.getView(R.id.imgAnswer);
                        IconTextView ivDelete = holder.getView(R.id.imgDelete);
                        ivDelete.setVisibility(View.GONE);
                        draweeView.setImageURI(Utils.toUri(Utils
                                .getImageUrl(LianxiNewAnswerSheetActivity.this, myAnswerModel.getCorrect().get(position),
                                        draweeView.getWidth(), draweeView.getHeight(),
                                        Utils.IMGTYPE.WH)));
                    } else
                    if (position < localPaths.size()) {
                        SimpleDraweeView draweeView = holder.getView(R.id.imgAnswer);
                        IconTextView ivDelete = holder.getView(R.id.imgDelete);
                        draweeView.setImageURI(Utils.toUri(Utils
                                .getImageUrl(LianxiNewAnswerSheetActivity.this, localPaths.get(position),
                                        draweeView.getWidth(), draweeView.getHeight(),
                                        Utils.IMGTYPE.WH)));
                        // The captured position stays valid because notifyDataSetChanged rebinds
                        // every cell after each removal.
                        ivDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                localPaths.remove(position);
                                localImageAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Cells past the picked images are the add cell, which opens the picker.
                        ImageView addImg = holder.getView(R.id.active_img_add);
                        addImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages();
                            }
                        });
                    }
                }

                @Override
                public int getLayoutId(int position) {
                    // Must match the branches of bindView: image layout for server or picked
                    // images, add layout for the trailing cell.
                    if (myAnswerModel.getCorrect() != null && myAnswerModel.getCorrect().size() != 0) {
                        return R.layout.lianxi_img_layout;
                    }
                    if (position < localPaths.size())
                        return R.layout.lianxi_img_layout;
                    else {
                        return R.layout.lianxi_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    if (myAnswerModel.getCorrect() != null && myAnswerModel.getCorrect().size() != 0) {
                        return myAnswerModel.getCorrect().size();
                    }
                    // With 3 picks this gives 4 cells (3 images plus the add cell); once 9 are
                    // picked, the add cell disappears.
                    return localPaths.size() >= MAX_IMAGES ? MAX_IMAGES : localPaths.size() + 1;
                }
            };
            localImageAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The pager list mirrors whichever source the grid shows, so the clicked
                    // position indexes the same image.
                    if (pagerPaths != null || pagerPaths.size() != 0) {
                        pagerPaths.clear();
                    }
                    if (myAnswerModel.getCorrect() != null && myAnswerModel.getCorrect().size() != 0) {
                        pagerPaths.addAll(myAnswerModel.getCorrect());
                    } else {
                        pagerPaths.addAll(localPaths);
                    }
                    PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, pagerPaths, position);
                }
            });

            // Four columns; auto-measure lets the grid size itself inside the ScrollView.
            GridLayoutManager manager = new GridLayoutManager(this, 4);
            manager.setAutoMeasureEnabled(true);
            dingRecycle.setLayoutManager(manager);
            dingRecycle.setAdapter(localImageAdapter);

        } else {
            localImageAdapter.notifyDataSetChanged();

        }
    }

    private void pickImages() {
        // Asks for no more than the remaining slots, so with 3 picked the picker allows 6 more;
        // the result arrives in onActivityResult.
        Utils.selectImages(LianxiNewAnswerSheetActivity.this, MAX_IMAGES - localPaths.size(), 10, 0);
    }

    private void submitCorrection() {
        // The URLs are joined first, so uploadedUrls must already be filled by the upload and
        // attachment steps.
        answerPics = joinAnswerPics();
        HttpHelper.post(LianxiNewAnswerSheetActivity.this, "exercise_new/correct")
                .with(LianxiNewAnswerSheetActivity.this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("answer_pic", answerPics)
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret ret) {
                handleCorrect(ret);

            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }

            public void handleCorrect(ws_ret ret) {
                // A successful correction reloads both requests to redraw the page in its new
                // state, and posts an EventBus message for other subscribers.
                SnackbarUtils.show(daanRecycle, "提交成功！");
                loadExerciseInfo();
                EventBus.getDefault().post(new EventMessage(100888));


            }

            @Override
            public void onNoData(ws_ret ret) {
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }


            @Override
            public void onBefore() {
                hideLoading();
            }
        });
    }

    /**
     * 上传订正图片后提交附件
     */
    private void commitAnswers() {
        // Every failure path below hides this indicator again; the success path ends in
        // submitCorrection.
        showLoading();
        // Three paths: nothing to upload, everything already remote (URLs copied over under the
        // same keys), or at least one local file, which is uploaded on a worker thread.
        if (null == localFiles || 0 == localFiles.size()) {
            submitAttachments();
        } else if (allImagesUploaded()) {
            for (int i = 0; i < localFiles.size(); i++) {
                int key = localFiles.keyAt(i);
                uploadedUrls.append(key, localFiles.get(key));
            }
            submitAttachments();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadLocalImages();
                }
            }).start();
        }
    }

    /**
     * 是否所有图片均已上传
     */
    private boolean allImagesUploaded() {
        for (int i = 0; i < localFiles.size(); i++) {
            int key = localFiles.keyAt(i);
            if (localFiles.get(key).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    private void submitAttachments() {
        // The attachment batch has to be saved before the correction is posted; its success
        // callback starts submitCorrection.
        HttpHelper.post(LianxiNewAnswerSheetActivity.this, "attachment/add_batch")
                .with(LianxiNewAnswerSheetActivity.this)
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", Utils.createHash())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<ws_ret>() {
            @Override
            public void onSuccess(ws_ret ret) {
                handleAttachments(ret);
            }

            @Override
            public void onFail(ws_ret ret) {
                hideLoading();
                SnackbarUtils.show(daanRecycle, ret.getMsg());
            }

            public void handleAttachments(ws_ret ret) {
                submitCorrection();
            }
        });
    }


    /**
     * 附件列表JSON
     */
    private String buildAttachmentJson() {
        // With no local files this returns an empty string, and the batch is posted with that.
        String result = "";
        if (null != localFiles && 0 != localFiles.size()) {
            List<AttachModel.AttachmentEntity> attachments = new ArrayList<>();
            for (int i = 0; i < localFiles.size(); i++) {
                int key = localFiles.keyAt(i);
                AttachModel.AttachmentEntity model = new AttachModel.AttachmentEntity();
                // The remote URL is taken from uploadedUrls under the same key as the local file,
                // which pairs each file with its upload.
                model.setAttach(uploadedUrls.get(key));
                model.setFilekind(2);
                model.setFiletype(localFiles.get(key).substring(localFiles.get(key).lastIndexOf(".") + 1));
                model.setFilename(localFiles.get(key));
                // The size is measured from the local file, so the picked file must still exist on
                // the device.
                model.setFilesize((int) FileSizeUtil.getFileSize(stripFilePrefix(localFiles.get(key)), 2));
                model.setPlaytime(0);
                model.setSort(0);
                attachments.add(model);
            }
            // Called with no modifiers, excludeFieldsWithModifiers clears Gson's default exclusion
            // of static and transient fields; the list is wrapped as {"attachment":[...]}.
            result = "{\"attachment\":" + new GsonBuilder().excludeFieldsWithModifiers().create().toJson(attachments) + "}";
        }
        return result;
    }

    /**
     * 订正图片上传(子线程中运行)
     */
    private void uploadLocalImages() {
        // Remote entries are copied at once; each local one is prepared and uploaded
        // asynchronously, and the last upload to finish triggers submitAttachments.
        for (int i = 0; i < localFiles.size(); i++) {
            try {
                // final so the upload callback writes its URL under this file's key, whatever
                // order the uploads finish in.
                final int key = localFiles.keyAt(i);
                if (!localFiles.get(key).startsWith("file://")) {
                    uploadedUrls.append(key, localFiles.get(key));
                } else {
                    String path = stripFilePrefix(localFiles.get(key));
                    // Utils.prepareImage hands back the path of the file that is actually
                    // uploaded.
                    Utils.prepareImage(LianxiNewAnswerSheetActivity.this, path, new Utils.ImagePathCallback() {
                        @Override
                        public void onResult(String filePath) {

                            HttpHelper.upload(LianxiNewAnswerSheetActivity.this, Utils.getUploadUrl(LianxiNewAnswerSheetActivity.this))
                                    .file(filePath)
                                    .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> model) {
                                            handleUpload(model);
                                        }

                                        @Override
                                        public void onFail(ws_ret ret) {
                                            SnackbarUtils.show(daanRecycle, ret.getMsg());
                                            hideLoading();
                                        }

                                        public void handleUpload(BaseModel<UploadFileModel> model) {
                                            if (null != model) {
                                                uploadedUrls.append(key, model.getData().getUrl());
                                                // With keys 0, 1 and 2, where 1 is already remote, 1
                                                // is stored at once and the second finished upload
                                                // brings the count to 3, which submits the batch
                                                // once.
                                                if (uploadedUrls.size() == localFiles.size())
                                                    submitAttachments();
                                            }
                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                // Only exceptions thrown inside this loop land here; upload failures arrive
                // through onFail above.
                e.printStackTrace();
                hideLoading();
                SnackbarUtils.show(daanRecycle, "上传失败，请重新上传！");
            }
        }
    }

    /**
     * 字符串拼接
     */
    private String joinAnswerPics() {
        if (uploadedUrls.size() == 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Ordering by key restores the picking order, whatever order the uploads completed in.
        SparseArray<String> urlsSorted = sortByKey(uploadedUrls);
        for (int i = 0; i < uploadedUrls.size(); i++) {
            int key = urlsSorted.keyAt(i);
            // {2:"c", 0:"a", 1:"b"} yields "a,b,c," here, and the trailing comma is removed below.
            stringBuffer.append(urlsSorted.get(key));
            stringBuffer.append(",");
        }
        if (urlsSorted.size() != 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        return stringBuffer.toString();
    }

    /**
     * SparseArray按键排序
     */
    private SparseArray<String> sortByKey(SparseArray<String> src) {
        // A new array is built and the source is left as it is.
        SparseArray<String> des = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            keys.add(src.keyAt(i));
        }
        Collections.sort(keys);
        for (int j = 0; j < keys.size(); j++) {
            int key = keys.get(j);
            des.append(key, src.get(key));
        }
        return des;
    }

    /**
     * 去掉文件前缀
     */
    private String stripFilePrefix(String src) {
        return src.substring(7, src.length());
    }

    /**
     * 主观题答案
     */
    private void setupAnswerGrid(RecyclerView daanRecycle) {
        // Final so the click listener opens the pager on the same list the grid shows.
        final ArrayList<String> urls = new ArrayList<>();

        if (myAnswerModel.getSubject().getAnswer() != null && myAnswerModel.getSubject().getAnswer().size() != 0) {
            for (int i = 0; i < myAnswerModel.getSubject().getAnswer().size(); i++) {
                // Each answer shows its postil image when that is non-empty, otherwise the
                // original.
                if (!myAnswerModel.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                    urls.add(myAnswerModel.getSubject().getAnswer().get(i).getPostil());
                } else {
                    urls.add(myAnswerModel.getSubject().getAnswer().get(i).getOriginal());

                }
            }
            if (answerPhotoAdapter != null) {
                answerPhotoAdapter.notifyDataSetChanged();
            }

            // A new adapter is built on each refresh; when the subject has no answers, nothing is
            // attached to the grid.
            answerPhotoAdapter = new NormalAdapter<String>(urls, R.layout.lianxi_img_layout) {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    SimpleDraweeView draweeView = holder.getView(R.id.imgAnswer);
                    IconTextView ivDelete = holder.getView(R.id.imgDelete);
                    ivDelete.setVisibility(View.GONE);
                    draweeView.setImageURI(Utils.toUri(Utils
                            .getImageUrl(LianxiNewAnswerSheetActivity.this, urls.get(position),
                                    draweeView.getWidth(), draweeView.getHeight(),
                                    Utils.IMGTYPE.WH)));
                }
            };
            answerPhotoAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, urls, position);
                }
            });
            // Four columns; auto-measure lets the grid size itself inside the ScrollView.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
            gridLayoutManager.setAutoMeasureEnabled(true);
            daanRecycle.setLayoutManager(gridLayoutManager);
            daanRecycle.setAdapter(answerPhotoAdapter);
        }

    }

    /**
     * 题目列表
     */
    private void setupQuestionList(RecyclerView daanRecycle) {
        if (questionAdapter != null) {
            questionAdapter.notifyDataSetChanged();
        }
        // Rebuilt on each refresh over the shared details list, which computeStates has just
        // refilled.
        questionAdapter = new NormalAdapter<LianxiMyAnswerModel.QuestionBean.DetailsBean>(details, R.layout.item_lx_ding_tim) {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {

                TextView title = holder.getView(R.id.lx_1);         // 题目题型
                IconTextView daan = holder.getView(R.id.lx_2);      // 题目答案
                IconTextView mydaan = holder.getView(R.id.lx_3);    // 我的答案
                IconTextView myde = holder.getView(R.id.lx_4);      // 我的得分
                // The "(n分)" suffix is left out when the exercise or the item is worth "0" points.
                if (detailModel.getScore().equals("0") || details.get(position).getScore().equals("0")) {
                    title.setText(details.get(position).getNumber() + "." + typeName(details.get(position).getTypeid()));
                } else {
                    title.setText(details.get(position).getNumber() + "." + typeName(details.get(position).getTypeid()) + "(" + details.get(position).getScore() + "分)");

                }
                // Results are shown once end_time (in seconds, hence the division) has passed,
                // when type 1 comes with answer_show 1, or when the student's status is 5;
                // otherwise only the student's own answer is shown.
                if (System.currentTimeMillis() / 1000L > detailModel.getEnd_time() ||
                        (detailModel.getType() == 1 && detailModel.getAnswer_show() == 1) || myAnswerModel.getStatus() == 5) {
                    // A row with children is a group header from computeStates, so it shows only
                    // its number.
                    if (details.get(position).getChild() != null && details.get(position).getChild().size() != 0) {
                        title.setText(details.get(position).getNumber() + ".");
                        daan.setVisibility(View.GONE);
                        mydaan.setVisibility(View.GONE);
                        myde.setVisibility(View.GONE);
                    } else {
                        daan.setVisibility(View.VISIBLE);
                        mydaan.setVisibility(View.VISIBLE);
                        myde.setVisibility(View.VISIBLE);

                        String myDe = "";
                        String myDaaner = "";
                        String daaner = "";
                        int color = R.color._9b9b9b;
                        // Scored items show the student's score, or an ungraded label when
                        // my_score is empty.
                        if (!detailModel.getScore().equals("0") && !details.get(position).getScore().equals("0")) {
                            title.setText(details.get(position).getNumber() + "." + typeName(details.get(position).getTypeid()) + "(" + details.get(position).getScore() + "分)");
                            // The same type/answer_show/status/status_student test picks "未自批"
                            // over "未批" in every branch below.
                            if (details.get(position).getMy_score().isEmpty() == true) {
                                if (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2) && detailModel.getStatus_student() == 1) {
                                    myDe = "未自批";
                                } else {
                                    myDe = "未批";

                                }

                            } else {
                                myDe = details.get(position).getMy_score() + "分";
                            }
                            color = R.color._212121;


                        } else {
                            title.setText(details.get(position).getNumber() + "." + typeName(details.get(position).getTypeid()));

                            // Unscored items map is_right "1", "2" and "3" to wrong, half right
                            // and right, each with its own color; any other value counts as
                            // ungraded.
                            if (details.get(position).getIs_right().equals("1")) {
                                myDe = "错";
                                color = R.color._fe8380;

                            } else if (details.get(position).getIs_right().equals("2")) {
                                myDe = "半对";
                                color = R.color._ff9500;

                            } else if (details.get(position).getIs_right().equals("3")) {
                                myDe = "对";
                                color = R.color._81c77e;

                            } else {
                                if (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2) && detailModel.getStatus_student() == 1) {
                                    myDe = "未自批";
                                } else {
                                    myDe = "未批";

                                }
                                color = R.color._9b9b9b;

                            }
                        }
                        // typeName names only ids 1 and 2 as choice and true/false questions; any
                        // other type shows no inline answer.
                        if (details.get(position).getTypeid() != 1 && details.get(position).getTypeid() != 2) {
                            // With results shown, the row refers to the images or paper for the
                            // answer; otherwise both answer fields are hidden and the row is
                            // marked ungraded.
                            if (showScore == true) {
                                mydaan.setVisibility(View.GONE);
                                daaner = "答案见图片或纸质";
                            } else {
                                daaner = "";
                                daan.setVisibility(View.GONE);
                                mydaan.setVisibility(View.GONE);

                                if (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2) && detailModel.getStatus_student() == 1) {
                                    myDe = "未自批";
                                } else {
                                    myDe = "未批";
                                }
                                myDaaner = "";
                                color = R.color._9b9b9b;
                            }
                        } else {
                            if (details.get(position).getTypeid() == 1) {
                                daaner = "答案 " + details.get(position).getAnswer();
                                myDaaner = details.get(position).getMy_answer();
                            } else {
                                // True/false answers are stored as "0" or another value and shown
                                // as the error or the right icon.
                                if (details.get(position).getAnswer().equals("0")) {
                                    daaner = "答案 " + getResources().getString(R.string.icon_ex_error);
                                } else {
                                    daaner = "答案 " + getResources().getString(R.string.icon_ex_right);

                                }
                                if (details.get(position).getMy_answer().equals("0")) {
                                    myDaaner = getResources().getString(R.string.icon_ex_error);
                                } else {
                                    myDaaner = getResources().getString(R.string.icon_ex_right);

                                }
                            }

                        }

                        daan.setText(daaner);
                        mydaan.setText(myDaaner);
                        myde.setText(myDe);
                        myde.setTextColor(getResources().getColor(color));
                    }

                } else {
                    if (details.get(position).getChild() != null && details.get(position).getChild().size() != 0) {
                        title.setText(details.get(position).getNumber() + ".");
                        daan.setVisibility(View.GONE);
                        mydaan.setVisibility(View.GONE);
                        myde.setVisibility(View.GONE);
                    } else {
                        daan.setVisibility(View.GONE);
                        mydaan.setVisibility(View.GONE);
                        myde.setVisibility(View.VISIBLE);

                        String de = "";
                        // Before results are released, only the student's own answer is shown: the
                        // choice text, a true/false icon, or an ungraded label for other types.
                        switch (details.get(position).getTypeid()) {
                            case 1:
                                de = details.get(position).getMy_answer();
                                break;
                            case 2:
                                if (details.get(position).getMy_answer().equals("0")) {
                                    de = getResources().getString(R.string.icon_ex_error);
                                } else {
                                    de = getResources().getString(R.string.icon_ex_right);

                                }
                                break;
                            default:
                                if (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2) && detailModel.getStatus_student() == 1) {
                                    de = "未自批";
                                } else {
                                    de = "未批";

                                }
                                break;
                        }
                        myde.setText(de);
                        myde.setTextColor(getResources().getColor(R.color._212121));
                    }
                }


            }
        };
        Utils.initRecyclerView(LianxiNewAnswerSheetActivity.this, daanRecycle);
        daanRecycle.setAdapter(questionAdapter);
    }

    /**
     * 答案图片
     */
    private void setupAnswerImages(RecyclerView daanRecycle) {
        if (imageAnswerAdapter != null) {
            imageAnswerAdapter.notifyDataSetChanged();
        }

        // The adapter binds straight to detailModel's answer list, so the grid and the pager index
        // the same list.
        imageAnswerAdapter = new NormalAdapter<String>(detailModel.getAnswer(), R.layout.ex_img_two_layout) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                SimpleDraweeView draweeView = holder.getView(R.id.imgAnswer);

                TextView deleteButton = holder.getView(R.id.imgDelete);
                TextView fineButton = holder.getView(R.id.imgDing);
                fineButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);

                draweeView.setImageURI(Utils.toUri(Utils
                        .getImageUrl(LianxiNewAnswerSheetActivity.this, detailModel.getAnswer().get(position),
                                draweeView.getWidth(), draweeView.getHeight(),
                                Utils.IMGTYPE.WH)));

            }
        };
        imageAnswerAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, detailModel.getAnswer(), position);
            }
        });

        // Three columns here, against four in the other image grids.
        Utils.initGridRecyclerView(LianxiNewAnswerSheetActivity.this, daanRecycle, 3);
        daanRecycle.setAdapter(imageAnswerAdapter);

    }


    /**
     * 计算内部各标志位
     */
    private void computeStates() {
        /**
         * 是否处于订正状态
         */
        if (detailModel.getStatus_student() == 4 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3)
                && (myAnswerModel.getStatus() == 1 || myAnswerModel.getStatus() == 4 || myAnswerModel.getStatus() == 5 || myAnswerModel.getStatus() == 8)) {
            // Correcting needs status_student 4, answer_show 1 or status 3, and a student status
            // of 1, 4, 5 or 8.
            isCorrecting = true;
        } else
            isCorrecting = false;

        /**
         * 是否显示分数
         */
        if ((detailModel.getType() == 2 && System.currentTimeMillis() / 1000L > detailModel.getEnd_time() && (myAnswerModel.getStatus() == 4 || myAnswerModel.getStatus() == 5) ||
                (detailModel.getType() == 1 && detailModel.getAnswer_show() == 1) || (detailModel.getType() == 1 && detailModel.getAnswer_show() == 0 && System.currentTimeMillis() / 1000L > detailModel.getEnd_time()))) {
            // Three cases unlock scores: type 2 past end_time with student status 4 or 5, type 1
            // with answer_show 1, or type 1 with answer_show 0 past end_time.
            if ((detailModel.getAnswer() != null && detailModel.getAnswer().size() != 0)) {
                hasAnswerPics = true;
            } else hasAnswerPics = false;
            showScore = true;
        } else {
            showScore = false;
        }

        /**
         * 题目列表
         */
        if (detailModel != null) {
            // The list is emptied before refilling, so repeated refreshes do not duplicate rows.
            if (details != null || details.size() != 0) {
                details.clear();
            }

            // Each detail is copied with the type id of its parent QuestionBean, which the row
            // uses for typeName.
            for (LianxiMyAnswerModel.QuestionBean questionBean : myAnswerModel.getQuestion()) {
                if (questionBean != null) {
                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean detailsBean : questionBean.getDetails()) {
                        if (detailsBean != null) {

                            // A detail with 2 children becomes 3 rows: the header, which keeps its
                            // child list, and then each child as a row with no children of its
                            // own.
                            if (detailsBean.getChild() != null && detailsBean.getChild().size() != 0) {
                                LianxiMyAnswerModel.QuestionBean.DetailsBean bean = new LianxiMyAnswerModel.QuestionBean.DetailsBean(
                                        null,
                                        questionBean.getType_id(),
                                        detailsBean.getQuestion_item_id(),
                                        detailsBean.getNumber(),
                                        detailsBean.getUuid(),
                                        detailsBean.getOption(),
                                        detailsBean.getAnswer(),
                                        detailsBean.getMy_answer(),
                                        detailsBean.getIs_right(),
                                        detailsBean.getVoice_key(),
                                        detailsBean.getVoice_size(),
                                        detailsBean.getIf_evaluate(),
                                        detailsBean.getMy_score(),
                                        detailsBean.getScore(),
                                        detailsBean.getWeike(),
                                        detailsBean.getChild());
                                details.add(bean);
                                for (LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean childBean : detailsBean.getChild()) {

                                    LianxiMyAnswerModel.QuestionBean.DetailsBean bean2 = new LianxiMyAnswerModel.QuestionBean.DetailsBean(
                                            null,
                                            questionBean.getType_id(),
                                            childBean.getQuestion_item_id(),
                                            childBean.getNumber(),
                                            childBean.getUuid(),
                                            childBean.getOption(),
                                            childBean.getAnswer(),
                                            childBean.getMy_answer(),
                                            childBean.getIs_right(),
                                            childBean.getVoice_key(),
                                            childBean.getVoice_size(),
                                            childBean.getIf_evaluate(),
                                            childBean.getMy_score(),
                                            childBean.getScore(),
                                            childBean.getWeike(),
                                            null);
                                    details.add(bean2);

                                }
                            } else {
                                LianxiMyAnswerModel.QuestionBean.DetailsBean bean = new LianxiMyAnswerModel.QuestionBean.DetailsBean(
                                        null,
                                        questionBean.getType_id(),
                                        detailsBean.getQuestion_item_id(),
                                        detailsBean.getNumber(),
                                        detailsBean.getUuid(),
                                        detailsBean.getOption(),
                                        detailsBean.getAnswer(),
                                        detailsBean.getMy_answer(),
                                        detailsBean.getIs_right(),
                                        detailsBean.getVoice_key(),
                                        detailsBean.getVoice_size(),
                                        detailsBean.getIf_evaluate(),
                                        detailsBean.getMy_score(),
                                        detailsBean.getScore(),
                                        detailsBean.getWeike(),
                                        null);
                                details.add(bean);
                            }
                        }
                    }
                }


            }

        }


    }

    private void setupButtons() {
        // Type "2" gets no floating button; otherwise the button is driven by onTouch, which
        // handles both dragging and tapping.
        if (questionType.equals("2")) {
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setOnTouchListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the collapse toggle, the floating button and the commit button.
        switch (view.getId()) {
            case R.id.lx_daan_shouqi:
                // Expanding shows the images and labels the toggle "收起"; collapsing hides them and
                // labels it "展开".
                if (!expanded) {
                    daanShouqi.setText("收起");
                    daanRecycle.setVisibility(View.VISIBLE);
                } else {
                    daanShouqi.setText("展开");
                    daanRecycle.setVisibility(View.GONE);
                }
                expanded = !expanded;
                break;
            case R.id.lx_answer_button:
                onPause();
                // Passes both loaded models as extras, so the stem page receives whatever data has
                // been loaded by then.
                LianxiNewTiganActivity_.intent(LianxiNewAnswerSheetActivity.this).extra("model", detailModel).extra("modelAnswer", myAnswerModel).start();
                break;
            case R.id.lx_answer_commit_button:
                //  提交后，重新获取作答情况，并刷新界面
                if (null == localPaths || 0 == localPaths.size())
                    SnackbarUtils.show(daanRecycle, "请上传订正图片");
                else {
                    // Each picked path is keyed by its list index; keys and uploaded URLs of an
                    // earlier failed commit are dropped first, so only the pictures left are sent.
                    localFiles.clear();
                    uploadedUrls.clear();
                    for (int i = 0; i < localPaths.size(); i++) {
                        localFiles.append(i, localPaths.get(i));
                    }

                    commitAnswers();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 also appears among the arguments of the selectImages call in pickImages.
        if (resultCode == RESULT_OK && requestCode == 10) {
            List<String> pick = data.getStringArrayListExtra("extra_result_selection_path");
            for (int i = 0; i < pick.size(); i++) {
                // The prefix is added here so that allImagesUploaded and uploadLocalImages can
                // tell local picks from remote URLs.
                localPaths.add("file://" + pick.get(i));
            }
            // Refreshes the existing grid, or creates it on the first pick.
            setupImageGrid();
        }
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();
        // The default up arrow is turned off in favor of the base class's backButton.
        actionBar.setDisplayHomeAsUpEnabled(false);

        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.mipmap.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing Back closes the page through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBackPressed();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK with "type" 777 to the caller before closing.
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Clamping uses the screen size in pixels taken in onCreate.
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int left;
        int top;
        int right;
        int bottom;
        if (v.getId() == R.id.lx_answer_button) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    startX = downX;
                    startY = downY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves by the delta since the last event; a button at left 900 and 150 px
                    // wide dragged 50 px right on a 1080 px screen gets right clamped to 1080 and
                    // left to 930.
                    int moveX = (int) event.getRawX() - downX;
                    int moveY = (int) event.getRawY() - downY;
                    left = v.getLeft() + moveX;
                    bottom = v.getBottom() + moveY;
                    right = v.getRight() + moveX;
                    top = v.getTop() + moveY;
                    // 检校边界是否到达
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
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
                    // Placing the view directly gives it a new position at once.
                    v.layout(left, top, right, bottom);
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    v.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getRawX();
                    upY = (int) event.getRawY();
                    // A tap (not a drag) is detected when the finger moved under 5 px on both
                    // axes; only a tap opens the stem page.
                    if (Math.abs(upX - startX) < 5 && Math.abs(upY - startY) < 5) {
                        onPause();
                        LianxiNewTiganActivity_.intent(LianxiNewAnswerSheetActivity.this).extra("model", detailModel).extra("modelAnswer", myAnswerModel).start();
                    }
                    break;
            }
        }
        // Returning true consumes every event, so the view's own click handling does not run; taps
        // are recognized in ACTION_UP instead.
        return true;
    }

    /**
     * Maps 1 to 4 to choice, true/false, fill-in and free-answer labels; any other id gives an
     * empty name.
     */
    private String typeName(int typeId) {
        String name = "";
        switch (typeId) {
            case 1:
                name = "选择题";
                break;
            case 2:
                name = "判断题";
                break;
            case 3:
                name = "填空题";
                break;
            case 4:
                name = "解答题";
                break;
        }

        return name;
    }

}
