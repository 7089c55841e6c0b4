/*
 * Robolectric tests of WelcomeActivity, the splash: the kept-login run that ends in MainActivity,
 * a back press that cancels it, and an offline run that must refill Constant.arctypes from what an
 * online run stored.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.tool.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The splash loads the categories and a kept login, then opens MainActivity. */
public class StartTest extends AppTestBase {

	@Test
	public void splashLoadsCategoriesAndKeptLoginThenOpensMain() {
		// Set before the build, so the splash finds the kept login and logs in by itself.
		SPUtils.setParam(RuntimeEnvironment.getApplication(), "autoLogin", true);
		// Timed from before the build, so the 3000 ms check spans everything from creation to the
		// MainActivity start.
		long start = System.currentTimeMillis();
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(MyApplication.isLoginFlag);
		// reid 0 only: the sub-category is left out
		assertEquals(4, Constant.arctypes.size());
		assertEquals("冷笑话", Constant.arctypes.get(1).getTypeName());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		splash.onBackPressed();
		// 3500 ms passes the 3000 ms delay, so any pending start would have shown up by now.
		idle(3500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void offlineSplashReadsCategoriesFromTheDatabase() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Waiting for all four lets the online run store them before the list is emptied.
		waitFor(() -> Constant.arctypes.size() == 4);
		Constant.arctypes.clear();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Checked with no wait, so the offline path must fill the list during setup.
		assertEquals(4, Constant.arctypes.size());
		assertEquals("最新", Constant.arctypes.get(0).getTypeName());
	}
}
