package com.evrotia.app.broadcastroom.data;

import com.c.a.n;

/**
 * Request that passes the response string through unchanged.
 */
public class StringResponseRequest extends BaseParsedRequest<String> {
  
  public StringResponseRequest(int method, String url,
      n.b_2<String> listener, n.a_2 errorListener) {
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
