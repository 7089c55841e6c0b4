/*
 * Tests the three ways into an account: name and password, QQ and Weibo. Each path checks its
 * toast, whether LoginActivity finishes, the login flag, the user fields kept in the preferences
 * and the users on ApiServer. QQ and Weibo accounts are static and are cleared after every test.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.tool.ShareSPUtils;
import com.obdeno.stubs.ApiServer;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.util.AccessTokenKeeper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in with name and password, with QQ, with Sina Weibo. */
public class LoginTest extends AppTestBase {

	@After
	public void noAccounts() {
		// Static accounts would otherwise carry over into the next test.
		Tencent.setAccount(null, null, 0, null, null, null);
		Weibo.setAccount(null, null, 0);
	}

	private static LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String pref(String key) {
		// A missing key reads as empty text.
		return (String) SPUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
	}

	private static void clickAndToast(LoginActivity a, int id, String toast) {
		// Clearing the last toast first keeps an earlier one with the same text from satisfying
		// the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void passwordLoginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() {
		LoginActivity login = open();
		EditText name = login.findViewById(R.id.l_userName), pwd = login.findViewById(R.id.l_password);
		clickAndToast(login, R.id.loginBtn, "用户名不能空");
		// The surrounding spaces are dropped: this name later logs in as mid "1" with uname
		// "xiaoming".
		name.setText(" xiaoming ");
		clickAndToast(login, R.id.loginBtn, "密码不能空");
		pwd.setText("12345");
		// A wrong password keeps the user logged out.
		clickAndToast(login, R.id.loginBtn, "用户名或密码错误");
		assertFalse(MyApplication.isLoginFlag);
		pwd.setText("123456");
		clickAndToast(login, R.id.loginBtn, "登录成功");
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.isLoginFlag);
		assertEquals("1", pref("mid"));
		assertEquals("xiaoming", pref("uname"));
		// A successful login also sets the autoLogin flag.
		assertTrue((Boolean) SPUtils.getParam(RuntimeEnvironment.getApplication(), "autoLogin", false));
	}

	@Test
	public void qqLoginMakesTheUserOnTheServerAndWorksAgainWithTheKeptExpiry() {
		// no QQ account on the phone: the sign-in is cancelled and the wait dialog goes away
		LoginActivity login = open();
		// With no QQ account the sign-in is cancelled at once, so no wait is needed.
		login.findViewById(R.id.loginQQ).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(MyApplication.isLoginFlag);

		String face = "http://jokes.example/uploads/face/1.png";
		// The QQ account's token expires after 7776000 seconds.
		Tencent.setAccount("QQOPEN7", "qqtoken", 7776000, "QQ小明", face, "男");
		clickAndToast(login, R.id.loginQQ, "登录成功");
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.isLoginFlag);
		assertEquals("QQ小明", pref("uname"));
		assertEquals(face, pref("face"));
		// The expiry is kept as an absolute time in milliseconds, so it lies after now.
		assertTrue((Long) ShareSPUtils.getParam(login, "qq_expires_in", 0L) > System.currentTimeMillis());
		String mid = pref("mid");
		synchronized (ApiServer.class) {
			// The first QQ login creates a server user with the QQ nickname and face, and the kept
			// mid is that user's id.
			assertEquals(face, ApiServer.userNamed("QQ小明").face);
			assertEquals(ApiServer.userNamed("QQ小明").id, mid);
		}

		// a second QQ login reads the kept expiry and signs in as the same user
		MyApplication.isLoginFlag = false;
		// The flag is cleared by hand so that this second login has to set it again.
		LoginActivity again = open();
		clickAndToast(again, R.id.loginQQ, "登录成功");
		assertTrue(MyApplication.isLoginFlag);
		assertEquals(mid, pref("mid"));
		synchronized (ApiServer.class) {
			// Still four users after the second login, so no new user was made for the same QQ
			// account.
			assertEquals(4, ApiServer.users.size());
		}
		// the account made for QQ has no password that anybody could type
		LoginActivity byName = open();
		((EditText) byName.findViewById(R.id.l_userName)).setText("QQ小明");
		((EditText) byName.findViewById(R.id.l_password)).setText("123456");
		// The same name with a typed password is refused.
		clickAndToast(byName, R.id.loginBtn, "用户名或密码错误");
	}

	@Test
	public void weiboLoginReadsTheWeiboUserThenLogsIn() {
		String face = "http://jokes.example/uploads/face/2.png";
		synchronized (ApiServer.class) {
			ApiServer.addWeiboAccount("50001", "wbtoken", "微博小红", "f", face);
		}
		// Weibo refuses the token: the user info request fails and nobody is logged in
		Weibo.setAccount("50001", "oldtoken", 86400);
		LoginActivity login = open();
		// The failed user-info request shows this toast, and the login screen stays open.
		clickAndToast(login, R.id.loginSina, "网络异常，注册失败");
		assertFalse(MyApplication.isLoginFlag);
		assertFalse(login.isFinishing());

		Weibo.setAccount("50001", "wbtoken", 86400);
		clickAndToast(login, R.id.loginSina, "登录成功");
		assertTrue(login.isFinishing());
		assertTrue(MyApplication.isLoginFlag);
		assertEquals("微博小红", pref("uname"));
		assertEquals(face, pref("face"));
		// The Weibo token is kept by AccessTokenKeeper and the Weibo user id under sina_openid.
		assertEquals("wbtoken", AccessTokenKeeper.readAccessToken(login).getToken());
		assertEquals("50001", ShareSPUtils.getParam(login, "sina_openid", ""));
		synchronized (ApiServer.class) {
			assertEquals(ApiServer.userNamed("微博小红").id, pref("mid"));
			// The Weibo login made exactly one new server user, and the kept mid is its id.
			assertEquals(4, ApiServer.users.size());
		}
	}
}
