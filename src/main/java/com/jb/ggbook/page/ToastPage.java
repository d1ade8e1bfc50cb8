/*
 * Reads a toast record from a binary stream in the constructor: a skipped leading int, then
 * gravity, duration and the message text, in that order. It is not a CommonPage, so it has no
 * title or header. As a Control it reports type 30001, a count of 0 and no item. Any IOException
 * is rethrown unchecked with a fixed message in place of the original.
 */
package com.jb.ggbook.page;

import java.io.DataInputStream;
import java.io.IOException;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;

public class ToastPage implements Control {

  private int gravity;
  private int duration;
  private String message;

  public ToastPage(DataInputStream dis) {
    try {
      dis.readInt(); // leading int is skipped
      setGravity(dis.readInt());
      setDuration(dis.readInt());
      setMessage(dis.readUTF());
    } catch (IOException e) {
      throw rethrow(new IOException("!!!!!OCToast解释异常!!!!!"));
    }
  }

  @Override
  public int getType() {
    return 30001;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public ImageElement getItem(int index) {
    return null;
  }

  public int getGravity() {
    return gravity;
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public int getDuration() {
    return duration;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
