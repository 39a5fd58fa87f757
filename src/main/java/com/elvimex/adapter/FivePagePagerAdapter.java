/*
 * Supplies a support-library fragment pager with five pages taken from a list the caller passes
 * in. Page positions 0 to 4 map straight onto list indexes 0 to 4.
 */
package com.elvimex.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class FivePagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	/**
	 * The count is fixed at five whatever the list's size, so the list must hold at least five
	 * Fragment elements, or getItem throws for the missing indexes.
	 */
	final int pageCount = 5;
	private ArrayList fragments;

	public FivePagePagerAdapter(android.support.v4.app.FragmentManager fragmentManager,
			ArrayList fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	// Returns the fragment shown on the given page.
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = (Fragment) fragments.get(0);
			break;
		case 1:
			fragment = (Fragment) fragments.get(1);
			break;
		case 2:
			fragment = (Fragment) fragments.get(2);
			break;
		case 3:
			fragment = (Fragment) fragments.get(3);
			break;
		case 4:
			fragment = (Fragment) fragments.get(4);
			break;

		// Positions outside 0 to 4 fall through here and yield null.
		default:
			break;
		}
		return fragment;
	}

	// Number of pages.
	@Override
	public int getCount() {
		return pageCount;
	}

}
