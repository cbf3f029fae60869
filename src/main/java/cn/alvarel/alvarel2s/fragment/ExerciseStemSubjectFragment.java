/*
 * Question page for an exercise whose questions share a stem. After the base page loads,
 * onStemLoaded shows the stem text above the list. If answers are shown and the exercise detail
 * has answer pictures, it also adds a three-column grid of those pictures, and a tap on one opens
 * a pager at that picture. The detail arrives in the fragment arguments under "model".
 */
package cn.alvarel.alvarel2s.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.activity.PhotoPagerActivity;
import cn.alvarel.alvarel2s.adapter.ImageAdapter;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.response.ExDetailModel;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 习题布置：题目, for an exercise whose questions share a stem: the stem above the questions, and
 * the pictures the student handed in as the answer.
 */
@EFragment(R.layout.fragment_exercise_subject)
public class ExerciseStemSubjectFragment extends ExerciseSubjectFragment {
    @ViewById(R.id.subjectStem)
    TextView stemView;
    @ViewById(R.id.subjectAnswerImages)
    RecyclerView answerImages;

    public static Fragment newInstance(ExDetailModel detail, int status, String exerciseId) {
        Fragment fragment = new ExerciseStemSubjectFragment_();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", detail);
        fragment.setArguments(bundle);
        // The detail goes in first; withArguments then reuses this same Bundle and adds the status
        // and exercise id to it.
        return withArguments(fragment, status, exerciseId);
    }

    @Override
    protected void onStemLoaded(String stem) {
        stemView.setVisibility(View.VISIBLE);
        stemView.setText(stem);
        final ExDetailModel detail = (ExDetailModel) getArguments().getSerializable("model");
        // The grid appears only when there is at least one picture; a null or empty answer list
        // leaves it in its layout's default state.
        if (showAnswers() && detail.getAnswer() != null && !detail.getAnswer().isEmpty()) {
            answerImages.setVisibility(View.VISIBLE);
            ImageAdapter adapter = new ImageAdapter(getActivity(), detail.getAnswer(), answerImages, 3);
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity.start(getActivity(), detail.getAnswer(), position);
                }
            });
            answerImages.setAdapter(adapter);
        }
    }
}
