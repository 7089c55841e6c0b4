/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. Action 10001
 * carries pass-through data: the message is first acknowledged through sendFeedbackMessage, then
 * the payload is parsed as JSON and shown through NotificationManager. Action 10002 carries the
 * client ID, which is only logged. The JSON must hold "Msg" and "Data" strings, both URL-decoded,
 * while "Type" chooses the notification style.
 */
package com.obdeno.leha;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.PushManager;
import com.obdeno.util.CookieLogger;
import com.obdeno.util.UrlUtils;

public class PushQbbReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		CookieLogger.info("onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			CookieLogger.info("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);

				CookieLogger.warn("push --- " + data);

				JsonObject obj = null;
				// Malformed JSON leaves obj null, so no notification is posted.
				try {
					obj = new JsonParser().parse(data).getAsJsonObject();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (obj != null) {
					int type = 1;
					// When "Type" is absent the type stays 1; when present, its integer value is
					// used.
					if (obj.has("Type")
							&& !obj.get("Type").equals(1)) {
						type = obj.get("Type").getAsInt();
					}
					String msg = UrlUtils.decode(obj.get("Msg")
							.getAsString());
					String extra = UrlUtils.decode(obj.get("Data")
							.getAsString());
					// Only type 2 passes the decoded Data as extra; any other value, such as 3,
					// falls back to the type-1 notification showing just the message.
					switch (type) {
					case 1:
						NotificationManager.notifyByType1(context,
								R.drawable.ic_launcher, msg);
						break;
					case 2:
						NotificationManager.notifyByType2(context,
								R.drawable.ic_launcher, msg, extra);
						break;

					default:
						NotificationManager.notifyByType1(context,
								R.drawable.ic_launcher, msg);
						break;
					}
				}
			}

			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			CookieLogger.warn("cid = " + cid);
			break;
		default:
			break;
		}
	}
}
