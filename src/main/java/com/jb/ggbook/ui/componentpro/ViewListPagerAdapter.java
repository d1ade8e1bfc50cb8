/*
 * Serves a fixed list of views as ViewPager pages, where each page key is the view itself, added
 * to the pager when instantiated and removed when destroyed.
 */
package com.jb.ggbook.ui.componentpro;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewListPagerAdapter extends PagerAdapter {
	
	final SlideLayoutWithTitlePro layout;
	
	public ViewListPagerAdapter(SlideLayoutWithTitlePro layout, List views) {
		this.layout = layout;
		this.views = views;
	}

	/**
	 * Raw list; each element is cast to View when added or removed.
	 */
	public List views;
	
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)views.get(position));
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return views.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView((View)views.get(position), 0);
		return views.get(position);
	}

	/**
	 * Identity works because instantiateItem returns the same view object it added.
	 */
	public boolean isViewFromObject(View view, Object object) {
		return view==(object); 
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
		
	}

}
