/*
 * Reads newsId, channelName, channelId and position from the launching intent, inflates the
 * content layout, binds the ViewPager and then calls initialize. The nested IntentBuilder fills
 * the newsId, channelName and channelId extras and starts this activity. It never sets position,
 * so position stays at its prior value unless a caller adds it to the intent another way.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class ContentActivity_ extends BaseContentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so inherited creation code sees the ids.
		initExtras(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
	}

	private void initExtras(Bundle savedInstanceState) {
		readExtras();
	}

	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// initialize is called only after viewPager is assigned.
		initialize();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Each setContentView overload rebinds and calls initialize again for the new layout.
		bindViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		bindViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		bindViews();
	}

	private void readExtras() {
		Intent _intent = getIntent();
		Bundle extras = _intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("newsId")) {
				try {
					newsId = (Integer) extras.get("newsId");
				} catch (ClassCastException e) {
					Log.e(
							"ContentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelName")) {
				try {
					channelName = (String) cast(extras.get("channelName"));
				} catch (ClassCastException e) {
					Log.e(
							"ContentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("channelId")) {
				try {
					channelId = (Integer) extras.get("channelId");
				} catch (ClassCastException e) {
					Log.e(
							"ContentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
			if (extras.containsKey("position")) {
				try {
					// An int extra boxes to Integer; another type is logged and leaves position
					// unchanged.
					position = (Integer) extras.get("position");
				} catch (ClassCastException e) {
					Log.e(
							"ContentActivity_",
							"Could not cast extra to expected type, the field is left to its default value",
							e);
				}
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// A replacement intent overwrites all four fields that it carries.
		readExtras();
	}

	@SuppressWarnings("unchecked")
	private <T> T cast(Object object) {
		return (T) object;
	}

	/**
	 * Chained builder: each setter puts one extra and returns the same builder. For example, new
	 * IntentBuilder(ctx).setNewsId(5).setChannelId(2).start() launches with newsId 5 and channelId
	 * 2, and channelName absent.
	 */
	public static class IntentBuilder {
		private Context context;
		private final Intent intent;

		public IntentBuilder(Context context1) {
			super();
			context = context1;
			intent = new Intent(context1, ContentActivity_.class);
		}

		public void start() {
			// Launches through the context passed to the constructor, with whatever extras have
			// been put so far.
			context.startActivity(intent);
		}

		public IntentBuilder setNewsId(int value) {
			intent.putExtra("newsId", value);
			return this;
		}

		public IntentBuilder setChannelName(String value) {
			intent.putExtra("channelName", value);
			return this;
		}

		public IntentBuilder setChannelId(int value) {
			intent.putExtra("channelId", value);
			return this;
		}
	}
}
