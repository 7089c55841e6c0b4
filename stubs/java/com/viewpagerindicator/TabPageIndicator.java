// Stand-in for ViewPagerIndicator's TabPageIndicator (served only as sources that do not build here):
// one tab per page title; a tap shows its page; the shown page's tab is marked.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView {

	private final LinearLayout tabs;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		addView(tabs);
	}

	public void setViewPager(final ViewPager pager) {
		tabs.removeAllViews();
		// A pager with no adapter fails below with NullPointerException, where ViewPagerIndicator
		// throws IllegalStateException instead.
		PagerAdapter adapter = pager.getAdapter();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			tabs.addView(tab);
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setSelected(i == position);
			// Colours and padding are fixed here, whereas ViewPagerIndicator styles its tabs from
			// the theme.
			tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
			tab.setBackgroundColor(i == position ? Color.rgb(0xF0, 0x80, 0x30) : Color.TRANSPARENT);
		}
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}
}
