/*
 * An empty LinearLayout subclass whose protected constructor only forwards the context.
 */
package com.obdeno.leha.x5.utils;

import android.content.Context;
import android.widget.LinearLayout;

public class X5PopMenu extends LinearLayout {

	protected X5PopMenu(Context context) {
		super(context);
	}
}
