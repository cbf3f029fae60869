/*
 * The entry screen. It signs the student in, fetches the student's menu, and turns it into a list
 * of titled rows, each of which opens a screen. A loading state shows from creation until the menu
 * request ends. showMenu fills two parallel lists, one of titles and one of intents, through add.
 * The adapter shows the titles, and a tap starts the intent at the same index.
 */
package cn.alvarel.alvarel2s.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.BaseViewHolder;
import cn.alvarel.alvarel2s.adapter.ItemClickListener;
import cn.alvarel.alvarel2s.adapter.NormalAdapter;
import cn.alvarel.alvarel2s.fragment.EvaluateFragment_;
import cn.alvarel.alvarel2s.fragment.ExamWebFragment_;
import cn.alvarel.alvarel2s.fragment.GrowthProfileClassFragment_;
import cn.alvarel.alvarel2s.fragment.GrowthProfileFragment_;
import cn.alvarel.alvarel2s.fragment.GrowthProfileTeacherFragment_;
import cn.alvarel.alvarel2s.response.BaseModel;
import cn.alvarel.alvarel2s.response.NormalCallBack;
import cn.alvarel.alvarel2s.response.StudentMenuModel;
import cn.alvarel.alvarel2s.utils.HttpHelper;
import cn.alvarel.alvarel2s.utils.Utils;
import signin.SignIn;

/**
 * The start: signs the student in, loads the student's menu and opens each feature from it.
 */
public class StudentMenuActivity extends BaseToolbarActivity {

    /**
     * Parallel to targets: the title at index i labels the intent at index i. add is the only
     * place either list grows.
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Intent> targets = new ArrayList<>();
    private RecyclerView menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_menu);
        setToolbarTitle(getString(R.string.app_name));
        menuList = (RecyclerView) findViewById(R.id.menu_list);
        Utils.initRecyclerView(this, menuList);
        showLoading();
        // The menu is requested only after sign-in reports back, so the request runs as the
        // signed-in student.
        SignIn.signIn(this, new Runnable() {
            @Override
            public void run() {
                loadMenu();
            }
        });
    }

    private void loadMenu() {
        HttpHelper.get(this, "user/student_menu").build().execute(new NormalCallBack<BaseModel<StudentMenuModel>>() {
            @Override
            public void onSuccess(BaseModel<StudentMenuModel> result) {
                // Builds the rows from the returned data. onAfter then clears the loading state.
                showMenu(result.getData());
            }

            @Override
            public void onAfter() {
                hideLoading();
            }
        });
    }

    private void showMenu(StudentMenuModel menu) {
        // Study rows come first, in the order the server sends them, and the fixed rows follow.
        for (StudentMenuModel.StudiesEntity study : menu.getStudies()) {
            // The 错题本 study becomes one row per course. Courses 语文 and 数学 give the rows "错题本·语文"
            // and "错题本·数学". The course id is sent as a string, with exam type "1".
            if ("错题本".equals(study.getName())) {
                for (StudentMenuModel.StudiesEntity.CourseEntity course : study.getCourse()) {
                    add(study.getName() + "·" + course.getCourse_name(), new Intent(this, WrongBenActivity.class)
                            .putExtra("course_id", String.valueOf(course.getCourse_id()))
                            .putExtra("course_name", course.getCourse_name()).putExtra("exam_type", "1")
                            .putExtra("source_uuid", menu.getLesson_uuid()));
                }
            } else {
                // Every other study becomes a single row. Its name and whole course list go to the
                // exercise index screen.
                add(study.getName(), LianxiNewIndexActivity_.intent(this).extra("function_name", study.getName())
                        .extra("course_list", (Serializable) study.getCourse()).get());
            }
        }
        // Fixed rows keep this order after the studies. Their positions in titles must match their
        // positions in targets, and add keeps the two lists in step.
        add("习题布置", new Intent(this, ExerciseIndexActivity_.class));
        add("我的成长", FragmentHostActivity.intent(this, "我的成长", GrowthProfileFragment_.class, new Bundle()));
        add("班级成长", FragmentHostActivity.intent(this, "班级成长", GrowthProfileClassFragment_.class, new Bundle()));
        add("年级推荐", FragmentHostActivity.intent(this, "年级推荐", GrowthProfileTeacherFragment_.class, new Bundle()));
        // Needs the stored user info to hold the student's details, which is why the menu is built
        // only after sign-in.
        add("添加评语", SuZhiBaoGaoAddPingYuActivity_.intent(this).extra("term_id", menu.getTerm_id())
                .extra("student_id", Utils.getUserInfo(this).getDetails().getStudent_id())
                .extra("semester_id", menu.getSemester_id()).get());
        String[] evaluations = {"家长评价", "自我评价", "同学评价", "老师评价"};
        // The array index is passed on as the action, so 家长评价 sends "0", 自我评价 "1", 同学评价 "2" and
        // 老师评价 "3". All four rows share the menu's task id.
        for (int action = 0; action < evaluations.length; action++) {
            Bundle arguments = new Bundle();
            arguments.putString("task_id", menu.getTask_id());
            arguments.putString("action", String.valueOf(action));
            add(evaluations[action], FragmentHostActivity.intent(this, evaluations[action], EvaluateFragment_.class, arguments));
        }
        Bundle exam = new Bundle();
        // The report address is the server URL plus the report path, with the menu's exam paper id
        // as the query value.
        exam.putString("url", getString(R.string.server_url) + "app/exam/report?exam_paper_id=" + menu.getExam_paper_id());
        add("考试报告", FragmentHostActivity.intent(this, "考试报告", ExamWebFragment_.class, exam));

        // The adapter shows the titles list itself, and showMenu only appends to it. Each call of
        // showMenu therefore adds a full set of rows to what is already there.
        NormalAdapter<String> adapter = new NormalAdapter<String>(titles, R.layout.item_student_menu) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.menu_title)).setText(data.get(position));
            }
        };
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped position indexes targets directly, which relies on both lists having
                // been filled together.
                startActivity(targets.get(position));
            }
        });
        menuList.setAdapter(adapter);
    }

    /**
     * Appends to both lists at once so they stay the same length and in the same order.
     */
    private void add(String title, Intent target) {
        titles.add(title);
        targets.add(target);
    }
}
