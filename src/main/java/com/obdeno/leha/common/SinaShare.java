/*
 * Wraps the Weibo SDK for sign-in and sharing through static state shared by every caller.
 * ininWeiboSDK must run first: it fills mWeiboAPI and mWeibo, which regWeibo and reqTextMsg then
 * use. After an authorization dialog, AuthListener stores the token, uid and expiry, signals the
 * caller's Handler with OBTAIN_TOKEN, and then calls getSinaUserInfo, which turns the profile JSON
 * into a UserInfo and posts it to that same Handler. shareSinaText skips the SDK request path and
 * sends the text and an access token straight to the status-update endpoint through Http.request.
 */
package com.obdeno.leha.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obdeno.leha.R;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.ShareSPUtils;
import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪分享类
 */
public class SinaShare {
	/**新浪分享界面*/
	public static final String sinaShare = "https://api.weibo.com/2/statuses/update.json";
	/**新浪分享界面(图片)*/
	public static final String sinaShareUpload = "https://upload.api.weibo.com/2/statuses/upload.json";
	
	/**新浪*/
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://app.example";
	/**
	 * A comma-separated list of permission names, passed with APP_KEY and REDIRECT_URL to
	 * Weibo.getInstance in ininWeiboSDK.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,friendships_groups_read,"
			+ "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";
	/**授权请求参数名*/
	public static final String CLIENT_ID = "client_id";
	public static final String DISPLAY = "display";
	public static final String KEY_HASH = "key_hash";
	public static final String PACKAGE_NAME = "packagename";
	public static final String RESPONSE_TYPE = "response_type";
	public static final String USER_REDIRECT_URL = "redirect_uri";
	public static final String USER_SCOPE = "scope";
	/**
	 * This stays null until ininWeiboSDK runs, and regWeibo and reqTextMsg use it without a null
	 * check.
	 */
	public static IWeiboAPI mWeiboAPI=null;
	public static Weibo mWeibo;
	/**登录信息*/
	public static AuthListener mLoginListener;
	/**拿到accessToken*/
	public static final int OBTAIN_TOKEN = 0x7801;
	/**
	 * AuthListener.onComplete replaces this on every callback, before it checks whether the
	 * session is valid.
	 */
	public static Oauth2AccessToken sinaAccessToken;
	public static final String SINA_GET_USERINFO="https://api.weibo.com/2/users/show.json";//新浪获取用户信息
	/**
	 * The API instance has to be created before regWeibo runs, because regWeibo calls registerApp
	 * on mWeiboAPI.
	 */
	public static void ininWeiboSDK(Context ctx){
		// 创建微博 SDK 接口实例
		 mWeiboAPI = WeiboSDK.createWeiboAPI(ctx, APP_KEY);
		 mWeibo = Weibo.getInstance(APP_KEY, REDIRECT_URL,SCOPE);
		// 将应用注册到微博
		regWeibo();
	}
	public static  void regWeibo(){
		// 将应用注册到微博客户端
		mWeiboAPI.registerApp();
	}
	/**
	 * 纯文本消息，内容原样发送
	 */
	public static  TextObject getTextObj(String content){
	    TextObject textObject = new TextObject();
	    textObject.text = content;
	    return textObject;
	}
    /**
     * The content is wrapped as a text-only message. The transaction is the current time in
     * milliseconds as a string, so two requests made in the same millisecond get the same value.
     */
    public static void reqTextMsg(Activity act,String content)  {
			WeiboMessage weiboMessage = new WeiboMessage();
		    weiboMessage.mediaObject = getTextObj(content);
		    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		    request.transaction = String.valueOf(System.currentTimeMillis());
		    request.message = weiboMessage;
		    mWeiboAPI.sendRequest(act, request);
    }
    /**
	 * 通过token获取用户信息,成功的话通过handler发送用户信息(what=11)，解析失败发送10
	 * @param access_token
	 * @param handler 
	 */
	public static void getSinaUserInfo(final String access_token,final String uid, final Handler handler,final Context ctx)  {
		// The uid and token are joined into the query without encoding, so uid "123" and token
		// "abc" give the query ?uid=123&access_token=abc.
		String url=SINA_GET_USERINFO+"?uid="+uid+"&access_token="+access_token;
		Http.request(url, null,new Http.ProgressableJsonHttpEventHandler(ctx, R.string.register, R.string.registering, R.string.register_failed_net){
			@Override
			public void onFail(Exception e) {
				e.printStackTrace();
				// The stack trace is printed, and then the base handler does its own failure
				// handling.
				super.onFail(e);
			}
			@Override
			public void onSuccess(JSONObject json) {
				UserInfo  info=new UserInfo();
				try {
					// getString throws if any of the three keys is missing, and the catch block
					// then sends 10 instead of a partly filled UserInfo.
					String nickname=json.getString("screen_name");
					String icon=json.getString("profile_image_url");
					String sexTemp=json.getString("gender");
					info.setName(nickname);
					info.setIcon(icon);
					// "m" maps to 男, "f" to 女 and "n" to 未知. Any other gender value leaves sex as
					// an empty string.
					String sex="";
					if("m".equals(sexTemp)){
						sex="男";
					}else if("f".equals(sexTemp)){
						sex="女";
					}else if("n".equals(sexTemp)){
						sex="未知";
					}
					info.setSex(sex);
					Message msgs = new Message();
					msgs.obj=info;
					msgs.what=11;
					handler.sendMessage(msgs);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10);
				}
			}
		});
	}
	/**
	 * 分享微博绑定按钮响应接口
	 */
	public static class AhareListener implements WeiboAuthListener {
		private Handler handler;
		private Context ctx;
		
		/**
		 * Only the access token is saved, under the same key AuthListener uses, with no uid or
		 * expiry. It signals the same OBTAIN_TOKEN code, so the handler cannot tell the two
		 * listeners apart, and the error, cancel and exception callbacks send nothing.
		 */
		public AhareListener(Context ctx,Handler handler) {
			this.ctx=ctx;
			this.handler=handler;
		}

		@Override
		public void onComplete(Bundle values) {

			DebugLog.d("AhareListener=", "onComplete");
			ShareSPUtils.setParam(ctx, "sina_access_token", values.getString("access_token"));
			handler.sendEmptyMessage(OBTAIN_TOKEN);
		}

		@Override
		public void onError(WeiboDialogError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWeiboException(WeiboException e) {
			
		}
		
	}
    /**
	 * 授权按钮响应接口
	 */
	public static class AuthListener implements WeiboAuthListener {
		private Handler handler;
		private Context ctx;
		
		/**
		 * ctx is used for token storage, preferences, the user-info request and the error toast.
		 * handler first receives OBTAIN_TOKEN and later 11 or 10 from getSinaUserInfo.
		 */
		public AuthListener(Context ctx,Handler handler) {
			this.ctx=ctx;
			this.handler=handler;
		}

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");//用户id
			sinaAccessToken = new Oauth2AccessToken(token, expires_in);
			// Saving, signalling and the profile request only happen for a valid session.
			// Otherwise the callback only replaces sinaAccessToken.
			if (sinaAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.keepAccessToken(ctx, sinaAccessToken);
				
				// The formatted expiry time is used only in the debug log entry below.
				String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").
						format(new java.util.Date(sinaAccessToken.getExpiresTime()));
				// OBTAIN_TOKEN is sent before the profile request is started, so the handler gets
				// it ahead of the user-info message.
				Message msg = Message.obtain();
				msg.what = OBTAIN_TOKEN;
				handler.sendMessage(msg);
				
				DebugLog.d("有效期", date);
				//授权成功，开始通过token获取用户名，用户头像信息开始请求
				getSinaUserInfo(token, uid, handler, ctx);
				//保存token、uid和过期时间
				ShareSPUtils.setParam(ctx, "sina_access_token", token);
				ShareSPUtils.setParam(ctx, "sina_openid", uid);
				// expires_in is in seconds and is turned into an absolute time in milliseconds.
				// For example, "3600" stores the current time plus 3,600,000. A missing or
				// non-numeric value makes parseLong throw at this point.
				ShareSPUtils.setParam(ctx, "sina_expires_in", System.currentTimeMillis() + Long.parseLong(expires_in)*1000);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// Only SDK exceptions are shown to the user; onError and onCancel do nothing.
			if (e != null) {
				Toast.makeText(ctx,  e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	/**
	 * 分享纯文本
	 * @param content
	 * @param accessToken
	 * @param ctx
	 */
    public static void shareSinaText(String content,String accessToken,final Context ctx)
    {
		// The map keys become the request parameters: access_token for authorization and status
		// for the post text.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("access_token", accessToken);
		map.put("status", content);
		
		// The third string resource is the failure text. A toast is also shown on success.
		Http.request(sinaShare, map,new Http.ProgressableJsonHttpEventHandler(ctx, R.string.share_title, R.string.shareing, R.string.share_failed){
			@Override
			public void onFail(Exception e) {
				e.printStackTrace();
				super.onFail(e);
			}

			@Override
			public void onSuccess(JSONObject json) {
				Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
				// The full response is only written to the debug log; nothing from it is passed
				// back to the caller.
				DebugLog.d("data.toString()=", json.toString()+"");
			}
		});
    }

}
