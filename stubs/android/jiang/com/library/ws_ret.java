/*
 * Stand-in for the envelope class of the HTTP library android.jiang.com.library, which is not
 * served: the server's answer code and message.
 */
package android.jiang.com.library;

public class ws_ret {

    /** 200: data follows; 201: the server has no data; anything else: refused. */
    public static final int OK = 200;
    public static final int NO_DATA = 201;

    private int code;
    private String msg;

    public ws_ret() {
    }

    public ws_ret(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
