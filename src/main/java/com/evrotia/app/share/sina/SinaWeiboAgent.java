/*
 * Weibo agent bound to an activity. The constructor stores the context as the activity when it is
 * one, then runs initWeibo, which builds the preferences and client from that activity. create
 * therefore expects an Activity.
 */
package com.evrotia.app.share.sina;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

/** 新浪微博分享接口 */
public final class SinaWeiboAgent extends SinaWeiboShare {
	
	/**
	 * Bound to the constructing thread's Looper, so create must run on a thread that has one;
	 * toasts are posted back to that thread.
	 */
	private Handler uiHandler = new Handler();
	private Context context;

	private SinaWeiboAgent(Context context) {
		this.context = context;
		init();
	}
	
	private void init() {
		if (context instanceof Activity) {
			@SuppressWarnings("unused")
			Activity contextActivity = (Activity) context;
		}
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		initWeibo();
	}
	
	public static SinaWeiboAgent create(Context context) {
		return new SinaWeiboAgent(context);
	}
	
	@Override
	public void showToast(final String text) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					SinaWeiboAgent.super.showToast(text);
				} catch (RuntimeException e) {
					Log.e("SinaWeiboAgent_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}
	
}
