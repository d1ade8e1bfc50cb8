/*
 * Implements a remote callback that starts an activity on request: it builds an explicit MAIN
 * intent for the given class, adds the caller's pid to the extras and launches it through the
 * host's activity.
 */
package com.jb.alipay;

import android.content.Intent;
import android.os.Bundle;

import com.pay.remote.callback.RemoteCallback;

class ActivityStarter
  extends RemoteCallback.Stub
{
  final GestureListener host;
  
  ActivityStarter(GestureListener host)
  {
    this.host = host;
  }
  
  @Override
  public void startActivity(String packageName, String className, int callingPid, Bundle extras)
  {
    Intent intent = new Intent("android.intent.action.MAIN", null);
    // A null bundle is replaced so that the pid can always be added.
    if (extras == null) {
      extras = new Bundle();
    }
    try
    {
      extras.putInt("CallingPid", callingPid);
      intent.putExtras(extras);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    intent.setClassName(packageName, className);
    this.host.activity.startActivity(intent);
  }
}
