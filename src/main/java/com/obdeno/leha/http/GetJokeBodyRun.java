/*
 * Fetches one joke's body over HTTP on a worker thread, saves it to the local database and reports
 * the outcome to a Handler. run() parses the reply as a JSON object, and when its status is "200"
 * it stores the body under the reply's aid and sends the text with the caller's what code. Any
 * other status, or any exception while parsing or saving, sends FAIL with no payload instead.
 */
package com.obdeno.leha.http;

import android.os.Handler;
import android.os.Message;

import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.tool.DebugLog;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetJokeBodyRun implements Runnable {

	public static final int FAIL = -1;
	private Handler handler;
	private String url;
	private int what;

	public GetJokeBodyRun(Handler handler, String url, int what) {
		this.handler = handler;
		this.url = url;
		this.what = what;
	}

	@Override
	public void run() {
		String json = Http.getText(url);
		DebugLog.d("JSON", json + "");
		try {
			// A reply that is not a JSON object fails this cast, and a null reply makes the
			// tokener throw, so both cases end in the catch and send FAIL.
			JSONObject data = (JSONObject) new JSONTokener(json).nextValue();
			// 获取数据的状态
			String status = data.get("status").toString();
			// body and aid are read before the status check, so a reply missing either field goes
			// to the catch and sends FAIL whatever its status.
			String text = data.getString("body");
			String aid = data.getString("aid");

			Message msg = handler.obtainMessage();
			if ("200".equals(status)) {
				// The database is updated before the message goes out, so the receiver can rely on
				// the stored body already matching msg.obj.
				LeHaDB.getInstance().updateJokeBody(aid, text);
				msg.obj = text;
				msg.what = what;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(FAIL);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL);
		}
	}
}
