/*
 * Starts the apk download when the confirm button is clicked and writes the body to the file on
 * okhttp's callback thread. It reports whole-percent progress through the manager's shared loadNum
 * and its handler. When the copy ends, it returns to the main thread to clear the notification and
 * open the file.
 */
package com.obdeno.leha;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obdeno.util.CookieLogger;
import com.obdeno.util.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// Downloads the apk to the file with its progress in the notification, then opens it.
public class ConfirmClickListener implements View.OnClickListener, Callback {
	private UpdateManager manager;
	private File file;
	private String downUrl;
	private CustomDialog dialog;

	public ConfirmClickListener(UpdateManager manager, File file, String downUrl, CustomDialog dialog) {
		this.manager = manager;
		this.file = file;
		this.downUrl = downUrl;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// notificationInit must run before the request is queued, since progress messages update
		// manager.mNotification.
		manager.notificationInit();
		new OkHttpClient().newCall(new Request.Builder().url(downUrl).build()).enqueue(this);
	}

	@Override
	public void onFailure(Call call, IOException e) {
		CookieLogger.warn("download: " + e);
		// Id 0 is the notification the progress updates use, so a failed download removes it.
		manager.mNotificationManager.cancel(0);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		long total = response.body().contentLength();
		InputStream in = response.body().byteStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			// A message goes out only when the whole percent changes; an unknown length
			// (contentLength -1) is not positive, so no progress is shown. Example: 4096 of 81920
			// bytes gives 5.
			if (total > 0 && done * 100 / total != manager.loadNum) {
				manager.loadNum = (int) (done * 100 / total);
				manager.sendMsg(1);
			}
		}
		out.close();
		response.close();
		// This callback runs on a background thread, so the notification and install steps are
		// posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				manager.mNotificationManager.cancel(0);
				manager.openFile(manager.context, file);
			}
		});
	}
}
