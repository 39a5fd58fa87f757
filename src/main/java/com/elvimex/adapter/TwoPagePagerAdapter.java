/*
 * Supplies a support-library fragment pager with two pages from a list the caller passes in, with
 * positions 0 and 1 taking list indexes 0 and 1.
 */
package com.elvimex.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class TwoPagePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	/**
	 * Fixed at two, so the list must hold at least two Fragment elements.
	 */
	final int pageCount = 2;
	private ArrayList fragments;

	public TwoPagePagerAdapter(android.support.v4.app.FragmentManager fragmentManager,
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

		// Any other position returns null.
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
