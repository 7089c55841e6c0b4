/*
 * Hosts a ViewPager with one tab per entry in Constant.arctypes and a TabPageIndicator for the
 * titles. onActivityCreated wires the pager and indicator, found through the activity, to a
 * TabViewPagerAdapter holding this fragment and the sort string.
 */
package com.obdeno.leha.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.obdeno.leha.R;
import com.obdeno.leha.adapter.TabViewPagerAdapter;
import com.obdeno.leha.common.Constant;
import com.viewpagerindicator.TabPageIndicator;

public class TabViewPagerFragment  extends SherlockFragment {

	private String sort="";
	View mView;
	private String title="";

	public TabViewPagerFragment() {

	}
	/**
	 * The no-argument constructor leaves sort empty; this one passes the given order to every tab.
	 */
	public TabViewPagerFragment(String sort) {
		this.sort=sort;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.simple_tabs, container, false);
		return mView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentStatePagerAdapter adapter = new TabViewPagerAdapter(
				this, Constant.arctypes, sort);
		ViewPager pager = (ViewPager) getActivity().findViewById(R.id.pager);

		TabPageIndicator indicator = (TabPageIndicator) getActivity().findViewById(
				R.id.indicator);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}

}
