/*
 * Shows one exercise's questions. Once the views are bound, it reads status and exercise id from
 * the arguments, sets a one-layout adapter over a shared question list and requests
 * exercise/subject_list for this exercise and the signed-in student. The reply moves the state
 * view from loading to content, empty or error. On success the list is refilled and the stem goes
 * to onStemLoaded, which does nothing here and which the stem page overrides.
 */
package cn.alvarel.alvarel2s.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.BaseFragment;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.SubjectModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import cn.alvarel.alvarel2s.widget.MultiStateView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 习题布置：题目 — the exercise's questions and, once the student has handed in, the answer given
 * to each.
 */
@EFragment(R.layout.fragment_exercise_subject)
public class ExerciseSubjectFragment extends BaseFragment {
    @ViewById(R.id.subjectStateView)
    MultiStateView stateView;
    @ViewById(R.id.subjectList)
    RecyclerView subjectList;
    /** The display status the detail screen worked out. */
    protected int status;
    protected String exerciseId;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private final List<SubjectModel.ListEntity> subjects = new ArrayList<>();

    public static Fragment newInstance(int status, String exerciseId) {
        return withArguments(new ExerciseSubjectFragment_(), status, exerciseId);
    }

    static Fragment withArguments(Fragment fragment, int status, String exerciseId) {
        // Existing arguments are reused, so values put there earlier, such as the stem page's
        // detail, survive; only these two keys are overwritten.
        Bundle bundle = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        bundle.putInt("status", status);
        bundle.putString("exercise_id", exerciseId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @AfterViews
    void afterViews() {
        // Requires arguments set through withArguments: with none, getArguments returns null and
        // these reads throw.
        status = getArguments().getInt("status");
        exerciseId = getArguments().getString("exercise_id");
        Utils.initRecyclerView(getActivity(), subjectList);
        subjectList.setAdapter(new NormalAdapter<SubjectModel.ListEntity>(subjects, R.layout.item_exercise_subject) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // For number 3, type name "Choice" and content "2+2=?", the title reads
                // "3.[Choice] 2+2=?".
                SubjectModel.ListEntity subject = data.get(position);
                ((TextView) holder.getView(R.id.subject_title)).setText(subject.getNumber() + ".["
                        + subject.getType_name() + "] " + subject.getContent());
                TextView answer = holder.getView(R.id.subject_answer);
                answer.setVisibility(showAnswers() ? View.VISIBLE : View.GONE);
                // A null or empty answer shows as 未作答; the whole line is gone while showAnswers is
                // false.
                answer.setText("我的答案：" + (subject.getAnswer() == null || subject.getAnswer().isEmpty()
                        ? "未作答" : subject.getAnswer()));
            }
        });
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        HttpHelper.get(getActivity(), "exercise/subject_list").with(this)
                .addParams("exercise_id", exerciseId)
                .addParams("student_id", String.valueOf(Utils.getUserInfo(getActivity()).getDetails().getStudent_id()))
                .build().execute(new NormalCallBack<BaseModel<SubjectModel>>() {
            @Override
            public void onSuccess(BaseModel<SubjectModel> model) {
                subjects.clear();
                subjects.addAll(model.getData().getList());
                subjectList.getAdapter().notifyDataSetChanged();
                // The stem is passed after the list is refreshed and before the content state
                // shows, so a subclass can fill its stem views first.
                onStemLoaded(model.getData().getStem());
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onNoData(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onFail(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }
        });
    }

    /**
     * Student status 1 (and 12, which the detail screen makes of it) is not handed in yet: there
     * are no answers to show.
     */
    protected boolean showAnswers() {
        // Any other status, for example 3, shows answers.
        return status != 1 && status != 12;
    }

    /** The questions' shared stem; only the stem page shows it. */
    protected void onStemLoaded(String stem) {
    }
}
