/*
 * Reaches RegisterActivity through the login screen's link, then submits forms that each break one
 * rule and expect a given toast. The rules are: an empty name, an empty password, a password
 * outside 6 to 16 characters (5 fails), an email with no dot in its domain, and a name the
 * ApiServer stub already holds. A valid form adds the fourth stub user with the password stored as
 * upper-case MD5. It then sets the login flag and saves mid, uname and autoLogin.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obdeno.leha.common.Common;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.stubs.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register from the login screen. */
public class RegisterTest extends AppTestBase {

	private static void submit(RegisterActivity a, String name, String pwd, String mail, String toast) {
		((EditText) a.findViewById(R.id.r_userName)).setText(name);
		((EditText) a.findViewById(R.id.r_password)).setText(pwd);
		((EditText) a.findViewById(R.id.r_email)).setText(mail);
		// Reset so that a toast left by the previous submit cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(R.id.registerBtn).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerChecksTheFieldsAndTheTakenNameThenLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginToReg).performClick();
		Intent next = nextStarted(login);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();

		submit(reg, "", "abcdef", "li@mail.example", "用户名不能空");
		submit(reg, "xiaoli", "", "li@mail.example", "密码不能空");
		submit(reg, "xiaoli", "abc12", "li@mail.example", "密码由6-16个字符组成");
		submit(reg, "xiaoli", "abcdef", "li@mail", "邮箱格式错误");
		// A taken name keeps the screen open and the user logged out.
		submit(reg, "xiaoming", "abcdef", "li@mail.example", "用户名已存在");
		assertFalse(reg.isFinishing());
		assertFalse(MyApplication.isLoginFlag);

		submit(reg, "xiaoli", "abcdef", "li@mail.example", "注册成功");
		assertTrue(reg.isFinishing());
		assertTrue(MyApplication.isLoginFlag);
		String mid;
		synchronized (ApiServer.class) {
			assertEquals(4, ApiServer.users.size());
			ApiServer.User u = ApiServer.userNamed("xiaoli");
			assertEquals(Common.MD5("abcdef").toUpperCase(), u.pwd);
			assertEquals("li@mail.example", u.email);
			mid = u.id;
		}
		// The saved mid is the id the server assigned to the new user.
		assertEquals(mid, SPUtils.getParam(RuntimeEnvironment.getApplication(), "mid", ""));
		assertEquals("xiaoli", SPUtils.getParam(RuntimeEnvironment.getApplication(), "uname", ""));
		assertTrue((Boolean) SPUtils.getParam(RuntimeEnvironment.getApplication(), "autoLogin", false));
	}
}
