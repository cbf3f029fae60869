/*
 * Lays out at most nine adapter cells in square tiles separated by a 4 dp gap. setAdapter reuses,
 * replaces or removes the child views and wires each cell's click to its position. onMeasure sizes
 * each tile as a third of the inner width. onLayout places the tiles row by row, using two columns
 * when there are exactly four.
 */
package cn.alvarel.alvarel2s.widget.ninegridimg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Up to nine pictures in square cells, three a row (two a row for four); a tap on a cell reaches
 * the listener with its position.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX = 9;

    private NineGridAdapter adapter;
    private OnGridItemClickListener listener;
    private final int gap;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public interface OnGridItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListerner(OnGridItemClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(NineGridAdapter adapter) {
        this.adapter = adapter;
        // Cells past the ninth are never built, so the layout ignores any adapter count above
        // nine.
        int count = Math.min(adapter.getCount(), MAX);
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            View cell = adapter.getView(i, old);
            // When the adapter returns the view it was given, that view stays in place; any other
            // view replaces the child at index i.
            if (cell != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(cell, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setting it after setAdapter still
                    // works, and clicks are dropped while it is null.
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
        // Leftover children from a longer earlier list are removed; going from 6 cells to 2
        // removes indices 2 to 5.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
        requestLayout();
    }

    private int columns() {
        // Four pictures make a two-by-two grid; every other count uses three columns.
        return getChildCount() == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The tile size is always a third of the inner width, even with two columns. At width 316,
        // no padding and gap 8, each tile is (316 - 16) / 3 = 100.
        int cell = (width - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // This is the rows count rounded up: 4 cells give 2 rows, 5 give (5 + 2) / 3 = 2, and 0
        // give 0.
        int rows = (getChildCount() + columns() - 1) / columns();
        // With no rows the height is zero; 2 rows of 100 with a gap of 8 give 208.
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            // With four cells, i % 2 gives columns 0 and 1, so the right third of the width stays
            // empty.
            int left = getPaddingLeft() + (i % columns()) * (cell + gap);
            int top = getPaddingTop() + (i / columns()) * (cell + gap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
