/*
 * Base Volley request for one response type: the raw body is decoded as UTF-8, the subclass's
 * parseBody turns it into T, and the success listener is called at once on the thread running the
 * parse step, before Volley receives the result.
 */
package com.evrotia.app.broadcastroom.data;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Subclasses supply parseBody. The listener is called inside parseNetworkResponse right after
 * parsing, and deliverResponse does nothing.
 */
public abstract class BaseParsedRequest<T> extends Request<T> {
  private Response.Listener<T> listener;

  public BaseParsedRequest(int method, String url,
      Response.Listener<T> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    // Responses are never stored in or served from Volley's cache.
    setShouldCache(false);
  }
  
  @Override
  protected void deliverResponse(T response) {
    // Listener is invoked while parsing the network response
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    Response abstractResponse;
    try {
      String body = new String(response.data, "UTF-8");
      T result = parseBody(body);
      // Anything parseBody or the listener throws, other than the caught encoding error, is not
      // caught by this method.
      listener.onResponse(result);
      abstractResponse = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      abstractResponse = Response.error(new ParseError(e));
    }
    return abstractResponse;
  }

  protected abstract T parseBody(String body);
}
