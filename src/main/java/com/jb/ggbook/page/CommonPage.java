/*
 * Decodes one page from a binary stream in a fixed field order: a skipped int, the title, a level,
 * a timestamp, a header image built from two strings and an int, then an item count. Each item is
 * a UTF string holding JSON, whose numeric type picks the element class. All decoding happens in
 * the constructor, so the stream must sit at the start of this record, and it is left just after
 * the last item, where PopupPage continues reading. As a Control the page reports type 30003 and
 * exposes only its header as its single item.
 */
package com.jb.ggbook.page;

import android.graphics.drawable.Drawable;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.richtext.element.ButtonElement;
import com.jb.ggbook.richtext.element.HyperlinkElement;
import com.jb.ggbook.richtext.element.ImageElement;
import com.jb.ggbook.richtext.element.InputboxElement;
import com.jb.ggbook.richtext.element.TextElement;
import com.jb.ggbook.richtext.element.TypesetElement;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPage implements Control, PageElement {

  public Drawable background;
  public boolean cancelable = false;
  public boolean closeVisible = false;
  public int gravity;
  public int width;
  public int height;
  public boolean laidOut;
  public boolean styled;
  private int itemCount;
  private int level;
  private ImageElement header;
  private List items;
  private long timestamp;
  private String title;

  public CommonPage(DataInputStream dis) {
    try {
      dis.readInt(); // leading int is skipped

      setTitle(dis.readUTF());
      setLevel(dis.readInt());
      setTimestamp(dis.readLong());
      setHeader(new ImageElement(dis.readUTF(), dis.readUTF(), dis.readInt()));
      int itemCount = dis.readInt();
      // A negative count is rejected before the list is built and surfaces as the same
      // fixed-message IOException as any other read failure.
      if (itemCount < 0) {
        throw new IOException("item count " + itemCount);
      }
      setItemCount(itemCount);
      List itemList = new ArrayList();
      for (int i = 0; i < itemCount; i++) {
        String itemData = dis.readUTF();
        JSONObject jsobj = new JSONObject(itemData);
        Object item = null;
        if (!jsobj.isNull("type")) {
          switch (jsobj.getInt("type")) {
            case 10001:
              item = new TextElement(jsobj);
              break;
            case 10002:
              item = new HyperlinkElement(jsobj);
              break;
            case 10003:
              item = new ImageElement(jsobj);
              break;
            case 10004:
              item = new ButtonElement(jsobj);
              break;
            case 10005:
              item = new TypesetElement(jsobj);
              break;
            case 10006:
              item = new InputboxElement(jsobj);
              break;
          }
        }
        // Items with no type key or an unlisted type code are stored as null, which keeps each
        // list index equal to the item's position in the stream.
        itemList.add(item);
      }
      setItems(itemList);
    } catch (IOException e) {
      // Both catch branches replace the cause with one IOException carrying a fixed message and
      // throw it unchecked, since the constructor declares no exceptions.
      throw rethrow(new IOException("!!!!!OCCommonPage解释异常!!!!!"));
    } catch (JSONException e) {
      throw rethrow(new IOException("!!!!!OCCommonPage解释异常!!!!!"));
    }
  }

  /**
   * The PageElement methods return fixed values: no label, index and size 0, and no range match.
   * setState ignores its argument.
   */
  @Override
  public boolean matchesRange(int startIndex, int endIndex) {
    return false;
  }

  @Override
  public String getLabel() {
    return null;
  }

  @Override
  public int getIndex() {
    return 0;
  }

  @Override
  public int getSize() {
    return 0;
  }

  @Override
  public void setState(int state) {
  }

  @Override
  public int getType() {
    return 30003;
  }

  @Override
  public int getCount() {
    return 1;
  }

  /**
   * The index is ignored, and any value returns the header, matching the count of 1 reported
   * above.
   */
  @Override
  public ImageElement getItem(int index) {
    return header;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setItemCount(int itemCount) {
    this.itemCount = itemCount;
  }

  public ImageElement getHeader() {
    return header;
  }

  public void setHeader(ImageElement header) {
    this.header = header;
  }

  public List getItems() {
    return items;
  }

  public void setItems(List items) {
    this.items = items;
  }

  // throws a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call site and the cast is erased, so the checked
    // exception is thrown unchanged. The return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }

}
