/*
 * Binds the views of GrowthProfileFragment's layout to its fields across the fragment lifecycle.
 * During onCreate, this instance registers itself as a view-change listener on its own notifier.
 * Once onViewCreated runs, that notifier calls onViewChanged, which looks up each view by id
 * through internalFindViewById on the root view saved in onCreateView. onDestroyView drops the
 * root view and every bound field, so none of them outlives the view hierarchy.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowthProfileFragment_ extends GrowthProfileFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in for the duration of onCreate so that the
        // registration in initAnnotations lands on it. The previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier
                (helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because the root view is unset
        // at those times.
        return (rootView == null) ? null : (T) rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the fragment_growth_profile layout is inflated here
        // without attaching it to the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_growth_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        multiStateView = null;
        refreshLayout = null;
        recyclerView = null;
        recommendText = null;
        checkBox = null;
        recommendLayout = null;
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged through the notifier, so the fields are bound only after the
        // root view exists.
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.multiStateView));
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.mRefresh));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rlvGrowth));
        recommendText = ((TextView) hasViews.internalFindViewById(R.id.faxianTuijian));
        checkBox = ((ImageView) hasViews.internalFindViewById(R.id.faxianCheckBox));
        recommendLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.zhikanTuijian));
    }
}
