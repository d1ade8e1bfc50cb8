/*
 * Runnable that, when run, asks the owning rank adapter's page loader to notify its adapter.
 */
package com.jb.ggbook.ui.component;

class RefreshRunnable implements Runnable{
	
	final RankListAdapter owner;

	RefreshRunnable(RankListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.pageLoader.notifyAdapter();
	}

}
