/*
 * A ListView that meets ComponentCallback with empty callbacks. Every notification is ignored, the
 * numeric queries return 0, the boolean ones return false and getController returns null, so
 * callers get no page behaviour from it.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jb.ggbook.ui.task.BasePage;

public class ConsumeListViewShow extends ListView implements ComponentCallback{
	
	private Context context=null;
	public ConsumeListViewShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ConsumeListViewShow(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onChangeThemeNotify(String themeStyle) {
	}

	@Override
	public void onLoadedNotify(Object data) {
		
	}

	@Override
	public void onOperationResultNotify(Object data, byte actionid) {
		
	}

	@Override
	public void onUnloadedNotify(Object data) {
		
	}

	@Override
	public int onUpdateDateNotify(String requestName, Object response, byte state) {
		return 0;
	}

	@Override
	public boolean recycle() {
		return false;
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public int getFunid() {
		return 0;
	}

	/**
	 * No controller is kept, so callers must handle a null result.
	 */
	@Override
	public BasePage getController() {
		return null;
	}

}
