/*
 * Binds ExerciseDetailFragment's ten view fields to its inflated layout. This instance's notifier
 * is swapped in around init_ and the parent's onCreate, so this object registers as its listener.
 * onViewCreated fires the notifier, and onViewChanged looks up every field by id in one pass.
 * onCreateView inflates fragment_exercise_detail only when the parent returns no view.
 * onDestroyView lets the parent finish and then clears the layout and all view references, so the
 * old layout is not held after the view is gone.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

import com.facebook.drawee.view.SimpleDraweeView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExerciseDetailFragment_
    extends ExerciseDetailFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The earlier notifier is restored after the parent's onCreate, so only that stretch
        // registers on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching to the container; the fragment framework adds the
            // returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_exercise_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no layout, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        // The parent's teardown runs while the fields are still set, and they are cleared only
        // afterwards.
        super.onDestroyView();
        contentView_ = null;
        avatar = null;
        nameView = null;
        timeView = null;
        contentView = null;
        rangeDateView = null;
        imageList = null;
        fileList = null;
        showView = null;
        videoPlayer = null;
        videoContainer = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in the layout; a missing one leaves its field null, and bindDetail
        // dereferences these fields without checks.
        avatar = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.fedAvatar));
        nameView = ((TextView) hasViews.internalFindViewById(R.id.fedName));
        timeView = ((TextView) hasViews.internalFindViewById(R.id.fedTime));
        contentView = ((TextView) hasViews.internalFindViewById(R.id.fedContent));
        rangeDateView = ((TextView) hasViews.internalFindViewById(R.id.fedRangeDate));
        imageList = ((RecyclerView) hasViews.internalFindViewById(R.id.fedRlvImg));
        fileList = ((RecyclerView) hasViews.internalFindViewById(R.id.fedRlvFile));
        showView = ((TextView) hasViews.internalFindViewById(R.id.fedShow));
        videoPlayer = ((JCVideoPlayerStandard) hasViews.internalFindViewById(R.id.videoView_one));
        videoContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.videoLayout));
    }

}
