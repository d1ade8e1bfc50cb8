/*
 * Sends a request through Apache HttpClient: a POST with a URL-encoded form when the request has
 * params, otherwise a GET with a fixed Content-Type. Both carry the request's headers and
 * 20-second timeouts, and they use the system proxy on proxied mobile connections. On status 200
 * or 206 it stores the entity's type and length on the request and exposes the body as input for
 * the base task. Any other status or error shuts the client down and rethrows, so the base task
 * reports failure.
 */
package com.jb.net.task;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.io.DataInputStream;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class HttpNetTask
  extends BaseNetTask
{
  /**
   * Sent only on GET; a POST takes its type from the form entity.
   */
  private static String contentType = "application/xml";
  private static boolean enabled = true;
  /**
   * Kept in a field so that release can shut its connections down after the base task has closed
   * the stream.
   */
  DefaultHttpClient client = null;
  
  public HttpNetTask(NetRequest request)
  {
    super(request);
  }
  
  @Override
  protected void release()
  {
    if (null != this.client) {
      this.client.getConnectionManager().shutdown();
    }
  }
  
  @Override
  protected void execute() throws Exception
  {
    // A missing request returns without input, so the base task reports code 0 with no success
    // callback.
    if (this.request == null) {
      return;
    }
    HttpResponse response;
    try
    {
      String url = this.request.getUrl();
      // Checked on each attempt, which also refreshes NetTaskManager.proxyHost before it is read
      // below.
      int networkType = NetTaskManager.getNetworkType();
      List params = this.request.getParams();
      this.client = new DefaultHttpClient();
      HttpParams httpParams = this.client.getParams();
      // Mobile connections behind a proxy go through it
      if (1 == networkType) {
        // Port 80 is used whatever port the system proxy has.
        httpParams.setParameter("http.route.default-proxy", new HttpHost(NetTaskManager.proxyHost, 80));
      }
      this.client.getParams().setBooleanParameter("http.protocol.expect-continue", false);
      this.client.getParams().setParameter("http.useragent", "Mozilla/5.0 (Linux; U; Android 2.2; zh-cn; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, likeGecko) Version/4.0 Mobile Safari/533.1 ");
      // Both timeouts are 20000 ms. A socket timeout is an InterruptedIOException, so the base
      // task reports code 2 and the manager may retry.
      httpParams.setParameter("http.socket.timeout", 20000);
      httpParams.setParameter("http.connection.timeout", 20000);
      Map headers = this.request.getHeaders();
      if (null != params)
      {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
          for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet()) {
            post.addHeader((String)entry.getKey(), (String)entry.getValue());
          }
        }
        // Any non-null params list makes this a POST, and an empty list sends an empty body.
        post.setEntity(new UrlEncodedFormEntity(params));
        response = this.client.execute(post);
      }
      else
      {
        HttpGet get = new HttpGet(url);
        if (headers != null) {
          for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet()) {
            get.addHeader((String)entry.getKey(), (String)entry.getValue());
          }
        }
        get.addHeader("Content-Type", contentType);
        response = this.client.execute(get);
      }
    }
    catch (ClientProtocolException e)
    {
      // Each branch shuts the connections down and rethrows the same exception, so the base task
      // still sees its original type.
      this.client.getConnectionManager().shutdown();
      throw e;
    }
    catch (SocketTimeoutException e)
    {
      this.client.getConnectionManager().shutdown();
      throw e;
    }
    catch (Exception e)
    {
      this.client.getConnectionManager().shutdown();
      throw e;
    }
    int statusCode;
    try
    {
      statusCode = response.getStatusLine().getStatusCode();
      if (statusCode != 200) {
        // Every status other than 200 is logged with the URL, including 206, which is still
        // accepted below.
        SettingsStore.getInstance().setErrorNet("exceptionUrl = " + this.request.getUrl() + "\treponseCode:" + statusCode);
      }
    }
    catch (Exception e)
    {
      this.client.getConnectionManager().shutdown();
      throw e;
    }
    // Only 200 and 206 (partial content) pass; any other status throws a plain exception, which
    // the base task reports as code 1.
    if ((statusCode != 200) && (statusCode != 206))
    {
      SettingsStore.getInstance().setErrorNet(statusCode + "");
      this.client.getConnectionManager().shutdown();
      throw new Exception("reponseCode:" + statusCode);
    }
    else
    {
      HttpEntity entity = response.getEntity();
      this.request.setTag(entity.getContentType().getValue());
      // The length is negative when the server does not state it.
      this.request.setContentLength(entity.getContentLength());
      // The body stream stays open for the listener's success callback, and the base task closes
      // it afterwards.
      this.input = new DataInputStream(entity.getContent());
    }
  }
}
