package cn.alvarel.alvarel2s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Title: DialogHelper
 * Description: 对话框工具类
 */
public class DialogHelper {

    /**
     * Shared single instance through double-checked locking; volatile makes sure another thread
     * never sees a half-built object.
     */
    private static volatile DialogHelper instance;

    public static DialogHelper getInstance() {
        DialogHelper result = instance;
        if (null == result) {
            synchronized (DialogHelper.class) {
                result = instance;
                if (null == result) {
                    result = instance = new DialogHelper();
                }
            }
        }
        return result;
    }

    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    private AlertDialog.Builder builder;
    private OnConfirmListener confirmListener;

    /**
     * The builder methods store state on the shared instance and return it, so calls from two
     * places overwrite each other's title, buttons and listener.
     */
    public DialogHelper init(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        return instance;
    }

    public DialogHelper setButtons(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        return instance;
    }

    public DialogHelper setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return instance;
    }

    /**
     * A new AlertDialog builder is made from the stored fields every time; the negative button has
     * no listener, so it only closes the dialog. The shown dialog keeps its own listener, and the
     * shared instance lets go of the caller's context and listener.
     */
    public void show() {
        builder = new AlertDialog.Builder(context);
        final OnConfirmListener listener = confirmListener;

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (null != listener) {
                    listener.onConfirm();
                }
            }

        }).setNegativeButton(negativeText, null);

        builder.show();
        context = null;
        builder = null;
        confirmListener = null;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
