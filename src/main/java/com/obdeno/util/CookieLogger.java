/*
 * Writes messages to the Android log at four levels under one tag; String.valueOf turns a null
 * message into the text "null".
 */
package com.obdeno.util;

import android.util.Log;

public class CookieLogger {
	private static final String TAG = "leha";

	public static void log(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void info(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
