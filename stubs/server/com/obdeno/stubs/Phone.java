package com.obdeno.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdeno.leha.MainActivity;
import com.obdeno.leha.MainActivity2;
import com.obdeno.leha.PushQbbReceiver;
import com.obdeno.leha.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stands in for the phone (the README's start command): starts the API server stand-in, launches
 * the app as the launcher does, lets the splash pass into MainActivity, prints what that screen shows
 * and saves a PNG of it as target/main.png. Run with -Dopen=push to open MainActivity2 the way a
 * type-1 push notification does (target/portal.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		Activity screen;
		if ("push".equals(System.getProperty("open"))) {
			// The push SDK hands a type-1 message to the app's receiver; its notification opens the screen.
			Intent push = new Intent(RuntimeEnvironment.getApplication(), PushQbbReceiver.class);
			push.putExtra("action", 10001);
			push.putExtra("taskid", "task1");
			push.putExtra("messageid", "msg1");
			push.putExtra("payload", "{\"Type\":1,\"Msg\":\"乐哈有新内容\",\"Data\":\"\"}".getBytes("UTF-8"));
			RuntimeEnvironment.getApplication().sendBroadcast(push);
			idle(100);
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification shown = shadowOf(notifications).getAllNotifications().get(0);
			System.out.println("notification: " + shadowOf(shown).getContentText());
			Intent open = shadowOf(shown.contentIntent).getSavedIntent();
			// A phone sends the notification's PendingIntent when the user taps it. Here the saved
			// intent is read from the shadow and the activity is built from it directly, so no tap
			// or launch flags take part.
			screen = Robolectric.buildActivity(MainActivity2.class, open).setup().get();
			for (int i = 0; i < 40; i++) {
				idle(100);
			}
		} else {
			Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent next = waitForStart(splash);
			screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			for (int i = 0; i < 40; i++) {
				idle(100);
			}
		}
		View root = screen.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String file = "target/" + ("push".equals(System.getProperty("open")) ? "portal" : "main") + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}

	static Intent waitForStart(Activity from) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle(100);
		}
		throw new AssertionError("nothing started from " + from);
	}

	/**
	 * On a phone the main looper runs by itself; here this method sleeps so background work can
	 * finish, then drains the tasks queued on the main looper. Main-thread callbacks run only at
	 * these calls.
	 */
	static void idle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
