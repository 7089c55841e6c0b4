/*
 * Checks the server for a newer version and installs apk files. checkVersionUpdate fills
 * MyApplication.newVersion and isUpdateVersion from the reply, then sends the caller's what to its
 * handler, so the handler should read those fields only after that message.
 */
package com.obdeno.leha.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.obdeno.leha.CheckVersionReturn;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.http.Http;

import java.io.File;

import org.json.JSONObject;

/**
 * 版本检查与安装
 */
public class ApkUtils {

	/**
	 * 向 Constant.UPDATE 查询新版本（VerCode、Url），填好 MyApplication.newVersion 和
	 * isUpdateVersion 后给 handler 发 what
	 */
	public static void checkVersionUpdate(final Context ctx, final Handler handler, final int what) {
		Http.request(Constant.UPDATE, null, new Http.JsonHttpEventHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				try {
					CheckVersionReturn ret = new CheckVersionReturn();
					ret.setVerCode(data.getString("VerCode"));
					ret.setUrl(data.getString("Url"));
					// VerCode arrives as text; a missing key or a non-numeric value throws and
					// goes to the catch.
					MyApplication.newVersion.setVersionCode(Integer.parseInt(ret.getVerCode()));
					MyApplication.newVersion.setAppPath(ret.getUrl());
					// An update exists only when the server code is strictly higher: 12 against an
					// installed 11 is true, 11 against 11 is false.
					MyApplication.isUpdateVersion = MyApplication.newVersion.getVersionCode() > MyApplication.localVersion
							.getVersionCode();
					handler.sendEmptyMessage(what);
				} catch (Exception e) {
					// On any failure no message is sent, so the caller's handler hears nothing and
					// isUpdateVersion keeps its earlier value.
					onFail(e);
				}
			}
		});
	}

	/** 安装 apk */
	public static void openFile(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a Context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}
}
