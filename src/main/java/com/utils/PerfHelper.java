/*
 * Static access to the private preferences file "perf". init must run before any read or write,
 * because sp is null until then.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, read and written by key.
 */
public class PerfHelper {
	public static final String P_PHONE_W = "p_phone_w";
	public static final String P_DATE_MODE = "p_date_mode";
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously on the calling thread before returning.
	 */
	public static void setInfo(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * A key that was never set reads as "", false or 0, depending on the getter.
	 */
	public static String getStringData(String key) {
		return sp.getString(key, "");
	}

	public static boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);
	}

	public static int getIntData(String key) {
		return sp.getInt(key, 0);
	}
}
