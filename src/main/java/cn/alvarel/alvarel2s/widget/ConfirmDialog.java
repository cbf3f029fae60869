/*
 * Wraps an AlertDialog.Builder behind chainable setters that each return this, and creates the
 * dialog either in build() or on the first show(). Setters only change the builder, so calls made
 * after the dialog exists do not affect it. show() recolors the positive and negative buttons once
 * the dialog is showing.
 */
package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import cn.alvarel.alvarel2s.R;

public class ConfirmDialog {
    private Context context;
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    public AlertDialog getDialog() {
        return dialog;
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    public ConfirmDialog(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public ConfirmDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener clickListener) {
        builder.setPositiveButton(text, clickListener);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener clickListener) {
        builder.setNegativeButton(text, clickListener);
        return this;
    }

    /**
     * Uses the negative slot, so this and setNegativeButton replace each other and the last call
     * wins.
     */
    public ConfirmDialog setCancelButton(String text) {
        builder.setNegativeButton(text, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses through the outer field, which build() or show() has filled before the
                // button can be clicked.
                ConfirmDialog.this.dialog.dismiss();
            }
        });
        return this;
    }

    public ConfirmDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public ConfirmDialog build() {
        dialog = builder.create();
        return this;
    }

    /**
     * Does nothing when neither build() nor show() has created the dialog yet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        // getButton is only called after dialog.show(), when the dialog's buttons have been set
        // up.
        if (dialog == null) dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color._D63E3E));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color._D63E3E));
    }
}
