package com.evrotia.app.broadcastroom.data;

import java.io.UnsupportedEncodingException;

import com.c.a.a.e;
import com.c.a.i;
import com.c.a.k;
import com.c.a.l;
import com.c.a.n;

/**
 * The success listener receives whatever the parse method below produces.
 */
public class TypedRequest<T> extends l<T>{
  private final n.b_2<T> listener;
  
  public TypedRequest (String url, n.b_2<T> successListener, n.a_2 errorListener) {
    // Always uses method 0.
    super(0, url, errorListener);
    listener = successListener;
  };
  
  @Override
  protected void a(T response) {
    listener.a(response);
  }

  @Override
  protected n<T> a(i response) {
    n abstractResponse;
    try {
        // The decoded string itself is passed on. e.a(response.c) supplies the charset name for
        // decoding.
        String json = new String(response.b, e.a(response
                .c));
        abstractResponse = n.a(json, e.a(response));
    } catch (UnsupportedEncodingException e) {
      abstractResponse = n.a(new k(e));
    }
    return abstractResponse;
  }
}
