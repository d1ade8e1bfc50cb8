/*
 * Handles a click on the settings title text the same way as the back button: it dispatches the
 * local URL built from code -3001.
 */
package com.jb.ggbook.config;

import android.view.View;

import com.jb.ggbook.ui.component.ActionDispatcher;
import com.jb.ggbook.ui.task.UrlHelper;

  /**
   * 标题监听响应者
   */
  class TitleClickListener implements View.OnClickListener
  {
	final SystemSettingActivity activity;
	
	TitleClickListener(SystemSettingActivity activity)
	{
  	 	this.activity = activity;
    }
	
	@Override
	public void onClick(View view)
	{
		ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
	}
  }
