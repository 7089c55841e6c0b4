// Stand-in for the QQ SDK's Tencent (sign-in, user info, share through the device's QQ client).
// The device's QQ account is only what a run's or test's own call hands to setAccount (the
// device's sign-in stand-in); with none handed, login and shareToQQ answer onCancel().
// The last Bundle shared to QQ is kept in lastShare.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {

	private static Map<String, Object> account;
	public static Bundle lastShare;

	private Map<String, Object> session;
	private long expiresTime;

	/** Hands the device's QQ account to the stand-in; a null openId takes it away. */
	public static void setAccount(String openId, String accessToken, long expiresIn, String nickname,
			String figureUrl, String gender) {
		if (openId == null) {
			account = null;
			return;
		}
		account = new HashMap<String, Object>();
		account.put("openid", openId);
		account.put("access_token", accessToken);
		account.put("expires_in", String.valueOf(expiresIn));
		account.put("nickname", nickname);
		account.put("figureurl_qq_2", figureUrl);
		account.put("gender", gender);
	}

	public static Tencent createInstance(String appId, Context ctx) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return session != null && System.currentTimeMillis() < expiresTime;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		session = account;
		expiresTime = System.currentTimeMillis() + Long.parseLong((String) session.get("expires_in")) * 1000;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		values.put("openid", session.get("openid"));
		values.put("access_token", session.get("access_token"));
		values.put("expires_in", session.get("expires_in"));
		listener.onComplete(new JSONObject(values));
	}

	/**
	 * Empty: listeners are answered inside login and shareToQQ, whereas the QQ SDK answers them
	 * through this call.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public JSONObject request(String graphPath, Bundle params, String httpMethod) {
		Map<String, Object> values = new HashMap<String, Object>();
		// Only user/get_simple_userinfo is answered, from the account; the QQ SDK sends any path
		// to QQ's servers.
		if (!isSessionValid() || !"user/get_simple_userinfo".equals(graphPath)) {
			values.put("ret", 100030);
			values.put("msg", "no valid session for " + graphPath);
		} else {
			values.put("ret", 0);
			values.put("nickname", session.get("nickname"));
			values.put("figureurl_qq_2", session.get("figureurl_qq_2"));
			values.put("gender", session.get("gender"));
		}
		return new JSONObject(values);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		lastShare = params;
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("ret", 0);
		listener.onComplete(new JSONObject(values));
	}
}
