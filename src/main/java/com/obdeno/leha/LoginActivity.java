/*
 * Signs the user in either with a username and password posted to the server or through the
 * Tencent and Weibo SDKs, and closes the screen once a login succeeds. Button clicks lead to
 * login(), onClickLogin() or the Weibo authorize call. Every path reports back by posting numbered
 * messages to mHandler. The handler shows toasts, finishes the activity or passes third-party user
 * info on to CommonLeHa.thirdPartyLogin. A successful password login writes the returned profile
 * through SPUtils and sets MyApplication.isLoginFlag. onCreate runs the SinaShare and QQShare
 * initializers, and the third-party paths later use their shared static objects.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.common.Common;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.common.QQShare;
import com.obdeno.leha.common.SinaShare;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.DebugLog;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.tool.ShareSPUtils;
import com.obdeno.leha.widget.TopView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.sso.SsoHandler;
import com.weibo.sdk.android.util.AccessTokenKeeper;
import com.weibo.sdk.view.LoginButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	EditText usernameEditText;
	EditText passwordEditText;
	TopView login_topVIew;
	String userName = "", password = "";
	LoginButton loginSina;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// The dialog is created through show() and dismissed at once, so that onClickLogin can
		// later call show() on an existing instance. It is cancelable so the user can back out of
		// a stalled third-party authorization.
		progressDialog = ProgressDialog.show(this, null, "正在授权进入...");
		progressDialog.dismiss();
		progressDialog.setCancelable(true);

		login_topVIew = (TopView) findViewById(R.id.login_topVIew);
		login_topVIew.setTitle(this.getResources().getString(R.string.login_leha));
		login_topVIew.setOnBtnClickListener(topViewClickListener);
		login_topVIew.setRightLv(false);
		this.usernameEditText = (EditText) findViewById(R.id.l_userName);
		this.passwordEditText = (EditText) findViewById(R.id.l_password);

		TextView loginToReg = (TextView) findViewById(R.id.loginToReg);
		loginToReg.setOnClickListener(this);

		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		Button loginQQ = (Button) findViewById(R.id.loginQQ);
		loginQQ.setOnClickListener(this);
		loginSina = (LoginButton) findViewById(R.id.loginSina);
		loginSina.setCurrentActivity(this);
		loginSina.setOnClickListener(this);

		// 初始化分享功能
		SinaShare.ininWeiboSDK(this);
		QQShare.initQQSdk(this);
	}

	/**
	 * Only the left area of the top bar is handled, and it closes this screen; any other id is
	 * ignored.
	 */
	TopView.OnBtnClickListener topViewClickListener = new TopView.OnBtnClickListener() {

		@Override
		public void OnClick(LinearLayout view) {
			switch (view.getId()) {
			case R.id.top_viewLeftLv:
				LoginActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 用用户名密码登录
	 */
	public static void login(final Context ctx, String uname, String pwd, final Handler handler) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("uname", uname);
		// The password is never sent as entered, only as the upper-cased result of Common.MD5.
		requestMap.put("pwd", Common.MD5(pwd).toUpperCase());

		Http.request("http://api.jokes.example/app/login.php", requestMap, new Http.JsonHttpEventHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				String status;
				String msg;
				try {
					status = data.get("status").toString();// 状态
					msg = data.get("msg").toString(); // 返回信息
					// Only status "200" counts as success; any other status sends message 0, which
					// shows the wrong-credentials toast. A JSONException, including a missing user
					// field, is only printed, so the handler then receives no message and the
					// screen stays as it is.
					if ("200".equals(status)) {
						JSONObject userJson = (JSONObject) data.get("user");
						String uname = userJson.getString("uname");
						String pwd = userJson.getString("pwd");
						String mid = userJson.getString("mid");
						String email = userJson.getString("email");
						String sex = userJson.getString("sex");
						String face = userJson.getString("face");
						// Relative avatar paths are made absolute, so "/face/1.jpg" becomes
						// Constant.Net.HOST_NAME + "/face/1.jpg". Values already starting with
						// "http" are kept, and the isNull check keeps a JSON null from being
						// prefixed.
						if (!userJson.isNull("face") && !face.startsWith("http")) {
							face = Constant.Net.HOST_NAME + face;
						}

						// All profile fields and autoLogin are stored before the global login flag
						// is set and message 1 is sent, so whatever reacts to success finds them
						// already saved.
						SPUtils.setParam(ctx, "uname", uname);
						SPUtils.setParam(ctx, "pwd", pwd);
						SPUtils.setParam(ctx, "mid", mid);
						SPUtils.setParam(ctx, "email", email);
						SPUtils.setParam(ctx, "sex", sex);
						SPUtils.setParam(ctx, "face", face);
						SPUtils.setParam(ctx, "autoLogin", true);

						MyApplication.isLoginFlag = true;
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Message 1 closes the screen after a successful login. Messages 11 and 21 expect a UserInfo
	 * in obj and hand it to CommonLeHa.thirdPartyLogin together with this same handler; 21 also
	 * dismisses the progress dialog first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case SinaShare.OBTAIN_TOKEN:
				// The stored token is only checked and logged here; nothing else is done with it.
				Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(getApplicationContext());
				if (token != null && !TextUtils.isEmpty(token.getToken())) {
					DebugLog.d("token.getToken()=", "received");
				}
				break;
			case 11:
				CommonLeHa.thirdPartyLogin((UserInfo) msg.obj, mHandler, LoginActivity.this);
				break;
			case 21:
				progressDialog.dismiss();
				CommonLeHa.thirdPartyLogin((UserInfo) msg.obj, mHandler, LoginActivity.this);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 确认用户名和密码是否为空
	 * 
	 * @return 都不为空时返回 true
	 */
	public boolean sureStringNotNull() {
		// The trimmed values are kept in fields because onClick passes them on to login.
		// Whitespace-only input counts as empty, and the username is checked first, so at most one
		// toast appears.
		userName = usernameEditText.getText().toString().trim();
		password = passwordEditText.getText().toString().trim();
		if ("".equals(userName)) {
			Toast.makeText(this, "用户名不能空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if ("".equals(password)) {
			Toast.makeText(this, "密码不能空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			if (sureStringNotNull()) {
				// Connectivity is re-checked on every click, and the result is written to the
				// shared MyApplication flag before any request is made.
				MyApplication.netWork_flag = NetWork.isNetworkAvailable(LoginActivity.this);
				if (MyApplication.netWork_flag) {
					login(LoginActivity.this, userName, password, mHandler);
				} else {
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.loginToReg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.loginQQ:
			onClickLogin();
			break;
		case R.id.loginSina:
			SinaShare.mWeibo.anthorize(this, new SinaShare.AuthListener(this, mHandler));
			break;
		}
	}

	ProgressDialog progressDialog;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// When the Weibo login button holds an SSO handler, the result goes to that handler.
		// Otherwise it is passed to the shared Tencent instance to finish a QQ login. super is
		// only called on the Weibo branch.
		com.weibo.sdk.android.sso.SsoHandler mSsoHandler = loginSina.getSsoHandler();
	    if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	        super.onActivityResult(requestCode, resultCode, data);
	    } else {
	    	QQShare.tencent.onActivityResult(requestCode, resultCode, data);
			DebugLog.d("", "=" + requestCode + "=" + resultCode + "=" + data);
		}

	}

	/**
	 * 使用腾讯QQ登录
	 */
	private void onClickLogin() {
		progressDialog.show();
		DebugLog.d("tencent.isSessionValid()=", QQShare.tencent.isSessionValid() + "");
		if (!QQShare.tencent.isSessionValid()) {
			// On a completed authorization, the openid, token and expiry are saved through
			// ShareSPUtils and the user profile is fetched; the fetch reports back through
			// mHandler.
			IUiListener listener = new QQShare.BaseUiListener(progressDialog) {
				@Override
				protected void doComplete(JSONObject values) {
					try {
						String openid = values.getString("openid");
						String access_token = values.getString("access_token");
						String expires_in = values.getString("expires_in");

						ShareSPUtils.setParam(LoginActivity.this, "qq_openid", openid);
						ShareSPUtils.setParam(LoginActivity.this, "qq_access_token", access_token);
						// expires_in counts seconds from now and is stored as an absolute
						// millisecond deadline: for "3600" the saved value is currentTimeMillis()
						// + 3,600,000.
						ShareSPUtils.setParam(LoginActivity.this, "qq_expires_in", System.currentTimeMillis() + (Long.parseLong(expires_in)*1000));
						QQShare.getQQUserInfo(QQShare.tencent, mHandler, LoginActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			// 没有保存过有效期时重新创建实例
			Long expires_in = (Long) ShareSPUtils.getParam(this, "qq_expires_in", 0L);
			// The default 0 means no expiry was ever saved. In that case a fresh Tencent instance
			// replaces the shared one before login.
			if (expires_in <= 0) {
				QQShare.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
			}
			QQShare.tencent.login(
					this,
					"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
					listener);
		} else {
			// A valid session skips authorization and goes straight to fetching the profile.
			QQShare.getQQUserInfo(QQShare.tencent, mHandler, LoginActivity.this);
		}
	}
}
