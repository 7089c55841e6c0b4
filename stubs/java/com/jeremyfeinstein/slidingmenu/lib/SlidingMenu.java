// Stand-in for SlidingMenu's SlidingMenu (not served): a DrawerLayout whose menu slides in from the left over the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends DrawerLayout {

	private View content;
	private View menu;
	private int state;

	public SlidingMenu(Context context) {
		super(context);
		// The slide moves when the screen is drawn; stepping it on each frame too keeps it moving
		// where nothing draws (the host JVM).
		addDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
				state = newState;
				if (newState == STATE_SETTLING) {
					ViewCompat.postOnAnimation(SlidingMenu.this, settle);
				}
			}
		});
	}

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			computeScroll();
			if (state == STATE_SETTLING) {
				ViewCompat.postOnAnimation(SlidingMenu.this, this);
			}
		}
	};

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// The menu is drawn over the content here, whereas the SlidingMenu library slides the
		// content aside to uncover a menu lying behind it.
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	public void showContent() {
		closeDrawer(Gravity.START);
	}

	public void toggle() {
		if (isDrawerOpen(Gravity.START)) {
			closeDrawer(Gravity.START);
		} else {
			openDrawer(Gravity.START);
		}
	}
}
