/*
 * Wraps the Tencent QQ SDK to share a joke and to fetch the signed-in QQ profile. initQQSdk must
 * run first, because doShareToQQ and getQQUserInfo callers rely on the static tencent instance it
 * creates. Sharing reads the joke's category from LeHaDB to build the web link. SDK results come
 * back through BaseUiListener subclasses, and profile data is posted to a Handler.
 */
package com.obdeno.leha.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obdeno.leha.R;
import com.obdeno.leha.db.LeHaDB;
import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.tool.DebugLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: QQShare
 * @Description: qq分享登录
 */
public class QQShare {
	// QQ分享
	public static Tencent tencent;
	public static final String APP_ID = "YOUR_QQ_APP_ID"; // QQ应用ID
	public static final String SCOPE = "get_user_info,get_simple_userinfo," + "get_user_profile,get_app_friends,"
			+ "add_share,add_topic,list_album,upload_pic," + "add_album,set_user_face," + "get_vip_info,get_vip_rich_info,"
			+ "get_intimate_friends_weibo,match_nick_tips_weibo";

	public static final String APP_KEY = "";

	/**
	 * 初始化QQ sdk
	 * 
	 * @param ctx
	 */
	public static void initQQSdk(Context ctx) {
		// The instance is created from the application context, and each call replaces the
		// previous one.
		tencent = Tencent.createInstance(APP_ID, ctx.getApplicationContext());
	}

	/**
	 * 分享到QQ
	 * 
	 * @param act
	 * @param jokeInfo
	 */
	public static void doShareToQQ(final Activity act, JokeInfo jokeInfo) {
		LeHaDB leHaDB = new LeHaDB(act);
		leHaDB.open();
		// The joke's category supplies the directory for the link. targetUrl becomes HOST_NAME +
		// typeDir + "/" + id + ".html", so typeDir "/jokes" and id "12" give HOST_NAME +
		// "/jokes/12.html".
		Arctype arctype = leHaDB.searchArctype(jokeInfo.getTypeId());
		leHaDB.close();

		final Bundle params = new Bundle();
		params.putString("title", jokeInfo.getTitle());
		params.putString("imageUrl",
				Constant.Net.HOST_NAME + jokeInfo.getLitpic());
		params.putString("targetUrl",
				Constant.Net.HOST_NAME + arctype.getTypeDir() + "/" + jokeInfo.getId() + ".html");
		params.putString("summary", jokeInfo.getDescription());
		params.putString("site", Constant.Net.HOST_NAME);
		params.putString("appName",
				act.getResources().getString(R.string.app_name_cn));

		// This listener only logs success. Its empty onError and onCancel overrides replace the
		// base logging and dialog dismissal.
		BaseUiListener iUiListener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				DebugLog.d("doShareToQQ=", values.toString() + "");
			}

			@Override
			public void onError(UiError e) {
			}

			@Override
			public void onCancel() {
			}
		};
		tencent.shareToQQ(act, params, iUiListener);
	}

	/**
	 * Base SDK callback. onComplete forwards to doComplete for subclasses to override, and
	 * onCancel dismisses the progress dialog if one was passed in.
	 */
	public static class BaseUiListener implements IUiListener {

		private ProgressDialog pro;

		public BaseUiListener(ProgressDialog pro) {
			this.pro = pro;
		}

		public BaseUiListener() {

		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			DebugLog.d("onError:", "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			DebugLog.d("onCancel", "");
			if (null != pro) {
				pro.dismiss();
			}
		}
	}

	/**
	 * Runs on a new thread because mTencent.request waits for the network reply. what 21 carries a
	 * UserInfo built from nickname, figureurl_qq_2 and gender. what 10 is posted when a
	 * JSONException occurs, for example when one of those fields is missing.
	 */
	public static void getQQUserInfo(final Tencent mTencent, final Handler handler, final Context ctx) {
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject data = mTencent.request("user/get_simple_userinfo", null,
							Constant.Net.HTTP_METHOD_GET);
					System.out.println(data);
					UserInfo userInfo = new UserInfo();
					String uname = data.getString("nickname");
					String icon = data.getString("figureurl_qq_2");
					DebugLog.d("QQicon=", icon + "");
					String sex = data.getString("gender");
					userInfo.setName(uname);
					userInfo.setIcon(icon);
					userInfo.setSex(sex);
					Message msgs = new Message();
					msgs.obj = userInfo;
					msgs.what = 21;
					handler.sendMessage(msgs);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msgs = new Message();
					msgs.what = 10;
					handler.sendMessage(msgs);
				}
			}
		}.start();

	}
}
