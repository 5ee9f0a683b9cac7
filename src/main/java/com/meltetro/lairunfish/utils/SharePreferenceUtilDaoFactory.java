/*
 * Wraps the private preferences file "saveInfo" behind one shared instance with typed put and get
 * methods. Each getInstance call replaces the static preferences and editor using the caller's
 * context, so every instance method works on whatever getInstance set last. Each put writes at
 * once through commit.
 */
package com.meltetro.lairunfish.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtilDaoFactory {

	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private static String file = "saveInfo";
	private static SharePreferenceUtilDaoFactory spDao;

	/**
	 * Synchronization covers creating the instance and reassigning sp and editor. The put and get
	 * methods run without it.
	 */
	public static synchronized SharePreferenceUtilDaoFactory getInstance(
			Context context) {
		if (spDao == null) {
			spDao = new SharePreferenceUtilDaoFactory();
		}
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		editor = sp.edit();
		return spDao;
	}

	public void put(String keyStr, String value) {
		editor.putString(keyStr, value);
		// commit writes synchronously; its success flag is not passed back to callers.
		editor.commit();
	}

	public void put(String keyStr, int value) {
		editor.putInt(keyStr, value);
		editor.commit();
	}

	public void put(String keyStr, Long value) {
		editor.putLong(keyStr, value);
		editor.commit();
	}

	public void put(String keyStr, Boolean value) {
		editor.putBoolean(keyStr, value);
		editor.commit();
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public String get(String keyStr, String def_value) {
		return sp.getString(keyStr, def_value);

	}

	public int getInt(String keyStr, int def_value) {
		return sp.getInt(keyStr, def_value);
	}

	public boolean getBoolean(String keyStr, boolean def_value) {
		return sp.getBoolean(keyStr, def_value);
	}

	public Long getLong(String keyStr, Long def_value) {
		// def_value is unboxed for getLong, so passing null throws NullPointerException.
		return sp.getLong(keyStr, def_value);
	}
}
