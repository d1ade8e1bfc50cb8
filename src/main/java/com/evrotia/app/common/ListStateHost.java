package com.evrotia.app.common;

/**
 * A list screen or view that the refresh tips ask whether it shows nothing yet, and tell to load
 * again when the refresh button is pressed.
 */
public interface ListStateHost {
	boolean hasNoData();

	void refresh();
}
