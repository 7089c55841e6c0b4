/*
 * Dismisses the CustomDialog kept as the clicked view's tag; the manager passed to the constructor
 * is not kept.
 */
package com.obdeno.leha;

import android.view.View;

import com.obdeno.util.CustomDialog;

// Closes the update dialog (the cancel button carries it as its tag).
public class CancelClickListener implements View.OnClickListener {

	public CancelClickListener(UpdateManager manager) {
	}

	@Override
	public void onClick(View v) {
		((CustomDialog) v.getTag()).dismiss();
	}
}
