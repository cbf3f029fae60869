/*
 * Shows the exercises assigned to the student's class one page at a time, filtered by submit state
 * through a horizontal strip of three choices. initViews expects recyclerTop, multiStateView,
 * refreshLayout and recyclerList to be set before it runs. It wires both adapters and the refresh
 * listener, then starts a pull, and that pull loads page 1. loadList is the only path to the
 * server: page 1 replaces the list, later pages append, and page and total decide whether
 * load-more asks again. Tapping a row opens the exercise detail with its id and course name.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExStatussModel;
import cn.alvarel.alvarel2s.response.ExerciseListModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.UserInfoModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.SnackbarUtils;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.MultiStateView;

/**
 * 习题布置: the exercises assigned to the student's class, filtered by the student's state in the
 * top strip, a page at a time; a row opens the exercise.
 */
public class ExerciseIndexActivity extends BaseToolbarActivity {

    RecyclerView recyclerTop;
    MultiStateView multiStateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerList;

    /**
     * The ids 0, 1 and 2 are sent as the status parameter. "全部" starts selected, which matches the
     * starting filterId of 0.
     */
    private final List<ExStatussModel> filters = new ArrayList<>(Arrays.asList(new ExStatussModel(0, "全部", true),
            new ExStatussModel(1, "未提交", false), new ExStatussModel(2, "已提交", false)));
    private final List<ExerciseListModel.ListEntity> exercises = new ArrayList<>();
    private NormalAdapter<ExStatussModel> filterAdapter;
    private NormalAdapter<ExerciseListModel.ListEntity> listAdapter;
    /**
     * Status sent with every request. It changes only when a filter is tapped, and the new value
     * takes effect from the following pull.
     */
    private int filterId = 0;
    /**
     * Last page that loaded. It moves only on success, so a failed load-more asks for the same
     * page again.
     */
    private int page = 1;
    /**
     * Row count the server reports for the current filter; it stays 0 until the first reply.
     */
    private int total = 0;

    void initViews() {
        setToolbarTitle("习题布置");
        recyclerTop.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new NormalAdapter<ExStatussModel>(filters, R.layout.item_exercise_top) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView name = holder.getView(R.id.exercise_top_name);
                name.setText(data.get(position).getName());
                // The selected choice is red and the others grey. The flag lives on the models, so
                // the strip always redraws from filters.
                name.setTextColor(ContextCompat.getColor(ExerciseIndexActivity.this,
                        data.get(position).isSelected() ? R.color._D63E3E : R.color._9b9b9b));
            }
        };
        filterAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clears every other choice so that exactly one stays selected. For example,
                // tapping position 2 marks only "已提交" and sets filterId to 2.
                for (int i = 0; i < filters.size(); i++) {
                    filters.get(i).setSelected(i == position);
                }
                filterId = filters.get(position).getId();
                filterAdapter.notifyDataSetChanged();
                // A pull is used rather than a direct load so the spinner shows; onRefresh then
                // starts again from page 1 with the new status.
                refreshLayout.autoRefresh();
            }
        });
        recyclerTop.setAdapter(filterAdapter);

        Utils.initRecyclerView(this, recyclerList);
        listAdapter = new NormalAdapter<ExerciseListModel.ListEntity>(exercises, R.layout.item_exercise_list) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // A status_student of 1 reads "未提交"; any other value reads "已提交".
                ExerciseListModel.ListEntity item = data.get(position);
                ((TextView) holder.getView(R.id.exercise_item_content)).setText(item.getContent());
                ((TextView) holder.getView(R.id.exercise_item_course)).setText(item.getCourse_name() + " "
                        + item.getTeacher_name());
                ((TextView) holder.getView(R.id.exercise_item_end)).setText("截止："
                        + Utils.formatTime(String.valueOf(item.getEnd_time()), 1));
                ((TextView) holder.getView(R.id.exercise_item_status)).setText(item.getStatus_student() == 1
                        ? "未提交" : "已提交");
            }
        };
        listAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ExerciseDetailActivity_.createIntentBuilder(ExerciseIndexActivity.this)
                        .extra("Exercise_id", exercises.get(position).getExercise_id())
                        .extra("Course_name", exercises.get(position).getCourse_name()).start();
            }
        });
        recyclerList.setAdapter(listAdapter);

        // The empty message is set once here; loadList only switches between states.
        multiStateView.setEmptyMsg("暂无练习");
        multiStateView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Example with 10 rows a page and a total of 25: after pages 1 and 2 the list
                // holds 20 < 25, so page 3 is asked for. After that, 25 >= 25 and a pull-up only
                // shows the no-more message. The spinner is closed here because no request runs to
                // close it.
                if (exercises.size() >= total) {
                    SnackbarUtils.show(recyclerList, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    loadList(page + 1);
                }
            }
        });
        // The loading state comes first. autoRefresh then fires onRefresh, which makes the first
        // request.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        refreshLayout.autoRefresh();
    }

    private void loadList(final int toPage) {
        // The student and class ids are read from Utils.getUserInfo on each request.
        UserInfoModel.DetailsBean details = Utils.getUserInfo(this).getDetails();
        HttpHelper.get(this, "exercise/list").with(this)
                .addParams("student_id", String.valueOf(details.getStudent_id()))
                .addParams("class_id", String.valueOf(details.getClass_id()))
                .addParams("status", String.valueOf(filterId))
                .addParams("page", String.valueOf(toPage))
                .build().execute(new NormalCallBack<BaseModel<ExerciseListModel>>() {
            @Override
            public void onSuccess(BaseModel<ExerciseListModel> model) {
                // A first page drops the old rows, because a pull or a filter change starts the
                // list over.
                if (toPage == 1) {
                    exercises.clear();
                }
                page = toPage;
                // total is read again on every page, so a count that changes on the server moves
                // the end point.
                total = model.getData().getPagenation().getTotal();
                exercises.addAll(model.getData().getList());
                listAdapter.notifyDataSetChanged();
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // An empty first page clears the list and shows the empty state. An empty later
                // page changes nothing except the spinner, which onAfter closes.
                if (toPage == 1) {
                    exercises.clear();
                    listAdapter.notifyDataSetChanged();
                    multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed first page shows the error view, whose retry pulls again. A failed
                // later page keeps the rows and only shows a message.
                if (toPage == 1) {
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    SnackbarUtils.show(recyclerList, "加载失败");
                }
            }

            @Override
            public void onAfter() {
                // Both spinners are closed, because either a pull or a load-more may have started
                // this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }
}
