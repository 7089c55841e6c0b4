/*
 * Downloads an update APK to external storage while showing progress in a notification. onStart
 * posts message 0 to the main-thread handler. The handler deletes any old copy, then starts
 * ApkDownLoadThread to fetch the file and a polling thread that posts message 1 with a percentage
 * every half second. The handler redraws the progress notification and, at 100 percent, replaces
 * it with a completed one. The shared downing_Falg flag keeps the poll loop alive and is cleared
 * by a final notification or by the poller itself.
 */
package com.obdeno.leha.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.obdeno.leha.NotificationActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.ApkUtils;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.FileUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载apk服务
 */
public class DownLoadService extends Service {

	private NotificationManager mNM;
	private static final int NOTIFICATION_ID = 18;
	Notification mNotification = new Notification();
	
	private RemoteViews view = null;
	/**
	 * The poll loop runs while this is true; it is cleared when a success or failure notification
	 * is posted, or when the poller sees the full file size.
	 */
	private boolean downing_Falg = true;
	private int icon = android.R.drawable.stat_sys_download;
	ApkDownLoadThread apkDownLoadThread = null;

	/**
	 * Built while the service is constructed, so it handles messages on the main thread; both
	 * worker threads post to it.
	 */
	private volatile Handler mServiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Deleting the earlier download first keeps the poller's size reading from seeing
				// an old, already complete file.
				File file = new File(Constant.SDCARDROOT + "leha/" + getResources().getString(R.string.app_name_apk));
				if (file.exists()) {
					file.delete();
				}
				Thread thread = new Thread(apkDownLoadThread);
				thread.start();
				new getDownNoticeProThread().start();
				break;
			case 1:
				// Each tick puts the progress layout on whatever notification setUpNotification
				// last built, and clears defaults so updates don't replay its sound.
				mNotification.contentView = view;
				mNotification.contentView.setProgressBar(R.id.notice_pb, 100, msg.arg1, false);
				mNotification.contentView.setTextViewText(R.id.notice_tv, "已下载" + msg.arg1 + "%");

				DebugLog.d("mNotification.contentView=", msg.arg1 + "%");
				mNotification.defaults = 0;
				mNM.notify(NOTIFICATION_ID, mNotification);
				// At 100 the notification switches to the success form (result 0), which also
				// clears downing_Falg.
				if (msg.arg1 >=100) {
					setUpNotification(getString(R.string.app_name), 0, NOTIFICATION_ID, "leha/" + getResources().getString(R.string.app_name_apk));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {

		// 获取系统通知服务
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		apkDownLoadThread = new ApkDownLoadThread(this);
		view = new RemoteViews(getPackageName(), R.layout.notification_pro);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		mServiceHandler.sendEmptyMessage(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 设置通知的
	 * 
	 */
	private void setUpNotification(String title, int result, int NOTIFY_ID, String text) {
		String tickerText = null;

		if (result == -1) {
			tickerText = title + " 下载失败";
			icon = R.drawable.ic_launcher;
			downing_Falg = false;
		} else if (result == 0) {
			tickerText = title + " 下载成功";
			icon = R.drawable.logo;
			downing_Falg = false;
		} else if (result == 1) {
			tickerText = title + " 正在下载";
		}
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(this, NotificationActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.setLatestEventInfo(this, tickerText, text, contentIntent);
		mNM.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * 
	 * 下载APK包的线程
	 * 
	 */
	class ApkDownLoadThread implements Runnable {

		Context context;

		public ApkDownLoadThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Posts the in-progress notification and re-arms the flag before the blocking download
			// call.
			setUpNotification(context.getString(R.string.app_name), 1, NOTIFICATION_ID, "leha/");
			downing_Falg = true;
			DebugLog.d("MyApplication.newVersion.getAppPath()=", MyApplication.newVersion.getAppPath());
			int result = Http.downFileStatus(
					MyApplication.newVersion.getAppPath(),
					Constant.SDCARDROOT + "leha/", context.getString(R.string.app_name_apk));
			// On -1 the partial file is removed and a failure shown. On 0 the APK is opened only
			// if MyApplication.isUpdateVersion is set, while the success notice comes from the
			// handler once progress reaches 100.
			if (result == -1) {
				new File(Constant.SDCARDROOT + "leha/" + context.getString(R.string.app_name_apk)).delete();
				setUpNotification(context.getString(R.string.app_name), result, NOTIFICATION_ID, "leha/");
			} else if (result == 0) {
				DebugLog.d("setUpNotification=", result+"");
				if (MyApplication.isUpdateVersion) {
					File file = new File(Constant.SDCARDROOT + "leha/" + context.getString(R.string.app_name_apk));
					ApkUtils.openFile(context, file);
				}
			}
		}
	}
	
	class getDownNoticeProThread extends Thread{
    	
    	public void run(){
    		super.run();
    		Looper.prepare();
    		Message msg = new Message();
    		// The remote size is read once; if it is 0 the percentage stays 0.
    		int apkSize = Http.getDownLoadFileSize(MyApplication.newVersion.getAppPath());
	    	DebugLog.d("apkSize=", apkSize+"");
    		while (downing_Falg) {
    			try {
					Thread.sleep(500l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			if (!downing_Falg) {
    				break;
    			}
    			int downLoadSize = FileUtils.getApkFile(Constant.SDCARDROOT + "leha/" + getString(R.string.app_name_apk));
    			DebugLog.d("downLoadSize=",  downLoadSize+"");
		    	float tmp = 0f;
		    	if (apkSize !=0) {
		    		// Multiplying as long avoids int overflow; e.g. 1,500,000 of 3,000,000 bytes
		    		// gives 150,000,000 / 3,000,000 = 50.
		    		tmp = ((downLoadSize * 100L) / apkSize);
				}
		    	DecimalFormat decimalFormat = new DecimalFormat("###,###,###.#");
		    	String numberStr = decimalFormat.format(tmp);
		    	
		    	// Once the local file reaches the remote size, this becomes the last message,
		    	// normally carrying 100.
		    	if (downLoadSize >= apkSize) {
					downing_Falg = false;
				}
		    	msg.arg1 = Integer.valueOf(numberStr);
		    	msg.what = 1;
		    	// A copy is sent each time because msg itself is reused on every pass.
		    	mServiceHandler.sendMessage(Message.obtain(msg));
		    }
    	}
    }
}
