/*
 * Callback that receives the view whose touch has ended.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

public interface TouchUpListener {
	public void handleTouchUpEvent(View view);
}
