/*
 * Callback that receives the clicked view, as invoked by NetFailClickListener.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

public interface OnRetryClickListener
{
	public void onViewClick(View view); 
}
