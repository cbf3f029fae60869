/*
 * Shows a student's exercise list with three status tabs and a course filter popup, loading pages
 * from two HTTP endpoints. Choosing a tab or a course resets paging (lastId 0, needRefresh true)
 * and calls refreshLayout.autoRefresh, whose onRefresh listener runs loadList; load-more runs
 * loadList again with the stored lastId cursor. Each loadList call takes a new number from
 * listRequest, so only the newest call's responses change the pending-count label, the empty state
 * and the list contents. The EventBus registration in onCreate, undone in onDestroy, lets an event
 * with code 100888 reload the current tab.
 */
package cn.alvarel.alvarel2s.activity;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExStatussModel;
import cn.alvarel.alvarel2s.response.LianxiListCount;
import cn.alvarel.alvarel2s.response.LianxiListModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.StudentMenuModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.event.EventMessage;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_lianxinew_list)
public class LianxiNewIndexActivity extends BaseToolbarActivity implements View.OnClickListener {

    //tab选项卡
    @ViewById(R.id.lx_quanbu)
    LinearLayout allTab;
    /**
     * Each tab has a label and an underline view; selectStatusTab enlarges and reddens the chosen
     * tab's label and shows only that tab's underline.
     */
    @ViewById(R.id.lx_quanbu_t)
    TextView allText;
    @ViewById(R.id.lx_quanbu_v)
    View allLine;
    @ViewById(R.id.lx_daiwan)
    LinearLayout pendingTab;
    @ViewById(R.id.lx_daiwan_t)
    TextView pendingText;
    @ViewById(R.id.lx_daiwan_v)
    View pendingLine;
    @ViewById(R.id.lx_yiwan)
    LinearLayout doneTab;
    @ViewById(R.id.lx_yiwan_t)
    TextView doneText;
    @ViewById(R.id.lx_yiwan_v)
    View doneLine;

    //刷新和列表
    @ViewById(R.id.lx_refrsh)
    MaterialRefreshLayout refreshLayout;
    /**
     * The adapter is attached lazily, on the first successful list response after it was reset.
     */
    @ViewById(R.id.lx_recycle)
    RecyclerView recyclerView;
    /**
     * Shown in place of the list when a first-page request fails or returns no data; tapping it
     * triggers a fresh autoRefresh.
     */
    @ViewById(R.id.lx_txt)
    TextView emptyText;

    /**
     * Read from the "course_list" intent extra and may be null, in which case the filter offers
     * only the all-courses entry.
     */
    private List<StudentMenuModel.StudiesEntity.CourseEntity> courseList; //学科
    /**
     * Sent as course_id on both requests; 0 matches the id given to the all-courses filter entry.
     */
    private int courseId = 0; //学科
    /**
     * The selected tab index, 0 to 2, sent as the status parameter of the list request.
     */
    private int statusType = 0; //状态

    //筛选弹出layout
    private boolean popupShowing;
    /**
     * Created at construction; its content view, size and adapter are set in initPopup.
     */
    private PopupWindow popupWindow = new PopupWindow();
    private View popupView;
    private RecyclerView popupRecycler;
    /**
     * Index 0 is the all-courses entry and the courses follow in intent order; a tap in the popup
     * leaves only the tapped entry selected.
     */
    private List<ExStatussModel> screenItems = new ArrayList<>();
    private NormalAdapter popupAdapter;
    private int selectedIndex = 0;
    private String functionName; //功能名
    private String allCoursesLabel = "全部学科"; //筛选第一级标题

    /**
     * 0 asks the server for the first page; the load-more handler treats -1 as no further pages,
     * and other values come from the last_id of the previous page.
     */
    private int lastId = 0; //分页
    private List<LianxiListModel.ListBean> exerciseList = new ArrayList<>(); //练习列表数据
    private NormalAdapter listAdapter;
    /**
     * Written by the count callbacks and read in their onAfter to build the pending tab label.
     */
    private String countText = ""; //待完成几个
    /**
     * While true, the next successful list response replaces the rows instead of appending, and a
     * failed or empty response shows the empty state.
     */
    private boolean needRefresh = false; //是否刷新list
    /**
     * Incremented at the start of every loadList call; each callback captures its own value and
     * compares it with this field.
     */
    private int listRequest = 0; //最新一次列表请求，之前请求的应答被忽略

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events are received for
        // the activity's whole life.
        EventBus.getDefault().register(this);
        // Unchecked cast: the extra must be a serializable list of course entries or null.
        courseList = (List<StudentMenuModel.StudiesEntity.CourseEntity>) getIntent().getSerializableExtra("course_list");
        // getExtras() must return non-null, so the intent has to carry extras, including
        // "function_name".
        functionName = getIntent().getExtras().getString("function_name");
        // The title is the function name followed by the selected filter label in parentheses,
        // e.g. a name X gives "X(全部学科)".
        setToolbarTitle(functionName + "(" + allCoursesLabel + ")");

        //筛选弹出layout数据
        if (screenItems != null)
            screenItems.clear();
        // Each course becomes an unselected filter item keeping its course id and name.
        if (courseList != null && courseList.size() != 0) {
            for (StudentMenuModel.StudiesEntity.CourseEntity entity : courseList) {
                screenItems.add(new ExStatussModel(entity.getCourse_id(), entity.getCourse_name(), false));
            }
        }
        // Inserted at index 0 after the loop so it comes before the courses, and created selected
        // with id 0 so it matches the initial courseId.
        screenItems.add(0, new ExStatussModel(0, "全部学科", true));
    }

    @AfterViews
    void initViews() {
        // rightMenu comes from the base toolbar activity and is turned into the filter button.
        rightMenu.setVisibility(View.VISIBLE);
        rightMenu.setText(R.string.icon_exercise);
        rightMenu.setTextSize(24);
        rightMenu.setOnClickListener(this);

        // Builds the popup and its adapter before any tap on rightMenu can reach onClick.
        initPopup(); //筛选弹出pop

        allTab.setOnClickListener(this);
        pendingTab.setOnClickListener(this);
        doneTab.setOnClickListener(this);

        emptyText.setOnClickListener(this);

        // Runs last, so the delayed first refresh finds every listener already set.
        setupRefresh();
    }

    private void setupRefresh() {
        // After 500 ms autoRefresh fires onRefresh, which makes the first load; no data is
        // requested before then.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh restarts from the first page and marks the list for
                // replacement.
                lastId = 0;
                needRefresh = true;
                loadList(statusType);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // -1 means no more pages, so no request is sent. Otherwise the next page is loaded
                // from the current lastId, and needRefresh stays false so the rows are appended.
                if (lastId == -1) {
                    SnackbarUtils.show(recyclerView, "已无更多数据");
                    // No request runs in this branch, so its onAfter cannot close the load-more
                    // indicator; it is closed here.
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    loadList(statusType);
                }
            }
        });
    }

    private void initPopup() {
        // Inflated with no parent because the PopupWindow hosts the view.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_exercise_recycle, null);
        popupRecycler = (RecyclerView) popupView.findViewById(R.id.pop_exercise_recycle);
        // The backdrop view inside the popup closes the popup through onClick.
        popupView.findViewById(R.id.pop_exercise_view).setOnClickListener(this);

        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(false);
        // Width and height both MATCH_PARENT, so the popup covers the screen below its anchor and
        // its backdrop receives taps outside the grid.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        // Binds each filter item's name, red when selected and black otherwise.
        popupAdapter = new NormalAdapter<ExStatussModel>(screenItems, R.layout.item_exercise_pop_screen) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView tvText = (TextView) holder.getView(R.id.tvType);
                tvText.setText(screenItems.get(position).getName());
                if (screenItems.get(position).isSelected()) {
                    tvText.setTextColor(getResources().getColor(R.color._ff3b30));
                } else {
                    tvText.setTextColor(getResources().getColor(R.color.black));
                }
            }
        };

        // A tap closes the popup and walks all items, selecting only the tapped one. For that item
        // it updates the title and courseId, resets paging and calls autoRefresh once. For
        // example, tapping position 2 selects the second course and reloads with that course's id.
        popupAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                popupShowing = false;
                popupWindow.dismiss();

                for (int i = 0; i < screenItems.size(); i++) {
                    if (i == position) {
                        setToolbarTitle(functionName + "(" + screenItems.get(i).getName() + ")");
                        screenItems.get(i).setSelected(true);
                        courseId = screenItems.get(i).getId();  //学科
                        lastId = 0;
                        needRefresh = true;
                        refreshLayout.autoRefresh();
                    } else
                        screenItems.get(i).setSelected(false);
                }
                // Redraws the grid so the text colours match the new selection.
                popupAdapter.notifyDataSetChanged();
            }
        });
        // The filter items are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        gridLayoutManager.setAutoMeasureEnabled(true);
        popupRecycler.setHasFixedSize(true);
        popupRecycler.setLayoutManager(gridLayoutManager);
        popupRecycler.setAdapter(popupAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rightMenu: //筛选
                // popupShowing is kept in step by every path that closes the popup, and this
                // toggle relies on it rather than asking the window.
                if (!popupShowing) {
                    popupShowing = true;
                    // Anchors the popup directly below the filter button.
                    popupWindow.showAsDropDown(rightMenu);
                } else {
                    popupShowing = false;
                    popupWindow.dismiss();
                }
                break;
            case R.id.pop_exercise_view:
                //隐藏
                if (popupShowing) {
                    popupShowing = false;
                    popupWindow.dismiss();
                }
                break;
            case R.id.lx_quanbu: //全部
                // The tabs map to status values 0, 1 and 2, which selectStatusTab stores in
                // statusType.
                selectStatusTab(0);
                break;
            case R.id.lx_daiwan: //待完成
                selectStatusTab(1);
                break;
            case R.id.lx_yiwan: //已完成
                selectStatusTab(2);
                break;

            case R.id.lx_txt: //重新加载
                // Re-runs the current query through onRefresh with the same tab and course.
                refreshLayout.autoRefresh();
                break;
        }
    }

    //tab选择
    private void selectStatusTab(int position) {
        /*
         * 0 全部
         * 1 待完成
         * 2 已完成
         * */
        statusType = position;
        // Each case restyles all three tabs, so the result does not depend on which tab was
        // selected before.
        switch (position) {
            case 0:
                allText.setTextSize(16);
                allText.setTextColor(getResources().getColor(R.color.red));
                allLine.setVisibility(View.VISIBLE);

                pendingText.setTextSize(14);
                pendingText.setTextColor(getResources().getColor(R.color._4a4a4a));
                pendingLine.setVisibility(View.GONE);

                doneText.setTextSize(14);
                doneText.setTextColor(getResources().getColor(R.color._4a4a4a));
                doneLine.setVisibility(View.GONE);
                break;
            case 1:
                allText.setTextSize(14);
                allText.setTextColor(getResources().getColor(R.color._4a4a4a));
                allLine.setVisibility(View.GONE);

                pendingText.setTextSize(16);
                pendingText.setTextColor(getResources().getColor(R.color.red));
                pendingLine.setVisibility(View.VISIBLE);

                doneText.setTextSize(14);
                doneText.setTextColor(getResources().getColor(R.color._4a4a4a));
                doneLine.setVisibility(View.GONE);
                break;
            case 2:
                allText.setTextSize(14);
                allText.setTextColor(getResources().getColor(R.color._4a4a4a));
                allLine.setVisibility(View.GONE);

                pendingText.setTextSize(14);
                pendingText.setTextColor(getResources().getColor(R.color._4a4a4a));
                pendingLine.setVisibility(View.GONE);

                doneText.setTextSize(16);
                doneText.setTextColor(getResources().getColor(R.color.red));
                doneLine.setVisibility(View.VISIBLE);
                break;
        }
        // Any tab change restarts paging from the first page.
        lastId = 0;
        // Dropping the adapter makes setupListAdapter create and attach a fresh one on the next
        // successful load.
        listAdapter = null;
        needRefresh = true;
        refreshLayout.autoRefresh(); //刷新
    }

    //请求列表数据
    private void loadList(final int status) {
        // The two requests below share this number. If the user switches tabs twice quickly,
        // requests 1 and 2 are sent, and responses tagged 1 are ignored once listRequest is 2.
        final int request = ++listRequest;
        //请求待完成数量
        HttpHelper.get(this, "exercise_new/student_count")
                .addHeader("k12av", "1.1")
                .addParams("course_id", String.valueOf(courseId))
                .build().execute(new NormalCallBack<BaseModel<LianxiListCount>>() {
            @Override
            public void onSuccess(BaseModel<LianxiListCount> response) {
                // The count request only sends course_id, so the pending count does not change
                // with the selected tab.
                onCountLoaded(response);
            }

            @Override
            public void onNoData(ws_ret response) {
                countText = "";
            }

            @Override
            public void onFail(ws_ret response) {
                countText = "";
            }

            public void onCountLoaded(BaseModel<LianxiListCount> model) {
                // A count of 0 leaves the label as "待完成" with no number, while a count of 3 gives
                // "待完成3".
                if (model.getData().getCount() != 0) {
                    countText = String.valueOf(model.getData().getCount());
                } else {
                    countText = "";
                }
            }

            @Override
            public void onAfter() {
                // onAfter runs after success, no-data and fail alike, so the label is always
                // rewritten for the latest request, with an empty count on failure.
                if (request == listRequest) {
                    pendingText.setText("待完成" + countText);
                }
            }
        });

        //请求核心数据
        HttpHelper.get(this, "exercise_new/list_app_toc")
                .addHeader("k12av", "1.1")
                .addParams("course_id", String.valueOf(courseId))
                .addParams("status", String.valueOf(status))
                .addParams("last_id", String.valueOf(lastId))
                .build().execute(new NormalCallBack<BaseModel<LianxiListModel>>() {
            // The list request sends the tab status and the lastId cursor, so lastId 0 fetches the
            // first page and later values fetch the following page.
            @Override
            public void onSuccess(BaseModel<LianxiListModel> response) {
                onListLoaded(response);
            }

            @Override
            public void onNoData(ws_ret response) {
                // No data and failure for a first page both hide the list and the refresh layout,
                // and leave only the empty text, which reloads when tapped. A later page's keep
                // the rows already shown.
                if (needRefresh && request == listRequest) {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(ws_ret response) {
                if (needRefresh && request == listRequest) {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                }
            }

            public void onListLoaded(BaseModel<LianxiListModel> model) {
                // Nothing below runs for a superseded request, so its rows never mix into the
                // current list.
                if (request != listRequest) { //已被新的请求取代
                    return;
                }
                // Any success of the latest request restores the list views that an earlier
                // no-data or fail response hid.
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);

                // The rows are cleared only once per refresh, and needRefresh is then reset so
                // following pages append.
                if (needRefresh) {  //需要刷新
                    if (exerciseList != null || exerciseList.size() != 0) {
                        exerciseList.clear();
                    }
                    needRefresh = false;
                }

                // Only a non-empty page appends rows and advances lastId. For example, a page of
                // 10 rows with last_id 57 makes the next load-more send last_id=57, while an empty
                // page leaves the cursor unchanged.
                if (model.getData().getList() != null && model.getData().getList().size() != 0) {
                    exerciseList.addAll(model.getData().getList());
                    lastId = model.getData().getLast_id();
                }

                if (exerciseList != null || exerciseList.size() != 0)
                    setupListAdapter();
            }

            @Override
            public void onAfter() {
                // Closes both indicators for every response, including superseded ones and
                // failures.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    //练习列表适配器
    private void setupListAdapter() {
        // The existing adapter already reads exerciseList, so a notify is enough after clear and
        // addAll.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        } else {
            // bindView reads exerciseList directly by position, so the adapter always shows the
            // list's current contents.
            listAdapter = new NormalAdapter<LianxiListModel.ListBean>(exerciseList, R.layout.item_lianxilist) {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView title = (TextView) holder.getView(R.id.lx_title);
                    TextView type = (TextView) holder.getView(R.id.lx_type);
                    TextView course = (TextView) holder.getView(R.id.lx_course);
                    TextView num = (TextView) holder.getView(R.id.lx_num);
                    TextView name = (TextView) holder.getView(R.id.lx_name);
                    TextView time = (TextView) holder.getView(R.id.lx_time);
                    TextView statustxt = (TextView) holder.getView(R.id.lx_statustxt);
                    ImageView statusimg = (ImageView) holder.getView(R.id.lx_statusimg);

                    title.setText(exerciseList.get(position).getContent());
                    course.setText(exerciseList.get(position).getCourse_name());
                    name.setText(exerciseList.get(position).getTeacher_name());

                    // Types 1 and 2 show the question count with their own colour and background;
                    // type 3 hides the count.
                    switch (exerciseList.get(position).getType()) {
                        case 1:
                            type.setText("日常");
                            type.setTextColor(getResources().getColor(R.color._81c77e));
                            type.setBackground(getResources().getDrawable(R.drawable.lx_type1_bg));
                            num.setText(exerciseList.get(position).getQuestion_num() + "题");
                            num.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            type.setText("限时");
                            type.setTextColor(getResources().getColor(R.color._fe8380));
                            type.setBackground(getResources().getDrawable(R.drawable.lx_type2_bg));
                            num.setText(exerciseList.get(position).getQuestion_num() + "题");
                            num.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            type.setText("语音");
                            type.setTextColor(getResources().getColor(R.color._ff9500));
                            type.setBackground(getResources().getDrawable(R.drawable.lx_type3_bg));
                            num.setVisibility(View.GONE);
                            break;
                    }

                    String startTime = String.valueOf(exerciseList.get(position).getStart_time());
                    String endTime = String.valueOf(exerciseList.get(position).getEnd_time());
                    // nowTime is whole seconds since the epoch, held as a string like the start
                    // and end times.
                    String nowTime = String.valueOf(System.currentTimeMillis() / 1000);

                    //status
                    /*
                    * 未开始 6
                    * 已完成 5
                    * 其余进行中: 未作答 3 / 未订正 4 / 待批阅 1 / 未自批 8
                    * */
                    if (exerciseList.get(position).getStatus() == 6) { //未开始
                        // When format 12 of the start time equals format 12 of now, format 11 is
                        // shown; otherwise format 6 is shown.
                        if (Utils.formatTime(startTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            time.setText(Utils.formatTime(startTime, 11) + " 开始");
                        } else {
                            time.setText(Utils.formatTime(startTime, 6) + " 开始");
                        }
                        statustxt.setVisibility(View.GONE);
                        statusimg.setVisibility(View.VISIBLE);
                        statusimg.setBackground(getResources().getDrawable(R.mipmap.weikaishi));
                    } else if (exerciseList.get(position).getStatus() == 5) { //已完成
                        // Done and in-progress rows use the end time and the same two-format
                        // comparison as not-started rows.
                        if (Utils.formatTime(endTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            time.setText(Utils.formatTime(endTime, 11) + " 截止");
                        } else {
                            time.setText(Utils.formatTime(endTime, 6) + " 截止");
                        }
                        statusimg.setVisibility(View.GONE);
                        statustxt.setVisibility(View.VISIBLE);
                        SpannableString spannableString;
                        // For type 3 the text is the If_evaluate value plus " 级", and only its
                        // first character is enlarged and bolded.
                        if (exerciseList.get(position).getType() == 3) { //语音等级
                            spannableString = new SpannableString(exerciseList.get(position).getIf_evaluate() + " 级");
                            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (exerciseList.get(position).getIs_score() == 1) { //成绩是否存在
                            // The enlarged, bold span covers the score's own characters: a score
                            // of 85 out of 100 gives "85/100 分" with "85" emphasised.
                            spannableString = new SpannableString(exerciseList.get(position).getScore() + "/" + exerciseList.get(position).getQuestion_score() + " 分");
                            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, exerciseList.get(position).getScore().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, exerciseList.get(position).getScore().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // With no score, the number of correct answers is emphasised: 7 of 10
                            // gives "7/10 正确" with "7" emphasised.
                            spannableString = new SpannableString(exerciseList.get(position).getRight() + "/" + exerciseList.get(position).getQuestion_num() + " 正确");
                            spannableString.setSpan(new RelativeSizeSpan(1.1f), 0, String.valueOf(exerciseList.get(position).getRight()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(exerciseList.get(position).getRight()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        statustxt.setText(spannableString);
                        statustxt.setTextColor(getResources().getColor(R.color._bbbbbb));
                    } else {  //进行中
                        if (Utils.formatTime(endTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            time.setText(Utils.formatTime(endTime, 11) + " 截止");
                        } else {
                            time.setText(Utils.formatTime(endTime, 6) + " 截止");
                        }
                        // In-progress rows show both the progress image and a status text;
                        // statuses 3, 4 and 8 are red and status 1 is grey.
                        statustxt.setVisibility(View.VISIBLE);
                        statusimg.setVisibility(View.VISIBLE);
                        statusimg.setBackground(getResources().getDrawable(R.mipmap.jinxingzhong));
                        switch (exerciseList.get(position).getStatus()) {
                            case 3:  //未作答
                                statustxt.setText("未作答");
                                statustxt.setTextColor(getResources().getColor(R.color._D63E3E));
                                break;
                            case 4:
                                statustxt.setText("未订正");
                                statustxt.setTextColor(getResources().getColor(R.color._D63E3E));
                                break;
                            case 1:
                                statustxt.setText("待批阅");
                                statustxt.setTextColor(getResources().getColor(R.color._bbbbbb));
                                break;
                            case 8:
                                statustxt.setText("未自批");
                                statustxt.setTextColor(getResources().getColor(R.color._D63E3E));
                                break;
                            default:
                                break;
                        }
                    }
                }
            };

            listAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the detail screen with the exercise id as a string, from_type 1 and
                    // request code 555.
                    LianxiNewDetailActivity_.intent(LianxiNewIndexActivity.this)
                            .extra("exercise_id", String.valueOf(exerciseList.get(position).getExercise_id()))
                            .extra("from_type", 1)
                            .startForResult(555);
                }
            });
            // The adapter and the vertical layout manager are attached only when the adapter is
            // first created.
            recyclerView.setAdapter(listAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//用以接收EventBus发送的数据
    public void receiverEventBus(EventMessage msg) {
        // Code 100888 re-applies the current tab, which resets paging and reloads the first page
        // with the same course filter.
        if (msg.getCode() == 100888) {    //刷新
            selectStatusTab(statusType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the destroyed activity receives no further
        // events.
        EventBus.getDefault().unregister(this);//用以结束EventBus接收数据通信
    }
}
