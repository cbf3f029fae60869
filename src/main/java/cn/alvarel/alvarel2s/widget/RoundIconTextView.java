package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import cn.alvarel.alvarel2s.R;

/**
 * Icon text view drawn on top of a filled circle, with the fill color taken from its circleColor
 * attribute.
 */
public class RoundIconTextView extends IconTextView {

    private Paint paint;
    private int color;

    public RoundIconTextView(Context context) {
        this(context,null);
    }

    public RoundIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundIconTextView);
        // When circleColor is not set, a light grey "#f1f1f1" is used.
        color = typedArray.getColor(R.styleable.RoundIconTextView_circleColor, Color.parseColor("#f1f1f1"));
        typedArray.recycle();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        // The circle is drawn before super.onDraw so the text sits above it; the radius uses the
        // shorter side, e.g. 100x60 gives radius 30 centered at (50,30).
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
        super.onDraw(canvas);
    }
}
