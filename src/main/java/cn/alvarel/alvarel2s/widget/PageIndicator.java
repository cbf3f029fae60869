package cn.alvarel.alvarel2s.widget;

import android.support.v4.view.ViewPager;

/**
 * A strip that shows a ViewPager's pages and follows its page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
