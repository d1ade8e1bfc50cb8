/*
 * Subscription editing screen that, whenever a layout is set, binds its two background views and
 * the subscribed and unsubscribed list views. It then makes the back button call close and calls
 * setupListeners. onCreate hands state to the parent before setting the subscribe_config layout,
 * so this binding happens once the parent is created.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.view.View;

import com.evrotia.app.view.SubscribesView;
import com.evrotia.app.view.UnsubscribesView;

public final class SubscribeActivity_ extends com.evrotia.app.news.SubscriptionEditActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		restoreState(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_config);
	}

	/**
	 * Empty; the saved bundle is only passed to the parent.
	 */
	private void restoreState(Bundle savedInstanceState) {
	}

	private void bindViews() {
		topBackground = findViewById(R.id.root);
		unsubscribedView = ((UnsubscribesView) findViewById(R.id.unsubscribes));
		subscribedView = ((SubscribesView) findViewById(R.id.subscribes));
		bottomBackground = findViewById(R.id.unsubscribedTitle);
		{
			View view = findViewById(R.id.backButton);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SubscribeActivity_.this.close();
					}
				});
			}
		}
		// Last step, so listeners are set up only after all four fields hold the views of the
		// current layout.
		setupListeners();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}
}
