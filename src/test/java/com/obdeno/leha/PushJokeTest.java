/*
 * Checks GetMsgService. The app starts it, and its timer task does nothing while the is_open
 * switch is off. getSysMsg takes an id queued on ApiServer.push and posts notification 0, and that
 * notification's intent opens JokeDetailActivity on the matching joke. The private task field is
 * read by reflection so the test can run the task itself and cancel it in @After, which keeps a
 * live timer out of later tests.
 */
package com.obdeno.leha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obdeno.leha.service.GetMsgService;
import com.obdeno.leha.tool.CommonSPUtils;
import com.obdeno.stubs.ApiServer;

import java.lang.reflect.Field;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push service started with the app fetches pushJoke.php, notifies, the notification opens the detail. */
public class PushJokeTest extends AppTestBase {

	private final Context app = RuntimeEnvironment.getApplication();
	private GetMsgService service;
	private TimerTask task;

	/** Creates the service as the app starts it, with the push switch off (so its timer does nothing). */
	private void create(Intent started) throws Exception {
		// With is_open false, the timer never fetches while the test calls getSysMsg directly.
		CommonSPUtils.setParam(app, "is_open", false);
		service = Robolectric.buildService(GetMsgService.class, started).create().get();
		Field f = GetMsgService.class.getDeclaredField("task");
		f.setAccessible(true);
		task = (TimerTask) f.get(service);
	}

	@After
	public void stopTimer() {
		if (task != null) {
			task.cancel();
		}
	}

	private static void push(String id) {
		synchronized (ApiServer.class) {
			ApiServer.push.add(id);
		}
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** Taps the notification: the detail screen's title. */
	private TextView tap() {
		Intent i = shadowOf(notification().contentIntent).getSavedIntent();
		return Robolectric.buildActivity(JokeDetailActivity.class, i).setup().get().findViewById(R.id.detail_jokeTitle);
	}

	@Test
	public void pushedJokesNotifyAndOpenTheDetail() throws Exception {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GetMsgService.class.getName(), started.getComponent().getClassName());
		create(started);
		push("3");
		push("5");
		// switched off: the minute task fetches nothing
		task.run();
		synchronized (ApiServer.class) {
			assertEquals(2, ApiServer.push.size());
		}
		assertNull(notification());

		// the fetch the task makes on the hour while the switch is on
		service.getSysMsg();
		assertEquals("闹钟", String.valueOf(notification().tickerText));
		TextView title = tap();
		assertEquals("闹钟", title.getText().toString());
		title.getRootView().findViewById(R.id.detail_jokeNext).performClick();
		idle(0);
		assertEquals("天气预报", title.getText().toString());

		// a later push opens its own joke
		push("7");
		service.getSysMsg();
		assertEquals("跑步", String.valueOf(notification().tickerText));
		assertEquals("跑步", tap().getText().toString());

		// the minute task ends with the service
		service.onDestroy();
		// cancel() returns false because onDestroy has already cancelled the task.
		assertFalse(task.cancel());
	}
}
