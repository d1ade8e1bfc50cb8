package com.evrotia.app.view;

import android.support.v4.view.ViewPager;

/**
 * Adds no members; implementers supply ViewPager.OnPageChangeListener's methods.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
