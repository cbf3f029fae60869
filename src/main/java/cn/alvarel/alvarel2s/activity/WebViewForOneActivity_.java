/*
 * Wraps the single-web-page screen so that its one WebView field is bound before initViews loads
 * the page. onCreate swaps this instance's notifier in, and the activity registers with it through
 * injectExtras_ before the parent onCreate runs. The previous notifier is then restored and the
 * layout set, which calls onViewChanged through the setContentView overloads. That method casts
 * the found view to ProgressWebView and then calls initViews. IntentBuilder_ starts the screen,
 * and for results it prefers a fragment holder over the context.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.widget.ProgressWebView;

import cn.alvarel.alvarel2s.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the layout after onCreate, then binds the view fields and calls initViews.
 */
public final class WebViewForOneActivity_ extends WebViewForOneActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // injectExtras_ must run while this notifier is current, because that is where it
        // registers the activity.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Set after the parent onCreate, so the page load in initViews follows the parent's setup.
        setContentView(R.layout.activity_webview_for_one);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // The only work here is registration; no intent extras are read at this point.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so replacing the content view binds webView again and repeats
        // the page load.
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

    public static WebViewForOneActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewForOneActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The view with this id must be a ProgressWebView, or the cast throws. initViews needs the
        // field non-null because it calls it straight away.
        webView = ((ProgressWebView) hasViews.internalFindViewById(R.id.webview_one));
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewForOneActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, WebViewForOneActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then framework fragment, then context. The
            // support-fragment branch passes no options. With neither fragment set, an Activity
            // gets a result under requestCode, and any other context starts the screen plainly.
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
