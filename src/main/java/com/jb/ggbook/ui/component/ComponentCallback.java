/*
 * Declares the callbacks a UI component receives for load, unload, page data, operation results,
 * theme changes, the back key and recycling, plus getters for its cache type, BasePage controller
 * and funid.
 */
package com.jb.ggbook.ui.component;

import com.jb.ggbook.ui.task.BasePage;

public interface ComponentCallback {

	public int getCacheType();

	public void onUnloadedNotify(Object e);

	/**
	 * 加载完毕后的回调
	 */
	public void onLoadedNotify(Object resp);

	/**
	 * 页面数据回调处理
	 */
	public int onUpdateDateNotify(String url, Object dat, byte lastpage);

	public BasePage getController();

	/**
	 * 换肤通知
	 * @param url : 图片对应的URL
	 */
	public void onChangeThemeNotify(String url);

	/**
	 * 处理返回键事件
	 * @return true:已被处理,false:未进行操作
	 */
	public boolean handleBackKeyEvent();

	/**
	 * 对象回收
	 */
	public boolean recycle();

	public void onOperationResultNotify(Object resp, byte lastpage);

	public int getFunid();

}
