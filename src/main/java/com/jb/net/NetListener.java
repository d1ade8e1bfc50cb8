/*
 * Callbacks a network task reports through: start, success, failure with a byte code, and a final
 * result.
 */
package com.jb.net;

import com.jb.net.task.BaseNetTask;

public abstract interface NetListener
{
  public abstract void onNetFailNotify(BaseNetTask task, byte code);
  
  public abstract void onNetResultNotify(byte code, NetRequest request);
  
  public abstract void onNetStartNotify(BaseNetTask task);
  
  public abstract void onNetSuccessNotify(BaseNetTask task);
}
