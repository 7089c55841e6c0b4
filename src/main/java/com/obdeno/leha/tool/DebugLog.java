/*
 * Writes a debug log line.
 */
package com.obdeno.leha.tool;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

	public static void d(String tag, String msg) {
		// "" + msg turns a null message into the text null.
		Log.d(tag, "" + msg);
	}
}
