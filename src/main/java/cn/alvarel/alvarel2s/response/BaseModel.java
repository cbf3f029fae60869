package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.ws_ret;

/**
 * The server's envelope with its data.
 */
public class BaseModel<T> extends ws_ret {

    /**
     * T is whatever payload each call names, such as SubjectModel.
     */
    private T data;

    public T getData() {
        return data;
    }
}
