/*
 * Sends push-SDK broadcasts to PushQbbReceiver and checks the notification it posts. Action 10001
 * carries a UTF-8 JSON payload with Type, Msg and Data. Msg and Data arrive URL-encoded and are
 * used decoded. Type 2 makes the opened portal load Data, while other types open the home page.
 * Action 10002 carries a client id and posts nothing, and neither does a payload that is not JSON.
 */
package com.obdeno.leha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message from the push SDK becomes a notification that opens the portal screen. */
public class PushReceiverTest extends AppTestBase {

	@Test
	public void pushOfEachTypeNotifiesAndOpensThePortal() {
		push(10001, "{\"Type\":1,\"Msg\":\"%E4%B9%90%E5%93%88%E6%9C%89%E6%96%B0%E5%86%85%E5%AE%B9\",\"Data\":\"\"}");
		Notification shown = onlyNotification();
		assertEquals("乐哈", shadowOf(shown).getContentTitle());
		assertEquals("乐哈有新内容", shadowOf(shown).getContentText());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
		assertFalse(open.hasExtra("url"));
		assertEquals("http://m.portal.example/", loadedBy(open));

		// Cleared so that onlyNotification sees only the second push.
		notifications().cancelAll();
		push(10001, "{\"Type\":2,\"Msg\":\"新笑话\",\"Data\":\"http%3A%2F%2Fm.portal.example%2Fnews%2F7\"}");
		shown = onlyNotification();
		assertEquals("新笑话", shadowOf(shown).getContentText());
		open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
		assertEquals("http://m.portal.example/news/7", loadedBy(open));
	}

	@Test
	public void clientIdAndBrokenPayloadsNotifyNothingAndUnknownTypesOpenThePortal() {
		Intent cid = new Intent(RuntimeEnvironment.getApplication(), PushQbbReceiver.class);
		cid.putExtra("action", 10002);
		cid.putExtra("clientid", "cid-1");
		RuntimeEnvironment.getApplication().sendBroadcast(cid);
		idle(50);
		push(10001, "not json");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// Type 3 is not handled specially: it still notifies, but it opens the portal without a
		// url extra.
		push(10001, "{\"Type\":3,\"Msg\":\"hi\",\"Data\":\"http://m.portal.example/x\"}");
		Intent open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
		assertEquals(MainActivity2.class.getName(), open.getComponent().getClassName());
		assertFalse(open.hasExtra("url"));
	}

	private static void push(int action, String payload) {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), PushQbbReceiver.class);
		push.putExtra("action", action);
		push.putExtra("taskid", "task1");
		push.putExtra("messageid", "msg1");
		push.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling lets the broadcast and any work it posts run before the caller asserts.
		idle(50);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification onlyNotification() {
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		// Exactly one notification must exist, so a second post for the same push fails here.
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** Opens the screen the way the notification does and returns what its WebView loaded. */
	private static String loadedBy(Intent open) {
		// Builds the activity from the notification's own intent, as a tap on it would.
		MainActivity2 portal = Robolectric.buildActivity(MainActivity2.class, open).setup().get();
		return shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
