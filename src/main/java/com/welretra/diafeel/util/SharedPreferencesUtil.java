/*
 * Wraps one private preferences file named by FILE_NAME. Each getInstance call builds a new
 * wrapper over that file. The put methods write one key each and commit it at once, and the get
 * methods read it back with a default when the key is absent.
 */
package com.welretra.diafeel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (one preferences file). Absent keys read as null, 0 or false.
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "diafeel";

	private final SharedPreferences mPrefs;

	private SharedPreferencesUtil(Context context) {
		// Uses the application context, so the wrapper keeps no reference to the activity or
		// service it was made from.
		mPrefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public void putStringValue(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public String getStringValue(String key) {
		return mPrefs.getString(key, null);
	}

	public void putIntegerValue(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public int getIntegerValue(String key) {
		return mPrefs.getInt(key, 0);
	}

	public void putBooleanValue(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putLongValue(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void removePreference(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
