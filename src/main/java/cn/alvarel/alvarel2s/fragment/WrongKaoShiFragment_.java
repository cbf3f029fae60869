/*
 * Binds the state view, refresh layout and list of WrongKaoShiFragment and then runs its
 * afterViews. onCreate registers this object with a notifier, and onCreateView keeps the root
 * view. onViewCreated fires the notifier, and onViewChanged looks up all three views in that root.
 * onDestroyView clears the root and the three fields.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;

public final class WrongKaoShiFragment_
        extends WrongKaoShiFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private View contentView_;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier only for the registration and super.onCreate, then
        // restores the notifier that was current before.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int viewId) {
        // Lookups made before onCreateView or after onDestroyView get null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates the fragment's layout only when the base class supplied no view.
            contentView_ = inflater.inflate(R.layout.fragment_wrongquestion, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        multiStateView = null;
        // The delayed runnable in setupRefresh checks refreshLayout for null, and this assignment
        // is what makes that check true once the view is gone.
        refreshLayout = null;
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
        multiStateView = (MultiStateView) hasViews.internalFindViewById(R.id.multiStateView);
        refreshLayout = (MaterialRefreshLayout) hasViews.internalFindViewById(R.id.mWrongQuestionRefresh);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.mRecycleWrong);
        // afterViews uses all three views, so it is called last; it also reads the arguments again
        // on every view creation.
        afterViews();
    }

}
