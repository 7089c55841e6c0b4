/*
 * Drives MainActivity2 under Robolectric: the splash and first-run guide, back-key handling that
 * depends on the page, and the update dialog that downloads and installs an apk. Each test builds
 * a fresh activity. The guide's seen flag lives in PrefsManager, so a second build in the same
 * test shows no guide. follow() acts as a link tap by calling the WebViewClient directly. The last
 * test sets AppVersion.version, the value UpdateManager.hasUpdate compares against.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdeno.util.CustomDialog;
import com.obdeno.util.PrefsManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The portal screen (splash, first-run guide, home page, back, update check). */
public class PortalTest extends AppTestBase {

	@Test
	public void firstRunShowsSplashThenGuideWhoseSkipMarksItSeen() {
		long start = System.currentTimeMillis();
		MainActivity2 portal = Robolectric.buildActivity(MainActivity2.class).setup().get();
		WebView web = portal.findViewById(R.id.webview);
		assertEquals("http://m.portal.example/", shadowOf(web).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie("m.portal.example").contains("app=1"));
		waitFor(() -> portal.splashView.getVisibility() == View.GONE);
		// The splash stays up for at least 3000 ms after the activity is built before it is
		// hidden.
		assertTrue(System.currentTimeMillis() - start >= 3000);

		ViewPager guide = portal.guidePager;
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(3, guide.getAdapter().getCount());
		// The skip button shows only on the last of the three pages. The 500 ms idles let its fade
		// finish, after which its alpha is exactly 1.
		assertEquals(View.GONE, portal.skipButton.getVisibility());
		guide.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, portal.skipButton.getVisibility());
		assertEquals(1f, portal.skipButton.getAlpha(), 0f);
		guide.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, portal.skipButton.getVisibility());
		guide.setCurrentItem(2);
		portal.skipButton.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// Skipping stores doit=true, which keeps the guide and the skip button hidden on every
		// later start.
		assertTrue(PrefsManager.getInstance().getBoolean("doit"));

		MainActivity2 again = Robolectric.buildActivity(MainActivity2.class).setup().get();
		assertEquals(View.GONE, again.guidePager.getVisibility());
		assertEquals(View.GONE, again.skipButton.getVisibility());
	}

	@Test
	public void backGoesBackInsideASectionAndAsksTwiceOnATopLevelPage() {
		MainActivity2 portal = Robolectric.buildActivity(MainActivity2.class).setup().get();
		WebView web = portal.findViewById(R.id.webview);
		shadowOf(web).setCanGoBack(true);
		follow(web, "http://m.portal.example/news/12");
		// onKeyDown consumes the key. A page below a section (/news/12) goes back once in the
		// WebView, and the activity stays open.
		assertTrue(portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(portal.isFinishing());

		// /news is a top-level page. The first back press only shows the toast and the second
		// finishes the activity. goBack is not called again, so the count stays at 1.
		follow(web, "http://m.portal.example/news");
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(portal.isFinishing());
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(portal.isFinishing());
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// home, /news, /news/12, back: the WebView shows /news again, a top-level page that asks first
		ShadowToast.reset();
		portal = Robolectric.buildActivity(MainActivity2.class).setup().get();
		web = portal.findViewById(R.id.webview);
		shadowOf(web).setCanGoBack(true);
		follow(web, "http://m.portal.example/news");
		follow(web, "http://m.portal.example/news/12");
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The shadow WebView does not move on goBack, so the test reports the revisited /news
		// itself. The screen must judge the page from history updates, not from the last link
		// tapped.
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "http://m.portal.example/news", false);
		portal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() {
		MainActivity2 portal = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// The update check answers after start, so the test waits for the CustomDialog to appear.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) dialog.getConfirmButton().getParent();
		assertEquals("升级提醒", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("修复了已知问题", ((TextView) content.getChildAt(1)).getText().toString());

		// Confirm dismisses the dialog and starts the download under notification id 0.
		dialog.getConfirmButton().performClick();
		assertFalse(dialog.isShowing());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("开始下载", shadowOf(nm).getNotification(0).tickerText);
		// When the download ends, the installer is started for a 2048-byte apk under external
		// storage, and notification 0 is removed.
		Intent install = nextStarted(portal);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertEquals(2048, apk.length());
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void onlyANewerVersionCountsAsAnUpdate() {
		// As the cases show, a higher major, minor or patch number counts as an update, and a
		// leading v is accepted. Equal, lower or empty versions are not updates: 1.1.9 loses to
		// 1.2.3 even though 9 is greater than 3.
		AppVersion.version = "1.2.3";
		assertTrue(UpdateManager.hasUpdate("2.0.0"));
		assertTrue(UpdateManager.hasUpdate("1.3.0"));
		assertTrue(UpdateManager.hasUpdate("v1.2.4"));
		assertFalse(UpdateManager.hasUpdate("1.2.3"));
		assertFalse(UpdateManager.hasUpdate("1.2.2"));
		assertFalse(UpdateManager.hasUpdate("1.1.9"));
		assertFalse(UpdateManager.hasUpdate("0.9.9"));
		assertFalse(UpdateManager.hasUpdate(""));
	}

	/** A tap on a link in the page. */
	private static void follow(WebView web, String url) {
		// The shadow loads nothing by itself, so the test asserts that the client loaded the URL
		// into this WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}
}
