package com.jb.ggbook.ui.componentpro;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * Pager adapter over a fixed list of views. Each page's key object is the view itself.
 */
public class ViewListPagerAdapter extends PagerAdapter {
	
	final SlideLayoutWithTitlePro layout;
	
	public ViewListPagerAdapter(SlideLayoutWithTitlePro layout, List views) {
		this.layout = layout;
		this.views = views;
	}

	public List views;
	
	/**
	 * Views are removed by position, so the list must not be reordered while its pages are
	 * attached.
	 */
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager)arg0).removeView((View)views.get(arg1));
	}

	public void finishUpdate(View arg0) {
	}

	public int getCount() {
		return views.size();
	}

	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager)arg0).addView((View)views.get(arg1), 0);
		return views.get(arg1);
	}

	/**
	 * Identity comparison works because instantiateItem returns the view itself as the key.
	 */
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==(arg1); 
	}

	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	/**
	 * No state is saved, and restoreState ignores its input.
	 */
	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View arg0) {
		
	}

}
