/*
 * Inflates a ViewStub overlay when the settings report a pending item: news when isIndex is true,
 * daily otherwise. The flag is cleared before inflating, so the overlay appears once for each
 * pending flag. The inflated view hides itself on the first touch down.
 */
package com.evrotia.app.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.evrotia.app.entity.ContextSettingsManager;

public class ViewStubHelper {
	public static void inflateIfNeeded(ViewStub viewStub, boolean isIndex) {
		ContextSettingsManager settings = ContextSettingsManager.create(viewStub.getContext());
		
		if (isIndex) {
			inflateIfPending(settings, viewStub);
		} else {
			inflateIfOtherPending(settings, viewStub);
		}
	}
	
	private static void inflateIfPending(ContextSettingsManager settings, ViewStub viewStub) {
		if (settings.hasPendingNews()) {
			settings.clearNews();
			inflateAndHideOnTap(viewStub);
		}
	}
	
	private static void inflateIfOtherPending(ContextSettingsManager settings, final ViewStub viewStub) {
		if (settings.hasPendingDaily()) {
			settings.clearDailyNews();
			inflateAndHideOnTap(viewStub);
		}
	}
	
	private static void inflateAndHideOnTap(ViewStub stub) {
		final View inflatedView = stub.inflate();
		inflatedView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the down event keeps the dismissing tap from reaching anything behind
				// the overlay.
				if (inflatedView.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN) {
					inflatedView.setVisibility(View.GONE);
					return true;
				}
				
				return false;
			}
		});
	}
}
