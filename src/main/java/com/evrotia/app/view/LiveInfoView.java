/*
 * Base row that shows one LiveGame: image, title, subtitle, a state label with matching color and
 * icon, and a date header shown only for the first game of a day. bind reads every view field and
 * both colors, so a subclass must assign them before the first bind.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.LiveGame;
import com.evrotia.app.news.R;

import java.text.SimpleDateFormat;

public class LiveInfoView extends LinearLayout {
	ImageView imageView;
	TextView titleText, anchorText, dateText, stateText;
	ImageView stateImage;
	View borderView;
	
	public LiveInfoView(Context context) {
		super(context);
	}
	
	public void bind(LiveGame info) {
		CombiningRequestBuilder aq = new CombiningRequestBuilder(imageView);
		// A null image URL leaves whatever image the view already had.
		if (info.getImageUrl() != null) {
			aq.image(info.getImageUrl());
		}
		
		bindTitleAndState(info);
		bindColors(info);
		bindStateImage(info);
		bindDate(info);
	}
	
	private void bindTitleAndState(LiveGame info) {
		titleText.setText(info.getDisplayTitle());
		anchorText.setText(info.getSubtitle());
		// Started shows the live label, ended shows the finished label, and anything else shows
		// the start time.
		if (info.isStarted()) {
			stateText.setText("直播中");
		} else if (info.isEnded()) {
			stateText.setText("已完结");
		} else {
			// 24-hour hours and minutes in the default time zone, so a 9:05 pm start shows
			// "21:05".
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			stateText.setText(sdf.format(info.getStartTime()));
		}
	}
	
	private void bindDate(LiveGame info) {
		// Non-first rows hide the date text and borderView together, so the header appears once
		// per day.
		if (!info.isFirstOfDay()) {
			setDateVisibility(GONE);
		} else {
			setDateVisibility(VISIBLE);
			dateText.setText(info.getDayLabel());
		}
	}
	
	private void setDateVisibility (int visibility) {
		dateText.setVisibility(visibility);
		borderView.setVisibility(visibility);
	}

	int livingColor, notLivingColor;
	
	private void bindColors(LiveGame info) {
		// Only started games get livingColor; ended and upcoming ones share notLivingColor.
		int color = info.isStarted() ? livingColor : notLivingColor;
		stateText.setTextColor(color);
		titleText.setTextColor(color);
	}

	private void bindStateImage(LiveGame info) {
		// Ended is checked before started when picking the icon.
		if (info.isEnded()) {
			stateImage.setImageResource(R.drawable.lived);
		} else if (info.isStarted()) {
			stateImage.setImageResource(R.drawable.living_now);
		} else {
			stateImage.setImageResource(R.drawable.going_to);
		}
	}

}
