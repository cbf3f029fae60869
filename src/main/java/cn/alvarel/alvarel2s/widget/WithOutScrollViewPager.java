/*
 * ViewPager whose swiping can be switched off while page changes made from code keep working.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * scrollDisabled set to true (the default) turns off swiping: touch and intercept return false
 * and do not reach the pager.
 */
public class WithOutScrollViewPager extends ViewPager {

    // 为true时不处理触摸事件，即禁止滑动（默认禁止）
    private boolean scrollDisabled = true;

    public WithOutScrollViewPager(Context context) {
        super(context);
    }

    public WithOutScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否禁止滚动
     */
    public void setScroll(boolean disabled) {
        // Passing true blocks swiping; false restores the normal ViewPager touch handling.
        this.scrollDisabled = disabled;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollDisabled) {
            // Returning false leaves the touch unconsumed, so it goes back up to the parent.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollDisabled) {
            // Because the pager does not intercept, views inside the pages still receive their own
            // touches.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Page changes made from code go straight to ViewPager and are not affected by
        // scrollDisabled.
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
