/*
 * Runs CommonLeHa.parseJokeJson on an already parsed JSON object away from the calling thread,
 * then tells the Handler it finished by sending the caller's what code with no payload.
 */
package com.obdeno.leha.http;

import android.os.Handler;
import android.os.Message;

import com.obdeno.leha.common.CommonLeHa;

import org.json.JSONObject;

public class ParseJokeJsonRun implements Runnable {

	public static final int FAIL = -1;
	private Handler handler;
	private JSONObject data;
	private int what;

	public ParseJokeJsonRun(Handler handler, JSONObject data, int what) {
		this.handler = handler;
		this.data = data;
		this.what = what;
	}

	@Override
	public void run() {
		CommonLeHa.parseJokeJson(data);

		// Sent only after parsing returns; if parseJokeJson throws, the exception leaves run() and
		// no message is sent.
		Message msg = handler.obtainMessage();
		msg.what = what;
		handler.sendMessage(msg);
	}
}
