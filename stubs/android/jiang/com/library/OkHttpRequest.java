/*
 * Stand-in for the HTTP library android.jiang.com.library (not served): only the file download
 * that the app calls, handed on to OkHttp. The callback runs on the main thread.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.DownLoadCallBack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static class Builder {
        private String url;
        private String path;
        private String fileName;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** Saves the answer's body as path/fileName. */
        @SuppressWarnings("unchecked")
        public void downLoad(final DownLoadCallBack callBack) {
            CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(callBack, null, new ws_ret(-1, e.getMessage()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            finish(callBack, null, new ws_ret(response.code(), response.message()));
                            return;
                        }
                        File dir = new File(path);
                        dir.mkdirs();
                        final File file = new File(dir, fileName);
                        long total = 0;
                        try (InputStream in = response.body().byteStream();
                             OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                                total += n;
                            }
                        }
                        final long size = total;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onProgress(size);
                            }
                        });
                        finish(callBack, file, null);
                    } catch (IOException e) {
                        finish(callBack, null, new ws_ret(-1, e.getMessage()));
                    } finally {
                        response.close();
                    }
                }
            });
        }

        @SuppressWarnings("unchecked")
        private void finish(final DownLoadCallBack callBack, final File file, final ws_ret error) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        callBack.onSuccess(file);
                    } else {
                        callBack.onFail(error);
                    }
                    callBack.onAfter();
                }
            });
        }
    }
}
