package cn.alvarel.alvarel2s.widget;

import android.support.v4.view.ViewPager;

/**
 * An indicator of a ViewPager's pages: it listens to the pager and moves it.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * The indicator follows this pager's page changes.
     */
    void setViewPager(ViewPager view);

    /**
     * Same as above, but starts at initialPosition.
     */
    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
