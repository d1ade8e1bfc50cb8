/*
 * Item row with a title and a lock icon: the title is read and written through titleView,
 * applyDefaultStyle sets the item background and disables the title, and setLocked shows or hides
 * lockIcon.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.app.news.R;

public class SubscribeItemView extends RelativeLayout {
	
	TextView titleView;
	View lockIcon;
	
	public SubscribeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void applyDefaultStyle() {
		setBackgroundResource(R.drawable.subscribe_item_bg);
		titleView.setEnabled(false);
	}
	
	public String getTitle() {
		return titleView.getText().toString();
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLocked(boolean isLocked) {
		// GONE rather than INVISIBLE, so an unlocked item gives up the icon's space.
		lockIcon.setVisibility(isLocked ? View.VISIBLE : View.GONE);
	}
}
