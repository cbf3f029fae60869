/*
 * Shows the comments on one growth record, with avatar, name, date and text in each row.
 * commentIndexId comes from the intent extra of the same name. The view fields are bound before
 * initViews runs, and initViews sets the title and adapter and then starts loadComments.
 * loadComments shows the toolbar screen's loading view for the length of the request and sets the
 * multi-state view to content, empty or error depending on the reply.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.GrowthPinglunModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.widget.MultiStateView;

/**
 * The comments on one growth record (评论), named by its comment_index_id.
 */
@EActivity(R.layout.activity_growth_pinglun)
public class GrowthProfilePinglunActivity extends BaseToolbarActivity {

    /**
     * Stays null when the intent has no such key, and is passed to the request as it is.
     */
    @Extra("comment_index_id")
    String commentIndexId;

    @ViewById(R.id.multiStateView)
    MultiStateView multiStateView;
    @ViewById(R.id.rlvPinglun)
    RecyclerView recyclerView;

    /**
     * The same list the adapter reads; loadComments replaces its contents.
     */
    private List<GrowthPinglunModel.ListBean> comments = new ArrayList<>();

    @AfterViews
    void initViews() {
        setToolbarTitle("评论");
        Utils.initRecyclerView(this, recyclerView);
        recyclerView.setAdapter(new NormalAdapter<GrowthPinglunModel.ListBean>(comments, R.layout.item_growth_pinglun) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                GrowthPinglunModel.ListBean comment = data.get(position);
                Utils.loadAvatar(GrowthProfilePinglunActivity.this, comment.getName(), "" + comment.getSex(),
                        (SimpleDraweeView) holder.getView(R.id.pinglunAvatar), comment.getAvatar(), 32);
                ((TextView) holder.getView(R.id.pinglunName)).setText(comment.getName());
                ((TextView) holder.getView(R.id.pinglunDate)).setText(comment.getCreated());
                ((TextView) holder.getView(R.id.pinglunContent)).setText(comment.getContent());
            }
        });
        loadComments();
    }

    private void loadComments() {
        // This request is covered by the toolbar screen's loading view, not by the multi-state
        // view's loading state; onAfter hides it again.
        showLoading();
        HttpHelper.get(this, "micro_blog_new/comment_list")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("comment_index_id", commentIndexId)
                .build()
                .execute(new NormalCallBack<BaseModel<GrowthPinglunModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GrowthPinglunModel> result) {
                        // The list is cleared first, so a second load replaces the comments
                        // instead of adding to them.
                        comments.clear();
                        comments.addAll(result.getData().getList());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // The icon and message are set before the switch so the empty view shows
                        // them.
                        multiStateView.setEmptyIcon(getString(R.string.icon_growth_jilu));
                        multiStateView.setEmptyMsg("暂无评论");
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failure leaves only the error state showing.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onAfter() {
                        // Hides the loading view shown at the start of loadComments.
                        hideLoading();
                    }
                });
    }
}
