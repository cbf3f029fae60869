/*
 * Subclass of LianxiNewResultActivity that AndroidAnnotations uses to bind the result screen's
 * views and to launch it. onCreate registers this object on its own notifier, runs the parent
 * onCreate, which reads the Intent extras, then restores the prior notifier and sets the layout.
 * The notifier then calls onViewChanged. That method fills the eleven view fields and calls
 * setupViews, which starts the network requests. IntentBuilder_ builds the Intent and chooses the
 * starter.
 */
package cn.alvarel.alvarel2s.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiNewResultActivity_ extends LianxiNewResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; listeners registered on it hear every content-view change
     * made through the overrides below.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making viewInjector current before injectExtras_ sends the listener registration to it
        // rather than to whatever notifier was current.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is put back so registrations made elsewhere later are not attached
        // to this one.
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The layout is set after super.onCreate, so setupViews runs with exerciseId and
        // questionType already read.
        setContentView(R.layout.activity_lx_answer_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload reruns the binding and setupViews, so replacing the content
        // view would issue both requests again.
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

    public static LianxiNewResultActivity_.IntentBuilder_ intent(Context context) {
        return new LianxiNewResultActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The lookups fill the parent's fields first, and setupViews comes last because it
        // attaches click listeners to backButton and nextButton.
        timeView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_time));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.lx_answer_img));
        numView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_num));
        rightCountView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_numright));
        errorCountView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_numerror));
        rightRateView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_numrightlv));
        rightRateLabelView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_numrightlvt));
        backButton = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_back));
        nextButton = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_next));
        answerLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.lx_answer_layout));
        tipView = ((TextView) hasViews.internalFindViewById(R.id.lx_answer_tishi));
        setupViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LianxiNewResultActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LianxiNewResultActivity_.class);
        }

        /**
         * Priority is support fragment, then framework fragment, then an Activity context. The
         * final fallback, a non-Activity context, starts the screen without a result. The returned
         * PostActivityStarter is built from the context in every branch.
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
