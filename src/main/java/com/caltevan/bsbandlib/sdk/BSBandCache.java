/*
 * Saves and reads strings and primitives in one private SharedPreferences file through a
 * process-wide instance from getInstance. Each save puts one key and then commits, returning
 * whether the write succeeded. Each read returns the given default when the key is absent.
 */
package com.caltevan.bsbandlib.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class BSBandCache {
	private static final String TAG = "BSBandCache";
	private static BSBandCache instance = null;

	protected Context context;
	protected final static String PREFS_NAME = "UnionpayBracelet_SharedPreferences";
	protected SharedPreferences preferences;
	/**
	 * A single editor, created once in the constructor, is reused by every save method.
	 */
	protected SharedPreferences.Editor editor;
	protected static final String AUTH_CODE_KEY = "authentication_code_2";

	protected BSBandCache(Context mContext) {
		super();
		this.context = mContext;
		preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * The instance is created once; later calls return it and ignore their context argument.
	 */
	static BSBandCache getInstance(Context context) {
		if (instance == null) {
			instance = new BSBandCache(context);
		}
		return instance;
	}

	public boolean saveStringData(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously and returns false if the write fails; the other save methods
		// behave the same way.
		return editor.commit();
	}

	public boolean saveIntData(String key, int value) {
		editor.putInt(key, value);
		return editor.commit();
	}

	public boolean saveFloatData(String key, float value) {
		editor.putFloat(key, value);
		return editor.commit();
	}

	public boolean saveBooleanData(String key, boolean value) {
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean saveLongData(String key, long value) {
		editor.putLong(key, value);
		return editor.commit();
	}

	public String getStringData(String key, String default_value) {
		return preferences.getString(key, default_value);
	}

	public int getIntData(String key, int default_value) {
		return preferences.getInt(key, default_value);
	}

	public float getFloatData(String key, float default_value) {
		return preferences.getFloat(key, default_value);
	}

	public boolean getBooleanData(String key, boolean default_value) {
		return preferences.getBoolean(key, default_value);
	}

	public long getLongData(String key, long default_value) {
		return preferences.getLong(key, default_value);
	}
}
