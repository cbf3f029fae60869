/*
 * Subclass of LianxiNewResultZipiActivity that inflates its layout, binds its views and offers a
 * builder to start it. onCreate swaps in its own OnViewChangedNotifier, registers itself as
 * listener, runs the parent onCreate (which reads the extras), restores the previous notifier and
 * only then calls setContentView. Each setContentView overload fires the notifier, which calls
 * onViewChanged; that assigns the eleven view fields and then runs initViews, so the first request
 * is sent with the extras already read. ResultIntentBuilder picks how the start-for-result call is
 * made.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiNewResultZipiActivity_
        extends LianxiNewResultZipiActivity
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per activity instance. Listeners registered while it is the current notifier
     * are kept in it.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView. The listener is already held by this instance's
        // notifier, so the notification still reaches onViewChanged.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_lx_answer_result);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this); // 注册视图变化监听
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so a further setContentView call rebinds all fields and runs
        // initViews again, which issues the answer request again.
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    /**
     * 创建用于启动本页面的 IntentBuilder
     *
     * @param context
     * @return
     */
    public static ResultIntentBuilder createIntentBuilder(Context context) {
        return new ResultIntentBuilder(context);
    }


    /**
     * 注入 findViewById() 功能
     * @param hasViews
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        this.timeText = hasViews.internalFindViewById(R.id.lx_answer_time);
        this.statusImage = hasViews.internalFindViewById(R.id.lx_answer_img);
        this.numText = hasViews.internalFindViewById(R.id.lx_answer_num);
        this.rightCountText = hasViews.internalFindViewById(R.id.lx_answer_numright);
        this.errorCountText = hasViews.internalFindViewById(R.id.lx_answer_numerror);
        this.percentText = hasViews.internalFindViewById(R.id.lx_answer_numrightlv);
        this.percentLabel = hasViews.internalFindViewById(R.id.lx_answer_numrightlvt);
        this.backButton = hasViews.internalFindViewById(R.id.lx_answer_back);
        this.nextButton = hasViews.internalFindViewById(R.id.lx_answer_next);
        this.statsLayout = hasViews.internalFindViewById(R.id.lx_answer_layout);
        this.tipText = hasViews.internalFindViewById(R.id.lx_answer_tishi);
        // Runs only after all eleven fields are assigned, because initViews and the request
        // callbacks use them.
        initViews(); //　注入机制
    }

    public static class ResultIntentBuilder
            extends ActivityIntentBuilder<ResultIntentBuilder> {
        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public ResultIntentBuilder(Context context) {
            super(context, LianxiNewResultZipiActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order: support fragment, then platform fragment, then an Activity
            // context. A non-Activity context starts the activity with no result, so requestCode
            // is lost. The support-fragment call passes no options.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned whichever branch ran, wrapping the same context.
            return new PostActivityStarter(context);
        }

    }

}
