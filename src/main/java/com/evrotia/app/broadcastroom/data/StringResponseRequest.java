package com.evrotia.app.broadcastroom.data;

import com.android.volley.Response;

/**
 * Request that passes the response string through unchanged.
 */
public class StringResponseRequest extends BaseParsedRequest<String> {
  
  public StringResponseRequest(int method, String url,
      Response.Listener<String> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }

  /**
   * Default identity
   *
   * @param body will be returned as is.
   */
  @Override
  protected String parseBody(String body) {
    return identity(body);
  };

  /**
   * Subclasses may override this to change parseBody's result.
   */
  protected String identity(String body) {
    return body;
  }
}
