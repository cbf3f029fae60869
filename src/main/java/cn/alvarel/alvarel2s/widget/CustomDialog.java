package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog of a given view with buttons below it; a button hands the dialog and its index to its
 * listener.
 */
public class CustomDialog extends android.app.Dialog {

    private final LinearLayout body;

    public CustomDialog(Context context) {
        super(context);
        // A window feature must be requested before any content is set, so this comes before
        // super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // super is called because this class's own setContentView puts views into body instead.
        super.setContentView(body);
    }

    @Override
    public void setContentView(View view) {
        // Each call adds one more view at the top, above the buttons; it does not replace an
        // earlier view.
        body.addView(view, 0);
    }

    /** Adds a button marginDp below what is above it. */
    public void addButton(String text, final DialogInterface.OnClickListener listener, int marginDp) {
        Button button = new Button(getContext());
        button.setText(text);
        // The index is the button's place among body's children when it is added, content
        // included: a content view and then two buttons give 1 and 2. It does not change if a view
        // is inserted later.
        final int index = body.getChildCount();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this, index);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (marginDp * getContext().getResources().getDisplayMetrics().density);
        body.addView(button, params);
    }

    /** Sets the window's width, its padding in dp, and whether a touch outside closes it. */
    public void configureWindow(int width, int paddingDp, boolean cancelOnTouchOutside) {
        int padding = (int) (paddingDp * getContext().getResources().getDisplayMetrics().density);
        getWindow().getDecorView().setPadding(padding, padding, padding, padding);
        // width is in pixels, or one of the LayoutParams constants.
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
