package cn.alvarel.alvarel2s.event;

import android.os.Bundle;

/**
 * An EventBus message: what happened (the code) and its data.
 */
public class EventMessage {

    private final int code;
    private final Bundle bundle;

    public EventMessage(int code) {
        // A message made with only a code has a null bundle. Check getBundle before reading from
        // it.
        this(code, null);
    }

    public EventMessage(int code, Bundle bundle) {
        this.code = code;
        this.bundle = bundle;
    }

    public int getCode() {
        return code;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
