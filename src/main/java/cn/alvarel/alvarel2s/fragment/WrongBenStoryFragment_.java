/*
 * Binds the title and list views of WrongBenStoryFragment and then runs its afterViews. onCreate
 * registers this object with a notifier, and onCreateView keeps the root view. onViewCreated fires
 * the notifier, which calls onViewChanged to look up both views. onDestroyView drops the root and
 * both view fields again.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

import org.androidannotations.api.view.HasViews;

public final class WrongBenStoryFragment_
        extends WrongBenStoryFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private View contentView_;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier only around injectState and
        // super.onCreate, so the registration lands on it. Afterwards the notifier that was
        // current before is put back.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Gives null before onCreateView has run and after onDestroyView, and onViewChanged then
        // stores that null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating this fragment's layout only when the base class returned no
            // view of its own.
            contentView_ = inflater.inflate(R.layout.fragment_wrongben_story, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the view fields releases the destroyed hierarchy; code that runs
        // after this sees null views.
        contentView_ = null;
        titleView = null;
        recyclerView = null;
    }

    private void injectState(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView) hasViews.internalFindViewById(R.id.tvErrTitle);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rvErrRecycle);
        // Called only after both fields are assigned, and again each time the view is recreated.
        afterViews();
    }

}
