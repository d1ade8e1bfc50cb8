/*
 * Forwards a click to the listener held by the given NetFailShowView, and does nothing when none
 * is set.
 */
package com.jb.ggbook.ui.component;

import android.view.View;

class NetFailClickListener implements View.OnClickListener
{
	final NetFailShowView view; 
	NetFailClickListener(NetFailShowView view)
	{
		this.view = view; 
	}

	@Override
	public void onClick(View v)
	{
		if(null != view.listener)
		{
			view.listener.onViewClick(v); 
		}
	}
	
}
