/*
 * Shows an assigned exercise as a tab pager. It reads the exercise id and course name from the
 * launching intent, titles the toolbar with the course name, then fetches the exercise details
 * over HTTP. On success the response is stored in exerciseDetail and a display status is derived
 * from its status fields. The tabs are built from that status and bound to the view pager and tab
 * strip. The state view shows content, error or empty depending on the request outcome, while a
 * loading indicator covers the request until its final callback.
 */
package cn.alvarel.alvarel2s.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2s.fragment.ExerciseDetailFragment_;
import cn.alvarel.alvarel2s.fragment.ExerciseStemSubjectFragment_;
import cn.alvarel.alvarel2s.fragment.ExerciseSubjectFragment_;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.ExDetailModel;
import cn.alvarel.alvarel2s.response.ModuleModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.widget.MultiStateView;
import cn.alvarel.alvarel2s.widget.SlideTripTabLayout;
import cn.alvarel.alvarel2s.widget.WithOutScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 习题布置详情
 */
@EActivity(R.layout.activity_chengzhang_index)
public class ExerciseDetailActivity extends BaseToolbarActivity {
    @ViewById(R.id.withOutViewPager)
    WithOutScrollViewPager viewPager;
    @ViewById(R.id.tabStrip)
    SlideTripTabLayout tabStrip;
    @ViewById(R.id.multiStateView)
    MultiStateView stateView;
    private TabLayoutAdapter tabAdapter;

    private String exerciseId;
    private String courseName;

    private int status;
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> tabModules = new ArrayList<>();
    private ExDetailModel exerciseDetail = new ExDetailModel();

    private List<String> answers = new ArrayList<>();

    @AfterViews
    public void initViews() {
        // Both extras may be null. exerciseId is sent as the request parameter, and courseName is
        // concatenated into the title, where null would show as the text "null".
        exerciseId = getIntent().getStringExtra("Exercise_id");
        courseName = getIntent().getStringExtra("Course_name");

        setToolbarTitle("练习-" + courseName);

        loadExerciseInfo();
    }

    private void loadExerciseInfo() {
        showLoading();
        // The header and group_id values are fixed for every request; only exercise_id varies.
        HttpHelper.get(this, "exercise/info").with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("group_id", "102")
                .build().execute(new NormalCallBack<BaseModel<ExDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<ExDetailModel> model) {
                // Order matters: onDetailLoaded must replace exerciseDetail before computeStatus
                // reads it, and computeStatus goes on to build the tabs, so the content state is
                // shown only once the pager is bound.
                onDetailLoaded(model);
                computeStatus();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFail(ws_ret error) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret noData) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            // Replaces exerciseDetail with the payload first, then appends any answers. A null or
            // empty answer list leaves answers unchanged, but exerciseDetail is still replaced.
            public void onDetailLoaded(BaseModel<ExDetailModel> model) {
                exerciseDetail = model.getData();
                if (model.getData().getAnswer() == null || model.getData().getAnswer().size() == 0) {
                    return;
                }
                answers.addAll(model.getData().getAnswer());
            }

            @Override
            public void onAfter() {
                // Runs after either outcome, closing the loading indicator opened at the start of
                // loadExerciseInfo.
                hideLoading();
            }
        });
    }

    /**
     * Starts from status_student and overrides it with the first rule that matches, so an earlier
     * match wins. For example, status 3 with exist_late 0 and status_student 3 gives 19. Status 1
     * with status_student 6 gives 10. status_student 5 with need_correct 1 gives 18.
     * status_student 2 with status 2 matches nothing and stays 2.
     */
    private void computeStatus() {
        // 根据练习状态和学生状态确定显示状态
        status = exerciseDetail.getStatus_student();
        if ((exerciseDetail.getStatus() == 3 && exerciseDetail.getExist_late() == 0
                && exerciseDetail.getStatus_student() == 3)) {
            status = 19;
        } else if (exerciseDetail.getStatus_student() == 1 && exerciseDetail.getNeed_correct() == 2) {
            status = 12;
        } else if ((exerciseDetail.getStatus() == 1 && isStudentSubmitted())) {
            status = 10;
        } else if (exerciseDetail.getStatus_student() == 5 && exerciseDetail.getNeed_correct() == 1) {
            status = 18;
        }
        setupTabs();
    }

    /**
     * Clearing both lists first lets a repeated call rebuild the tabs without duplicates.
     * fragments and tabModules stay index-aligned, with one title per page.
     */
    private void setupTabs() {
        if (fragments.size() != 0) {
            fragments.clear();
        }
        if (tabModules.size() != 0) {
            tabModules.clear();
        }
        tabModules.add(new ModuleModel.ListEntity(0, "详情"));
        fragments.add(ExerciseDetailFragment_.newInstance(exerciseDetail));

        // The question tab is left out only when if_show is 1 and the derived status is 10, which
        // leaves the detail tab alone. Otherwise a second tab is added, using the stem variant
        // when have_stem is 1.
        if (exerciseDetail.getIf_show() == 1 && status == 10) {//不显示题目
        } else {
            tabModules.add(new ModuleModel.ListEntity(1, "题目"));
            if (exerciseDetail.getHave_stem() == 1) {
                fragments.add(ExerciseStemSubjectFragment_.newInstance(exerciseDetail, status, exerciseId));
            } else {
                fragments.add(ExerciseSubjectFragment_.newInstance(status, exerciseId));
            }
        }
        bindViewPager();
    }

    private void bindViewPager() {
        // Setting the offscreen limit to the page count keeps every tab's fragment alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, tabModules);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
    }

    /**
     * True when status_student is 3, 6 or 7. computeStatus uses this for its status-10 rule.
     */
    public boolean isStudentSubmitted() {
        return exerciseDetail.getStatus_student() == 3
                || exerciseDetail.getStatus_student() == 7 || exerciseDetail.getStatus_student() == 6;
    }
}
