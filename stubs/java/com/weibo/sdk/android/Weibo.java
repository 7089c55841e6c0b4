// Stand-in for the Weibo sign-in SDK's Weibo (OAuth sign-in). The device's Weibo account is only
// what a run's or test's own call hands to setAccount (the device's sign-in stand-in); with none
// handed, anthorize answers onCancel().
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

public class Weibo {

	private static Bundle account;

	/** Hands the device's Weibo account to the stand-in; a null uid takes it away. */
	public static void setAccount(String uid, String accessToken, long expiresIn) {
		if (uid == null) {
			account = null;
			return;
		}
		account = new Bundle();
		account.putString("uid", uid);
		account.putString("access_token", accessToken);
		account.putString("expires_in", String.valueOf(expiresIn));
	}

	public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
		return new Weibo();
	}

	public void anthorize(Context context, WeiboAuthListener listener) {
		if (account == null) {
			listener.onCancel();
		} else {
			listener.onComplete(new Bundle(account));
		}
	}
}
