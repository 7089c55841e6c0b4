/*
 * Checks for and installs app updates. update() fetches a remote JSON file without blocking and
 * hands the response to UpdateCallback. updateForce URL-decodes the server version, message and
 * download URL, compares the version with AppVersion.version, and shows a confirm/cancel dialog
 * when the server version is newer. The dialog's listeners receive this manager, so its
 * package-private fields and the notificationInit, openFile and sendMsg helpers are state and
 * operations shared with those helper classes.
 */
package com.obdeno.leha;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.obdeno.util.CookieLogger;
import com.obdeno.util.CustomDialog;
import com.obdeno.util.DialogFactory;
import com.obdeno.util.Digests;
import com.obdeno.util.UrlUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;

public class UpdateManager {
	Context context;
	Notification mNotification;
	android.app.NotificationManager mNotificationManager = null;
	UpdateDialog updateDialog;
	int loadNum;
	Timer timer;
	private final Handler handler = new UpdateHandler(this);

	// Compares major, minor and patch numbers; an update exists when the
	// server version is newer than the local one.
	public static boolean hasUpdate(String serverVersion) {
		if (serverVersion == null || serverVersion.length() == 0) {
			return false;
		}
		String tempVersion = AppVersion.version;
		if (tempVersion == null) {
			CookieLogger.debug("version is " + tempVersion);
			return false;
		}
		boolean has_update = true;
		// The "v" prefix is removed only from the major part, and lower-casing lets "V" match too;
		// parts past the major are indexed only when the earlier parts are equal.
		String[] mVersionName = tempVersion.toLowerCase().split("\\.");
		String[] sVersionName = serverVersion.toLowerCase().split("\\.");
		// With local "v1.2.3" and server "1.3.0", the majors are equal and minor 2 < 3, so neither
		// inner branch runs and the result stays true; with equal "1.2.3" on both sides, patch 3
		// >= 3 sets it false.
		if (UrlUtils.toInt(mVersionName[0].replace("v", "")) >= UrlUtils
				.toInt(sVersionName[0].replace("v", ""))) {
			if (UrlUtils.toInt(mVersionName[0].replace("v", "")) != UrlUtils
					.toInt(sVersionName[0].replace("v", ""))
					|| UrlUtils.toInt(mVersionName[1]) >= UrlUtils
							.toInt(sVersionName[1])) {
				if (UrlUtils.toInt(mVersionName[0].replace("v", "")) != UrlUtils
						.toInt(sVersionName[0].replace("v", ""))
						|| UrlUtils.toInt(mVersionName[1]) != UrlUtils
								.toInt(sVersionName[1])
						|| UrlUtils.toInt(mVersionName[2]) >= UrlUtils
								.toInt(sVersionName[2])) {
					has_update = false;
				}
			}
		}
		CookieLogger.debug("hasUpdate =" + has_update);
		return has_update;
	}

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void update() {
		// enqueue runs the request on OkHttp's own threads, so this returns at once.
		new OkHttpClient().newCall(new Request.Builder().url(
				"http://m.mobile-site.example/js/update.json").build())
				.enqueue(new UpdateCallback(this));
	}

	public void updateForce(String version, String message, String apk_url) {

		String downUrl = UrlUtils.decode(apk_url);
		String msg = UrlUtils.decode(message);

		String serverVersion = UrlUtils.decode(version);
		boolean has_update = hasUpdate(serverVersion);
		if (has_update) {

			String apkName = "";
			try {
				// The file name comes from the digest of the download URL, so each URL maps to its
				// own APK file.
				apkName = Digests.digest(downUrl) + ".apk";
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			String sdPath = Environment.getExternalStorageDirectory()
					+ "/com.obdeno.leha/apk/";
			sdPath += apkName;

			CookieLogger.debug(sdPath);

			final File file = new File(sdPath);
			// The directory is created up front so the download can write straight into it; the
			// result of mkdirs is not checked.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			final CustomDialog customDialog = DialogFactory.create(context,
					"升级提醒", msg, "升级", "取消");
			// The confirm listener gets the target file, URL and dialog so it can start the
			// download and close the dialog.
			customDialog.getConfirmButton().setOnClickListener(
					new ConfirmClickListener(this, file, downUrl,
							customDialog));
			customDialog.getCancelButton().setOnClickListener(
					new CancelClickListener(this));
			customDialog.show();
		}
	}

	/**
	 * Posts notification ID 0 with the progress layout, and keeps the manager and notification in
	 * fields so the same entry can be re-posted; tapping it opens MainActivity.
	 */
	final void notificationInit() {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		mNotificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.tickerText = "开始下载";
		mNotification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.view_download_progress);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(0, mNotification);
	}

	final void openFile(Context context, File file) {
		Intent intent = new Intent();
		// The flag is needed because the given context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		// A file URI with the APK MIME type hands the downloaded package to the system installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * The flag travels in the Message's what field; UpdateHandler decides what each value does.
	 */
	final void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
