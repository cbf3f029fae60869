/*
 * Shows one tab per ViewPager page in a horizontally scrolling strip and keeps the two in step.
 * setViewPager registers this view as the pager's page-change listener and builds the tabs from
 * the adapter's titles. Each tab is a RelativeLayout holding a TabItemView for the text and a
 * hidden TabDotView. Pager selection, tab clicks and direct calls all end in setCurrentItem, which
 * records selectedPosition, restyles every tab and posts a scroll that centres the chosen one.
 * onMeasure sets maxTabWidth, which each TabItemView reads to cap its own width, and the other
 * page callbacks are passed on to an optional listener.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

/**
 * Implementation of {@link PageIndicator} that shows the pages of a ViewPager as scrollable tabs.
 */
public class SlideTripTabLayout extends HorizontalScrollView implements PageIndicator {
    /** Title text used when no title is provided by the adapter. */
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * The pending centring scroll, or null once it has run. It is kept so that a newer request or
     * detaching can remove it, and it is posted again on attach.
     */
    private Runnable scrollRunnable;
    private final LinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Width cap in pixels for each TabItemView, or -1 for no cap; onMeasure recomputes it on every
     * pass.
     */
    private int maxTabWidth;
    /**
     * The last index given to setCurrentItem, applied again when the tabs are rebuilt or the strip
     * changes width.
     */
    private int selectedPosition;
    private OnTabReselectedListener reselectedListener;

    /**
     * Interface definition for a callback to be invoked when the already
     * selected tab is clicked again.
     */
    public interface OnTabReselectedListener {
        /**
         * Callback when a tab has been re-selected.
         *
         * @param position
         *            Position of the re-selected tab.
         */
        void onTabReselected(int position);
    }

    public SlideTripTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundResource(R.drawable.item_shadow_sel);
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SlideTripTabLayout(Context context) {
        this(context, null);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An exact width makes the strip fill its viewport so the weighted tabs stretch; otherwise
        // the strip wraps its content and scrolls.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // With a known width and more than one tab, each tab is capped. Three or more tabs get 40%
        // of the width each, and two tabs get half. For example, an exact 1080 px gives 432 with
        // three tabs and 540 with two.
        if (childCount > 1 &&
                (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int)(MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            // A single tab or an unspecified width means no cap.
            maxTabWidth = -1;
        }
        // The width is compared before and after measuring so that recentring happens only when
        // the size changed.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedPosition);
        }
    }

    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Subtracting half the spare room from the tab's left edge centres it. A tab at
                // left 600 px and 200 px wide, in a strip 1000 px wide, gives 600 - 400 = 200.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };
        // Posted so that it runs after layout has given the tab its position and width.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            // A scroll that was removed on detach is still held in the field and runs once the
            // view is attached again.
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    private void addTab(int index, CharSequence text, int iconResId) {
        RelativeLayout tabLayout = new RelativeLayout(getContext());
        tabLayout.setGravity(Gravity.CENTER);
        TabItemView tabView = new TabItemView(getContext());
        // position ties the tab to its page index; the click listener reads it back.
        tabView.position = index;
        tabView.setFocusable(true);
        tabView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The listener sits on the RelativeLayout wrapper, which is the view type tabClickListener
        // casts to.
        tabLayout.setOnClickListener(tabClickListener);
        tabView.setText(text);
        tabView.setTextColor(ContextCompat.getColor(getContext(),R.color._9b9b9b));
        // Every tab's text shares this id; the dot's layout rules resolve it among the siblings of
        // its own RelativeLayout.
        tabView.setId(R.id.id_tab_txt);
        RelativeLayout.LayoutParams dotViewRelParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.tab_dot_size),
                getResources().getDimensionPixelSize(R.dimen.tab_dot_size));
        // The dot sits to the right of the text, aligned to its top, and starts out invisible.
        TabDotView tabDotView = new TabDotView(getContext());
        tabDotView.setTextSize(getResources().getDimensionPixelSize(R.dimen.tab_dot_size));
        tabDotView.setVisibility(INVISIBLE);
        dotViewRelParams.addRule(RelativeLayout.RIGHT_OF, R.id.id_tab_txt);
        dotViewRelParams.addRule(RelativeLayout.ALIGN_TOP, R.id.id_tab_txt);
        // Weight 1 shares out spare width when the strip fills its viewport; the fixed width set
        // below replaces WRAP_CONTENT.
        LinearLayout.LayoutParams tabLinearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        //根据标题字数改变tab item的宽度
        if (text.length() == 4) {
            // Titles of exactly four characters take the wider dimension; every other length,
            // including empty, takes tab_txt_width.
            tabLinearParams.width = getResources().getDimensionPixelSize(R.dimen.tab_four_txt_width);
        } else {
            tabLinearParams.width = getResources().getDimensionPixelSize(R.dimen.tab_txt_width);
        }

        // 0 means no icon; populateTabs always passes 0.
        if (iconResId != 0) {
            tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        }
        tabLayout.addView(tabView);
        tabLayout.addView(tabDotView, dotViewRelParams);
        tabContainer.addView(tabLayout, tabLinearParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tab styling and scroll follow the pager before the outside listener hears about the
        // change.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the tabs are not rebuilt.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Unhooks the previous pager so it no longer drives these tabs.
            viewPager.setOnPageChangeListener(null);
        }
        // An adapter is required because populateTabs reads the page count and titles from it.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs();
    }

    public void populateTabs() {
        // The tabs are rebuilt from scratch, so call this again after the adapter's pages change.
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = EMPTY_TITLE;
            }
            addTab(i, title, 0);
        }
        // A stale selection is clamped to the last tab when the adapter has fewer pages. For
        // example, selectedPosition 5 with 3 pages becomes 2.
        if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }
        setCurrentItem(selectedPosition);
        requestLayout();
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Runs after binding, because setViewPager first reselects the previous selectedPosition.
        setCurrentItem(initialPosition);
    }

    public void setCurrentItem(int item) {
        // setViewPager must be called before this.
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedPosition = item;
        // This also drives the pager, so tab and pager stay on the same index whichever side
        // started the change.
        viewPager.setCurrentItem(item);

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            // Both the wrapper's selected state and the text styling change; only the chosen tab
            // is scrolled to the centre.
            child.setSelected(isSelected);
            setTabSelected(i,isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    private void setTabSelected(int tabIndex,boolean selected) {
        RelativeLayout tabLayout = (RelativeLayout) tabContainer.getChildAt(tabIndex);
        // Child 0 is the TabItemView because addTab adds the text before the dot.
        TabItemView tabItemView = (TabItemView)tabLayout.getChildAt(0);
        tabItemView.setSelectedState(selected);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            RelativeLayout tabLayout = (RelativeLayout) view;
            TabItemView tabItemView = null;
            // Scans the wrapper's children for the text view to get its page index.
            for(int i=0;i<tabLayout.getChildCount();i++){
                if (tabLayout.getChildAt(i) instanceof TabItemView) {
                    tabItemView = (TabItemView)tabLayout.getChildAt(i);
                    break;
                }
            }
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabItemView.getPosition();
            // If the page changes, the pager's onPageSelected callback comes back through this
            // class and restyles the tabs.
            viewPager.setCurrentItem(newSelected);
            // Tapping the current tab changes no page, so it is reported as a reselection instead.
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    private class TabItemView extends TextView {
        private boolean selected;
        private int position;

        public TabItemView(Context context) {
            // Styled from the vpiTabPageIndicatorStyle theme attribute.
            super(context, null, R.attr.vpiTabPageIndicatorStyle);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Measured once freely, then measured again at exactly maxTabWidth if it came out
            // wider. For example, a 500 px title with a 432 px cap is forced to 432.
            if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getPosition() {
            return position;
        }

        /**
         * A selected tab uses _D63E3E at 18 sp and the others use _9b9b9b at 14 sp, so a change of
         * selection also changes the text's measured size.
         */
        public void setSelectedState(boolean isSelected) {
            selected = isSelected;
            if (selected) {
                setTextColor(ContextCompat.getColor(getContext(),R.color._D63E3E));
                setTextSize(18f);
            } else {
                setTextColor(ContextCompat.getColor(getContext(),R.color._9b9b9b));
                setTextSize(14f);
            }
        }
    }

    private class TabDotView extends TextView {
        public TabDotView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.apsts_tips);
        }
    }

}
