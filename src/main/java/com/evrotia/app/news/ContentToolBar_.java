/*
 * Tool bar view that inflates content_tool_bar into itself once, when its own inflation finishes.
 * It then binds the back, share and comment images and the comment-count text, routes comment
 * clicks to onCommentClick and back clicks to onBackClick, and calls applyIcons after all fields
 * are set.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrotia.app.view.DarkAdaptedImage;

public final class ContentToolBar_ extends BaseContentToolBar {
	/**
	 * Prevents a repeated onFinishInflate from adding the child layout twice.
	 */
	private boolean inflated = false;
	private Context context;

	public ContentToolBar_(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext();
	}

	private void initContext() {
		// Stores getContext() in the context field.
		context = getContext();
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
		}
	}

	private void bindViews() {
		backButton = (DarkAdaptedImage) findViewById(R.id.backBtn);
		commentCountView = (TextView) findViewById(R.id.commentCountTxt);
		shareButton = (DarkAdaptedImage) findViewById(R.id.shareBtn);
		commentButton = (DarkAdaptedImage) findViewById(R.id.commentBtn);
		View view;
		view = findViewById(R.id.commentBtn);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onCommentClick();
				}
			});
		}
		view = findViewById(R.id.backBtn);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackClick(view);
				}
			});
		}
		// Called last so applyIcons sees all four bound views.
		applyIcons();
	}

	@Override
	public void onFinishInflate() {
		// The flag is set before inflating, so the layout is added only on the first call.
		if (!inflated) {
			inflated = true;
			View.inflate(getContext(), R.layout.content_tool_bar, this);
			bindViews();
		}
		super.onFinishInflate();
	}
}
