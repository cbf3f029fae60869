package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.ws_ret;

/**
 * The answer to an HttpHelper request, on the main thread: onBefore, then one of onSuccess (the
 * envelope parsed into T), onNoData or onFail, then onAfter.
 */
public abstract class NormalCallBack<T> {

    public void onBefore() {
    }

    /**
     * The only abstract hook: every subclass must handle success, while the others default to
     * doing nothing.
     */
    public abstract void onSuccess(T result);

    public void onNoData(ws_ret ret) {
    }

    public void onFail(ws_ret ret) {
    }

    public void onAfter() {
    }
}
