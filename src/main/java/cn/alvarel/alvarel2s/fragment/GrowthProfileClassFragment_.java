/*
 * Generated subclass that does the view binding for GrowthProfileClassFragment. onCreate registers
 * this instance on its own OnViewChangedNotifier; onCreateView inflates fragment_growth_profile
 * when the base class returns no view; onViewCreated fires the notifier, which calls onViewChanged
 * to look the views up in rootView and fill the base class fields. onDestroyView sets them back to
 * null.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowthProfileClassFragment_
        extends GrowthProfileClassFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while registering and restored afterwards, so the
        // listener goes to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        this.registerHolderListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((rootView == null) ? null : ((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_growth_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // These nulls are what the delayed refresh runnable in the base class checks before
        // calling autoRefresh.
        stateView = null;
        refreshLayout = null;
        recyclerView = null;
        summaryText = null;
        checkBox = null;
    }

    private void registerHolderListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Looks each view up by id in rootView; an id missing from the layout leaves its field
        // null.
        stateView = (MultiStateView) finder.internalFindViewById(cn.alvarel.alvarel2s.R.id.multiStateView);
        refreshLayout = (com.cjj.MaterialRefreshLayout) finder.internalFindViewById(cn.alvarel.alvarel2s.R.id.mRefresh);
        recyclerView = (RecyclerView) finder.internalFindViewById(cn.alvarel.alvarel2s.R.id.rlvGrowth);
        summaryText = (TextView) finder.internalFindViewById(cn.alvarel.alvarel2s.R.id.faxianTuijian);
        checkBox = (ImageView) finder.internalFindViewById(cn.alvarel.alvarel2s.R.id.faxianCheckBox);
    }

}
