/*
 * Stand-in for the download callback of the HTTP library android.jiang.com.library (not served).
 */
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

public abstract class DownLoadCallBack<T> {

    public abstract void onProgress(long total);

    public abstract void onFail(ws_ret error);

    /** Gets the downloaded File. */
    public abstract void onSuccess(T model);

    public void onAfter() {
    }
}
