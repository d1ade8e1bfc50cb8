/*
 * Pages a ViewPager through a list of prebuilt views, inserting each at child index 0 when
 * instantiated and removing it on destroy. The view doubles as the page object, matched by
 * identity, and must have no parent when it is added.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * ViewPage adapter
 */
public class ViewListPagerAdapter extends PagerAdapter
{
	ArrayList<View> views;

	public ViewListPagerAdapter(ArrayList<View> views)
	{
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(views.get(position), 0);
		return views.get(position);
	}
}
