// Small working replacement for the maker's Android framework: values kept in one SharedPreferences file.
package com.iflytek.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

	private static final String NAME = "framework_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String key, String value) {
		return get(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return get(context).edit().putBoolean(key, value).commit();
	}
}
