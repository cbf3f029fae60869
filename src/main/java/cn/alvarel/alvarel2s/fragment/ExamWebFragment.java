/*
 * Shows a web page whose URL comes from the fragment arguments, inside a pull-to-refresh layout.
 * onActivityCreated installs a client that sends each non-empty link the page follows to a
 * separate activity. It then loads the page and sets up refreshing, where pulling down reloads the
 * WebView.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.WebViewForOneActivity_;
import cn.alvarel.alvarel2s.widget.ProgressWebView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_exam_web)
public class ExamWebFragment extends BaseFragment {
    @ViewById(R.id.mExamRefresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.mExamWebView)
    ProgressWebView webView;

    private String url;

    /**
     * The URL goes into the arguments bundle, and onCreate reads it back from there.
     */
    public static ExamWebFragment_ newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ExamWebFragment_ fragment = new ExamWebFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty link opens in the separate activity with the URL as its extra, and returning
        // true keeps this WebView on its page. An empty link returns false, so the WebView handles
        // it itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)){
                    WebViewForOneActivity_.intent(getActivity())
                            .extra("url", url)
                            .start();
                    return true;
                }
                return false;
            }
        });
        loadUrl();
        setupRefresh();
    }

    /**
     * 设置刷新
     */
    private void setupRefresh() {
        // Only pull-down refresh is used here, so load-more is turned off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                // The refresh indicator is stopped after a fixed 500 ms, not when the reload
                // finishes; the layout given here stays valid after the view is destroyed.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        materialRefreshLayout.finishRefresh();
                    }
                }, 500);
            }
        });
    }

    private void loadUrl() {
        // A null or empty URL skips loading and leaves the WebView blank.
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was never bound; the subclass clears the field after
        // this returns.
        if (webView != null) webView.destroy();
        super.onDestroyView();
    }
}
