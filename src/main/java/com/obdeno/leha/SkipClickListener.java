/*
 * Ends the guide: stores the doit flag as true in preferences, then hides both the guide pager and
 * the skip button.
 */
package com.obdeno.leha;

import android.view.View;

import com.obdeno.util.PrefsManager;

// Marks the guide seen and hides it with the button.
public class SkipClickListener implements View.OnClickListener {
	private MainActivity2 activity;

	public SkipClickListener(MainActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PrefsManager.getInstance().setBoolean("doit", true);
		activity.guidePager.setVisibility(View.GONE);
		activity.skipButton.setVisibility(View.GONE);
	}
}
