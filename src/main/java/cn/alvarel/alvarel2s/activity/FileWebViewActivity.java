/*
 * Shows a file's web page in a WebView with a custom title bar and offers to open the file itself
 * in another app. onCreate configures the WebView, binds the bar, and reads the page URL and file
 * details from intent extras. It then exposes the JavaScript interface held by WebViewInjector if
 * asked to, and loads the URL. The "more" button opens the local copy when one exists; otherwise
 * it asks to download the file and, once the download succeeds, opens the same local path through
 * a view intent. Back steps through page history before leaving, and onDestroy tears the WebView
 * down.
 */
package cn.alvarel.alvarel2s.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2s.BaseActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.MimeTypeUtils;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.utils.WebViewInjector;
import cn.alvarel.alvarel2s.widget.DialogHelper;

import java.io.File;
import java.util.List;

public class FileWebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private TextView moreView;
    private TextView backView;
    private TextView exitView;
    private String webUrl;
    private String title;
    private String documentType;
    /**
     * fileKey builds both the download URL and the extension of the saved file.
     */
    private String fileKey;
    private ProgressDialog progressDialog;
    private boolean injectJs = false;
    /**
     * localPath is the path checked for an existing copy and opened; downloadPath is the directory
     * the downloader saves into.
     */
    private String localPath;
    private String downloadPath;
    /**
     * Shown in the download prompt with a kb label; it is 0 when the E_SIZE extra is absent.
     */
    private int fileSize;
    private String fileExtension;
    private String sha1;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filewebview);

        webView = (WebView) findViewById(R.id.normal_webview);

        // The WebView is configured before loadUrl below. The title callback it installs uses
        // titleView, which bindViews sets before any page loads.
        configureWebView();

        // 绑定View
        bindViews();


        title = getIntent().getStringExtra("title");
        documentType = getIntent().getStringExtra("E_TYPE");
        webUrl = getIntent().getStringExtra("url");
        localPath = getIntent().getStringExtra("E_PATH");
        downloadPath = getIntent().getStringExtra("E_FILEPATH");
        fileSize = getIntent().getIntExtra("E_SIZE", 0);
        fileExtension = getIntent().getStringExtra("E_FILETYPE");
        fileKey = getIntent().getStringExtra("E_FILEKEY");
        sha1 = getIntent().getStringExtra("E_SHA1");
        injectJs = getIntent().getBooleanExtra("inject", false);
        if (TextUtils.isEmpty(webUrl)) {
            finish();
        }

        // 是否注入JS 如果是就必须配置WebViewInjector
        if (injectJs) {
            // Injection requires WebViewInjector to hold an interface beforehand. When it does
            // not, the exception stops onCreate before loadUrl.
            if (WebViewInjector.INSTANCE.hasInterface()) {
                webView.addJavascriptInterface(WebViewInjector.INSTANCE.getInterface(), WebViewInjector.INSTANCE.getInterfaceName());
            } else {
                throw new NullPointerException("如果需要注入，你必须配置" +
                        "WebViewInject.INSTANCE.addJavascriptInterface()方法 ");
            }
        } else {
            WebViewInjector.INSTANCE.clear();
        }

        webView.loadUrl(webUrl);
    }


    public void openFile(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = MimeTypeUtils.getMimeType(file);

        Uri fileUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            fileUri = FileProvider.getUriForFile(this, "cn.alvarel.alvarel2s.zhuzhou.fileprovider", file);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        } else {
            fileUri = Uri.fromFile(file);
        }
        intent.setDataAndType(fileUri, type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Orientation is set on every resume, before super.onResume: sensor landscape on tablets,
        // portrait otherwise.
        if (Utils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    private void bindViews() {
        backView = (TextView) findViewById(R.id.webview_back);
        exitView = (TextView) findViewById(R.id.webview_exit);
        titleView = (TextView) findViewById(R.id.webview_title);
        moreView = (TextView) findViewById(R.id.more);
        moreView.setClickable(true);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing local copy opens straight away. Otherwise the user confirms a
                // download, and the download opens the same localPath once it succeeds.
                if (fileExists(localPath)) {
                    openFile(localPath);
                } else {
                    // 不存在就下载
                    showDownloadDialog();

                }
            }
        });
        backView.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through onBackPressed makes back step through page history first; the exit
                // button finishes at once.
                onBackPressed();
            }
        });
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        updateTitle();
    }

    /**
     * Checks only that something exists at the path; any file or directory there counts.
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 打开下载对话框
     */
    private void showDownloadDialog() {
        // With the E_SIZE extra absent, this reads as 0kb.
        String content = "附件大小为" + fileSize + "kb,是否立即下载并使用其他应用打开？";
        DialogHelper.getInstance().init(FileWebViewActivity.this, "", content)
                .setButtons("确定", "取消").setConfirmListener(new DialogHelper.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The progress dialog is created on the first confirm and reused afterwards. It
                // cannot be cancelled, so it stays until the download's onAfter dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(FileWebViewActivity.this);
                    progressDialog.setMessage("下载中，请稍后...");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();

                downloadFile();
            }
        }).show();
    }

    /**
     * Fetches the URL that Utils.getFileUrl builds for fileKey, with dl=1 appended as a query, and
     * saves it into downloadPath under the title plus the extension.
     */
    private void downloadFile() {
        // The extension is the text after the last dot in fileKey, the whole key when it has none,
        // as in the local path the callers give. For example, "abc.v2.pdf" gives title + ".pdf".
        new OkHttpRequest.Builder().url(Utils.getFileUrl(this, fileKey) + "?dl=1")
                .path(downloadPath).fileName(title + "." + fileKey.substring(fileKey.lastIndexOf('.') + 1)).downLoad(new DownLoadCallBack<Object>() {
            @Override
            public void onProgress(long total) {

            }

            @Override
            public void onFail(ws_ret error) {
                Toast.makeText(FileWebViewActivity.this, "文件下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // progressDialog is never null here, because onConfirm creates it before starting
                // the download. The dismiss runs after both success and failure.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object model) {
                // Opens localPath rather than the saved name, so it finds the download only when
                // localPath is downloadPath plus that name.
                openFile(localPath);
            }
        });
    }


    private void configureWebView() {
        // Every link stays inside this WebView through UrlOverrideWebViewClient.
        webView.setWebViewClient(new UrlOverrideWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 启用DOM
        webSettings.setDomStorageEnabled(true);

        // 启动支持缩放
        webSettings.setSupportZoom(true);

        // 启动支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 允许访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // allow JS to open windows

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String pageTitle) {
                super.onReceivedTitle(webView, pageTitle);

                // A title passed in the intent wins. The page title is used only when none was
                // given, and the bar is refreshed either way.
                if (TextUtils.isEmpty(title)) {
                    FileWebViewActivity.this.title = webView.getTitle();
                }

                updateTitle();
            }
        });

    }

    /**
     * A null and an empty title both show as blank.
     */
    private void updateTitle() {
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped and the cache and history are cleared before destroy, since the
        // WebView cannot be used after it is destroyed.
        super.onDestroy();

        webView.stopLoading();
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();

    }

    /**
     * Loads every requested URL in the same view and returns true, so the system does not also
     * handle the link.
     */
    class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }


    /**
     * downloadDir is stored as E_FILEPATH and used as the download directory; E_FILETYPE is stored
     * but never read here. No "inject" extra is set, so pages opened this way always clear the
     * injector.
     */
    public static void start(Activity activity, String title, String url, String fileLocalPath,
                             String downloadDir, int fileSize, String fileExtension, String fileSha1, String fileKey) {
        // These keys must match those read in onCreate. E_TYPE is not set here, so documentType is
        // null for pages opened this way.
        Intent intent = new Intent(activity, FileWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("E_PATH", fileLocalPath);
        intent.putExtra("E_SIZE", fileSize);
        intent.putExtra("E_FILEPATH", downloadDir);
        intent.putExtra("E_FILETYPE", fileExtension);
        intent.putExtra("E_SHA1", fileSha1);
        intent.putExtra("E_FILEKEY", fileKey);
        activity.startActivity(intent);
    }
}
