/*
 * Thin static wrappers that open a private SharedPreferences file by name on each call and read or
 * write one key. Callers pass the file name, such as "user_pref.pref", every time.
 */
package com.pellarel.muslim.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values of a named SharedPreferences file.
 */
public class SharedPrefUtil {

	private static SharedPreferences getPref(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String fileName, String key, int defValue) {
		return getPref(context, fileName).getInt(key, defValue);
	}

	public static void putInt(Context context, String fileName, String key, int value) {
		// commit writes to disk before returning, so a read right after sees the value; its
		// boolean result is not used.
		getPref(context, fileName).edit().putInt(key, value).commit();
	}

	public static String getString(Context context, String fileName, String key, String defValue) {
		return getPref(context, fileName).getString(key, defValue);
	}

	/**
	 * If the key was stored under another type, the platform throws ClassCastException instead of
	 * returning defValue.
	 */
	public static float getFloat(Context context, String fileName, String key, float defValue) {
		return getPref(context, fileName).getFloat(key, defValue);
	}

	public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
		return getPref(context, fileName).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String fileName, String key, boolean value) {
		getPref(context, fileName).edit().putBoolean(key, value).commit();
	}
}
