/*
 * Callbacks a list screen offers: scroll restore, menu close, list position, download controller.
 */
package com.evrotia.app.common;

public interface ListViewControl
{

	public void restoreScroll();

	/**
	 * 关闭菜单
	 */
	public void closeMenu();

	public int getListPosition();
	public DownloadControl getDownloadController();

}
