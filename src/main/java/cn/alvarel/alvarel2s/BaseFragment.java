package cn.alvarel.alvarel2s;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

/**
 * Base of the list pages: a loading view over the page, and the pull-to-refresh setup they share.
 */
public class BaseFragment extends Fragment {

    private View loadingView;

    /**
     * Adds one centred ProgressBar to the page's root on the first call and reuses it after that.
     * Nothing shows before the view exists, or when the root is not a ViewGroup.
     */
    public void showLoading() {
        View root = getView();
        if (loadingView == null && root instanceof ViewGroup) {
            ProgressBar progressBar = new ProgressBar(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The centring takes effect only when the root honours child gravity, as a FrameLayout
            // does.
            params.gravity = android.view.Gravity.CENTER;
            ((ViewGroup) root).addView(progressBar, params);
            loadingView = progressBar;
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if showLoading never added the view.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The list starts hidden behind the loading state until its first answer.
     */
    protected void initRefreshView(MaterialRefreshLayout refreshLayout, MultiStateView multiStateView) {
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        // Only pull-down refresh: these pages have no paging at the bottom.
        refreshLayout.setLoadMore(false);
    }

    /**
     * A tap on the error state pulls again.
     */
    protected void configRefreshView(final MaterialRefreshLayout refreshLayout, MultiStateView multiStateView) {
        multiStateView.setOnRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
    }
}
