/*
 * Runs on the Timer's thread and posts the hiding of splashView to the UI thread, because views
 * may only be changed there.
 */
package com.obdeno.leha;

import android.view.View;

import java.util.TimerTask;

// Hides the splash on the UI thread.
public class SplashTimerTask extends TimerTask {
	private MainActivity2 activity;

	public SplashTimerTask(MainActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.splashView.setVisibility(View.GONE);
			}
		});
	}
}
