/*
 * Stores and reads typed values in SharedPreferences. put picks the setter from the value's
 * runtime type, get picks the getter from the default's type, and the other preference classes
 * reuse both with their own file names. A key must be read with the same type it was written with.
 */
package com.obdeno.leha.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdeno.leha.common.Constant;

/**
 * 用户数据（登录信息）的 SharedPreferences；退出登录时 clear
 */
public class SPUtils {

	public static void setParam(Context context, String key, Object object) {
		put(context, Constant.PREF_FILE_NAME, key, object);
	}

	/** 按默认值的类型读取 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		return get(context, Constant.PREF_FILE_NAME, key, defaultObject);
	}

	public static void clear(Context context) {
		// Only Constant.PREF_FILE_NAME is cleared; files written under other names keep their
		// values.
		context.getSharedPreferences(Constant.PREF_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}

	static void put(Context context, String fileName, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Anything else, including a String, a Double or null, is saved as text, so null
			// becomes "null" and 1.5d becomes "1.5".
			editor.putString(key, String.valueOf(object));
		}
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}

	static Object get(Context context, String fileName, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Here the default must be a String or null, since it is cast to String; reading a key
		// with a different type than it was written with throws ClassCastException.
		return sp.getString(key, (String) defaultObject);
	}
}
