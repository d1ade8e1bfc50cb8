package com.jb.alipay;

import android.app.Activity;

/**
 * The payer: holds the activity on which the payment app's callback (ActivityStarter) starts the
 * payment app's screens.
 */
public class GestureListener {

	Activity activity;

	public GestureListener(Activity activity) {
		this.activity = activity;
	}
}
