/*
 * Base screen that adds navigation and analytics hooks to the activity lifecycle. Each
 * startActivity call is followed by AppHelper.pushLeft and each finish call by
 * AppHelper.pushRight, so subclasses get both hooks just by calling the normal methods. onStart
 * and onStop report the screen's visible period to EasyTracker.
 */
package com.evrotia.app.common;

import android.content.Intent;

import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.CombiningRequestBuilder;

/**
 * app基类
 * 
 */
public abstract class BaseActivity extends ThemedActivity
{

	protected final CombiningRequestBuilder imageCache = new CombiningRequestBuilder(this);

	/**
	 * 当前类的类名。
	 * 
	 */
	protected final String className = this.getClass().getName();

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		AppHelper.pushLeft(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void finish()
	{
		super.finish();
		AppHelper.pushRight(this);
	}
}
