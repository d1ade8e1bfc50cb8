package com.evrotia.app.broadcastroom.data;

// Runnable carrying a public flag that marks it as active
public class CancellableRunnable implements Runnable {
  /**
   * run() does nothing, and nothing in this class reads active.
   */
  public boolean active = true;
  
  @Override
  public void run() { }
}
