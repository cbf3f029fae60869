/*
 * Wraps the exercise-detail screen so that its twenty view fields are bound before initViews runs.
 * During the parent onCreate this instance's notifier is the current one, and this activity is
 * registered with it. The previous notifier is put back before the layout is set. Setting the
 * layout through any setContentView overload calls onViewChanged, which assigns the fields from
 * the view ids and then hands over to initViews. The static intent method returns a builder aimed
 * at this class.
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
public final class LianxiNewDetailActivity_ extends LianxiNewDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance alone; onViewChanged is the only listener registered with it here.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must happen while this notifier is current, which is why the swap comes
        // before the parent onCreate and is undone right after it.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Called last, so the parent's onCreate has fully run before any view is looked up.
        setContentView(R.layout.activity_lianxidetail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Because every overload notifies, replacing the content view again rebinds all twenty
        // fields to the new views and repeats initViews.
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

    public static LianxiNewDetailActivity_.IntentBuilder_ intent(Context context) {
        return new LianxiNewDetailActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields include the video player, the image and document lists and the text views
        // read by initViews. Each one is null when its id is not in the layout.
        videoLayout = hasViews.internalFindViewById(R.id.videoLayout);
        detailLayout = hasViews.internalFindViewById(R.id.lx_detail_layout);
        bottomLayout = hasViews.internalFindViewById(R.id.lx_detail_bottom);
        videoText = hasViews.internalFindViewById(R.id.lx_detail_video);
        actionButton = hasViews.internalFindViewById(R.id.lx_detail_button);
        titleText = hasViews.internalFindViewById(R.id.lx_detail_title);
        typeText = hasViews.internalFindViewById(R.id.lx_detail_type);
        courseText = hasViews.internalFindViewById(R.id.lx_detail_course);
        numText = hasViews.internalFindViewById(R.id.lx_detail_num);
        nameText = hasViews.internalFindViewById(R.id.lx_detail_name);
        timeText = hasViews.internalFindViewById(R.id.lx_detail_time);
        answerText = hasViews.internalFindViewById(R.id.lx_detail_answer);
        dividerView = hasViews.internalFindViewById(R.id.lx_detail_xuxian);
        docView = hasViews.internalFindViewById(R.id.lx_detail_docview);
        imgRecycler = hasViews.internalFindViewById(R.id.lx_detail_img);
        docRecycler = hasViews.internalFindViewById(R.id.lx_detail_doc);
        videoReplayLayout = hasViews.internalFindViewById(R.id.lx_detail_video_replay);
        imgView = hasViews.internalFindViewById(R.id.lx_detail_imgview);
        videoImg = hasViews.internalFindViewById(R.id.lx_video_img);
        videoPlayer = hasViews.internalFindViewById(R.id.videoView_one);
        // Runs after every field above has been assigned, so initViews can use any of them.
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LianxiNewDetailActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LianxiNewDetailActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // An Activity context gets a result-returning start under requestCode. Other contexts
            // get a normal start, and no result comes back.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
