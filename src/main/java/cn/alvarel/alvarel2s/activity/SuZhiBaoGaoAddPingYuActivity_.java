/*
 * Wraps the comment-adding screen: it sets the layout, hooks up the two tab views and then runs
 * initViews. As in the other wrappers, this instance's notifier is current during the parent
 * onCreate, and the activity registers with it. The previous notifier is restored before the
 * layout is set. Setting the layout through any setContentView overload calls onViewChanged. That
 * method binds no fields of its own; it gives both tabs one listener that forwards to viewClick,
 * and only then calls initViews.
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
 * Subclass that sets the comment screen's layout, wires its two tabs to viewClick and runs
 * initViews; its views are found by the kotlinx synthetic properties.
 */
public final class SuZhiBaoGaoAddPingYuActivity_ extends SuZhiBaoGaoAddPingYuActivity
        implements HasViews, OnViewChangedListener {

    /**
     * This instance's own listener list; onViewChanged is the only listener this code registers.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only while the parent onCreate runs, so registrations go here and the
        // previous current notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the tabs are wired and initViews runs only after the
        // parent's setup.
        setContentView(R.layout.activity_szbg_add_pingyu);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after attaching the view, so a second call wires the tabs again
        // and repeats initViews.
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

    public static SuZhiBaoGaoAddPingYuActivity_.IntentBuilder_ intent(Context context) {
        return new SuZhiBaoGaoAddPingYuActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // One listener serves both tabs. viewClick receives the tapped view and can tell the tabs
        // apart by it.
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SuZhiBaoGaoAddPingYuActivity_.this.viewClick(view);
            }
        };
        View jiazhangPingYu = hasViews.internalFindViewById(R.id.jiazhangPingYu);
        // Each tab is wired only if its id exists in the current layout, so a layout missing
        // either tab still reaches initViews.
        if (jiazhangPingYu != null) {
            jiazhangPingYu.setOnClickListener(tabClick);
        }
        View xueshengPingYu = hasViews.internalFindViewById(R.id.xueshengPingYu);
        if (xueshengPingYu != null) {
            xueshengPingYu.setOnClickListener(tabClick);
        }
        // Runs after both tabs are wired, so a tap can reach viewClick once initViews is done.
        initViews();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<SuZhiBaoGaoAddPingYuActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, SuZhiBaoGaoAddPingYuActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // From an Activity the result returns under requestCode. Any other context starts the
            // screen with no result.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }
}
