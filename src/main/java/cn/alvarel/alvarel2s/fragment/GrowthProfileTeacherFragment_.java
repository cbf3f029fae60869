/*
 * Wires the view fields of the growth-profile page. During onCreate it registers with its own
 * notifier. It inflates fragment_growth_profile unless the parent class returns a view. After
 * onViewCreated it binds seven views by id. onViewChanged here only assigns the fields and calls
 * nothing else. onDestroyView clears the root and all seven fields.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowthProfileTeacherFragment_
        extends GrowthProfileTeacherFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration happens here while this fragment's notifier is the current one, so the
        // notifier fired in onViewCreated is the one holding this listener.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; lookups then leave the fields null.
        return ((rootView == null) ? null : ((T) rootView.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // A view from the parent class takes precedence; fragment_growth_profile is inflated
            // only otherwise, and is not attached to the container.
            rootView = inflater.inflate(R.layout.fragment_growth_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // super runs first, so the parent's teardown still sees the views before they are nulled.
        super.onDestroyView();
        rootView = null;
        multiStateView = null;
        refreshLayout = null;
        recyclerView = null;
        faxianTitle = null;
        faxianTextView = null;
        faxianCheckBox = null;
        zhikanLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = (MultiStateView) hasViews.internalFindViewById(R.id.multiStateView);
        refreshLayout = (MaterialRefreshLayout) hasViews.internalFindViewById(R.id.mRefresh);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rlvGrowth);
        faxianTitle = (LinearLayout) hasViews.internalFindViewById(R.id.faxianTop);
        faxianTextView = (TextView) hasViews.internalFindViewById(R.id.faxianTuijian);
        faxianCheckBox = (ImageView) hasViews.internalFindViewById(R.id.faxianCheckBox);
        zhikanLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.zhikanTuijian);
    }
}
