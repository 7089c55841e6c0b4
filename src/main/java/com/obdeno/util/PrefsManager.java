/*
 * Wraps one private preferences file behind a static instance that init creates. Calling
 * getInstance before init returns null.
 */
package com.obdeno.util;

import android.content.Context;
import android.content.SharedPreferences;

// App settings of the portal screen ("doit": the guide has been seen); init(Context) is called at the app's start.
public class PrefsManager {
	private static PrefsManager instance;
	private SharedPreferences prefs;

	public static void init(Context ctx) {
		// Each call builds a new instance that replaces the previous one.
		instance = new PrefsManager();
		instance.prefs = ctx.getSharedPreferences("portal", Context.MODE_PRIVATE);
	}

	public static PrefsManager getInstance() {
		return instance;
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
