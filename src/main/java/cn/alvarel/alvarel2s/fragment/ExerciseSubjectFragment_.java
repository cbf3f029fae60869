/*
 * Wires the plain question page. During onCreate it registers with its own notifier. It inflates
 * fragment_exercise_subject unless the parent class supplies a view. After onViewCreated it binds
 * the state view and the list by id and runs afterViews. onDestroyView clears the root and both
 * fields.
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass: inflates fragment_exercise_subject, binds its views, then calls afterViews.
 */
public final class ExerciseSubjectFragment_
    extends ExerciseSubjectFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ has to run while this fragment's notifier is the current one, because registration
        // goes to whichever notifier is current. The previous one comes back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_exercise_subject, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits for onViewCreated, when onCreateView has already stored the root that
        // internalFindViewById searches.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked, so an id of the wrong view type shows up as a ClassCastException
        // in onViewChanged.
        return ((T)(contentView_.findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        stateView = null;
        subjectList = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = ((MultiStateView) hasViews.internalFindViewById(R.id.subjectStateView));
        subjectList = ((RecyclerView) hasViews.internalFindViewById(R.id.subjectList));
        afterViews();
    }

}
