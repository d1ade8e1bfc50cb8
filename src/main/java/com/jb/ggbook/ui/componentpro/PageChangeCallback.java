/*
 * Callback pair a tabbed pager notifies while its pages scroll and change state.
 */
package com.jb.ggbook.ui.componentpro;

public interface PageChangeCallback {
	public void slidePageChange();
	public void startPageChange();
}
