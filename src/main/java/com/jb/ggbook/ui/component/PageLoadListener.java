package com.jb.ggbook.ui.component;

/**
 * Single callback that reports a finished page load with a status code and a result string.
 */
public interface PageLoadListener {
	/**
	 * 页面加载完成后的处理
	 * @param status 结果状态码
	 * @param result 加载结果
	 */
	public void onPageLoadedNotify(int status,String result);
}
