/*
 * Sets the bundled icon font on every instance, so the glyph code points in its text draw as
 * icons. The typeface is loaded from assets once and shared.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that draws the icon font's glyph strings (the icon_* strings).
 */
public class IconTextView extends TextView {

    private static Typeface iconFont;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The first instance fills this static cache and every later instance reuses it, so the
        // font file is read only once.
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }
        setTypeface(iconFont);
    }
}
