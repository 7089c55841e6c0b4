/*
 * Sets the activity's skipButton to GONE once the animation ends, so the faded button no longer
 * takes space or touches.
 */
package com.obdeno.leha;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Hides the skip button when its fade-out ends.
public class FadeOutListener extends AnimatorListenerAdapter {
	private MainActivity2 activity;

	public FadeOutListener(MainActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		activity.skipButton.setVisibility(View.GONE);
	}
}
