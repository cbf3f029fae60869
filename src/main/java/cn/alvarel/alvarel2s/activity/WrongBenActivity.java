/*
 * Shows one course's wrong-answer book as three swipeable tabs: practice, exams and story. The
 * course id and name from the intent go to the first two pages, and the story page takes its own
 * extras. All three fragments are built up front and kept alive, and the tab strip is tied to the
 * pager.
 */
package cn.alvarel.alvarel2s.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.alvarel.alvarel2s.BaseToolbarActivity;
import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.adapter.TabLayoutAdapter;
import cn.alvarel.alvarel2s.fragment.WrongBenStoryFragment;
import cn.alvarel.alvarel2s.fragment.WrongKaoShiFragment;
import cn.alvarel.alvarel2s.fragment.WrongLianXiFragment;
import cn.alvarel.alvarel2s.response.ModuleModel;

/**
 * 错题本：一门课的练习错题、考试错题和故事页。Extras: "course_id", "course_name", "exam_type",
 * and for the story page "type", "lesson_id", "source_uuid".
 */
public class WrongBenActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_ben);
        String courseId = getIntent().getStringExtra("course_id");
        String courseName = getIntent().getStringExtra("course_name");
        // The course name is joined to "错题本" for the title, so 语文 gives "语文错题本".
        setToolbarTitle(courseName + "错题本");
        String[] titles = {"练习", "考试", "故事"};
        // The page order must match titles, because each page's tab label is taken from the same
        // index. The story page's "type" and "lesson_id" are not set when the screen is opened
        // from the student menu, so it receives nulls for them.
        Fragment[] pages = {
                WrongLianXiFragment.newInstance(courseId, titles[0], courseName),
                WrongKaoShiFragment.newInstance(courseId, getIntent().getStringExtra("exam_type"), titles[1], courseName),
                WrongBenStoryFragment.newInstance(getIntent().getStringExtra("type"),
                        getIntent().getStringExtra("lesson_id"), getIntent().getStringExtra("source_uuid"))};
        ViewPager pager = (ViewPager) findViewById(R.id.wrongben_pager);
        // A limit equal to the page count (3) keeps every page alive, so swiping back does not
        // rebuild a page.
        pager.setOffscreenPageLimit(pages.length);
        List<ModuleModel.ListEntity> tabs = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Tab ids are the indexes 0 to 2, in the same order as the pages.
            tabs.add(new ModuleModel.ListEntity(i, titles[i]));
        }
        pager.setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), Arrays.asList(pages), tabs));
        ((TabLayout) findViewById(R.id.wrongben_tabs)).setupWithViewPager(pager);
    }

    /**
     * Returns the toolbar title text as it is when called, which is "<course>错题本" once onCreate
     * has run.
     */
    public CharSequence getTitleText() {
        return titleText.getText();
    }
}
