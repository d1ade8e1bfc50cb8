package com.evrotia.app.common;

/**
 * Work the splash screen has done at each start, before it opens the news list.
 */
public interface StartupHelper {
	void prepare();
}
