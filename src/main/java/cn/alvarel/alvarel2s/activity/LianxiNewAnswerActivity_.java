/*
 * Binds the answer screen: once its layout is set, the answer list and two buttons are found by id
 * and initViews runs. onCreate lets the parent onCreate run with this class's notifier current and
 * this activity registered on it. It then restores the previous notifier and sets
 * activity_lx_answer_commit. Each setContentView override passes the call up and then fires the
 * notifier. IntentBuilder_ opens the screen for a result.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the layout after onCreate, then fills the view fields and calls initViews.
 */
public final class LianxiNewAnswerActivity_ extends LianxiNewAnswerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * onViewChanged is reached through this notifier, which the setContentView overrides call
     * directly.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration on the next line lands on viewInjector because it is current at that
        // moment.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        // Restored before the layout is set. Binding does not rely on the global notifier, since
        // the overrides notify viewInjector themselves.
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_lx_answer_commit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The view type is inferred from the field it is assigned to, so onViewChanged needs no
        // casts.
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every call binds the fields again and reruns initViews, so setting a layout twice
        // repeats its setup.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public static LianxiNewAnswerActivity_.IntentBuilder_ intent(Context context) {
        return new LianxiNewAnswerActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null. A view of another type fails at this assignment with
        // ClassCastException.
        answerRecycler = hasViews.internalFindViewById(R.id.lx_answer_recycle);
        answerButton = hasViews.internalFindViewById(R.id.lx_answer_button);
        commitButton = hasViews.internalFindViewById(R.id.lx_answer_commit_button);
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LianxiNewAnswerActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LianxiNewAnswerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context the result comes back to that activity. Otherwise the
            // screen is only started and requestCode has no effect.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
