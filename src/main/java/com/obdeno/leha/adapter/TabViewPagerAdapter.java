/*
 * Gives a tab pager one TestFragment per Arctype and uses the type name as the tab title; every
 * fragment gets the same sort and the same jokes list.
 */
package com.obdeno.leha.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdeno.leha.entity.Arctype;
import com.obdeno.leha.entity.JokeInfo;
import com.obdeno.leha.fragments.TestFragment;

import java.util.ArrayList;

public class TabViewPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Arctype> list = new ArrayList<Arctype>();
	private ArrayList<JokeInfo> jokes = new ArrayList<JokeInfo>();
	private String sort = "";

	public TabViewPagerAdapter(Fragment f, ArrayList<Arctype> list, String sort) {
		// Uses the parent fragment's child manager, since the pages live inside a fragment.
		super(f.getChildFragmentManager());
		this.list = list;
		this.sort = sort;
	}

	@Override
	public Fragment getItem(int position) {
		// getCount is list.size(), so position is always below the size and the modulo returns it
		// unchanged; with an empty list the pager requests no item.
		return TestFragment.newInstance(this.sort,
				list.get(position % list.size()), jokes);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return list.get(position % list.size()).getTypeName();
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
