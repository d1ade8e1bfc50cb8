/*
 * Holds one network request's settings and state in a chainable builder: URL, form params,
 * headers, listener, kind, retry count and flags. The task manager queues these and treats two as
 * equal by URL and kind. Tasks read these values while running and write the response type and
 * length back. recycle detaches the listener and user data and empties the header and param
 * collections.
 */
package com.jb.net;

import java.util.List;
import java.util.Map;

public class NetRequest
{
  /**
   * Despite its name, the task manager sets this when it drops a request from its queue, and a set
   * flag blocks retries and duplicate matching.
   */
  private boolean cacheable;
  /**
   * Set by the task manager as soon as the request is handed to a task, and the queue scan skips
   * requests with it set.
   */
  private boolean cancelled;
  private long contentLength;
  private Map headers;
  private NetListener listener;
  private List params;
  /**
   * HttpNetTask overwrites this with the response's Content-Type.
   */
  private String tag;
  private Object userData;
  /**
   * Defaults to 2, and the task manager switches some requests to 1, which makes it evict other
   * listeners' kind-1 requests from its queue.
   */
  private byte kind = 2;
  private String url = null;
  private boolean retryable = false;
  private int retryCount = 0;
  private int priority = 1;
  private int attempts = 0;
  
  {
    this.params = null;
    this.cacheable = false;
    this.cancelled = false;
  }
  
  public NetRequest() {}
  
  public NetRequest(String url)
  {
    setUrl(url);
  }
  
  public NetRequest setKind(byte kind)
  {
    this.kind = kind;
    return this;
  }
  
  public NetRequest setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
    return this;
  }
  
  public NetRequest setListener(NetListener listener)
  {
    this.listener = listener;
    return this;
  }
  
  public NetRequest setUserData(Object userData)
  {
    this.userData = userData;
    return this;
  }
  
  public NetRequest setUrl(String url)
  {
    this.url = url;
    return this;
  }
  
  public NetRequest setParams(List params)
  {
    this.params = params;
    return this;
  }
  
  public NetRequest setCacheable(boolean cacheable)
  {
    this.cacheable = cacheable;
    return this;
  }
  
  public String getUrl()
  {
    return this.url;
  }
  
  public void setContentLength(long contentLength)
  {
    this.contentLength = contentLength;
  }
  
  public void setHeaders(Map headers)
  {
    this.headers = headers;
  }
  
  public boolean matches(NetRequest other)
  {
    // Throws NullPointerException when this request has no URL; a null URL on the other request
    // simply fails to match.
    return (this.url.equals(other.url)) && (this.kind == other.kind);
  }
  
  public NetRequest setTag(String tag)
  {
    this.tag = tag;
    return this;
  }
  
  public NetRequest setRetryable(boolean retryable)
  {
    this.retryable = retryable;
    return this;
  }
  
  public List getParams()
  {
    return this.params;
  }
  
  public void setCancelled(boolean cancelled)
  {
    this.cancelled = cancelled;
  }
  
  public boolean isCacheable()
  {
    return this.cacheable;
  }
  
  public NetListener getListener()
  {
    return this.listener;
  }
  
  public byte getKind()
  {
    return this.kind;
  }
  
  public boolean isRetryable()
  {
    return this.retryable;
  }
  
  public int getRetryCount()
  {
    return this.retryCount;
  }
  
  public boolean isCancelled()
  {
    return this.cancelled;
  }
  
  public Map getHeaders()
  {
    return this.headers;
  }
  
  /**
   * The header map and param list are cleared in place, so any other holder of those collections
   * sees them empty too.
   */
  public void recycle()
  {
    if (null != this.headers)
    {
      this.headers.clear();
      this.headers = null;
    }
    if (null != this.params)
    {
      this.params.clear();
      this.params = null;
    }
    if (null != this.listener) {
      this.listener = null;
    }
    this.userData = null;
  }
  
  public Object getUserData()
  {
    return this.userData;
  }
}
