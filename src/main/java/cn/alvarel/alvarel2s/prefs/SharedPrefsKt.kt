/*
 * Context extensions that read a string preference from PrefsManager's file.
 */
package cn.alvarel.alvarel2s.prefs

import android.content.Context

/**
 * SharedPrefs Kt 函数
 */
fun Context.getStringPref(key: String, defaultValue: String): String
        = PrefsManager.getString2(this, key, defaultValue)

fun Any.getStringPrefFrom(context: Context, key: String, defaultValue: String): String
        = context.getStringPref(key, defaultValue)
