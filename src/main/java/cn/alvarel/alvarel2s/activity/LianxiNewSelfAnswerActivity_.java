/*
 * Subclass of LianxiNewSelfAnswerActivity that inflates activity_lx_answer_commitding, binds four
 * views and offers a builder to start it for a result. onCreate makes this instance's notifier
 * current, registers itself, runs the parent onCreate, restores the previous notifier and then
 * sets the content view. That call fires onViewChanged, which assigns mRecyclerView, answerButton,
 * commitButton and commitLayout before calling initViews. LianxiNewResultZipiActivity.onClick uses
 * createIntentBuilder with question_type and exercise_id extras and request code 333.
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

public final class LianxiNewSelfAnswerActivity_
        extends LianxiNewSelfAnswerActivity
        implements HasViews, OnViewChangedListener {
    /**
     * Per-instance notifier. It collects this activity as listener during onCreate and is fired by
     * every setContentView overload.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once registration is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.notifier);
        this.registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, so anything the parent reads in onCreate is ready before
        // onViewChanged runs initViews.
        this.setContentView(R.layout.activity_lx_answer_commitding);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so setting another content view rebinds the four fields and
        // calls initViews again.
        this.notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.notifier.notifyViewChanged(this);
    }

    /**
     * Returns a new builder each call. Extras are added to it and startForResult launches the
     * screen.
     */
    public static LianxiNewSelfAnswerActivity_.SelfAnswerIntentBuilder createIntentBuilder(Context context) {
        return new LianxiNewSelfAnswerActivity_.SelfAnswerIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout ids must be these widget types; a mismatch throws ClassCastException here.
        this.mRecyclerView = hasViews.internalFindViewById(R.id.mRecycle);
        this.answerButton = hasViews.internalFindViewById(R.id.lx_answer_button);
        this.commitButton = hasViews.internalFindViewById(R.id.lx_answer_commit_button);
        this.commitLayout = hasViews.internalFindViewById(R.id.lx_answer_commit_layout);
        // Called last, so initViews sees all four fields assigned.
        this.initViews();
    }

    public static class SelfAnswerIntentBuilder extends ActivityIntentBuilder<SelfAnswerIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public SelfAnswerIntentBuilder(Context context) {
            super(context, LianxiNewSelfAnswerActivity_.class);
        }

        /**
         * Tries the support fragment, then the platform fragment, then an Activity context through
         * ActivityCompat. A plain Context falls back to startActivity, and no result comes back.
         * When started from LianxiNewResultZipiActivity the context is that activity, so its
         * onActivityResult receives code 333.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if(supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if(fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if(context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }

            // A PostActivityStarter over the same context is returned in every branch.
            return new PostActivityStarter(context);
        }
    }
}
