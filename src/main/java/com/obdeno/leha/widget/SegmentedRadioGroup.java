/*
 * Shows a saved on/off setting in a two-button RadioGroup without firing the change listener. The
 * overridden setter keeps its own copy of the listener, so initView can detach it, check the
 * button for the stored state, and attach it again.
 */
package com.obdeno.leha.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.obdeno.leha.R;

/**
 * The settings screen's on/off switch: a RadioGroup of two buttons, set_pushToggleOpen and
 * set_pushToggleClose.
 */
public class SegmentedRadioGroup extends RadioGroup {

	/**
	 * A copy of the listener last set, so initView can put it back after muting it; it is null
	 * until a listener is set.
	 */
	private OnCheckedChangeListener listener;

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * Shows the stored state without telling the listener, which reacts to the user's choice only.
	 */
	public void initView(boolean open) {
		// Detached first, so the check below does not reach the listener.
		super.setOnCheckedChangeListener(null);
		check(open ? R.id.set_pushToggleOpen : R.id.set_pushToggleClose);
		// Reattached so later taps reach the listener again; if none was ever set, this stays
		// null.
		super.setOnCheckedChangeListener(listener);
	}
}
