/*
 * Binds EvaluateFragment's state view and WebView fields to its inflated layout. onCreate puts
 * this instance's notifier in place around init_ and the parent's onCreate, so the registration in
 * init_ lands on it. onViewCreated then fires that notifier, and onViewChanged looks both views up
 * by id. onCreateView inflates the layout only when the parent supplies no view. onDestroyView
 * drops every view reference after the parent's cleanup.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EvaluateFragment_
    extends EvaluateFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers init_ and the parent's onCreate; restoring the earlier notifier
        // afterwards keeps later registrations off this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_evaluate, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no layout before onCreateView or after onDestroyView, so lookups then return
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        // The parent runs first because it destroys the WebView through the field; only after that
        // are the references cleared.
        super.onDestroyView();
        contentView_ = null;
        stateView = null;
        detailWebView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in fragment_evaluate; if one is missing, its field stays null.
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.multiStateView));
        detailWebView = ((WebView) hasViews.internalFindViewById(R.id.evaluate_detail));
    }

}
