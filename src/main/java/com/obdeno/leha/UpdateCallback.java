/*
 * Handles the update-check reply on okhttp's background thread. It parses the JSON body, builds an
 * UpdateDialog from version, message and apk_url, and sends message 0 so UpdateHandler shows it on
 * the main thread.
 */
package com.obdeno.leha;

import com.obdeno.util.CookieLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// Reads update.json and lets the UI thread show the update dialog.
public class UpdateCallback implements Callback {
	private UpdateManager manager;

	public UpdateCallback(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFailure(Call call, IOException e) {
		CookieLogger.warn("update.json: " + e);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		try {
			JSONObject obj = new JSONObject(response.body().string());
			// optString gives an empty string for a missing key, so only a body that is not JSON
			// reaches the catch.
			manager.updateDialog = new UpdateDialog(manager, obj.optString("version"),
					obj.optString("message"), obj.optString("apk_url"));
			// updateDialog must be set before this message, because the handler reads it when what
			// 0 arrives.
			manager.sendMsg(0);
		} catch (JSONException e) {
			CookieLogger.warn("update.json: " + e);
		}
	}
}
