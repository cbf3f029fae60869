/*
 * Text view for a menu entry that switches between a checked and an unchecked colour scheme.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.alvarel.alvarel2s.R;

public class RightMenuTextView extends TextView{

    private boolean checked;

    public RightMenuTextView(Context context) {
        super(context);
    }

    public RightMenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightMenuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When checked, it uses the base_background_color resource behind white text. When unchecked,
     * it uses a white background with _4a4a4a text. The checked field is only stored.
     */
    public void setCheck(boolean check){
        checked = check;
        if(checked){
            setBackgroundResource(R.color.base_background_color);
            setTextColor(ContextCompat.getColor(getContext(),R.color.white));
        }else{
            setBackgroundColor(ContextCompat.getColor(getContext(),R.color.white));
            setTextColor(ContextCompat.getColor(getContext(),R.color._4a4a4a));
        }
    }
}
