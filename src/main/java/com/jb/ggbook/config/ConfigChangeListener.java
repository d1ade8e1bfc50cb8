/*
 * Callback that receives a configuration change identified by a one-byte code.
 */
package com.jb.ggbook.config;

public interface ConfigChangeListener {
	public void onConfigChanged(byte changeCode);
}
