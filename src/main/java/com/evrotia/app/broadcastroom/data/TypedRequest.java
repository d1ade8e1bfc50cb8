/*
 * Volley GET request whose success value is the response body, decoded with the charset named in
 * the response headers; caching is left on, so Volley's own cache rules apply.
 */
package com.evrotia.app.broadcastroom.data;

import java.io.UnsupportedEncodingException;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class TypedRequest<T> extends Request<T>{
  private final Response.Listener<T> listener;
  
  public TypedRequest (String url, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
    // Always uses GET.
    super(Method.GET, url, errorListener);
    listener = successListener;
  };
  
  @Override
  protected void deliverResponse(T response) {
    // Volley posts this on its delivery thread, which is the main thread by default.
    listener.onResponse(response);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    Response abstractResponse;
    try {
        // The decoded string itself is passed on. HttpHeaderParser.parseCharset(response.headers)
        // supplies the charset name for decoding.
        String json = new String(response.data, HttpHeaderParser.parseCharset(response
                .headers));
        // The String goes through a raw Response, so the listener receives a String whatever T is
        // declared as.
        abstractResponse = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      abstractResponse = Response.error(new ParseError(e));
    }
    return abstractResponse;
  }
}
