package com.peldevo.fmd.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置（登录信息、版本号等），存在同一个 SharedPreferences 文件里
 */
public class SharedPreferenceUtil {
	private static final String NAME = "fmd_config";
	private SharedPreferences preferences;

	private SharedPreferenceUtil(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The system keeps one SharedPreferences object per file, so every instance sees the same
	 * values.
	 */
	public static SharedPreferenceUtil getInstance(Context context) {
		return new SharedPreferenceUtil(context);
	}

	/** 没有保存过返回 "" */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	/** 没有保存过返回 -1 */
	public int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	/** 没有保存过返回 false */
	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void save(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void save(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void save(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
