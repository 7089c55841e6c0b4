/*
 * Checks the active network and caches the answer in MyApplication.netWork_flag, so other code can
 * read the last result without a Context.
 */
package com.obdeno.leha.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdeno.leha.common.MyApplication;

/**
 * 网络状态
 */
public class NetWork {

	/** 返回是否联网，并记入 MyApplication.netWork_flag */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and so does a network that is not
		// yet connected.
		MyApplication.netWork_flag = info != null && info.isConnected();
		return MyApplication.netWork_flag;
	}
}
