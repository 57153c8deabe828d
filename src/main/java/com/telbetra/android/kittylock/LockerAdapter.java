package com.telbetra.android.kittylock;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The lock screen's three pages: the middle one shows the clock, the date and the slide image;
 * the two empty sides are swiped to, to unlock.
 */
public class LockerAdapter extends FragmentPagerAdapter {
	private final Context context;

	public LockerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 1) {
			return new DetailFragment(true, context);
		}
		return new DetailFragment();
	}
}
