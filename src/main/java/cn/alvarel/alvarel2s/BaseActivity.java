package cn.alvarel.alvarel2s;

import android.app.Activity;

/**
 * Base of the screens that have no toolbar.
 */
public class BaseActivity extends Activity {
}
