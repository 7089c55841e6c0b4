/*
 * Runs update events on the main thread, where the dialog and notification must be touched;
 * senders set manager.updateDialog or manager.loadNum first, then send what 0 or 1.
 */
package com.obdeno.leha;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

// 0: show the update dialog; 1: download progress (loadNum %) in the notification.
public class UpdateHandler extends Handler {
	private UpdateManager manager;

	public UpdateHandler(UpdateManager manager) {
		// Bound to the main looper, so it works even when created on a background thread.
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			manager.updateDialog.show();
			break;
		case 1:
			manager.mNotification.contentView.setProgressBar(R.id.notice_pb, 100, manager.loadNum, false);
			manager.mNotification.contentView.setTextViewText(R.id.notice_tv, "已下载" + manager.loadNum + "%");
			// Reposting under id 0 replaces the same notification instead of adding another.
			manager.mNotificationManager.notify(0, manager.mNotification);
			break;
		default:
			break;
		}
	}
}
