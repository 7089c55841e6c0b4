/*
 * Builds two dialogs: a share picker that turns the chosen row into a handler message, and a
 * version dialog that reads MyApplication's update state and starts DownLoadService on confirm.
 */
package com.obdeno.leha.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.obdeno.leha.service.DownLoadService;

/**
 * 对话框
 */
public class DialogTool {
	/**
	 * 分享对话框：选中的方式（新浪 36992、QQ 36993、短信 36995）作为 what 发给 handler，msg 不为空时带上它的 obj
	 */
	public static void openShareDialog(Context ctx, final Handler handler, final Message msg) {
		// whats matches the item array by index, so a row's position picks its code; a new row
		// needs an entry at the same index.
		final int[] whats = { 36992, 36993, 36995 };
		new AlertDialog.Builder(ctx).setTitle("分享到")
				.setItems(new String[] { "新浪微博", "QQ", "短信" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new message is sent each time; the caller's msg is only read for its
						// obj.
						Message m = handler.obtainMessage(whats[which]);
						if (msg != null) {
							m.obj = msg.obj;
						}
						handler.sendMessage(m);
					}
				}).show();
	}

	/** 有新版本时提示更新（下载由 DownLoadService 完成），否则告知已是最新版本 */
	public static void showDialogNewVersion(final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setTitle("版本更新");
		// A version check must already have filled isUpdateVersion and newVersion; otherwise the
		// flag is false and the dialog reports the installed version as the latest.
		if (MyApplication.isUpdateVersion) {
			builder.setMessage("发现新版本（" + MyApplication.newVersion.getVersionCode() + "），当前版本 "
					+ MyApplication.localVersion.getVersionName() + "，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog only starts DownLoadService; the download is done there.
							ctx.startService(new Intent(ctx, DownLoadService.class));
						}
					}).setNegativeButton("以后再说", null);
		} else {
			builder.setMessage("当前已是最新版本 " + MyApplication.localVersion.getVersionName())
					.setPositiveButton("确定", null);
		}
		builder.show();
	}
}
