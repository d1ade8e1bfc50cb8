package com.jb.ggbook.response;

import java.io.DataInputStream;
import java.io.IOException;

import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;

public class TextResponse implements Control {

  private String text;

  /**
   * onParserDataSuccess is called only when reading succeeds. On an IOException the listener gets
   * onParserFailure with code 5; onParserFinish comes last either way.
   */
  public TextResponse(DataInputStream dis, ParserListener listener) {
    try {
      listener.onParserStart();

      StringBuffer buffer = new StringBuffer();
      int b;
      // reads until end of stream or a zero byte
      while ((b = dis.read()) > 0) {
        buffer.append((char) b);
      }
      // Encoding as ISO-8859-1 turns each char back into the byte it was read from, so the bytes
      // are decoded together as one multi-byte text.
      setText(new String(buffer.toString().getBytes("ISO-8859-1"), "UTF-8"));
      listener.onParserDataSuccess(this);
    } catch (IOException e) {
      listener.onParserFailure((byte) 5);
      e.printStackTrace();
    } finally {
      listener.onParserFinish();
    }
  }

  @Override
  public int getType() {
    return 80002;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public ImageElement getItem(int index) {
    return null;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

}
