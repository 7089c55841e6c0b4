/*
 * Runs a task once a minute on a static Timer. When the is_open setting (default true) is on and
 * the minute is zero, it fetches jokes from a remote endpoint. It then shows a notification for
 * the first joke. The task, getSysMsg and showNotification all run on the timer's thread, and
 * onDestroy cancels the task and clears the notification.
 */
package com.obdeno.leha.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.obdeno.leha.JokeDetailActivity;
import com.obdeno.leha.R;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.CommonSPUtils;
import com.obdeno.leha.tool.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 系统服务
 *
 */
public class GetMsgService extends Service{
	
	private NotificationManager mNM;
	private int NOTIFICATION_ID = 0;
	/**
	 * Static, so it outlives a single service instance; each instance schedules its own task on
	 * it.
	 */
	public static Timer mTimer = new Timer();
	PendingIntent contentIntent = null;
	LeHaDB lehaDB = null;
	Calendar calendar = null;
	public static int pushMsgTime = 12;
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			boolean isOpen = (Boolean) CommonSPUtils.getParam(getApplicationContext(), "is_open", true);
			if (isOpen) {
				calendar = Calendar.getInstance();
				int mMinute = calendar.get(Calendar.MINUTE);
				// 整点时拉取推送消息
				if (mMinute % 60 == 0) {
					getSysMsg();
				}
			}
		}
	};
	
	
	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		lehaDB = new LeHaDB(this);
		// First run immediately, then every 60,000 ms.
		mTimer.schedule(task, 0, 1000*60); //每分钟定时执行一次
	}
	
	/**
	 * 推送新的消息
	 */
	public void getSysMsg() {
		// The database stays open around the fetch; close still runs after a parse error because
		// the exception is caught inside.
		lehaDB.open();
		String url = "http://xh.jokes.example/app/pushJoke.php";
		String response = Http.getText(url);
		DebugLog.d("response=", response+"");
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				if ("200".equals(json.getString("status"))) {
				}
				// Parsing goes ahead whatever the status, and a notification appears only when at
				// least one joke was parsed.
				ArrayList<JokeInfo> jokes = CommonLeHa.parseJokeJson(json);
				DebugLog.d("jokes.size()=", jokes.size()+"");
				if (jokes.size() > 0) {
					showNotification(0, jokes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lehaDB.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		task.cancel();
		mNM.cancel(NOTIFICATION_ID);
		Toast.makeText(this, "消息服务启动", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示第一条笑话的通知，点击打开详情页
	 */
	private void showNotification(int noticId,ArrayList<JokeInfo> jokes){
		String tickerText = this.getResources().getString(R.string.app_name_cn);
		// The first joke's title is both the ticker and the body text, under the app's Chinese
		// name.
		Notification notification = new Notification(R.drawable.logo,jokes.get(0).getTitle(), System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(GetMsgService.this, JokeDetailActivity.class);
		DebugLog.d("jokes.getBody()=", jokes.get(0).getBody()+"");
		intent.putExtra("position", 0);
     	// The whole list and index 0 go to the detail screen; FLAG_UPDATE_CURRENT swaps in these
     	// extras on any earlier pending intent with request code 0.
     	intent.putExtra("jokes", jokes);
		contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, tickerText, jokes.get(0).getTitle(), contentIntent);
		// noticId is 0 here, the same as NOTIFICATION_ID, so the cancel in onDestroy removes this
		// notification.
		mNM.notify(noticId, notification);
	}
}
