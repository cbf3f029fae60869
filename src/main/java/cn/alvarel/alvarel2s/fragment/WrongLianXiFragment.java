/*
 * Lists a course's practice error records with pull-to-refresh and load-more, paging by page
 * number against a total. Arguments are read once in onCreate; afterViews prepares the refresh and
 * state views, and setupRefresh schedules a first refresh and installs the listener. Refresh sets
 * page to 1. Load-more raises page only while page times 30 is below totalCount, and loadData
 * sends the current page with the user's grade. Success replaces or extends items and stores the
 * server's page and total, while an empty or failed load-more steps page back. Each row shows its
 * error numbers in a nested grid, and a tap opens ErrorLianXiReviseActivity_ for that exercise.
 */
package cn.alvarel.alvarel2s.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import cn.alvarel.alvarel2s.response.WrongLianXiModel;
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
 * 错题本：练习错题列表
 */
@EFragment(R.layout.fragment_wrongquestion)
public class WrongLianXiFragment extends BaseFragment {
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.mWrongQuestionRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mRecycleWrong)
    RecyclerView recyclerView;
    /**
     * Total taken from the last response that had rows. It is 0 until then, so page times 30 is
     * never below it and load-more stops at once.
     */
    private int totalCount;
    private String functionName, courseId, courseName;
    /**
     * Package-visible and shared with the adapter by reference; loadData only clears it or appends
     * to it.
     */
    ArrayList<WrongLianXiModel.ListEntity> items = new ArrayList<>();
    private String errorTitleFormat = "错误%1$s题";
    private NormalAdapter adapter;
    /**
     * Page sent to the server. It is set to 1 on refresh, raised before load-more, lowered again
     * when that page is empty or fails, and replaced by the server's page after a success with
     * rows.
     */
    private int page;

    /**
     * The keys here must match those readArguments reads.
     */
    public static WrongLianXiFragment_ newInstance(final String courseId, String functionName, String courseName) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("function_name", functionName);
        bundle.putString("course_name", courseName);
        WrongLianXiFragment_ fragment = new WrongLianXiFragment_();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading here rather than in afterViews sets the fields once per fragment instance,
        // before any view exists.
        readArguments();
    }

    public void readArguments() {
        courseId = getArguments().getString("course_id");
        functionName = getArguments().getString("function_name");
        courseName = getArguments().getString("course_name");
    }

    @AfterViews
    void afterViews() {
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
                if (refreshLayout != null) refreshLayout.autoRefresh();
            }
        }, 500);
        //加载更多监听
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // Mode 1 makes loadData clear items before adding the first page.
                page = 1;
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //到尾
                if (page * 30 >= totalCount) {
                    // Example: with totalCount 55 at page 2, 2 × 30 = 60 is at least 55, so
                    // load-more ends here with no request.
                    SnackbarUtils.show(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // Example: with totalCount 55 at page 1, 30 is below 55, so page becomes 2 and
                    // that page is requested and appended.
                    page++;
                    loadData(2);
                }

            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData(final int mode) {
        // grade_id comes from the stored user info, so that info and its details must be present
        // when a request is built.
        HttpHelper.get(getActivity(), "exercise/errorbook_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("paging_type", "2")
                .addParams("grade_id", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getGrade_id()))
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new NormalCallBack<BaseModel<WrongLianXiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongLianXiModel> response) {
                        //判断是否刷新 ，刷新去除以前的数据展示新数据
                        if (mode == 1) {
                            if (items != null) {
                                items.clear();
                            }
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        // Rows go after a clear on refresh, or after the existing rows on
                        // load-more.
                        if (response.getData().getList() != null) {
                            items.addAll(response.getData().getList());
                        }
                        //是否有数据展示判断
                        if (items.size() == 0 || items == null) {
                            showEmpty();
                        } else {
                            //设置页数
                            page = response.getData().getPagenation().getPage();
                            // page and totalCount are updated only when items has rows, so an
                            // empty refresh leaves the previous values in place.
                            totalCount = response.getData().getPagenation().getTotal();
                            showList();
                        }

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Closes the indicator that matches the mode; after a refresh it also
                        // turns load-more back on.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        if (mode == 2) {
                            // The page asked for is asked for again on the next pull.
                            page--;
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            showEmpty();
                        }
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        refreshLayout.finishRefresh();
                        // A failed next page keeps the rows shown, reports the failure and is
                        // asked for again on the next pull.
                        if (mode == 1) {
                            multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            page--;
                            SnackbarUtils.show(refreshLayout, error.getMsg());
                        }
                    }
                });
    }


    /**
     * 列表没数据
     */
    private void showEmpty() {
        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        multiStateView.setEmptyMsg("暂无错题本");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * 有数据
     */
    private void showList() {
        // This runs on every call, including when the existing adapter is only notified.
        Utils.initRecyclerView(getActivity(), recyclerView);
        // A recreated view gets a new adapter.
        if (adapter != null && recyclerView.getAdapter() == adapter) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Each bind reads the row from items at position and builds a new nested adapter over that
        // row's error numbers.
        adapter = new NormalAdapter<WrongLianXiModel.ListEntity>(items, R.layout.item_wrong_question) {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {
                TextView title = holder.getView(R.id.item_wrong_title);
                TextView time = holder.getView(R.id.item_wrong_time);
                TextView rightText = holder.getView(R.id.item_wrong_right);
                title.setText(items.get(position).getContent());
                time.setText(Utils.formatTime(String.valueOf(items.get(position).getCreated()), 1));
                // Example: a row with 4 error numbers puts 4 into the placeholder.
                rightText.setText(String.format(errorTitleFormat, items.get(position).getErr_numbers().size()));
                // The row's error numbers, one chip each.
                final int index = position;
                // index is a final copy of the row position, because the inner bindView has its
                // own position parameter that shadows it and counts chips within the row.
                RecyclerView errNumbers = holder.getView(R.id.item_wrong_errors);
                Utils.initGridRecyclerView(getActivity(), errNumbers, 6);
                errNumbers.setAdapter(new NormalAdapter<WrongLianXiModel.ListEntity.ErrNumbersEntity>(items.get(index).getErr_numbers(), R.layout.item_wronglx_error) {
                    @Override
                    protected void bindView(BaseViewHolder holder, int position) {
                        TextView errNum = holder.getView(R.id.item_wronglx_error);
                        errNum.setText(items.get(index).getErr_numbers().get(position).getNumber());
                        // A color of 1 picks the red background; any other value picks the yellow
                        // one.
                        errNum.setBackground(items.get(index).getErr_numbers().get(position).getColor()==1?
                                ContextCompat.getDrawable(getActivity(),R.drawable.wrong_lianxierror_red):ContextCompat.getDrawable(getActivity(),R.drawable.wrong_lianxierror_yellow));
                    }
                });
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Sends type_id 0 with the exercise id; the title joins functionName and
                // courseName with a space.
                ErrorLianXiReviseActivity_.intent(getActivity())
                        .extra("type_id", 0)
                        .extra("title", functionName + " " + courseName)
                        .extra("exercise_id", items.get(position).getExercise_id()).start();
            }
        });
        recyclerView.setAdapter(adapter);
    }

}
