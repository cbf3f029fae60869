/*
 * Subclass of LianxiNewIndexActivity that AndroidAnnotations uses to bind the screen's views and
 * to launch it. onCreate installs its own notifier, registers itself as a listener, runs the
 * parent onCreate, restores the previous notifier and then sets the layout. Each setContentView
 * overload fires the notifier. Its callback, onViewChanged, looks up the tab, refresh and list
 * views into the parent's fields and then calls initViews. IntentBuilder_ builds the launching
 * Intent and picks what starts it.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiNewIndexActivity_ extends LianxiNewIndexActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; listeners registered while it is the current static
     * notifier are called each time the content view changes.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes viewInjector the current notifier and returns the prior one, so
        // the registration in injectExtras_ goes to this instance's notifier.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the prior notifier back keeps later registrations elsewhere off this one; this
        // listener is already stored, so notifications still reach onViewChanged.
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The layout is set after super.onCreate, so the view lookups and initViews run only once
        // the parent's onCreate has finished.
        setContentView(R.layout.activity_lianxinew_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged; findViewById returns null when the id is not in the
        // current layout.
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the new view is in place, so the bound fields are looked up
        // again whenever the content view is replaced.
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

    public static LianxiNewIndexActivity_.IntentBuilder_ intent(Context context) {
        return new LianxiNewIndexActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are filled before initViews on the last line, so initViews can use them; an
        // id missing from the layout leaves its field null.
        allTab = ((LinearLayout) hasViews.internalFindViewById(R.id.lx_quanbu));
        allText = ((TextView) hasViews.internalFindViewById(R.id.lx_quanbu_t));
        allLine = hasViews.internalFindViewById(R.id.lx_quanbu_v);
        pendingTab = ((LinearLayout) hasViews.internalFindViewById(R.id.lx_daiwan));
        pendingText = ((TextView) hasViews.internalFindViewById(R.id.lx_daiwan_t));
        pendingLine = hasViews.internalFindViewById(R.id.lx_daiwan_v);
        doneTab = ((LinearLayout) hasViews.internalFindViewById(R.id.lx_yiwan));
        doneText = ((TextView) hasViews.internalFindViewById(R.id.lx_yiwan_t));
        doneLine = hasViews.internalFindViewById(R.id.lx_yiwan_v);
        refreshLayout = ((MaterialRefreshLayout) hasViews.internalFindViewById(R.id.lx_refrsh));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.lx_recycle));
        emptyText = ((TextView) hasViews.internalFindViewById(R.id.lx_txt));
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LianxiNewIndexActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LianxiNewIndexActivity_.class);
        }

        /**
         * Picks the starter in priority order: support fragment, framework fragment, then an
         * Activity context. A non-Activity context falls back to startActivity, which delivers no
         * result for requestCode. The support fragment branch passes no options bundle.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
