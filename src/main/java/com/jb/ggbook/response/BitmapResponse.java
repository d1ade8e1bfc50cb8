/*
 * Reads the rest of a stream as raw bytes, decodes them into a Bitmap and reports progress to a
 * ParserListener. The listener gets start first, then success or failure code 7, and finish last
 * in every case. The response reports type 80001 with no items.
 */
package com.jb.ggbook.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ImageElement;

public class BitmapResponse implements Control {

  private Bitmap image;

  @SuppressWarnings("resource")
  public BitmapResponse(DataInputStream dis, ParserListener listener) {
    int c;
    ByteArrayOutputStream bos = null;
    try {
      listener.onParserStart();

      bos = new ByteArrayOutputStream();
      // Copies byte by byte until end of stream, so the whole remainder of the input is taken as
      // image data.
      while ((c = dis.read()) != -1) {
        bos.write(c);
      }
      bos.flush();
      byte[] data = bos.toByteArray();
      // BitmapFactory returns null for bytes it cannot decode, and success is still reported in
      // that case. Only an IOException leads to the failure call.
      setImage(BitmapFactory.decodeByteArray(data, 0, data.length));
      listener.onParserDataSuccess(this);
    } catch (IOException e) {
      listener.onParserFailure((byte) 7);
      e.printStackTrace();
    } finally {
      listener.onParserFinish();
      if (null != bos) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public int getType() {
    return 80001;
  }

  @Override
  public int getCount() {
    return 0;
  }

  @Override
  public ImageElement getItem(int index) {
    return null;
  }

  public void setImage(Bitmap bitmap) {
    this.image = bitmap;
  }

}
