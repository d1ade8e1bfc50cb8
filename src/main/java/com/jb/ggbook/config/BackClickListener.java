/*
 * Handles the settings page's back-button click by building a local URL from code -3001 and
 * passing it to ActionDispatcher.
 */
package com.jb.ggbook.config;

import android.view.View;

import com.jb.ggbook.ui.component.ActionDispatcher;
import com.jb.ggbook.ui.task.UrlHelper;

 /**
 * 后退监听响应者
 */
 class BackClickListener implements View.OnClickListener
 {
	final SystemSettingActivity activity;
	
	BackClickListener(SystemSettingActivity activity)
	{
	 	this.activity = activity;
	 }
	
	@Override
	public void onClick(View view)
	{
		ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
	}
 }
