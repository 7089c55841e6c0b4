/*
 * Downloads a user's three joke totals on a worker thread and hands them to a Handler as a
 * JokeState. run() copies ptotal, stotal and ftotal from the JSON reply and sends them with the
 * caller's what code only when status is "200". On an exception it sends FAIL, still carrying the
 * JokeState with whatever totals were set before the failure.
 */
package com.obdeno.leha.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdeno.leha.entity.JokeState;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUserJokeNumRun implements Runnable {

	public static final int FAIL = -1;
	private Handler handler;
	private String url;
	private int what;
	private Context ctx;

	public GetUserJokeNumRun(Handler handler, String url, int what, Context ctx) {
		this.handler = handler;
		this.url = url;
		this.what = what;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		String json = Http.getText(url);

		// Created before the try so the catch block can still attach it to the FAIL message.
		JokeState jokeState = new JokeState();
		try {
			JSONObject data = (JSONObject) new JSONTokener(json).nextValue();
			if (data != null) {
				// 获取数据的状态
				String status = data.getString("status");
				String ptotal = data.getString("ptotal");
				String stotal = data.getString("stotal");
				String ftotal = data.getString("ftotal");
				jokeState.setPtotal(ptotal);
				jokeState.setStotal(stotal);
				jokeState.setFtotal(ftotal);

				// The totals are copied before this check, but the handler only receives them when
				// the status is "200"; other statuses and a null parse send no message.
				if ("200".equals(status)) {
					Message msg = handler.obtainMessage();
					msg.what = what;
					msg.obj = jokeState;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = FAIL;
			msg.obj = jokeState;
			handler.sendMessage(msg);
		}
	}
}
