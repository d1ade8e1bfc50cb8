/*
 * Gives a ViewPager two fixed views and shows only the first until showDualView is called. Pages
 * are never created: instantiateItem attaches the stored view to the container and destroyItem
 * detaches it. Switching modes changes getCount and calls notifyDataSetChanged so the pager reads
 * the new count.
 */
package com.evrotia.app.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TwoViewPagerAdapter extends PagerAdapter {

    /**
     * True at first, so the pager starts with a single page.
     */
    private boolean singleView = true;
    private List<View> pages;

    public TwoViewPagerAdapter(View first, View second) {
        pages = new ArrayList<View>(2); 
        pages.add(first);
        pages.add(second);
    }

    public void showSingleView() {
        singleView = true;
        notifyDataSetChanged();
    }

    public void showDualView() {
        singleView = false;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ViewPager pager = (ViewPager) container;
        pager.removeView(pages.get(position));

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return singleView ? 1 : 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view, 0);
        return view;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager has no adapter state to restore.
        return null;
    }

}
