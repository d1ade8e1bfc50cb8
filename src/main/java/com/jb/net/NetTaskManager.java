/*
 * Runs network requests through a process-wide queue, with at most two running at once. enqueue
 * checks connectivity, ignores a request equal to one already queued, may mark it kind 1 and evict
 * other listeners' kind-1 requests, then starts the first queued request not yet handed out. Each
 * finished task reports back through onTaskFinished, which may retry it and otherwise posts a
 * TaskFinisher to the UI thread to remove it and start the next. getNetworkType needs the activity
 * stored by init, so init must run before requests are queued.
 */
package com.jb.net;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.task.BaseNetTask;
import com.jb.net.task.HttpNetTask;

import java.util.ArrayList;
import java.util.List;

public class NetTaskManager
{
  private static NetTaskManager instance;
  private static Activity activity = null;
  /**
   * getNetworkType overwrites this with the system proxy host whenever it sees a proxied mobile
   * connection, and HttpNetTask reads it.
   */
  public static String proxyHost = "10.0.0.200";
  /**
   * Counts tasks started but not yet finished: processQueue caps it at 2 and removeTask lowers it,
   * never below zero.
   */
  private int runningCount;
  /**
   * Set when enqueue starts a kind-1 request and cleared by TaskFinisher.
   */
  NetRequest pendingTask = null;
  private boolean started = false;
  /**
   * Holds both waiting and running requests. A request leaves only through removeTask,
   * cancelTasks, removeDuplicates or cancelAll.
   */
  List queue = new ArrayList();
  
  private NetTaskManager() {}
  
  public static NetTaskManager getInstance()
  {
    if (instance == null) {
      instance = new NetTaskManager();
    }
    return instance;
  }
  
  /**
   * Resends a failed request at most twice: the stored count goes 0 to 1 to 2, and on the third
   * failure the count would reach 3, so the listener gets code 2 instead. With no network it
   * reports -1 at once. A retry keeps the running slot, so true tells the caller to post no
   * finisher.
   */
  private boolean retryTask(NetRequest request, BaseNetTask task)
  {
    if (-1 == getNetworkType())
    {
      if (request.getListener() != null)
      {
        request.getListener().onNetFailNotify(task, (byte)-1);
        request.getListener().onNetResultNotify((byte)1, request);
      }
      return false;
    }
    int retryCount = request.getRetryCount() + 1;
    if (3 > retryCount)
    {
      request.setRetryCount(retryCount);
      if (-1 != getNetworkType())
      {
        executeTask(request);
        return true;
      }
    }
    else if (request.getListener() != null)
    {
      request.getListener().onNetFailNotify(task, (byte)2);
      request.getListener().onNetResultNotify((byte)2, request);
    }
    return false;
  }
  
  public static void reset()
  {
    instance = null;
  }
  
  private void executeTask(NetRequest request)
  {
    // The request is marked as handed out before its thread starts, so processQueue will not pick
    // it again.
    request.setCancelled(true);
    new HttpNetTask(request).start();
  }
  
  /**
   * Returns -1 without a network, 0 for a direct mobile connection,
   * 1 for a mobile connection through a proxy and 2 for wifi.
   */
  public static int getNetworkType()
  {
    int type;
    // In ConnectivityManager's constants, type 1 is wifi and type 0 is mobile; a CONNECTING
    // network counts as available.
    NetworkInfo info = ((ConnectivityManager)activity.getSystemService("connectivity")).getActiveNetworkInfo();
    if ((info != null) && ((info.getState() == NetworkInfo.State.CONNECTING) || (info.getState() == NetworkInfo.State.CONNECTED)))
    {
      if (info.getType() == 1) {
        type = 2;
      } else if (info.getType() == 0) {
        if ((Proxy.getDefaultHost() == null) && (Proxy.getHost(activity) == null))
        {
          type = 0;
        }
        else
        {
          String defaultHost = Proxy.getDefaultHost();
          // Prefers the default proxy host, falls back to the one for this context, and stores it
          // for HttpNetTask.
          proxyHost = defaultHost != null ? defaultHost : Proxy.getHost(activity);
          type = 1;
        }
      } else {
        type = -1;
      }
    }
    else
    {
      type = -1;
    }
    return type;
  }
  
  /**
   * Reports a match when a waiting or running request has the same URL and kind and has not been
   * dropped; enqueue then ignores the new request without any callback.
   */
  private boolean hasSimilarTask(NetRequest request)
  {
    int size = this.queue.size();
    if (0 < size)
    {
      for (int i = 0; i < size; i++)
      {
        NetRequest queued = (NetRequest)this.queue.get(i);
        if ((queued.matches(request)) && (!queued.isCacheable())) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Drops every queued request that has no listener, and every kind-1 request whose listener
   * differs from the new one's. Each dropped request is flagged through cacheable so it will not
   * retry. After a removal the index steps back so the item that shifted into place is not
   * skipped; for example, with [A(no listener), B(kind 1, listener L2)] and a new request for L1,
   * both are removed.
   */
  private boolean removeDuplicates(NetRequest request)
  {
    boolean removed = false;
    int size = this.queue.size();
    int i = 0;
    while (i < size)
    {
      NetRequest queued = (NetRequest)this.queue.get(i);
      if ((queued.getListener() == null) || ((1 == queued.getKind()) && (!queued.getListener().equals(request.getListener()))))
      {
        queued.setCacheable(true);
        this.queue.remove(i);
        removed = true;
        i -= 1;
        size -= 1;
      }
      i += 1;
    }
    return removed;
  }
  
  public void init(Activity activity)
  {
    // Anything still queued is cancelled before the new activity is stored and requests are
    // accepted again.
    shutdown();
    NetTaskManager.activity = activity;
    this.started = true;
  }
  
  /**
   * Called on the task's thread. Codes 1 and 2 trigger a retry for retryable requests that have
   * not been dropped, and a started retry returns early. In every other case, including exhausted
   * retries that also send code 4, a TaskFinisher runs on the UI thread to free the slot. If the
   * activity has been cleared, no finisher is posted.
   */
  public void onTaskFinished(BaseNetTask task, byte code)
  {
    if ((null != task) && (null != task.request))
    {
      NetRequest request = task.request;
      if (((2 == code) || (1 == code)) && (request.isRetryable()) && (!request.isCacheable()))
      {
        if (retryTask(request, task)) {
          return;
        }
        if (null != request.getListener()) {
          request.getListener().onNetFailNotify(task, (byte)4);
        }
      }
      if (activity != null) {
        activity.runOnUiThread(new TaskFinisher(this, request));
      }
    }
  }
  
  /**
   * Drops every queued request for the given listener, flagging it so it neither retries nor
   * blocks a later equal request; no callback is sent and running threads keep going.
   */
  public void cancelTasks(NetListener listener)
  {
    int size = this.queue.size();
    int i = 0;
    while (i < size)
    {
      NetRequest request = (NetRequest)this.queue.get(i);
      NetListener requestListener = request.getListener();
      if ((requestListener != null) && (requestListener.equals(listener)))
      {
        request.setCacheable(true);
        this.queue.remove(request);
        i -= 1;
        size -= 1;
      }
      i += 1;
    }
  }
  
  public void enqueue(NetRequest request)
  {
    // Requests made before init or after shutdown are ignored silently.
    if (!this.started) {
      return;
    }
    // With no network, the listener gets a failure with a null task and result code 1, and nothing
    // is queued.
    if (-1 == getNetworkType())
    {
      if (request.getListener() != null)
      {
        request.getListener().onNetFailNotify(null, (byte)-1);
        request.getListener().onNetResultNotify((byte)1, request);
      }
      return;
    }
    if (this.queue == null) {
      this.queue = new ArrayList();
    }
    // An equal request that is already waiting or running absorbs this one.
    if (hasSimilarTask(request)) {
      return;
    }
    int funId = UrlHelper.getIntParam(request.getUrl(), "funid");
    // Requests whose funid parameter falls in this set become kind 1, so they evict other
    // listeners' kind-1 requests and can become the pending task.
    if (((funId > 4000) || (funId == -2060) || (funId == -2080)) && (funId != 4106)) {
      request.setKind((byte)1);
    }
    try
    {
      if (1 == request.getKind()) {
        removeDuplicates(request);
      }
      this.queue.add(request);
      processQueue(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Starts at most one request per call: the first queued entry not yet handed out, and only while
   * fewer than two are running. Running entries stay in the queue, which is why those already
   * handed out are skipped.
   */
  public void processQueue(boolean markPending)
  {
    if ((0 < this.queue.size()) && (this.runningCount < 2))
    {
      NetRequest next = null;
      int size = this.queue.size();
      for (int i = 0; i < size; i++)
      {
        NetRequest queued = (NetRequest)this.queue.get(i);
        if ((queued != null) && (!queued.isCancelled()))
        {
          next = queued;
          break;
        }
      }
      if (null != next)
      {
        if ((markPending) && (1 == next.getKind())) {
          this.pendingTask = next;
        }
        executeTask(next);
        this.runningCount += 1;
      }
    }
  }
  
  protected void removeTask(NetRequest request)
  {
    this.runningCount -= 1;
    // The clamp holds the count at zero when cancelAll reset it while tasks were still running and
    // those tasks finish later.
    if (0 > this.runningCount) {
      this.runningCount = 0;
    }
    if ((null != this.queue) && (0 < this.queue.size()) && (this.queue.contains(request))) {
      this.queue.remove(request);
    }
  }
  
  /**
   * Flags every queued request as dropped and sends code 6 to the listener of each one not yet
   * handed out, building a fresh HttpNetTask only to pass as the argument. It then detaches that
   * listener. Running threads keep going, but the count restarts at zero.
   */
  public void cancelAll()
  {
    int size = this.queue.size();
    for (int i = 0; i < size; i++)
    {
      NetRequest request = (NetRequest)this.queue.get(i);
      request.setCacheable(true);
      if ((!request.isCancelled()) && (null != request.getListener()))
      {
        request.getListener().onNetFailNotify(new HttpNetTask(request), (byte)6);
        request.setListener(null);
      }
    }
    this.queue.clear();
    this.runningCount = 0;
  }
  
  public void shutdown()
  {
    // Intake stops and the activity is cleared before cancelling, so tasks that finish afterwards
    // post no finisher.
    this.started = false;
    activity = null;
    instance.cancelAll();
  }
}
