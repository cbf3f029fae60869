/*
 * Square sizing is off until setSquare(true) turns it on; after that, measuring ignores the
 * parent's size specs.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2s.utils.Utils;

/**
 * Text view that, when square is set, measures both sides to the same fixed size from Utils.dp2px with
 * 17.0f.
 */
public class SquareTextView extends TextView {

    // 是否是正方形
    private boolean square;

    /**
     * Takes effect at the next measure pass; this method does not request one.
     */
    public void setSquare(boolean square) {
        this.square = square;
    }

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // These default sizes are set first, but the super.onMeasure call below replaces them.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        // 正方形时宽高都使用同一个固定尺寸
        if (square) {
            // Exact specs make the view take the converted 17 dp on both sides, whatever the text
            // length.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(Utils.dp2px(getContext(), 17.0f), View.MeasureSpec.EXACTLY);
            heightMeasureSpec = widthMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
