/*
 * Feeds a ViewPager from a fixed list of fragments: position n shows list element n, and the page
 * count is the list's size. The list is held by reference, not copied, so the caller owns it.
 */
package com.evlaren.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of the main menu, one fragment each, in list order. */
public class MenuPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public MenuPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
