/*
 * Reads and writes the share_leha preferences file, and SPUtils picks the stored type from the
 * value or default passed in.
 */
package com.obdeno.leha.tool;

import android.content.Context;

/**
 * 分享平台（QQ、新浪）授权信息的 SharedPreferences
 */
public class ShareSPUtils {
	private static final String FILE_NAME = "share_leha";

	public static void setParam(Context context, String key, Object object) {
		SPUtils.put(context, FILE_NAME, key, object);
	}

	public static Object getParam(Context context, String key, Object defaultObject) {
		return SPUtils.get(context, FILE_NAME, key, defaultObject);
	}
}
