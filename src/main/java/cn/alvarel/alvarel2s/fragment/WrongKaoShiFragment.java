/*
 * Lists a course's exam error records with pull-to-refresh and load-more, paging by a cursor.
 * afterViews reads the arguments and prepares the refresh and state views. setupRefresh schedules
 * a first refresh and installs a listener: refresh resets lastId to 0 and calls loadData(1), while
 * load-more calls loadData(2) unless lastId is -1. The response replaces or extends listItems,
 * updates lastId, and switches the state view between the list and the empty message. Tapping a
 * row opens ErrorLianXiReviseActivity_ for that exam paper.
 */
package cn.alvarel.alvarel2s.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.ErrorLianXiReviseActivity_;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.WrongKaoshiModel;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 错题本：考试错题列表
 */
@EFragment(R.layout.fragment_wrongquestion)
public class WrongKaoShiFragment extends BaseFragment {
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;
    private String functionName;
    private String courseId, courseName, examType;
    /**
     * The single placeholder takes a row's error count in showList.
     */
    private String errorTitleFormat = "错误%1$s题";
    /**
     * Created by showList for the current view and reused while the list still holds this same
     * adapter.
     */
    private NormalAdapter adapter;
    /**
     * Paging cursor sent as last_id. 0 asks from the start, the server's last_id is stored after
     * each success, and -1 makes load-more stop without a request.
     */
    private int lastId = 0;
    /**
     * Shared with the adapter by reference; loadData only clears it or appends to it.
     */
    private ArrayList<WrongKaoshiModel.ListBean> listItems = new ArrayList<>();

    /**
     * The keys here must match those readArguments reads.
     */
    public static WrongKaoShiFragment_ newInstance(String courseId, String examType, String functionName, String courseName) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("function_name", functionName);
        bundle.putString("exam_type", examType);
        bundle.putString("course_name", courseName);
        WrongKaoShiFragment_ frag = new WrongKaoShiFragment_();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Called from afterViews, so the arguments are read again each time the view is created.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        this.courseId = arguments.getString("course_id");
        this.functionName = arguments.getString("function_name");
        this.courseName = arguments.getString("course_name");
        this.examType = arguments.getString("exam_type");
    }

    @AfterViews
    void afterViews() {
        //读取fragment参数
        readArguments();
        initRefreshView(refreshLayout, multiStateView);
        configRefreshView(refreshLayout, multiStateView);
        //初始化状态
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        //刷新监听和初始加载数据
        setupRefresh();
    }

    /**
     * 刷新和加载更多控制和初始加载
     */
    private void setupRefresh() {
        //自动加载数据
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 500 ms delay lets the layout settle before the first load starts; a view
                // destroyed meanwhile does not load.
                if (refreshLayout != null) refreshLayout.autoRefresh();
            }
        }, 500);
        //加载更多监听
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Resetting the cursor before loadData matters because the request reads lastId
                // when it is built; mode 1 then replaces the rows instead of appending.
                lastId = 0;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //到尾
                if (lastId == -1) {
                    // No request is sent on this branch, so no onAfter will close the load-more
                    // indicator; it is closed here instead.
                    SnackbarUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // Example: a first page that returned last_id 57 makes this send last_id=57
                    // and append the rows that come back.
                    loadData(2);
                }

            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(final int mode) {
        // lastId is read while the request is being built, so any reset has to happen before this
        // call.
        HttpHelper.get(getActivity(), "exam_new/toc/student_error_book_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("paging_type", "2")
                .addParams("exam_type", examType)
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new NormalCallBack<BaseModel<WrongKaoshiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongKaoshiModel> response) {
                        //判断是否刷新 ，刷新去除以前的数据展示新数据
                        if (mode == 1) {
                            if (listItems != null) {
                                listItems.clear();
                            }
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // The cursor is stored before the rows are checked, so even a page without
                        // rows moves it, including to -1.
                        lastId = response.getData().getPagenation().getLast_id();
                        if (response.getData().getList() != null) {
                            listItems.addAll(response.getData().getList());
                        }
                        //是否有数据展示判断
                        if (listItems.size() == 0 || listItems == null) {
                            // On load-more the earlier rows are still in listItems, so this branch
                            // is reached only when the list was already empty.
                            showEmpty();
                        } else {
                            showList();
                        }

                    }

                    @Override
                    public void onAfter() {
                        // Closes the indicator that matches the mode; after a refresh it also
                        // turns load-more back on.
                        super.onAfter();
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // Load-more with no data only closes the indicator and leaves lastId
                        // unchanged, so the next pull sends the same cursor.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        refreshLayout.finishRefresh();
                        // A refresh shows the error state; a failed next page keeps the rows shown
                        // and only reports the failure.
                        if (mode == 1) {
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            SnackbarUtils.show(refreshLayout, error.getMsg());
                        }
                    }
                });
    }


    /**
     * 没有数据
     */
    private void showEmpty() {
        // getString resolves the icon text from the fragment's resources, so this has to run while
        // the fragment is attached.
        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        multiStateView.setEmptyMsg("暂无错题本");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * list列表渲染
     */
    private void showList() {
        // The adapter wraps listItems by reference, so appended items appear after
        // notifyDataSetChanged without a new adapter; a recreated view gets a new one.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new NormalAdapter<WrongKaoshiModel.ListBean>(listItems, R.layout.item_wrong_question) {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {
                TextView title = holder.getView(R.id.item_wrong_title);
                TextView time = holder.getView(R.id.item_wrong_time);
                TextView rightText = holder.getView(R.id.item_wrong_right);
                title.setText(listItems.get(position).getName());
                // The date is converted to a string first because Utils.formatTime takes its input
                // as text.
                time.setText(Utils.formatTime(String.valueOf(listItems.get(position).getDate()), 1));
                // Example: an err_num of 3 fills the placeholder, so the text ends up with 3 in
                // place of %1$s.
                rightText.setText(String.format(errorTitleFormat, listItems.get(position).getErr_num()));
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Sends type_id 1 with the exam paper id, while the practice list sends type_id 0
                // with an exercise id. The title is courseName plus a fixed suffix.
                ErrorLianXiReviseActivity_.intent(getActivity())
                        .extra("type_id", 1)
                        .extra("title", courseName + "考试")
                        .extra("exercise_id", listItems.get(position).getExam_paper_id()).start();
            }
        });
        // The recycler is set up only when a new adapter is built, which is the first filled
        // response for this view.
        Utils.initRecyclerView(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
    }
}
