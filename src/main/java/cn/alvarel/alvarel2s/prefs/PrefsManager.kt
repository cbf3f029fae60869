/*
 * Process-wide wrapper around one SharedPreferences file. init supplies its name and mode, and
 * getPrefs opens the file lazily from them. Typed accessors, Base64-encoded Java serialization of
 * whole objects, and removal all go through getPrefs and write with commit, so each write is
 * synchronous.
 */
package cn.alvarel.alvarel2s.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import org.apache.commons.codec.binary.Base64

object PrefsManager {

	private lateinit var spName: String
	private var spMode: Int = 0
	/**
	 * After the first open this is cached, and later context arguments are not used to reopen the
	 * file.
	 */
	private var prefs: SharedPreferences? = null

	fun init(context: Context, name: String, mode: Int) {
		spName = name
		spMode = mode
		prefs = context.getSharedPreferences(spName, spMode)
	}

	fun putBoolean2(context: Context, key: String, value: Boolean): Boolean {
		// commit reports whether the write reached storage.
		return getPrefs(context).edit().putBoolean(key, value).commit()
	}

	fun putString2(context: Context, key: String, value: String): Boolean {
		return getPrefs(context).edit().putString(key, value).commit()
	}

	fun putInt2(context: Context, key: String, value: Int): Boolean {
		return getPrefs(context).edit().putInt(key, value).commit()
	}

	fun getBoolean2(context: Context, key: String, defaultValue: Boolean): Boolean {
		return getPrefs(context).getBoolean(key, defaultValue)
	}

	fun getString2(context: Context, key: String, defaultValue: String): String {
		return getPrefs(context).getString(key, defaultValue)!!
	}

	fun getInt2(context: Context, key: String, defaultValue: Int): Int {
		return getPrefs(context).getInt(key, defaultValue)
	}

	/**
	 * obj must be serializable at runtime; a write failure is only printed, and nothing is stored.
	 */
	fun putObject(context: Context, key: String, obj: Any) {
		try {
			val bytesOut = ByteArrayOutputStream()
			val objectOut = ObjectOutputStream(bytesOut)
			objectOut.writeObject(obj)
			val encodeStr = String(Base64.encodeBase64(bytesOut.toByteArray()))

			getPrefs(context).edit().putString(key, encodeStr).commit()
		} catch (e: IOException) {
			e.printStackTrace()
		}

	}

	fun <T : Any> getObject(context: Context, key: String): T? {
		try {
			val encodeStr = getPrefs(context).getString(key, "")
			// A missing key reads back as the empty default and returns null.
			if (TextUtils.isEmpty(encodeStr)) {
				return null
			}
			val bytes = Base64.decodeBase64(encodeStr!!.toByteArray())
			val bytesIn = ByteArrayInputStream(bytes)
			val objectIn = ObjectInputStream(bytesIn)

			val obj = objectIn.readObject()
			objectIn.close()
			// The cast is unchecked, so a wrong T fails only where the caller uses the result.
			return obj as T
		} catch (e: Exception) {
			e.printStackTrace()
			return null
		}

	}

	fun remove2(context: Context, key: String) {
		getPrefs(context).edit().remove(key).commit()
	}

	fun clear2(context: Context) {
		getPrefs(context).edit().clear().commit()
	}

	fun getPrefs(context: Context): SharedPreferences {
		// init must run first, because opening the file while spName is unset throws.
		if (prefs == null) {
			prefs = context.getSharedPreferences(spName, spMode)
		}
		return prefs!!
	}

}
