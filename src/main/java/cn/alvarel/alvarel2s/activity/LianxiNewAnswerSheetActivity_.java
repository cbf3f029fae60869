/*
 * Wraps the answer-sheet screen so that its layout is set and its view fields are filled before
 * its own setup code runs. onCreate makes this instance's notifier current, registers the activity
 * with it, runs the parent onCreate, restores the previous notifier, and only then sets the
 * layout. Each setContentView overload tells the notifier, which calls onViewChanged. That
 * callback looks up all fifteen views by id and then calls initViews. IntentBuilder_ builds the
 * intent that opens this class.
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
public final class LianxiNewAnswerSheetActivity_ extends LianxiNewAnswerSheetActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered for this one instance, so two open answer sheets do not
     * notify each other.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap brackets the parent onCreate, so any registration made while it runs lands on
        // this instance's notifier. Restoring the previous notifier afterwards leaves the static
        // current notifier as it was before.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The layout is set only after the parent onCreate returns, so initViews never runs before
        // the parent's own setup has finished.
        setContentView(R.layout.activity_lx_answer_commit_zipi);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent has attached the view, so the lookups find the
        // new hierarchy. Any later call to one of these overloads runs the lookups and initViews
        // again.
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

    public static LianxiNewAnswerSheetActivity_.IntentBuilder_ intent(Context context) {
        return new LianxiNewAnswerSheetActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields that the parent class reads. An id absent from the layout leaves its
        // field null, and initViews is reached only after every field has been assigned.
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        answerButton = hasViews.internalFindViewById(R.id.lx_answer_button);
        commitButton = hasViews.internalFindViewById(R.id.lx_answer_commit_button);
        daanLayout = hasViews.internalFindViewById(R.id.lx_daan_layout);
        tiLayout = hasViews.internalFindViewById(R.id.lx_ti_layout);
        zhuLayout = hasViews.internalFindViewById(R.id.lx_zhu_layout);
        dingLayout = hasViews.internalFindViewById(R.id.lx_ding_layout);
        daanRecycle = hasViews.internalFindViewById(R.id.lx_daan_recycle);
        tiRecycle = hasViews.internalFindViewById(R.id.lx_ti_recycle);
        zhuRecycle = hasViews.internalFindViewById(R.id.lx_zhu_recycle);
        dingRecycle = hasViews.internalFindViewById(R.id.lx_ding_recycle);
        tiTitle = hasViews.internalFindViewById(R.id.lx_ti_title);
        lxText = hasViews.internalFindViewById(R.id.lx_lx);
        tiXianshi = hasViews.internalFindViewById(R.id.lx_ti_xianshi);
        daanShouqi = hasViews.internalFindViewById(R.id.lx_daan_shouqi);
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LianxiNewAnswerSheetActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LianxiNewAnswerSheetActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // When the context is an Activity, the result comes back to it under requestCode. Any
            // other context starts the screen plainly, and requestCode is not used.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
