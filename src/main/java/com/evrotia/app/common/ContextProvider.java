package com.evrotia.app.common;

import android.content.Context;

/**
 * 获取 {@link Context android.content.Context}
 *
 */
public interface ContextProvider
{
	/**
	 * @return {@link Context android.content.Context}
	 */
	public Context getContext();
}
