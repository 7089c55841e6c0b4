/*
 * Base for the Robolectric tests. It resets the ApiServer data and the app's static state before
 * each test, and offers polling helpers and shortcuts to a logged-in user or a started
 * MainActivity. Requests are answered on other threads, so tests call waitFor or idle, which pump
 * the main looper until callbacks have run, before they check results.
 */
package com.obdeno.leha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obdeno.leha.adapter.ImgListAdapter;
import com.obdeno.leha.common.CommonLeHa;
import com.obdeno.leha.common.Constant;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.entity.UserInfo;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.stubs.ApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts each test on a fresh phone against the seeded server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void freshPhone() throws Exception {
		// Started first so that reset can restore its initial data for this test.
		ApiServer.start();
		ApiServer.reset();
		// The app's own statics outlive a test's application.
		Constant.arctypes.clear();
		// Logged out, with no update pending and an empty user.
		MyApplication.isLoginFlag = false;
		MyApplication.isUpdateVersion = false;
		MyApplication.userInfo = new UserInfo();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds, so a condition that never holds fails the test rather than
		// hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round sleeps 20 ms so worker threads can answer, then runs whatever they posted
			// to the main thread.
			idle(20);
		}
	}

	protected static void idle(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns its intent. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda; getNextStartedActivity removes each
		// intent from the queue it reads, so one started activity is returned only once.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in as a seeded user the way LoginActivity leaves the preferences. */
	protected static void loginAs(String mid, String name) {
		SPUtils.setParam(RuntimeEnvironment.getApplication(), "mid", mid);
		SPUtils.setParam(RuntimeEnvironment.getApplication(), "uname", name);
		// Only the preferences and the flag are set; no request is made, so the user's counts
		// still have to be loaded.
		MyApplication.isLoginFlag = true;
	}

	/** Loads the categories as the splash does, then starts MainActivity. */
	protected static ActivityController<MainActivity> startMain() {
		CommonLeHa.getArctype(RuntimeEnvironment.getApplication());
		// MainActivity is started only once all four categories are in Constant.arctypes.
		waitFor(() -> Constant.arctypes.size() == 4);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The titles of the jokes a joke list shows. */
	protected static List<String> titles(ListView list) {
		// The list's adapter is a HeaderViewListAdapter because of the header and footer, so the
		// count and items here are the jokes alone.
		ImgListAdapter a = (ImgListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			titles.add(a.getItem(i).getTitle());
		}
		return titles;
	}
}
