/*
 * Serves a fixed list of prebuilt views as ViewPager pages. instantiateItem adds the view at a
 * position to the container and returns that same view as the page's key, destroyItem removes it
 * again, and isViewFromObject matches a view to its key by identity.
 */
package com.telbetra.android.kittylock.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pager adapter over ready-made page views, one page a view, in list order.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final ArrayList<LinearLayout> pages;

	public ViewPagerAdapter(ArrayList<LinearLayout> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
