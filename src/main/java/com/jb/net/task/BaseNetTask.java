/*
 * Base for a network task that runs on its own thread. run notifies the listener, calls the
 * subclass's execute, and reports success only if execute left an input stream. It then always
 * tells the task manager the result code before closing the stream and calling release. Failures
 * are recorded in the settings store along with the URL.
 */
package com.jb.net.task;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.net.NetListener;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

public abstract class BaseNetTask
  implements Runnable
{
  public DataInputStream input;
  public NetRequest request;
  
  public BaseNetTask(NetRequest request)
  {
    this.request = request;
  }
  
  public void start()
  {
    new Thread(this).start();
  }
  
  protected abstract void release();
  
  protected abstract void execute() throws Exception;
  
  protected void notifyStart()
  {
    NetListener listener = this.request.getListener();
    if (null != listener) {
      listener.onNetStartNotify(this);
    }
  }
  
  protected void notifySuccess()
  {
    NetListener listener = this.request.getListener();
    if (null != listener) {
      listener.onNetSuccessNotify(this);
    }
  }
  
  @Override
  public void run()
  {
    notifyStart();
    // Stays 0 on success; the manager retries only on codes 1 and 2.
    int resultCode = 0;
    try
    {
      execute();
      // If execute returns without setting input, there is no success callback, yet code 0 is
      // still reported.
      if (null != this.input) {
        notifySuccess();
      }
    }
    catch (Exception e)
    {
      SettingsStore.getInstance().setErrorNet("exceptionUrl = " + this.request.getUrl() + "\texceptionInfo:" + e.toString());
      e.printStackTrace();
      // 2 marks a timeout or interruption, 1 any other failure
      resultCode = (e instanceof InterruptedIOException) ? 2 : 1;
    }
    finally
    {
      NetTaskManager.getInstance().onTaskFinished(this, (byte)resultCode);
      if (null != this.input) {
        try
        {
          this.input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      release();
    }
  }
}
