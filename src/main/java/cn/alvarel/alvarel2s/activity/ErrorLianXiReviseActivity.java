/*
 * Lists the wrong answers from one exercise or exam, fetched once from errorbook_detail, with the
 * right answer and the student's answer under each question. The title, type_id and exercise_id
 * are read straight from the intent when the views are ready, so a missing number is sent as 0.
 * The multi-state view starts in loading and then switches to content, empty or error depending on
 * the reply.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ErrorLianXiReviseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 错题订正：一次练习（type_id 0）或考试（type_id 1）的错题，每题的正确答案和自己的答案
 */
@EActivity(R.layout.activity_error_revise)
public class ErrorLianXiReviseActivity extends BaseToolbarActivity {
    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.revise_recycler)
    RecyclerView recyclerView;

    /**
     * Shared by the adapter and the request callback; it is filled only by the single request in
     * initViews.
     */
    private final List<ErrorLianXiReviseModel.ListEntity> items = new ArrayList<>();

    @AfterViews
    void initViews() {
        // A missing "title" extra sets null, which leaves the toolbar title empty.
        setToolbarTitle(getIntent().getStringExtra("title"));
        Utils.initRecyclerView(this, recyclerView);
        recyclerView.setAdapter(new NormalAdapter<ErrorLianXiReviseModel.ListEntity>(items, R.layout.item_error_revise) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // A question numbered 3 shows as "3. " followed by its text, above the two answer
                // lines.
                ErrorLianXiReviseModel.ListEntity item = items.get(position);
                ((TextView) holder.getView(R.id.revise_content)).setText(item.getNumber() + ". " + item.getContent());
                ((TextView) holder.getView(R.id.revise_answer)).setText("正确答案：" + item.getAnswer());
                ((TextView) holder.getView(R.id.revise_my_answer)).setText("你的答案：" + item.getMy_answer());
            }
        });
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        // Both ids go out as decimal strings; an absent extra becomes "0".
        HttpHelper.get(this, "exercise/errorbook_detail")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("type_id", String.valueOf(getIntent().getIntExtra("type_id", 0)))
                .addParams("exercise_id", String.valueOf(getIntent().getIntExtra("exercise_id", 0)))
                .build()
                .execute(new NormalCallBack<BaseModel<ErrorLianXiReviseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ErrorLianXiReviseModel> response) {
                        // The rows go into the adapter's own list first, so notifyDataSetChanged
                        // can redraw them before content replaces the loading view.
                        items.addAll(response.getData().getList());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // The icon and message are set before the state change so the empty view
                        // shows them when it appears.
                        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
                        multiStateView.setEmptyMsg("没有错题");
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Any failure leaves the error state showing in place of the list.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                });
    }
}
