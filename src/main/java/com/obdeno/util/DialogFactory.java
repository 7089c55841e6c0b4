/*
 * Builds a CustomDialog from its four texts and returns it unshown.
 */
package com.obdeno.util;

import android.content.Context;

public class DialogFactory {
	public static CustomDialog create(Context ctx, String title, String msg, String confirm, String cancel) {
		return new CustomDialog(ctx, title, msg, confirm, cancel);
	}
}
