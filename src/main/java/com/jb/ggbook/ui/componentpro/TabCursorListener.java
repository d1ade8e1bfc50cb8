/*
 * Drives a six-tab title strip from ViewPager events, using state held in a shared
 * SlideLayoutWithTitlePro. When a page is selected it colors that tab's title with selColor and
 * the other five with unSelColor, then slides the cursor view from the old tab's x offset to the
 * new one over 300 ms and stores the new index in layout.currIndex. Scroll and scroll-state events
 * are only forwarded to layout.changeListener when one is set.
 */
package com.jb.ggbook.ui.componentpro;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class TabCursorListener implements ViewPager.OnPageChangeListener{

	/**
	 * Shared with the layout: read for sizes, colors, title views, cursor and listener, and
	 * written for currIndex.
	 */
	final SlideLayoutWithTitlePro layout;
	/**
	 * X offsets of tabs 1 to 5; tab 0 uses layout.offset instead.
	 */
	int step1, step2, step3, step4, step5;
	/**
	 * Steps are computed once here, so layout.bmpW and layout.offset must already be set, and
	 * later changes to them are not picked up. Example: bmpW 60 and offset 20 give step1 80, step2
	 * 160, and so on up to step5 400.
	 */
	public TabCursorListener(SlideLayoutWithTitlePro layout) {
		this.layout = layout;
		step1 = layout.bmpW + layout.offset; 
		step2 = step1 * 2;
		step3 = step1 * 3;
		step4 = step1 * 4;
		step5 = step1 * 5;
	}
	
	/**
	 * Called on each scroll state change (idle, dragging, settling), so the listener may hear
	 * several calls per page turn.
	 */
	public void onPageScrollStateChanged(int state) {
		if(null != layout.changeListener){
			layout.changeListener.slidePageChange();
		}
	}
	
	/**
	 * Fires on every scroll frame while a page moves, and none of the position data is passed on.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (null != layout.changeListener) {
			layout.changeListener.startPageChange();
		}
	}
	
	/**
	 * Each case picks its start x from layout.currIndex, the tab the cursor last moved to, and its
	 * end x from the selected position. The steps after the switch rely on a case having built an
	 * animation, so position and currIndex are expected to lie in 0 to 5.
	 */
	public void onPageSelected(int position) {
		Animation animation = null;
		switch (position) {
		case 0:
			layout.titleText1.setTextColor(layout.selColor);
			layout.titleText2.setTextColor(layout.unSelColor);
			layout.titleText3.setTextColor(layout.unSelColor);
			layout.titleText4.setTextColor(layout.unSelColor);
			layout.titleText5.setTextColor(layout.unSelColor);
			layout.titleText6.setTextColor(layout.unSelColor);
			if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, 0, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, 0, 0, 0);
			}else if (layout.currIndex == 3) {
				animation = new TranslateAnimation(step3, 0, 0, 0);
			}else if(layout.currIndex == 0){
				// Starts from layout.offset rather than 0, matching the start used for currIndex 0
				// in the other cases.
				animation = new TranslateAnimation(layout.offset, 0, 0, 0);
			}else if(layout.currIndex == 4){
				animation = new TranslateAnimation(step4, 0, 0, 0);
			}else if(layout.currIndex == 5){
				animation = new TranslateAnimation(step5, 0, 0, 0);
			}
			break;
		case 1:
			layout.titleText1.setTextColor(layout.unSelColor);
			layout.titleText2.setTextColor(layout.selColor);
			layout.titleText3.setTextColor(layout.unSelColor);
			layout.titleText4.setTextColor(layout.unSelColor);
			layout.titleText5.setTextColor(layout.unSelColor);
			layout.titleText6.setTextColor(layout.unSelColor);
			if (layout.currIndex == 0) {
				// Example with step1 80: moving from tab 0 to tab 1 slides from layout.offset to
				// 80.
				animation = new TranslateAnimation(layout.offset, step1, 0, 0);
			}else if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, step1, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, step1, 0, 0);
			}else if (layout.currIndex == 3) {
				animation = new TranslateAnimation(step3, step1, 0, 0);
			}else if (layout.currIndex == 4) {
				animation = new TranslateAnimation(step4, step1, 0, 0);
			}else if (layout.currIndex == 5) {
				animation = new TranslateAnimation(step5, step1, 0, 0);
			}
			break;
		case 2:
			layout.titleText1.setTextColor(layout.unSelColor);
			layout.titleText2.setTextColor(layout.unSelColor);
			layout.titleText3.setTextColor(layout.selColor);
			layout.titleText4.setTextColor(layout.unSelColor);
			layout.titleText5.setTextColor(layout.unSelColor);
			layout.titleText6.setTextColor(layout.unSelColor);
			if (layout.currIndex == 0) {
				animation = new TranslateAnimation(layout.offset, step2, 0, 0);
			}else if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, step2, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, step2, 0, 0);
			}else if (layout.currIndex == 3) {
				// Example with step1 80: going from tab 3 back to tab 2 slides from 240 to 160.
				animation = new TranslateAnimation(step3, step2, 0, 0);
			}else if (layout.currIndex == 4) {
				animation = new TranslateAnimation(step4, step2, 0, 0);
			}else if (layout.currIndex == 5) {
				animation = new TranslateAnimation(step5, step2, 0, 0);
			}
			break;
		case 3:
			layout.titleText1.setTextColor(layout.unSelColor);
			layout.titleText2.setTextColor(layout.unSelColor);
			layout.titleText3.setTextColor(layout.unSelColor);
			layout.titleText4.setTextColor(layout.selColor);
			layout.titleText5.setTextColor(layout.unSelColor);
			layout.titleText6.setTextColor(layout.unSelColor);
			if (layout.currIndex == 0) {
				animation = new TranslateAnimation(layout.offset, step3, 0, 0);
			}else if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, step3, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, step3, 0, 0);
			}else if (layout.currIndex == 4) {
				animation = new TranslateAnimation(step4, step3, 0, 0);
			}else if (layout.currIndex == 5) {
				animation = new TranslateAnimation(step5, step3, 0, 0);
			}else if (layout.currIndex == 3) {
				animation = new TranslateAnimation(step3, step3, 0, 0);
			}
			break;
			
		case 4:
			layout.titleText1.setTextColor(layout.unSelColor);
			layout.titleText2.setTextColor(layout.unSelColor);
			layout.titleText3.setTextColor(layout.unSelColor);
			layout.titleText4.setTextColor(layout.unSelColor);
			layout.titleText5.setTextColor(layout.selColor);
			layout.titleText6.setTextColor(layout.unSelColor);
			if (layout.currIndex == 0) {
				animation = new TranslateAnimation(layout.offset, step4, 0, 0);
			}else if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, step4, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, step4, 0, 0);
			}else if (layout.currIndex == 4) {
				animation = new TranslateAnimation(step4, step4, 0, 0);
			}else if (layout.currIndex == 5) {
				animation = new TranslateAnimation(step5, step4, 0, 0);
			}else if (layout.currIndex == 3) {
				animation = new TranslateAnimation(step3, step4, 0, 0);
			}
			break;
		case 5:
			layout.titleText1.setTextColor(layout.unSelColor);
			layout.titleText2.setTextColor(layout.unSelColor);
			layout.titleText3.setTextColor(layout.unSelColor);
			layout.titleText4.setTextColor(layout.unSelColor);
			layout.titleText5.setTextColor(layout.unSelColor);
			layout.titleText6.setTextColor(layout.selColor);
			if (layout.currIndex == 0) {
				animation = new TranslateAnimation(layout.offset, step5, 0, 0);
			}else if (layout.currIndex == 1) {
				animation = new TranslateAnimation(step1, step5, 0, 0);
			}else if (layout.currIndex == 2) {
				animation = new TranslateAnimation(step2, step5, 0, 0);
			}else if (layout.currIndex == 4) {
				animation = new TranslateAnimation(step4, step5, 0, 0);
			}else if (layout.currIndex == 5) {
				animation = new TranslateAnimation(step5, step5, 0, 0);
			}else if (layout.currIndex == 3) {
				animation = new TranslateAnimation(step3, step5, 0, 0);
			}
			break;
		}
		
		// Updated only after the switch, since each case reads the previous index to choose its
		// start x.
		layout.currIndex = position;
		// Fill-after keeps the cursor at its end offset once the animation ends, which is where
		// the next selection starts from.
		animation.setFillAfter(true);
		animation.setDuration(300);
		layout.cursor.startAnimation(animation);
	}

}
