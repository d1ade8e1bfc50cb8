/*
 * Live-list row that inflates its own layout into itself and looks up the child views that
 * LiveInfoView.bind fills. It reads the live and not-live colors from resources in the
 * constructor. create builds one in code and calls onFinishInflate itself, since no inflater does
 * so for a view constructed this way.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class LiveGroupItemView extends LiveInfoView {
	/**
	 * Guards onFinishInflate so the layout is added only once, even if both create and the
	 * framework call it.
	 */
	private boolean inflated = false;


	private Context context;
	
	public LiveGroupItemView(Context context) {
		super(context);
		initColors();
	}
	
	private void initColors() {
		context = getContext();
		if (context instanceof Activity) {
			@SuppressWarnings("unused")
			Activity contextActivity = (Activity) context;
		}
		
		// Colors are read once here; bindColors later picks between them.
		Resources resources = context.getResources();
		notLivingColor = resources.getColor(R.color.no_living);
		livingColor = resources.getColor(R.color.living);
	}

	private void bindViews() {
		anchorText = (TextView)findViewById(R.id.anchor);
		imageView = (ImageView)findViewById(R.id.liveImage);
		titleText = (TextView)findViewById(R.id.liveTitle);
		borderView = findViewById(R.id.borderView);
		dateText = (TextView)findViewById(R.id.liveDate);
		stateText = (TextView)findViewById(R.id.liveState);
		stateImage = (ImageView)findViewById(R.id.liveStateImage);
	}
	
	@Override
	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			// Attaches live_group_item's children to this view; bindViews must follow, because the
			// ids it looks up exist only afterward.
			inflate(getContext(), R.layout.live_group_item, this);
			bindViews();
		}
		super.onFinishInflate();
	}
	
	public static LiveInfoView create(Context context) {
		LiveGroupItemView instance = new LiveGroupItemView(context);
		instance.onFinishInflate();
		return instance;
	}
	
}
