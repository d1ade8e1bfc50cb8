/*
 * Callback told when night mode is switched on or off.
 */
package com.evrotia.app.view;

public interface NightModeListener {
  public void onNightModeChanged(boolean nightMode);
}
