package cn.alvarel.alvarel2s.widget;

import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.ServerTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void confirmDialogCancelsOrConfirms() {
        List<String> clicks = new ArrayList<>();
        ConfirmDialog dialog = ConfirmDialog.create(activity).setMessage("确定删除?")
                .setPositiveButton("确定", (d, which) -> clicks.add("ok")).setCancelButton("取消").build();
        dialog.show();
        dialog.getDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(dialog.getDialog().isShowing());
        assertTrue(clicks.isEmpty());

        dialog.show();
        dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ok"), clicks);
        assertFalse(dialog.getDialog().isShowing());

        DialogHelper.getInstance().init(activity, "", "确定打开?").setButtons("确定", "取消")
                .setConfirmListener(() -> clicks.add("helper")).show();
        ServerTestBase.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("helper", clicks.get(1));
    }

    @Test
    public void feedbackPopupSubmitsOnlyText() {
        List<String> sent = new ArrayList<>();
        FeedbackPopup popup = new FeedbackPopup(activity);
        popup.setListener(sent::add);
        popup.show();
        View content = popup.getPopupWindow().getContentView();
        EditText edit = content.findViewById(R.id.pop_edit_feed);
        edit.setText("   ");
        content.findViewById(R.id.pop_btn_commit).performClick();
        assertTrue(sent.isEmpty());

        edit.setText(" 讲得很清楚 ");
        content.findViewById(R.id.pop_btn_commit).performClick();
        assertEquals(Collections.singletonList("讲得很清楚"), sent);
        content.findViewById(R.id.pop_btn_cancel).performClick();
        assertFalse(popup.getPopupWindow().isShowing());
    }

    @Test
    public void tabStripFollowsPager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Pages());
        SlideTripTabLayout tabs = new SlideTripTabLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabs);
        root.addView(pager);
        activity.setContentView(root);
        tabs.setViewPager(pager);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());

        pager.setCurrentItem(2);
        assertTrue(strip.getChildAt(2).isSelected());
        assertFalse(strip.getChildAt(0).isSelected());

        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(strip.getChildAt(1).isSelected());

        // Bound to a pager with fewer pages than the chosen one, the last tab is chosen.
        pager.setCurrentItem(2);
        ViewPager shorter = new ViewPager(activity);
        Pages two = new Pages();
        two.count = 2;
        shorter.setAdapter(two);
        tabs.setViewPager(shorter);
        assertTrue(strip.getChildAt(1).isSelected());
    }

    @Test
    public void pagerRefusesSwipesWhileScrollIsOff() {
        WithOutScrollViewPager pager = new WithOutScrollViewPager(activity);
        pager.setAdapter(new Pages());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        pager.setScroll(false);
        assertTrue(pager.onTouchEvent(down));
    }

    /** Three pages titled 一, 二, 三. */
    private static class Pages extends PagerAdapter {
        int count = 3;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "一二三".substring(position, position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
