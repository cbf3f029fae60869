/*
 * Shows one evaluation page for the signed-in student in a WebView with JavaScript enabled.
 * newInstance stores a task id and an action code in the arguments. onCreate reads them, together
 * with the student id from the saved user info, and builds the page URL, which onActivityCreated
 * then loads. The state view switches to its content state once the page reports full progress,
 * and links followed inside the page load in the same WebView.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_evaluate)
public class EvaluateFragment extends BaseFragment {
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;

    @ViewById(R.id.evaluate_detail)
    WebView detailWebView;

    private String taskId;
    private String action;
    private String url;
    /**
     * Replaced in onCreate from the stored user info before any URL is built.
     */
    private int studentId = 807;

    /**
     * Returns the view-binding subclass, with the task id and action kept in the arguments bundle
     * so they come back when the fragment is recreated.
     */
    public static EvaluateFragment_ newInstance(String taskId, String action) {
        EvaluateFragment_ fragment = new EvaluateFragment_();
        Bundle bundle = new Bundle();
        bundle.putString("task_id", taskId);
        bundle.putString("action", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the switch, because every URL embeds the student id.
        studentId = Utils.getUserInfo(getActivity()).getDetails().getStudent_id();
        taskId = getArguments().getString("task_id");
        action = getArguments().getString("action");
        // Codes "0" to "3" pick the parent, self, students and teacher pages, in that order. Each
        // URL is the server base plus the path and then the student_id and task_id values. For
        // example, student 12, task 5 and action "1" give "…myself_info?student_id=12&task_id=5".
        // Any other code leaves url unset.
        switch (action) {
            case "0":
                url = getString(R.string.server_url) +
                        "app/evaluate/evaluate/parent_info?student_id=" +
                        studentId +
                        "&task_id=" +
                        taskId;
                break;
            case "1":
                url = getString(R.string.server_url) +
                        "app/evaluate/evaluate/myself_info?student_id=" +
                        studentId +
                        "&task_id=" +
                        taskId;
                break;
            case "2":
                url = getString(R.string.server_url) +
                        "app/evaluate/evaluate/students_info?student_id=" +
                        studentId +
                        "&task_id=" +
                        taskId;
                break;
            case "3":
                url = getString(R.string.server_url) +
                        "app/evaluate/evaluate/teacher_info?student_id=" +
                        studentId + "&task_id=" +
                        taskId;
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabled here so the page's scripts run from its first load.
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.loadUrl(url);
        detailWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a progress of exactly 100 switches to the content state; lower values leave
                // the state view unchanged.
                if (newProgress == 100) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Returning true after loading the link keeps every navigation inside this WebView instead
        // of handing it to another app.
        detailWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Destroyed while the field still refers to the WebView; the subclass clears the field
        // only after this method returns.
        detailWebView.destroy();
        super.onDestroyView();
    }
}
