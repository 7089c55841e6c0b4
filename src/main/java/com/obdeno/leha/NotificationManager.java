/*
 * Builds and posts a notification whose text is the given string and whose tap opens the given
 * intent. The public notify methods only build the Intent and pass it to sendNotify. sendNotify
 * picks the Notification.Builder path on Jelly Bean and later, or a legacy Notification with a
 * RemoteViews layout before that. Each PendingIntent request code and each notification id is
 * random, so every call posts a separate notification.
 */
package com.obdeno.leha;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Random;

@SuppressLint("InlinedApi") 
public class NotificationManager {
	/**
	 * Refers to the platform class by its full name because this class has the same simple name;
	 * it is reassigned on every send.
	 */
	private static android.app.NotificationManager mNotificationManager = null;
	
	private static int getRandom() {
		// Returns a value in [0, Integer.MAX_VALUE), used as both request code and notification
		// id.
		int random = new Random().nextInt(Integer.MAX_VALUE);
		return random;
	}

	public static void notify(Context _context, int _id, String _url, Class _class) {
		Intent intent = null;
		// With a null class the intent has no target component.
		if (_class != null) {
			intent = new Intent(_context, _class);
		} else {
			intent = new Intent();
		}
		sendNotify(_context, _id, _url, intent);
	}
	
	@Deprecated
	public static void notifyByType1(Context _context, int _id, String _url) {
		Intent mainIntent = new Intent(_context, MainActivity2.class);
		sendNotify(_context, _id, _url, mainIntent);
	}
	
	@Deprecated
	public static void notifyByType2(Context _context, int _id, String _url, String _url2) {
		Intent open = new Intent(_context, MainActivity2.class);
		// _url2 goes into the "url" extra that MainActivity2 loads, and _url is the notification
		// text.
		open.putExtra("url", _url2);
		sendNotify(_context, _id, _url, open);
	}
	
	@SuppressWarnings("deprecation")
	private static void sendNotify(Context _context, int _id, String _url, Intent _intent) {
		// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
		// overwrite the extras of an earlier notification.
		PendingIntent contentIntent = PendingIntent.getActivity(_context, getRandom(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
		mNotificationManager = (android.app.NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(_context);
			builder.setContentTitle(_context.getResources().getString(R.string.app_name)).setContentText(_url)
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentIntent(contentIntent);
			// On Lollipop and later _id is ignored: the app icon, an accent color and a large icon
			// are always used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder.setSmallIcon(R.drawable.icon_550_550);
				builder.setColor(_context.getResources().getColor(R.color.rootBackGround));
				Bitmap icon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.icon_550_550);  
	            builder.setLargeIcon(icon);  
			} else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				builder.setSmallIcon(_id > 0 ? _id : R.drawable.icon_550_550);
			notification = builder.build();
		} else {
			// Before Jelly Bean _id is the icon when positive, and _url appears only as ticker
			// text; the content view is the notification_item layout.
			notification = new Notification();
			if (_id > 0) {
				notification.icon = _id;
			} else {
				notification.icon = R.drawable.icon_550_550;
			}
			notification.tickerText = _url;
			RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.notification_item);
			notification.contentView = rv;
			notification.contentIntent = contentIntent;
		}
		
		// A random id means a new notification never replaces an earlier one.
		mNotificationManager.notify(getRandom(), notification);
	}
}
