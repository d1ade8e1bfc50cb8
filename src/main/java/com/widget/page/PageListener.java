package com.widget.page;

/**
 * direction is -1 only for the first page; otherwise it is the side of newPage where the previous
 * page lies.
 */
public interface PageListener {

	/**
	 * 如果direction的值不是-1，表示切换页面的方向是向page界面direction方向
	 * 
	 * @param newPage
	 *            传递出面板数据对象
	 * @param direction
	 *            传递切换方向值
	 */
	public void onPageChanged(PageData newPage, int direction);

}
