/*
 * Stand-in for the views that the kotlin-android-extensions plugin would generate for
 * activity_szbg_add_pingyu (its compiler plugin does not load in kotlin-maven-plugin): each view of
 * the layout, found by its id.
 */
package kotlinx.android.synthetic.main.activity_szbg_add_pingyu

import android.app.Activity
import android.widget.EditText
import android.widget.TextView

import cn.alvarel.alvarel2s.R

/**
 * This stub looks the view up on every read and throws if it is missing; the plugin's accessor
 * caches it.
 */
val Activity.editText: EditText
    get() = findViewById(R.id.editText)!!

val Activity.textView: TextView
    get() = findViewById(R.id.textView)!!

val Activity.jiazhangPingYu: TextView
    get() = findViewById(R.id.jiazhangPingYu)!!

val Activity.xueshengPingYu: TextView
    get() = findViewById(R.id.xueshengPingYu)!!
