/*
 * Downloads one reply as JSON on an AsyncTask worker, then on the main thread shows it in a
 * ReplyView and caches it. The view is held weakly, so a discarded view can be collected while the
 * request runs. The url field stays null until the background step starts, and ReplyLoader
 * compares it to decide whether to cancel this task.
 */
package com.evrotia.app.broadcastroom.data;

import android.os.AsyncTask;

import com.evrotia.app.broadcastroom.model.Message2;
import com.evrotia.app.broadcastroom.model.MessageWithTask;
import com.evrotia.app.broadcastroom.view.ReplyView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDownloadTask extends
    AsyncTask<String, Void, Message2> {
  private final WeakReference<ReplyView> viewRef;
  public String url;
  private final ReplyCache replyCache;

  public ReplyDownloadTask(ReplyView view, ReplyCache cache) {
    viewRef = new WeakReference<ReplyView>(view);
    replyCache = cache;
  }
  
  @Override
  protected Message2 doInBackground(String... params) {
    return fetchReply(params);
  }
  
  protected Message2 fetchReply(String... params) {
    url = params[0];
    return requestReply(url);
  }

  @Override
  protected void onPostExecute(Message2 result) {
    // AsyncTask skips this step for a cancelled task, so such a task neither updates the view nor
    // fills the cache.
    deliverResult(result);
  }
  
  protected void deliverResult(Message2 result) {
    if (result == null || viewRef == null) {
      return;
    }
    ReplyView view = viewRef.get();
    if (view != null) {
      view.setReply(result);
      // The reply is cached only when the view still exists, with this task attached to the stored
      // entry.
      replyCache.put(url, new MessageWithTask(result, this));
    }
  }

  private Message2 requestReply(String url) {
    HttpGet httpRequest = new HttpGet(url);
    HttpClient httpclient = new DefaultHttpClient();
    try {
      HttpResponse response = httpclient.execute(httpRequest);

      // Any status other than 200, or a network error, ends in null; the client is shut down after
      // every attempt.
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
        return parseReply(strResult);
      }
    } catch (ClientProtocolException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      httpclient.getConnectionManager().shutdown();
    }
    return null;
  }
  
  private Message2 parseReply(String json) {
    SimpleDateFormat dateFm = new SimpleDateFormat("HH:mm", Locale.CHINA);
    Message2 reply = null;
    try {
      JSONObject parser = new JSONObject(json);
      reply = new Message2();
      reply.id = parser.getLong("id");
      // "st" is read as a string of epoch milliseconds and stored as HH:mm in avatar; n, c, f and
      // rc fill content, nickname, time and image. Only a JSONException turns into null here.
      reply.avatar = dateFm.format(new Date(Long.valueOf(parser.getString("st"))));
      reply.content = parser.getString("n");
      reply.nickname = parser.getString("c");
      reply.time = parser.getString("f");
      reply.image = parser.getString("rc");
    } catch (JSONException e) {
      e.printStackTrace();
      reply = null;
    }
    return reply;
  }
}
