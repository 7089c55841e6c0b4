// Stand-in for the Weibo sign-in SDK's AccessTokenKeeper: keeps the token in SharedPreferences.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("token", token.getToken())
				.putLong("expiresTime", token.getExpiresTime())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken(pref.getString("token", ""), "0");
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
