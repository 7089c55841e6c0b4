package com.obdeno.leha.x5.utils;

import android.widget.LinearLayout;

public class X5PopMenu extends LinearLayout {

	protected X5PopMenu() {
		super(null);
	}
}
