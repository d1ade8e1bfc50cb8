/*
 * Declares a single click callback that takes the clicked View, shaped like View.OnClickListener.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

public interface ViewClickListener {

	public void onClick(View v);
}
