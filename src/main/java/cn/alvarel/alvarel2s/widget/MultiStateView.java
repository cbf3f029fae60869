/*
 * Switches between one layout-given content child and three inflated state views: empty, error and
 * loading. The constructor adds the state views, and XML inflation then appends the content child
 * after them. setViewState shows exactly the views matching the state and hides the rest with
 * GONE. The empty view's icon and message, and the error view's tap listener, can be set at any
 * time.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

/**
 * Shows one of its content (the child given in the layout), an empty view with an icon and a
 * message, an error view, or a loading view.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private ViewState viewState = ViewState.CONTENT;
    private View emptyView;
    private View errorView;
    private View loadingView;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        emptyView = inflater.inflate(R.layout.view_state_empty, this, false);
        errorView = inflater.inflate(R.layout.view_state_error, this, false);
        loadingView = inflater.inflate(R.layout.view_state_loading, this, false);
        // These are added before any XML children, so they take the first three indices, and
        // everything added later counts as content.
        addView(emptyView);
        addView(errorView);
        addView(loadingView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // LayoutInflater calls this only after the XML children exist, so the starting CONTENT
        // state can hide the three state views. A view built in code gets no such call, and shows
        // everything until setViewState is called.
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown;
            if (child == emptyView) {
                shown = state == ViewState.EMPTY;
            } else if (child == errorView) {
                shown = state == ViewState.ERROR;
            } else if (child == loadingView) {
                shown = state == ViewState.LOADING;
            } else {
                // Any child other than the three state views counts as content, so several content
                // children are shown or hidden together.
                shown = state == ViewState.CONTENT;
            }
            child.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public void setEmptyIcon(String icon) {
        ((TextView) emptyView.findViewById(R.id.state_empty_icon)).setText(icon);
    }

    public void setEmptyMsg(String message) {
        ((TextView) emptyView.findViewById(R.id.state_empty_msg)).setText(message);
    }

    /** A tap on the error view calls this. */
    public void setOnRetryListener(OnClickListener listener) {
        // Only the error view takes the listener; taps on the other states do nothing.
        errorView.setOnClickListener(listener);
    }
}
