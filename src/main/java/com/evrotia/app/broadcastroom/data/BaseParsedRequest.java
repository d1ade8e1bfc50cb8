package com.evrotia.app.broadcastroom.data;

import java.io.UnsupportedEncodingException;

import com.c.a.a.e;
import com.c.a.i;
import com.c.a.k;
import com.c.a.l;
import com.c.a.n;

/**
 * Subclasses supply parseBody. The listener is called inside a(i) right after parsing, and a(T)
 * does nothing.
 */
public abstract class BaseParsedRequest<T> extends l<T> {
  private n.b_2<T> listener;

  public BaseParsedRequest(int method, String url,
      n.b_2<T> listener, n.a_2 errorListener) {
    super(method, url, errorListener);
    this.listener = listener;
    a(false);
  }
  
  @Override
  protected void a(T response) {
    // Listener is invoked while parsing the network response
  }

  @Override
  protected n<T> a(i response) {
    n abstractResponse;
    try {
      // Always decoded as UTF-8.
      String body = new String(response.b, "UTF-8");
      // Only the decoding exception becomes an error result. Anything thrown by parseBody or the
      // listener propagates.
      T result = parseBody(body);
      listener.a(result);
      abstractResponse = n.a(result, e.a(response));
    } catch (UnsupportedEncodingException e) {
      abstractResponse = n.a(new k(e));
    }
    return abstractResponse;
  }

  protected abstract T parseBody(String body);
}
