/*
 * Reads and writes the common_leha preferences file, and SPUtils picks the stored type from the
 * value or default passed in.
 */
package com.obdeno.leha.tool;

import android.content.Context;

/**
 * 设置项（如推送开关 is_open）的 SharedPreferences，退出登录时保留
 */
public class CommonSPUtils {
	private static final String FILE_NAME = "common_leha";

	public static void setParam(Context context, String key, Object object) {
		SPUtils.put(context, FILE_NAME, key, object);
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		return SPUtils.get(context, FILE_NAME, key, defaultObject);
	}
}
