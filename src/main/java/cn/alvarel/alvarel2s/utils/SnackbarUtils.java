/*
 * Shows a short Snackbar with the message, anchored on the given view.
 */
package cn.alvarel.alvarel2s.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtils {

    public static void show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }
}
