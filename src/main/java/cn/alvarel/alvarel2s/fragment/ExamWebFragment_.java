/*
 * Binds ExamWebFragment's refresh layout and web view to its inflated layout. This instance's
 * notifier is swapped in around init_ and the parent's onCreate, so this object registers as its
 * listener. onViewCreated fires it, and onViewChanged fills both fields by id. onCreateView
 * inflates the layout only if the parent returns no view. onDestroyView clears the references
 * after the parent has destroyed the WebView.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.ProgressWebView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExamWebFragment_
    extends ExamWebFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the earlier notifier afterwards limits the swap to this onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_exam_web, container, false);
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
        // Before onCreateView or after onDestroyView there is no layout, so null is returned.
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
        // The parent destroys the web view through the field, so it must run before the field is
        // cleared.
        super.onDestroyView();
        contentView_ = null;
        refreshLayout = null;
        webView = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in fragment_exam_web; a missing one leaves its field null.
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.mExamRefresh));
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.mExamWebView));
    }

}
