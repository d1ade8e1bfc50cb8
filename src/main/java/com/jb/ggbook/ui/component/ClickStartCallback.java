package com.jb.ggbook.ui.component;

/**
 * 动作响应，无返回
 */
public interface ClickStartCallback {
	/**
	 * Neither callback takes arguments or returns a value.
	 */
	public void onClick(); //点击
	public void onStart(); //行为在未完成前的诸多动作
}
