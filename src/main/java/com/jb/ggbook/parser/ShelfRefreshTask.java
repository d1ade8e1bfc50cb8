/*
 * Runnable posted to the UI thread when a shelf update count arrives; it holds the parser that
 * posted it.
 */
package com.jb.ggbook.parser;

class ShelfRefreshTask implements Runnable {

	final ShelfConfigParser parser;

	ShelfRefreshTask(ShelfConfigParser shelfconfigparser) {
		parser = shelfconfigparser;
	}

	@Override
	public void run() {
	}
}
