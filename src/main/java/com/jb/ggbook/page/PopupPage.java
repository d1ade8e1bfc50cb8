/*
 * Extends the common page record with four more UTF strings, read from the same stream right after
 * the base fields: headline, body, confirm label and cancel label. The popup reports type 30002
 * instead of 30003.
 */
package com.jb.ggbook.page;

import java.io.DataInputStream;
import java.io.IOException;

import com.jb.ggbook.protocol.Control;

public class PopupPage extends CommonPage implements Control {

  private String headline;
  private String body;
  private String confirmLabel;
  private String cancelLabel;

  public PopupPage(DataInputStream dis) {
    // The base constructor must run first so the stream sits past the common fields. Its failures
    // escape with the base message, because this call cannot sit inside the try.
    super(dis);
    try {
      setHeadline(dis.readUTF());
      setBody(dis.readUTF());
      setConfirmLabel(dis.readUTF());
      setCancelLabel(dis.readUTF());
    } catch (IOException e) {
      throw rethrow(new IOException("!!!!!OCPopupPage解释异常!!!!!"));
    }
  }

  @Override
  public int getType() {
    return 30002;
  }

  public String getHeadline() {
    return headline;
  }

  public void setHeadline(String headline) {
    this.headline = headline;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getConfirmLabel() {
    return confirmLabel;
  }

  public void setConfirmLabel(String confirmLabel) {
    this.confirmLabel = confirmLabel;
  }

  public String getCancelLabel() {
    return cancelLabel;
  }

  public void setCancelLabel(String cancelLabel) {
    this.cancelLabel = cancelLabel;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
