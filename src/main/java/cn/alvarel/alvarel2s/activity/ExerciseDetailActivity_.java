/*
 * Subclass of ExerciseDetailActivity that binds its annotated views and provides a launcher.
 * onCreate installs its own view-change notifier while init_ and the parent's onCreate run, so
 * this activity registers as a listener on it; it then restores the previous notifier and sets the
 * layout. Setting any content view notifies the listener, which looks up the state view, tab strip
 * and pager by id and then calls initViews, so the data load starts only after the fields are
 * assigned. IntentBuilder targets this subclass and picks how to start it for a result.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2s.widget.WithOutScrollViewPager;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExerciseDetailActivity_
  extends ExerciseDetailActivity
  implements HasViews, OnViewChangedListener
{
  
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The swap is scoped so that init_ registers this activity with onViewChangedNotifier_, the
    // notifier that the setContentView overrides below fire.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the previous notifier is restored; the override below then triggers
    // onViewChanged.
    setContentView(R.layout.activity_chengzhang_index);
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
    super.setContentView(layoutResID);
    // Every setContentView variant notifies the listener, so setting a layout again rebinds the
    // views and calls initViews again, which reloads the exercise.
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

  public static IntentBuilder createIntentBuilder(Context context) {
    return new IntentBuilder(context);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // The fields are assigned before initViews because its request callbacks use stateView and,
    // through setupTabs, the pager and tab strip.
    stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.multiStateView));
    tabStrip = ((SlideTripTabLayout) hasViews.internalFindViewById(R.id.tabStrip));
    viewPager = ((WithOutScrollViewPager) hasViews.internalFindViewById(R.id.withOutViewPager));
    initViews();
  }

  public static class IntentBuilder
    extends ActivityIntentBuilder<IntentBuilder>
  {

    private Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public IntentBuilder(Context context) {
      super(context, ExerciseDetailActivity_.class);
    }

    /**
     * Prefers the support fragment, then the framework fragment, then an Activity context, so the
     * result goes back to whichever caller is set. A non-Activity context cannot receive a result,
     * so the activity is started plainly and requestCode is dropped.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment!= null) {
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment!= null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

  }

}
