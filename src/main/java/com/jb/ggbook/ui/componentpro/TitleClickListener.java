/*
 * Click listener that moves the owner's pager to the zero-based page index fixed at construction.
 */
package com.jb.ggbook.ui.componentpro;

import android.view.View;

public class TitleClickListener implements View.OnClickListener {
	private int index = 0;	
	final SlideLayoutWithTitlePro owner;

	public TitleClickListener(final SlideLayoutWithTitlePro owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Changes only the pager's page; titles and cursor are not touched here.
		owner.mPager.setCurrentItem(index);
	}
}
