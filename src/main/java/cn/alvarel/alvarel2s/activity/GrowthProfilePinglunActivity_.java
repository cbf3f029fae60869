/*
 * Binds the comment screen. Before the base onCreate runs, it copies comment_index_id from the
 * intent into commentIndexId; after it, it sets the layout. Each setContentView override fires its
 * notifier, whose callback finds the multi-state view and list and calls initViews. setIntent
 * reads the extra again. IntentBuilder_ opens the screen for a result.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GrowthProfilePinglunActivity_ extends GrowthProfilePinglunActivity
        implements HasViews, OnViewChangedListener {

    public static final String COMMENT_INDEX_ID_EXTRA = "comment_index_id";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registers on this activity's own notifier while that notifier is current.
        // The old notifier comes back before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before the layout is set, so the id is in place when initViews starts the request.
        injectExtras_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Comes after super.onCreate, which builds the content frame this layout is inflated into.
        setContentView(R.layout.activity_growth_pinglun);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // A missing bundle or key leaves the field untouched, which means null on a fresh
        // activity.
        if (extras_ != null && extras_.containsKey(COMMENT_INDEX_ID_EXTRA)) {
            this.commentIndexId = extras_.getString(COMMENT_INDEX_ID_EXTRA);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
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

    /**
     * A new intent updates only the field; this path does not fetch the comments again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static GrowthProfilePinglunActivity_.IntentBuilder_ intent(Context context) {
        return new GrowthProfilePinglunActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null. A view of another type fails the cast with ClassCastException.
        multiStateView = (MultiStateView) hasViews.internalFindViewById(R.id.multiStateView);
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.rlvPinglun);
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<GrowthProfilePinglunActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, GrowthProfilePinglunActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With an Activity context the result comes back to that activity. Otherwise the
            // screen is only started and requestCode has no effect.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
