/*
 * Loads the page named by the "url" extra into a progress-showing WebView and names the toolbar
 * after each loaded page. Back steps through the page history before leaving the screen, and the
 * WebView is destroyed with the activity.
 */
package cn.alvarel.alvarel2s.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * One web page from the "url" extra; its links open in place and the title is the page's.
 */
@EActivity(R.layout.activity_webview_for_one)
public class WebViewForOneActivity extends BaseToolbarActivity {
    @ViewById(R.id.webview_one)
    ProgressWebView webView;

    @AfterViews
    void initViews() {
        // With a client set, links load inside this view. The toolbar title changes after every
        // finished page, including later ones reached through links.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setToolbarTitle(view.getTitle());
            }
        });
        // Reads the address only after the view field is bound, since initViews runs after
        // binding.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen only once there is no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
