/*
 * Builds its content view in code: a vertical column of title, message, confirm button and cancel
 * button. No click listeners are set here, so callers attach them through the two getters before
 * showing the dialog.
 */
package com.obdeno.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// A title, a message and two buttons; the cancel button carries the dialog as its tag.
public class CustomDialog extends Dialog {
	private Button confirmButton;
	private Button cancelButton;

	public CustomDialog(Context context, String title, String msg, String confirm, String cancel) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleText = new TextView(context);
		// Padding values are in pixels, so the gaps look smaller on denser screens.
		titleText.setPadding(20, 20, 20, 0);
		titleText.setText(title);
		layout.addView(titleText);
		TextView text = new TextView(context);
		text.setPadding(20, 20, 20, 20);
		text.setText(msg);
		layout.addView(text);
		confirmButton = new Button(context);
		confirmButton.setText(confirm);
		layout.addView(confirmButton);
		cancelButton = new Button(context);
		cancelButton.setText(cancel);
		// A click listener that is given only the button can reach the dialog through getTag, for
		// example to dismiss it.
		cancelButton.setTag(this);
		layout.addView(cancelButton);
		// Set after every child has been added, so the whole column becomes the dialog's content.
		setContentView(layout);
	}

	public Button getConfirmButton() {
		return confirmButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}
}
