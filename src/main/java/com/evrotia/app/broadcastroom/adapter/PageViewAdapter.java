/*
 * Pages a ViewPager through a fixed list of prebuilt views, adding a view when its position is
 * instantiated and removing it when destroyed. The view itself is the page object, matched by
 * identity.
 */
package com.evrotia.app.broadcastroom.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * ViewPage adapter 
 */
public class PageViewAdapter extends PagerAdapter
{
	private ArrayList<View> pageViews;

	public PageViewAdapter(ArrayList<View> pageViews)
	{
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public int getItemPosition(Object object) {
		// The inherited result treats pages as unchanged, so notifyDataSetChanged does not rebuild
		// pages already shown.
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(pageViews.get(position));
		return pageViews.get(position);
	}

}
