/*
 * Tool bar view that inflates comment_tool_bar into itself when its own inflation finishes. It
 * then binds the comment, back and share images, wires back clicks to onBackClick and comment
 * clicks to onCommentClick, and calls applyNightTheme after the fields are set.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.app.view.DarkAdaptedImage;

public final class CommentToolBar_ extends NewsTitleBar {
	/**
	 * Guards onFinishInflate so the child layout is added only once.
	 */
	private boolean inflated = false;
	private Context context;

	public CommentToolBar_(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext();
	}

	/**
	 * Stores getContext() in the context field.
	 */
	private void initContext() {
		context = getContext();
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
		}
	}

	private void bindViews() {
		editButton = (DarkAdaptedImage) findViewById(R.id.commentBtn);
		backButton = (DarkAdaptedImage) findViewById(R.id.backBtn);
		logoView = (ImageView) findViewById(R.id.shareBtn);
		View view;
		view = findViewById(R.id.backBtn);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onBackClick(view);
				}
			});
		}
		view = findViewById(R.id.commentBtn);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onCommentClick();
				}
			});
		}
		// Runs after editButton, backButton and logoView are assigned, so the theme can reach
		// them.
		applyNightTheme();
	}

	@Override
	public void onFinishInflate() {
		// A second onFinishInflate call would otherwise add a second copy of the child layout and
		// rebind to the first matching views.
		if (!inflated) {
			inflated = true;
			View.inflate(getContext(), R.layout.comment_tool_bar, this);
			bindViews();
		}
		// The superclass call comes after the children are added and bound.
		super.onFinishInflate();
	}
}
