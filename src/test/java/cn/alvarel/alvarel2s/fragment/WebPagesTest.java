/*
 * Robolectric tests for two web-page fragments, each added to the content frame of a plain
 * activity. The WebView shadow gives the URL each fragment loaded. The same URL is then fetched
 * with OkHttp to check what the test server returns for it. The exam tests also cover
 * pull-to-reload, opening a link in its own screen, and destroying the host right after a pull.
 */
package cn.alvarel.alvarel2s.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.alvarel.alvarel2s.App;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;
import cn.alvarel.alvarel2s.activity.WebViewForOneActivity_;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends ServerTestBase {

    /**
     * The server_url string. Its name hides the inherited server object inside this class, so
     * server here is always this base URL.
     */
    private final String server = App.getInstance().getString(R.string.server_url);

    private static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    private static String fetch(String url) throws Exception {
        // A blocking OkHttp call on the test thread that returns the whole response body as a
        // string.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    @Test
    public void evaluationPageOfTheStudentAndTaskComesFromTheServer() throws Exception {
        EvaluateFragment fragment = EvaluateFragment.newInstance("1", "3");
        host(fragment);
        String url = shadowOf(fragment.detailWebView).getLastLoadedUrl();
        // The URL carries student_id=501, which is not one of the two arguments passed to
        // newInstance.
        assertEquals(server + "app/evaluate/evaluate/teacher_info?student_id=501&task_id=1", url);
        String page = fetch(url);
        assertTrue(page, page.contains("遵守纪律，表现积极。") && !page.contains("需要更专心"));
        // Asking for task 2 instead of task 1 gets the no-evaluation page.
        assertTrue(fetch(url.replace("task_id=1", "task_id=2")).contains("暂无评价"));
    }

    @Test
    public void examPageReloadsOnPullAndOpensLinksInTheirOwnScreen() throws Exception {
        String report = server + "app/exam/report?exam_paper_id=201";
        ExamWebFragment fragment = ExamWebFragment.newInstance(report);
        AppCompatActivity activity = host(fragment);
        WebView webView = fragment.webView;
        assertEquals(report, shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetch(report).contains("答对1/3题"));
        // A pull must reload the current page exactly once, not load a new URL.
        fragment.refreshLayout.autoRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        String link = server + "app/exam/question?exam_paper_id=201&number=3";
        // Returning true means the WebView does not load the link itself; the client starts
        // WebViewForOneActivity_ instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewForOneActivity_.class.getName(), started.getComponent().getClassName());
        // Building the started screen from its intent shows that the link reaches that screen's
        // own WebView.
        WebViewForOneActivity_ one = Robolectric.buildActivity(WebViewForOneActivity_.class, started).setup().get();
        assertEquals(link, shadowOf((WebView) one.findViewById(R.id.webview_one)).getLastLoadedUrl());
        assertTrue(fetch(link).contains("你的答案：D"));
    }

    @Test
    public void leavingTheExamPageRightAfterAPullIsQuiet() {
        ExamWebFragment fragment = ExamWebFragment.newInstance(server + "app/exam/report?exam_paper_id=201");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The pull is started and the host destroyed at once; the 500 ms idle then runs any late
        // work after destroy without a failure.
        fragment.refreshLayout.autoRefresh();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
