/*
 * Subclass of ExerciseIndexActivity that binds its views by id and starts its setup once the
 * layout is set. onCreate installs its own notifier while init_ and the parent's onCreate run, so
 * this activity registers as a listener on it; it then restores the previous notifier and sets the
 * exercise main layout. Every setContentView variant notifies the listener, and onViewChanged
 * assigns the two recycler views, the multi-state view and the refresh layout before calling
 * initViews.
 */
package cn.alvarel.alvarel2s.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExerciseIndexActivity_
  extends ExerciseIndexActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap covers only init_ and the parent's onCreate, which is when this activity registers
    // with onViewChangedNotifier_.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.activity_exercise_main);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each variant notifies, so setting a layout again rebinds the fields and runs initViews
    // again.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // All four inherited fields are assigned before initViews so its code can use them. An id
    // missing from the layout leaves that field null, because findViewById returns null.
    recyclerTop = ((RecyclerView) hasViews.internalFindViewById(R.id.exercise_recycle_top));
    multiStateView = ((MultiStateView) hasViews.internalFindViewById(R.id.exercise_multistate_list));
    refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.exercise_refresh_list));
    recyclerList = ((RecyclerView) hasViews.internalFindViewById(R.id.exercise_recycler_list));
    initViews();
  }

}
