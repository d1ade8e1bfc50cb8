/*
 * A continuous vertical-scroll reader view. It draws a list of PageItem lines, shifted by
 * SelectionHandler.scrollOffset, into an offscreen RGB_565 frame bitmap and then copies that frame
 * to the screen. Flings advance through a Handler that calls updatePos every TIMER ms, while
 * one-page key moves jump straight to the target. Every change of offset goes through setMoveH,
 * which updates the first shown line, the title, the progress text, and the data requests sent to
 * the ReaderController. Touches go first to a GestureDetector and then to selection handling,
 * which keeps its state in SelectionHandler's static fields. The constructor must run init before
 * updateViewConfigure_, because the latter sets shaders on paints the former creates.
 */
package com.jb.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import com.jb.book.control.FormatControl;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.PageItem;
import com.jb.book.control.ReadingHost;
import com.jb.book.control.TextLine;
import com.jb.book.control.TextSegment;
import com.jb.book.settings.AppStorage;
import com.jb.book.settings.ReaderConfig;

import java.util.LinkedList;
import java.util.List;

public class ScrollBookView extends View implements ReaderEventListener, ReaderViewCallback {
  /**
   * Draw filter that turns on anti-aliasing and bitmap filtering for pageCanvas; onDraw reapplies
   * it on every frame.
   */
  private PaintFlagsDrawFilter mPaintFilter;
  /**
   * Return codes of getTouchPart: the central square, the upper half or the lower half of the
   * screen, or INVALID_PART for anywhere else.
   */
  private static final int CENTER_PART = 1;
  private static final int BOTTOM_PART = 3;
  private static final int TOP_PART = 2;
  /**
   * Central tap square, static and so shared by every instance; both the constructor and
   * updateViewConfigure rebuild it from the current size.
   */
  private static Rect mCenter = null;
  private static final int INVALID_PART = -1;
  /**
   * Side of the central square as a fraction of the shorter view side.
   */
  private static final float CENTER_SIZE = 0.3f;
  /**
   * Set when a fling or page move is clamped at the last or first scroll limit; onLastDataChanged
   * and onFirstDataChanged clear them.
   */
  static boolean mReachDataEnd = false;
  static boolean mReachDataFirst = false;
  /**
   * Guards iteration over page.pageLines in drawPage and setMoveH, so the list is not walked while
   * those index scans run.
   */
  public final static Object mLock = new Object();
  private int mBookmarkX;
  private int mTitleX;
  private int mRateX;
  private int mPageFooterCenterX;
  private Paint mTopShadowPaint, mBottomShadowPaint;
  private ThemeStyle mTheme = null;
  /**
   * Offscreen canvas over frameBitmap; every frame is composed here before it is copied to the
   * screen canvas.
   */
  public Canvas pageCanvas = null;
  public Bitmap frameBitmap = null;
  /**
   * Delay in milliseconds between two fling ticks.
   */
  private static int TIMER = 20;
  /**
   * While true, the next full onDraw recomputes the progress, title and footer text; onClearData
   * and reloadData set it again.
   */
  private boolean isFirstDraw = true;
  Paint mTextPaint;
  /**
   * Left and top of the text area taken from viewRect; they are added when drawing and subtracted
   * from touch coordinates.
   */
  float mTextPaint_X;
  float mTextPaint_Y;
  /**
   * Direction sign of a fling or page move: 1 moves the content toward later lines, -1 toward
   * earlier ones.
   */
  float mCoeffY = 1;
  private int mLinespacing;
  private int mFontSize;
  private String mTitle;
  private String mRate;
  private String pageFooterCenter;
  private long mStartTime;
  /**
   * A fling that is not an auto move stops once its elapsed milliseconds reach this value.
   */
  int mDuration;
  /**
   * Fling distance reached at the previous tick; updatePos applies only the difference from this
   * value to the scroll offset.
   */
  private float mMoveLen;
  /**
   * True between a touch's down and its up or cancel; isUiIdle reads it.
   */
  private boolean isUserTouch = false;
  public BookPageList page;
  /**
   * Travel limit of an auto move in pixels; updatePos clamps to it and then stops.
   */
  private static float mAutoMoveH = 0;
  /**
   * Initial speed in pixels per second given to moveOnePage.
   */
  private final int mAutoMoveV = 3700;
  /**
   * Height available for text: the view height minus the title bar and the top margin.
   */
  private int mScreenContentH;
  /**
   * Deceleration in pixels per second squared used by the fling formula in updatePos.
   */
  final float mDeceleration;
  float mVelocity;
  /**
   * The what-code of the tick message; startScroll, updatePos and stopScroll all post or remove
   * messages by this code.
   */
  int TIMEOUT = 0;
  boolean isFlying = false;
  boolean mIsAutoMove = false;
  TouchListener mTouchListener;
  private Handler mHandler = new ScrollBookHandler(this);
  static String FixCodeStr = null;
  private static Paint mDashPaint = null;
  private GestureDetector mDetector;
  private ReaderController mReadingListener;
  static Bitmap mBookMarkIcon = null;
  static Bitmap mFixCodeIcon = null;
  static Bitmap mFixCodeSelIcon = null;
  static int mCodeTipStrX, mCodeTipStrY;
  boolean mIsTxt = false;
  /**
   * Marks that a press started on the fix-code icon; onTouchEvent acts on it at release and then
   * clears it.
   */
  boolean mClickFixCode;
  Rect mFixCodeRect;
  /**
   * Scroll distance over which the fix-code icon stays visible, set to three content heights.
   */
  int mShowFixCodePage = 0;
  /**
   * Signed scroll distance added up by setMoveH; fixCodeValid shows the icon while it lies in [0,
   * mShowFixCodePage).
   */
  int mMoveLenForCodeTip = 0;
  /**
   * Scroll since the progress text was last refreshed; it is reset after each screen height of
   * travel.
   */
  private int mMoveLenAfterCheck;
  /**
   * Scroll since the last data request; setMoveH compares it with mLenForUpdate.
   */
  private int mMoveLenAfterUpdate;
  private int mLenForUpdate;
  /**
   * Largest and smallest allowed scroll offsets, from setMovableLen; flings and page moves are
   * clamped to them.
   */
  int mDownMoveLen;
  int mUpMoveLen;
  private boolean mIsShowTitle = true;
  private boolean mIsShowRate = true;
  private boolean mIsShowTime = true;

  public ScrollBookView(Context context, ReaderController readingListener, TouchListener ql, ThemeStyle themeStyle,
      int w, int h, Rect viewRect, int fontSizePx, int lineSpaceingPx, List firstPageData_, int firstIndex,
                        boolean isTxt, Typeface mTypeface) {
    super(context);
    long ct = System.currentTimeMillis();

    // The first shown line starts at firstIndex, and the last shown line equals it until drawPage
    // measures how many lines fit.
    page = new BookPageList();
    page.pageLines = firstPageData_;
    page.firstLineIndex = firstIndex;
    page.lastLineIndex = page.firstLineIndex;

    ((ReadingHost) readingListener).setView(this);
    mTouchListener = ql;
    mReadingListener = readingListener;
    ScrollBookGestureListener gestureListener = new ScrollBookGestureListener(this);
    mDetector = new GestureDetector(gestureListener);
    this.mTheme = themeStyle;
    // The view size is kept in SelectionHandler's static fields, which the drawing, touch and
    // layout code here all read.
    SelectionHandler.viewWidth = w;
    SelectionHandler.viewHeight = h;
    mIsTxt = isTxt;
    // For example, w=1080 and h=1920 give cr=324, so the square runs from (378,798) to (702,1122).
    final int cr = Math.round(Math.min(w, h) * CENTER_SIZE);
    mCenter = new Rect(w / 2 - cr / 2, h / 2 - cr / 2, w / 2 + cr / 2, h / 2 + cr / 2);
    // Puts the first shown item's top at the scroll origin, but only when firstIndex is a valid
    // index into a non-empty list.
    if (null != firstPageData_ && firstPageData_.size() > 0 && firstPageData_.size() > firstIndex && firstIndex >= 0) {
      SelectionHandler.scrollOffset = (int) ((PageItem) firstPageData_.get(firstIndex)).scaleY;
    }
    setVerticalScrollBarEnabled(false);

    // gravity in inches/s^2 * pixels per inch * scroll friction
    mDeceleration = 386.0878f * (context.getResources().getDisplayMetrics().density * 160.0f)
        * ViewConfiguration.getScrollFriction();

    // The bookmark and fix-code bitmaps are static, so the store loads them once and every later
    // instance reuses them.
    if (null == mBookMarkIcon) {
      FormatControl formatter = ReaderControl.getInstance().store;
      mBookMarkIcon = formatter.getBitmap(0);
    }
    if (null == mFixCodeIcon) {
      FormatControl formatter = ReaderControl.getInstance().store;
      mFixCodeIcon = formatter.getBitmap(1);
    }
    if (null == mFixCodeSelIcon) {
      FormatControl formatter = ReaderControl.getInstance().store;
      mFixCodeSelIcon = formatter.getBitmap(2);
    }
    // The tip text is reloaded on each construction, unlike the icons above.
    FixCodeStr = ReaderControl.getInstance().store.getString(0);

    init(mTypeface);
    // 必须初始化后
    updateViewConfigure_(viewRect, fontSizePx, lineSpaceingPx);
    // The scroll limits need mScreenContentH and mLinespacing, which updateViewConfigure_ has just
    // set.
    setMovableLen();
  }

  /**
   * Returns false when (x,y) lies on the grab area of either end of the current selection, so a
   * drag there moves the selection instead of scrolling. It returns true at once when
   * selectionState is nonzero, or when a selection column cannot be mapped to a segment.
   */
  protected static boolean canScroll_Scroll(float x, float y, List items, PageCursor pageCursor,
      Paint textPaint) {
    if (SelectionHandler.selectionState != 0) {
      return true;
    }
    items.size();
    // The cursor's ShowStartLine and EndLine hold the first and last selected item indices.
    int rBegin = pageCursor.getShowStartLine();
    int AboveTapLineHeight = pageCursor.getEndLine();
    // Height of the grab box: twice the text size plus small size, plus twice the small size; for
    // example, text 48 and small 24 give 2*72+48 = 192.
    int PopLineHeigth = (((int) textPaint.getTextSize() + ReaderConfig.smallTextSize) << 1)
        + (ReaderConfig.smallTextSize << 1);
    PageItem TopItem_ = (PageItem) items.get(rBegin);
    PageItem DownItem_ = (PageItem) items.get(AboveTapLineHeight);

    // end of the selection, measured on the last selected item
    int ItemNum = pageCursor.getEndColumn();
    // findLineIndex maps the column to a segment of the item; an index outside the segment list
    // leaves scrolling allowed.
    int index = SelectionHandler.findLineIndex(ItemNum, DownItem_);
    if (index < 0 || index >= DownItem_.links.size()) {
      return true;
    }
    TextSegment segment = (TextSegment) DownItem_.links.get(index);
    // The end X is the segment's left edge plus the width of its text up to and including the
    // column.
    float selectionEndX = textPaint.measureText(segment.text.substring(0, ItemNum + 1)) + segment.x;
    float selectionEndY = DownItem_.scaleY;

    // start of the selection, measured on the first selected item
    ItemNum = pageCursor.getStartColumn();
    index = SelectionHandler.findLineIndex(ItemNum, TopItem_);
    if (index < 0 || index >= TopItem_.links.size()) {
      return true;
    }
    segment = (TextSegment) TopItem_.links.get(index);
    float selectionBeginX = textPaint.measureText(segment.text.substring(0, ItemNum + 1)) + segment.x;
    float selectionBeginY = TopItem_.scaleY;

    boolean canScroll = true;
    // The end handle box reaches from the end line's top down by the grab height plus the line
    // height, within 80 px either side of the end X.
    if (y > selectionEndY && y < selectionEndY + PopLineHeigth + DownItem_.height
        && x > selectionEndX - 80 && x < selectionEndX + 80) {
      canScroll = false;
    }
    // The start handle box reaches upward from the start line's bottom by the grab height, again
    // within 80 px either side.
    if (y < selectionBeginY + TopItem_.height && y > selectionBeginY - PopLineHeigth
        && x < selectionBeginX + 80 && x > selectionBeginX - 80) {
      canScroll = false;
    }
    return canScroll;
  }

  /**
   * Finds the first item in [begin, end] whose band contains y and starts a selection on it,
   * returning true if it did. When x falls inside the last segment's span, the whole of that
   * segment is selected. Otherwise a zero-width cursor is set at the start column of the segment
   * just before the first segment that begins right of x.
   */
  protected static boolean handleSelectText_Scroll(float x, float y, List items, int begin, int end,
      PageCursor pageCursor, Paint textPaint) {
    boolean selected = false;
    if (null != items) {
      float aboveTapTextMeasure = textPaint.ascent();
      // The loop does not run when begin is negative, and end is clipped to the last list index.
      for (int r = begin; r >= 0 && r <= Math.min(items.size() - 1, end); r++) {
        PageItem bookPage = (PageItem) items.get(r);
        // Half the small text size is added above and below each line as slack. The band starts at
        // scaleY plus ascent, and ascent is negative, so the band lies above the baseline.
        int histoyH = ReaderConfig.smallTextSize >> 1;
        if (y >= bookPage.scaleY + aboveTapTextMeasure - histoyH + 1
            && y <= bookPage.scaleY + bookPage.height + aboveTapTextMeasure + histoyH - 1) {
          // only text items can be selected
          if (bookPage.type == 1) {
            List links = bookPage.links;
            int indexCount = 0, len = 0;
            if (links.size() > 0) {
              TextSegment segment = ((TextSegment) links
                  .get(links.size() - 1));
              float x_ = textPaint.measureText(segment.text);
              x_ = segment.x + x_;
              // This branch returns true directly, bypassing the selected flag.
              if (x > segment.x && x <= x_) {
                pageCursor.setShowStartLine(r);
                pageCursor.setEndLine(r);
                pageCursor.setStartColumn(0);
                pageCursor.setEndColumn(segment.text.length());
                SelectionHandler.adjustSelectionEnd(items, pageCursor,
                    bookPage.addLink(pageCursor.getStartColumn(), pageCursor.getEndColumn(), -1, null),
                    2, textPaint);
                return true;
              }
            }
            for (Object item : links) {
              TextSegment segment = (TextSegment) item;
              // len holds the previous segment's length and indexCount the total up to and
              // including it. So indexCount - len is that previous segment's start column, or 0
              // when x lies left of the first segment.
              if (x < segment.x) {
                selected = true;
                pageCursor.setShowStartLine(r);
                pageCursor.setEndLine(r);
                pageCursor.setStartColumn(indexCount - len);
                pageCursor.setEndColumn(pageCursor.getStartColumn());
                SelectionHandler.adjustSelectionEnd(items, pageCursor,
                    bookPage.addLink(pageCursor.getStartColumn(), pageCursor.getStartColumn(), -1, null),
                    2, textPaint);
                break;
              }
              len = segment.text.length();
              indexCount += len;
            }
          }
          // Only the first item whose band matches is examined, whether or not it selected
          // anything.
          break;
        }
      }
    }
    return selected;
  }

  /**
   * Returns true when the touch hits the start or end grab box or lies on the selected text
   * itself. Here DownItem_ is the item at the start line and TopItem_ the item at the end line,
   * the reverse of canScroll_Scroll. Both line indices are clamped into the list, and columns that
   * map to no segment return false.
   */
  protected static boolean tapInSelRect_Scroll(float x, float y, List items,
      PageCursor pageCursor, Paint textPaint) {
    boolean b = false;
    int PopLineHeigth = (((int) textPaint.getTextSize() + ReaderConfig.smallTextSize) << 1)
        + (ReaderConfig.smallTextSize << 1);
    int length = items.size();
    int rBegin = pageCursor.getShowStartLine();
    rBegin = rBegin < 0 ? 0 : rBegin;
    int AboveTapLineHeight = pageCursor.getEndLine();
    AboveTapLineHeight = AboveTapLineHeight > length - 1 ? length - 1 : AboveTapLineHeight;
    PageItem DownItem_ = (PageItem) items.get(rBegin);
    PageItem TopItem_ = (PageItem) items.get(AboveTapLineHeight);

    // end of the selection, measured on the last selected item
    int ItemNum = pageCursor.getEndColumn();
    int index = SelectionHandler.findLineIndex(ItemNum, TopItem_);
    if (index < 0 || index >= TopItem_.links.size()) {
      return false;
    }
    TextSegment segment = (TextSegment) TopItem_.links.get(index);
    // Math.min keeps the substring inside the segment text even when the column is its last
    // character.
    String text = segment.text.substring(0, Math.min(segment.text.length(), ItemNum + 1));
    float selectionEndX = textPaint.measureText(text) + segment.x;
    float selectionEndY = TopItem_.scaleY;

    // start of the selection, measured on the first selected item
    ItemNum = pageCursor.getStartColumn();
    index = SelectionHandler.findLineIndex(ItemNum, DownItem_);
    if (index < 0 || index >= DownItem_.links.size()) {
      return false;
    }
    segment = (TextSegment) DownItem_.links.get(index);
    text = segment.text.substring(0, Math.min(segment.text.length(), ItemNum + 1));
    float selectionBeginX = segment.x + textPaint.measureText(text);
    float selectionBeginY = DownItem_.scaleY;

    if (y > selectionEndY && y < selectionEndY + PopLineHeigth + DownItem_.height
        && x > selectionEndX - 80 && x < selectionEndX + 80) {
      b = true;
    } else if (y < selectionBeginY + DownItem_.height + ReaderConfig.smallTextSize
        && y > selectionBeginY - PopLineHeigth && x < selectionBeginX + 80
        && x > selectionBeginX - 80) {
      b = true;
    } else if (DownItem_.scaleY <= y && TopItem_.scaleY + TopItem_.height + ReaderConfig.smallTextSize >= y) {
      if (pageCursor.getEndLine() == pageCursor
          .getShowStartLine()) {
        if (x >= selectionBeginX && x <= selectionEndX) {
          b = true;
        }
      } else if (DownItem_.scaleY + DownItem_.height + ReaderConfig.smallTextSize > y) {
        if (x > selectionBeginX) {
          b = true;
        }
      } else if (TopItem_.scaleY <= y && TopItem_.scaleY + TopItem_.height
          + ReaderConfig.smallTextSize > y) {
        if (x <= selectionEndX) {
          b = true;
        }
      } else {
        b = true;
      }
    }
    return b;

  }

  @Override
  public boolean cancelSelStatus() {
    if (SelectionHandler.selectionState == 0) {
      page.clearHighlight(page.pageLines, SelectionHandler.selection);
      postInvalidate();
      return true;
    } else if (ReaderControl.getInstance().store.isAnimating()) {
      SelectionHandler.selectionState = -1;
      SelectionHandler.refreshReader();
      return true;
    }
    return false;
  }

  @Override
  public void changeTheme(ThemeStyle themeStyle) {
    if (null != themeStyle) {
      mTheme = themeStyle;

      mDashPaint.setColor(mTheme.textColor);
      // The gradients capture colours when they are created, so a theme change must rebuild them.
      // Masking with 0x00ffffff keeps the colour but zeroes the alpha, so the top band fades from
      // opaque to transparent over paddingTop.
      Shader mShader = new LinearGradient(0, 0, 0, SelectionHandler.paddingTop, new int[] { mTheme.borderColor,
          mTheme.borderColor & 0x00ffffff }, new float[] { 0.4f, 1.0f }, Shader.TileMode.CLAMP);
      mTopShadowPaint.setShader(mShader);

      // The bottom band runs from the title bar's top to the view bottom, going from transparent
      // to opaque between 10% and 45% of its height.
      mShader = new LinearGradient(0,
          SelectionHandler.viewHeight - ReaderConfig.titleBarHeight,
          0,
          SelectionHandler.viewHeight,
          new int[] { mTheme.borderColor & 0x00ffffff, mTheme.borderColor },
          new float[] { 0.1f, 0.45f }, Shader.TileMode.CLAMP);
      mBottomShadowPaint.setShader(mShader);

      postInvalidate();
    }
  }

  private void drawBackground(Canvas canvas) {
    if (null != mTheme.background) {
      mTheme.background.draw(canvas);
    } else {
      canvas.drawColor(mTheme.borderColor);
    }
  }

  /**
   * Image items carry a Bitmap in content, which is scaled into the item's width and height. The
   * top is offset by the text ascent, so images line up with text lines placed at the same y. A
   * recycled bitmap is not drawn; restoreBitmap is called instead.
   */
  private void drawBmpLine(PageItem bookPage, Canvas canvas, Paint textPaint,
      float x_, float y_, float selectionTextMeasure) {
    Bitmap bitmap = (Bitmap) bookPage.content;
    if (!bitmap.isRecycled()) {
      Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF rectF = new RectF(x_ + bookPage.scaleX,
          y_ + selectionTextMeasure + textPaint.ascent(),
          x_ + bookPage.scaleX + bookPage.width,
          y_ + selectionTextMeasure + bookPage.height + textPaint.ascent());
      canvas.drawBitmap(bitmap, rect, rectF, textPaint);
    } else {
      bookPage.restoreBitmap();
    }
  }

  /**
   * Walks back from the line before firstLineIndex to find the first item that lies fully above
   * the top band, then steps one more item back as a margin. It draws forward from there until an
   * item's top passes the content height plus that item's own height, and records the last drawn
   * index as page.lastLineIndex. Each item's screen top is passed to drawItem as its y offset.
   */
  private void drawPage(Canvas canvas) {
    if (null != mTheme.background) {
      mTheme.background.draw(canvas);
    } else {
      canvas.drawColor(mTheme.borderColor);
    }

    if (page != null && page.pageLines != null) {
      int heightCount = mScreenContentH;
      int lastIndex = -1;
      // [0] end column of the last marked segment, [1] and [2] position of the end handle
      int[] sideBox = new int[] {-1, -1, -1};
      synchronized (ScrollBookView.mLock) {
        List items_ = page.pageLines;
        int HeightStart = page.firstLineIndex > 1 ? page.firstLineIndex - 1 : 0;
        // HeightStart drops together with i, so on break it equals the first item whose bottom is
        // at or above paddingTop; if every earlier item is visible, it ends at -1.
        for (int i = HeightStart; (i >= 0 && i < items_.size()); i--) {
          PageItem bookPage = (PageItem) items_.get(i);
          // the position of this line bottom
          if ((int) (bookPage.scaleY - SelectionHandler.scrollOffset + bookPage.height
              - SelectionHandler.paddingTop) <= 0) {
            break;
          }
          HeightStart--;
        }
        int lineWidthCount = HeightStart > 1 ? HeightStart - 1 : 0;

        sideBox[0] = -1;
        SelectionHandler.selectionBounds.clear();
        boolean hasBookMark = false;
        for (; lineWidthCount < items_.size(); lineWidthCount++) {
          PageItem bookPage = (PageItem) items_.get(lineWidthCount);

          // the position of this line top
          int layoutOver = (int) (bookPage.scaleY - SelectionHandler.scrollOffset + SelectionHandler.paddingTop);

          if (layoutOver < heightCount + bookPage.height) {
            drawItem(bookPage, canvas, mTextPaint, mTextPaint_X, mTextPaint_Y,
                layoutOver, mTheme, lineWidthCount, sideBox);
            hasBookMark |= bookPage.selected;
          } else {
            lastIndex = lineWidthCount - 1;
            break;
          }
        }
        // The bookmark icon goes onto pageCanvas, which is the only canvas onDraw passes to this
        // method.
        if (hasBookMark) {
          pageCanvas.drawBitmap(mBookMarkIcon, mBookmarkX, 0f, mImgPaint);
        }
      }
      // Drawn after every line, so later lines' highlights cannot cover this handle bitmap.
      if (sideBox[1] != -1 && sideBox[2] != -1) {
        canvas.drawBitmap(SelectionHandler.startHandleBitmap, sideBox[1], sideBox[2], mImgPaint);
      }
      // If the loop reached the end of the list without stopping, lastIndex stays -1 and the last
      // list index is used; an empty list gives 0.
      if (lastIndex > 0) {
        page.lastLineIndex = lastIndex;
      } else {
        page.lastLineIndex = page.pageLines.size() - 1 >= 0 ? page.pageLines.size() - 1 : 0;
      }
    }
  }

  /**
   * Draws highlight marks, the current selection, and then the text segments of one line. The mark
   * and fill band spans from ascent minus half the small text size to the line height plus that
   * half, each trimmed by 1 px. sideBox carries state from line to line: entry 0 holds the last
   * mark's end column, so a mark that continues over several lines gets its right-edge marker only
   * once.
   */
  private void drawTextLine(PageItem bookPage, Canvas canvas, Paint textPaint,
      float x_, float y_, float selectionTextMeasure, int index, int[] sideBox) {
    float ascent = textPaint.ascent();
    float selectBeginY = y_ + selectionTextMeasure + ascent - (ReaderConfig.smallTextSize >> 1) + 1;
    float selectEndY = y_ + selectionTextMeasure + ascent + bookPage.height + (ReaderConfig.smallTextSize >> 1)
        - 1;
    float selectionBeginX = 0;
    float selectionEndX = 0;
    if (null != bookPage.getLinks() && bookPage.getLinks().size() > 0) {
      TextLine tempLineSegment = bookPage.pickLink(sideBox[0]);
      if (null != tempLineSegment) {
        String lineText = tempLineSegment.text;
        if (null != lineText && lineText.length() > 0 && sideBox[0] != tempLineSegment.endCol) {
          Bitmap tempBitmap;
          // The marker bitmap depends on the mark's colour, which is stored in startCol: one
          // bitmap for highlightColor, one for selectionColor, and a third for any other colour.
          if (tempLineSegment.startCol == ReaderConfig.highlightColor) {
            tempBitmap = SelectionHandler.endHandleBitmap;
          } else if (tempLineSegment.startCol == ReaderConfig.selectionColor) {
            tempBitmap = SelectionHandler.cursorHandleBitmap;
          } else {
            tempBitmap = SelectionHandler.middleHandleBitmap;
          }
          canvas
              .drawBitmap(tempBitmap, SelectionHandler.viewWidth - SelectionHandler.endHandleWidth, selectBeginY,
                  textPaint);
          SelectionHandler.addSelectionBounds(tempLineSegment, (int) selectBeginY);
          sideBox[0] = tempLineSegment.endCol;
        }
      }
      LinkedList list = bookPage.getLinks();
      for (int m = 0; m < list.size(); m++) {
        TextLine ls = (TextLine) list.get(m);
        // Start X is the item left plus the width of the tag text up to and including ls.index; an
        // index below 1 starts at the item's left edge.
        selectionBeginX = 0.0f + (int) (x_ + bookPage.scaleX);
        if (ls.index >= 1) {
          selectionBeginX += textPaint.measureText(bookPage.getTag().substring(0, ls.index + 1));
        }
        String tagText = bookPage.getTag();
        float endMeasure = textPaint.measureText(tagText);

        // The whole tag width is used unless the offset lies in [1, length-2], in which case the
        // width is measured up to and including that offset.
        if (ls.getOffset() >= 1 && ls.getOffset() < tagText.length() - 1) {
          String text = tagText.substring(0, Math.min(tagText.length(), ls.getOffset() + 1));
          endMeasure = textPaint.measureText(text);
        }

        selectionEndX = x_ + bookPage.scaleX + endMeasure;
        int oldColor = SelectionHandler.highlightPaint.getColor();
        // endCol -1 marks the live selection. It draws a 3 px bar and the start handle on the
        // start line, and a bar on the end line; the end position is kept in sideBox for drawPage
        // to draw later.
        if (ls.endCol == -1) {
          SelectionHandler.highlightPaint.setColor(ReaderConfig.dividerColor);
          if (index == SelectionHandler.selection.getShowStartLine()) {
            canvas.drawRect(selectionBeginX - 3, selectBeginY - ReaderConfig.smallTextSize,
                selectionBeginX, selectEndY, SelectionHandler.highlightPaint);
            canvas.drawBitmap(SelectionHandler.startHandleBitmap,
                selectionBeginX - SelectionHandler.handleHalfWidth - 1, selectBeginY
                    - SelectionHandler.handleHalfHeight - ReaderConfig.smallTextSize - 10,
                textPaint);
          }
          if (index == SelectionHandler.selection.getEndLine()) {
            canvas.drawRect(selectionEndX, selectBeginY, selectionEndX + 3, selectEndY
                + ReaderConfig.smallTextSize, SelectionHandler.highlightPaint);
            sideBox[1] = (int) selectionEndX - SelectionHandler.handleHalfWidth;
            sideBox[2] = (int) selectEndY + ReaderConfig.smallTextSize - 1;
          }
        }
        // The fill uses the mark's own colour, or backgroundColor when none is set. highlightPaint
        // is shared, so its colour is restored afterwards.
        if (ls.startCol != -1) {
          SelectionHandler.highlightPaint.setColor(ls.startCol);
        } else {
          SelectionHandler.highlightPaint.setColor(ReaderConfig.backgroundColor);
        }
        canvas.drawRect(selectionBeginX, selectBeginY, selectionEndX, selectEndY,
            SelectionHandler.highlightPaint);

        SelectionHandler.highlightPaint.setColor(oldColor);
      }
    }
    for (int m = 0; m < bookPage.links.size(); m++) {
      TextSegment segment = (TextSegment) bookPage.links.get(m);
      canvas.drawText(segment.text, x_ + segment.x, y_ + selectionTextMeasure, textPaint);
    }

    // In night mode a dashed rule runs under each text line, from the item's left edge to the same
    // margin on the right.
    if (ReaderConfig.nightMode) {
      canvas.drawLine(x_ + bookPage.scaleX, y_ + selectionTextMeasure + bookPage.height
          + textPaint.ascent() + textPaint.descent(),
          SelectionHandler.viewWidth - x_, y_ + selectionTextMeasure + bookPage.height
          + textPaint.ascent() + textPaint.descent(), mDashPaint);
    }
    // While a handle is dragged, the handle's position follows the begin or end X of the last link
    // processed above, or 0 when the line has no links.
    if (SelectionHandler.selectionChanged) {
      if (SelectionHandler.draggingStart && index == SelectionHandler.selection.getShowStartLine()) {
        // start cursor
        SelectionHandler.updateHandlePositions(selectionBeginX,
            y_ + selectionTextMeasure + ascent, bookPage.height);
      } else if (!SelectionHandler.draggingStart
          && index == SelectionHandler.selection.getEndLine()) {
        // end cursor
        SelectionHandler
            .updateHandlePositions(selectionEndX, y_ + selectionTextMeasure
                + ascent, bookPage.height);
      }
    }
  }

  void drawItem(PageItem bookPage, Canvas canvas, Paint textPaint, float x_, float y_,
      float selectionTextMeasure, ThemeStyle themeStyle, int index, int[] sideBox) {
    // Type 1 is text, type 3 an image, and type 4 goes to the controller, but only while no touch
    // or fling is active; any other type draws nothing.
    switch (bookPage.type) {
    case 1:
      drawTextLine(bookPage, canvas, textPaint, x_, y_, selectionTextMeasure, index, sideBox);
      break;
    case 3:
      drawBmpLine(bookPage, canvas, textPaint, x_, y_, selectionTextMeasure);
      break;
    case 4:
      if (isUiIdle()) {
        mReadingListener.setItem(bookPage, index);
      }
      break;
    default:
      break;
    }
  }

  @Override
  public int getPageHeight() {
    // Returns 0 before the frame exists and after onReleaseRes has dropped it.
    return pageCanvas != null ? pageCanvas.getHeight() : 0;
  }

  /**
   * For example, with a content height of 1700 the icon shows until 5100 px of net downward
   * scroll, and also hides whenever the net scroll is negative.
   */
  final boolean fixCodeValid() {
    if (mMoveLenForCodeTip >= 0 && mMoveLenForCodeTip < mShowFixCodePage) {
      return true;
    }
    return false;
  }

  @Override
  public int getShowEndLine() {
    // An empty list gives -1 here.
    if (page.lastLineIndex < page.pageLines.size()) {
      return page.lastLineIndex;
    } else {
      return page.pageLines.size() - 1;
    }
  }

  @Override
  public int getShowStartLine() {
    // Returns 0 when there are no lines or the index is negative; an index past the end is clamped
    // to the last item, which is -1 for an empty list.
    int currentIndex = 0;
    if (null != page.pageLines && page.firstLineIndex >= 0) {
      if (page.firstLineIndex < page.pageLines.size()) {
        currentIndex = page.firstLineIndex;
      } else {
        currentIndex = page.pageLines.size() - 1;
      }
    }
    return currentIndex;
  }

  /**
   * The central square wins first. Then the area between the top band and mid-height is TOP_PART,
   * and the area between mid-height and the title bar is BOTTOM_PART. With height 1920, y=960
   * exactly falls in neither half and gives INVALID_PART, as does the title bar.
   */
  final int getTouchPart(int x, int y) {
    int p = INVALID_PART;
    if (mCenter.contains(x, y)) {
      p = CENTER_PART;
    } else {
      int bh = SelectionHandler.viewHeight / 2;
      if (y > SelectionHandler.paddingTop && y < bh) {
        p = TOP_PART;
      } else if (y > (SelectionHandler.viewHeight >> 1)
          && y < SelectionHandler.viewHeight - ReaderConfig.titleBarHeight) {
        p = BOTTOM_PART;
      }
    }

    return p;
  }

  private void init(Typeface mTypeface) {
    mPaintFilter = new PaintFlagsDrawFilter(0,
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // mImgPaint is used only to draw bitmaps; its stroke style and width have no effect on those
    // calls.
    mImgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    mImgPaint.setColor(0xFF000000);
    mImgPaint.setStrokeWidth(3);
    mImgPaint.setStyle(Paint.Style.STROKE);

    mTextPaint = new Paint();
    mTextPaint.setTypeface(mTypeface);
    mTextPaint.setAntiAlias(true);
    mTextPaint.setTextSize(ReaderConfig.paddingSmallPx);
    // The title is the controller's text for the first shown item, fetched only when that index is
    // valid.
    if (null != page.pageLines && page.pageLines.size() > 0 && page.pageLines.size() > page.firstLineIndex
        && 0 <= page.firstLineIndex) {
      mTitle = mReadingListener.getLineText(((PageItem) page.pageLines.get(page.firstLineIndex)).start,
          ((PageItem) page.pageLines.get(page.firstLineIndex)).startOffset);
    }
    // These shadow paints get their shaders later, in updateViewConfigure_ and changeTheme.
    mTopShadowPaint = new Paint();
    mBottomShadowPaint = new Paint();

    // highlightPaint is replaced only when showPageNumber is set; otherwise the one
    // SelectionHandler already holds is used.
    if (ReaderConfig.showPageNumber) {
      SelectionHandler.highlightPaint = new Paint();
      SelectionHandler.highlightPaint.setColor(ReaderConfig.backgroundColor);
    }
  }

  /**
   * Measures at the footer size and restores the body font size afterwards. It centres only when
   * gridRows is -1; otherwise mRateX keeps the position set in updateViewConfigure_. For example,
   * width 1080 and a 120 px rate text give x=480.
   */
  private void measureRate() {
    if (null != mRate && mRate.length() > 0) {
      mTextPaint.setTextSize(ReaderConfig.paddingSmallPx);
      int y = (int) mTextPaint.measureText(mRate);
      if (ReaderConfig.gridRows == -1) {// It displays in center
        int x = SelectionHandler.viewWidth - y;
        mRateX = (x >> 1);
      }
      mTextPaint.setTextSize(mFontSize);
    }
  }

  private void measureTitle() {
    if (null != mTitle && mTitle.length() > 0) {
      mTextPaint.setTextSize(ReaderConfig.paddingSmallPx);
      int titleMeasure = (int) mTextPaint.measureText(mTitle);
      if (ReaderConfig.selectedItem == -1) {// It displays in center
        mTitleX = SelectionHandler.viewWidth - titleMeasure;
        mTitleX = (mTitleX >> 1);
      } else {// Left aligned, cut from the end to leave room for the rate
        mTitleX = 11;
        int selectionEndY = titleMeasure - mRateX + 20;
        int i = mTitle.length();
        while (0 < selectionEndY) {
           selectionEndY = (int) (selectionEndY - mTextPaint.measureText(mTitle, i - 1, i));
           i--;
        }
        mTitle = mTitle.substring(0, i);
      }
      mTextPaint.setTextSize(mFontSize);
    }
  }

  /**
   * Computes the scroll limits and the reload threshold for the loaded items
   */
  private void setMovableLen() {
    if (null != page.pageLines && page.pageLines.size() > 0) {
      PageItem bookPage = (PageItem) page.pageLines.get(page.pageLines.size() - 1);
      PageItem bookPage1 = (PageItem) page.pageLines.get(0);
      // The reload threshold is one sixteenth of the loaded span, at least one content height. A
      // 160000 px span gives 10000, while an 8000 px span gives 500, which is raised to the
      // content height.
      mLenForUpdate = (int) (bookPage.scaleY + bookPage.height - bookPage1.scaleY) >> 4;
      mLenForUpdate = Math.max(mLenForUpdate, mScreenContentH);
      if (null != mTextPaint) {
        mTextPaint.ascent();
      }
      // The largest offset puts the last item's bottom, plus one line spacing, at the bottom of
      // the content area. The smallest offset puts the first item at the top.
      mDownMoveLen = (int) (bookPage.scaleY + bookPage.height + mLinespacing - 0)
          + SelectionHandler.paddingTop - mScreenContentH;
      mUpMoveLen = (int) (bookPage1.scaleY);
    }
  }

  /**
   * Records a scroll by len, updates the progress, requests more data and tracks the first shown item
   * @param len
   */
  final void setMoveH(float len) {
    // Callers pass the delta before they store the new offset, so scrollOffset + len below is the
    // new offset. The order of that call and the assignment must be kept.
    mMoveLenAfterUpdate += len;
    mMoveLenAfterCheck += len;
    mMoveLenForCodeTip += len;
    // Progress is refreshed once per screen height of travel. When lastLineIndex is past the list,
    // the method returns here and skips the data request and the first-line update.
    if (Math.abs(mMoveLenAfterCheck) >= mScreenContentH) {
      if (page.lastLineIndex >= page.pageLines.size()) {
        return;
      }
      updateRate();
      mMoveLenAfterCheck = 0;
    }
    // Net downward travel past the threshold calls onDataReset, and net upward travel calls
    // onPageChanged.
    if (Math.abs(mMoveLenAfterUpdate) >= mLenForUpdate) {// re-locate
      if (mMoveLenAfterUpdate > 0) {
        mReadingListener.onDataReset();
      } else {
        mReadingListener.onPageChanged();
      }
      mMoveLenAfterUpdate = 0;
    }

    if (len > 0) {
      synchronized (ScrollBookView.mLock) {
        int count = page.pageLines.size();
        int index = page.firstLineIndex;
        // The first item whose bottom lies below the new offset becomes the first shown line; the
        // title is refetched and measured only when that index changes.
        for (; index >= 0 && index < count; index++) {
          PageItem b = (PageItem) page.pageLines.get(index);
          if (b.scaleY + b.height > SelectionHandler.scrollOffset + len) {
            if (index != page.firstLineIndex) {
              page.firstLineIndex = index;
              mTitle = mReadingListener.getLineText(
                  ((PageItem) page.pageLines.get(index)).start, ((PageItem) page.pageLines.get(index)).startOffset);
              measureTitle();
            }
            break;
          }
        }
      }
    } else if (len < 0) {
      boolean found = false;
      synchronized (ScrollBookView.mLock) {
        int count = page.pageLines.size();
        int index = page.firstLineIndex;
        // Going back, the first item whose top lies strictly above the new offset becomes the
        // first shown line. If none is found, including when the index was out of range, the first
        // shown line falls back to 0.
        for (; index >= 0 && index < count; index--) {
          PageItem b = (PageItem) page.pageLines.get(index);
          if (b.scaleY < SelectionHandler.scrollOffset + len) {
            found = true;
            if (index != page.firstLineIndex) {
              mTitle = mReadingListener.getLineText(
                  ((PageItem) page.pageLines.get(index)).start, ((PageItem) page.pageLines.get(index)).startOffset);
              measureTitle();
              page.firstLineIndex = index;
            }
            break;
          }
        }
      }
      if (!found) {
        page.firstLineIndex = 0;
      }
    }
    updatePageFooterCenter();
  }

  /**
   * Reads mVelocity, mCoeffY and mDuration, so callers must set them first. A running fling is
   * stopped before the restart, which also calls onFlipFinished.
   */
  final void startScroll() {
    if (isFlying) {
      stopScroll();
    }
    isFlying = true;
    mStartTime = AnimationUtils.currentAnimationTimeMillis();
    mHandler.removeMessages(TIMEOUT);
    Message msg = mHandler.obtainMessage();
    msg.what = TIMEOUT;
    mHandler.sendMessageDelayed(msg, TIMER);
    mMoveLen = 0;
  }

  /**
   * This notifies the listener even when no fling was running.
   */
  final void stopScroll() {
    mIsAutoMove = false;
    isFlying = false;
    mHandler.removeMessages(TIMEOUT);
    mReadingListener.onFlipFinished();
  }

  /** update pageFooter center */
  private void updatePageFooterCenter() {
    // A non-null formatted footer replaces the separate title and rate in onDraw. It is centred by
    // measuring with the shared highlightPaint at footer size, which is then restored to its
    // original size.
    FormatControl store = ReaderControl.getInstance().store;
    pageFooterCenter = store.format(new Object[] { mTitle, mRate });
    if (null != pageFooterCenter) {
      Paint paint = SelectionHandler.highlightPaint;
      float originalTextSize = paint.getTextSize();
      paint.setTextSize(ReaderConfig.paddingSmallPx);
      float pageFooterCenterMeasure = paint.measureText(pageFooterCenter);
      mPageFooterCenterX = (int) ((SelectionHandler.viewWidth - pageFooterCenterMeasure) / 2);
      paint.setTextSize(originalTextSize);
    }
  }

  /**
   * Advances the fling by one timer tick
   */
  final void updatePos() {
    if (isFlying) {
      float oldY = SelectionHandler.scrollOffset;
      // currentVelocity actually holds elapsed seconds. Distance is (v*t - a*t²/2) times the
      // direction, rounded. For example, v=3700, a≈2780 and t=0.5 give 1850-347.5, which rounds to
      // 1503 px.
      int currentTimeMillis = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
      float currentVelocity = currentTimeMillis / 1000.0f;
      float newY = Math.round((mVelocity * currentVelocity - mDeceleration
          * currentVelocity * currentVelocity / 2.0f)
          * mCoeffY);
      if (mIsAutoMove && Math.abs(newY) >= mAutoMoveH) {
        newY = mAutoMoveH * mCoeffY;
        stopScroll();
      }
      // Only the growth since the last tick is added to the current offset, so the offset can
      // change between ticks without the fling overwriting it.
      float delta = newY - mMoveLen;
      mMoveLen = newY;
      newY = oldY + delta;
      // Reaching a limit clamps the offset, asks for more data on that side, sets the edge flag,
      // refreshes progress and ends the fling.
      if (newY < mUpMoveLen) {
        newY = mUpMoveLen;
        mReadingListener.onPageChanged();
        mReachDataFirst = true;
        updateRate();
        stopScroll();
      } else if (newY > mDownMoveLen) {
        newY = mDownMoveLen;
        mReadingListener.onDataReset();
        mReachDataEnd = true;
        updateRate();
        stopScroll();
      }
      if (newY != SelectionHandler.scrollOffset) {
        setMoveH(newY - SelectionHandler.scrollOffset);
        SelectionHandler.scrollOffset = newY;
      }
      invalidate();
      if (!mIsAutoMove && currentTimeMillis >= mDuration) {
        stopScroll();
      }
      // The next tick is posted only while still flying, so stopScroll above ends the loop.
      if (isFlying) {
        Message msg = mHandler.obtainMessage();
        msg.what = TIMEOUT;
        mHandler.sendMessageDelayed(msg, TIMER);
      }

    }
  }

  /**
   * Progress
   */
  final void updateRate() {
    if (null != page.pageLines && page.pageLines.size() > 0 && page.lastLineIndex < page.pageLines.size()) {
      float readPosition = mReadingListener.getPageProgress(page.lastLineIndex);
      if (readPosition < 0) {
        return;
      }
      // Converts a fraction to a percent with two decimals: 0.123456 becomes 1235/100, giving
      // "12.35%", and 0.5 gives "50.0%". A negative progress value keeps the old text.
      readPosition = Math.round(readPosition * 10000);
      readPosition = readPosition / 100;
      mRate = readPosition + "%";
      measureRate();
    }
  }

  /**
   * Applies view size, font size and line spacing to paints, shaders and the frame bitmap
   */
  private void updateViewConfigure_(Rect viewRect, int textSizePx, int lineSpaceingPx) {
    mLinespacing = lineSpaceingPx;
    // The top band is one line high, text size plus line spacing, and it is also the height of the
    // top shadow.
    SelectionHandler.paddingTop = lineSpaceingPx + textSizePx;
    mTextPaint_X = viewRect.left;
    mTextPaint_Y = viewRect.top;
    mFontSize = textSizePx;
    mScreenContentH = SelectionHandler.viewHeight - ReaderConfig.titleBarHeight - ReaderConfig.marginTop;
    mShowFixCodePage = mScreenContentH * 3;

    mDashPaint = new Paint();
    mDashPaint.setStyle(Paint.Style.STROKE);
    mDashPaint.setColor(mTheme.textColor);
    DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 8, 8 }, 0);
    mDashPaint.setPathEffect(dashPathEffect);

    // Shadow
    Shader mShader = new LinearGradient(0, 0, 0, SelectionHandler.paddingTop, new int[] { mTheme.borderColor,
        mTheme.borderColor & 0x00ffffff }, new float[] { 0.4f, 1.0f }, Shader.TileMode.CLAMP);

    mTopShadowPaint.setShader(mShader);
    mShader = new LinearGradient(0,
        SelectionHandler.viewHeight - ReaderConfig.titleBarHeight,
        0,
        SelectionHandler.viewHeight,
        new int[] { mTheme.borderColor & 0x00ffffff, mTheme.borderColor },
        new float[] { 0.1f, 0.45f }, Shader.TileMode.CLAMP);
    mBottomShadowPaint.setShader(mShader);

    // Centres the tip text horizontally in the icon, and vertically as a box of paddingLargePx;
    // subtracting the ascent gives the baseline. The icon's hit rect sits 5 px from the left at
    // the top.
    if (null != mFixCodeIcon && null != FixCodeStr) {
      mTextPaint.setTextSize(ReaderConfig.paddingLargePx);
      int i = (int) mTextPaint.measureText(FixCodeStr);
      mCodeTipStrX = (mFixCodeIcon.getWidth() - i) >> 1;
      mCodeTipStrY = ((mFixCodeIcon.getHeight() - ReaderConfig.paddingLargePx) >> 1)
          - (int) mTextPaint.ascent();
      int valueX = 5 + mFixCodeIcon.getWidth();
      int valueY = mFixCodeIcon.getHeight();
      mFixCodeRect = new Rect(5, 0, valueX, valueY);
    }

    mTextPaint.setTextSize(ReaderConfig.paddingSmallPx);
    // gridColumns is overwritten with the x of the time text, using the width of a sample time
    // string plus a 9 px gap. When gridRows is not -1, the rate is placed the same way, just left
    // of the time.
    ReaderConfig.gridColumns = (int) (SelectionHandler.viewWidth - mTextPaint.measureText("12:34") - 9);
    if (ReaderConfig.gridRows != -1) {
      mRateX = (int) ((ReaderConfig.gridColumns - mTextPaint.measureText("12.34%")) - 9);
    }

    // A non-negative paddingSmall is measured from the left edge, a negative one from the right
    // edge.
    mBookmarkX = (ReaderConfig.paddingSmall >= 0) ? ReaderConfig.paddingSmall
        : SelectionHandler.viewWidth + ReaderConfig.paddingSmall;

    // Runs after mRateX is known, because left-aligned titles are trimmed against it.
    measureTitle();

    mTextPaint.setTextSize(mFontSize);
    if (null != frameBitmap) {
      // Only the width is compared. When it matches, the old bitmap, pageCanvas and background
      // bounds are all kept, and the method returns early.
      if (SelectionHandler.viewWidth == frameBitmap.getWidth()) {
        return;
      }
      frameBitmap.recycle();
      frameBitmap = Bitmap.createBitmap(SelectionHandler.viewWidth, SelectionHandler.viewHeight,
          Bitmap.Config.RGB_565);
    } else {
      frameBitmap = Bitmap.createBitmap(SelectionHandler.viewWidth, SelectionHandler.viewHeight,
          Bitmap.Config.RGB_565);
    }
    pageCanvas = new Canvas(frameBitmap);
    pageCanvas.setDrawFilter(mPaintFilter);
    if (null != mTheme.background) {
      mTheme.background.setBounds(0, 0, SelectionHandler.viewWidth, SelectionHandler.viewHeight);
    }
  }

  /**
   * Jumps straight to the target offset instead of animating; mIsAutoMove is raised during the
   * jump so a second call returns at once. The step is one content height minus the top band,
   * minus the part of the first text line already scrolled past. For an image, moving down
   * finishes the image when less than its height plus spacing has passed; otherwise the step
   * equals the part already passed. For example, 1700-80=1620 with 30 px passed gives 1590.
   */
  public void moveOnePage(boolean isDown) {
    page.clearHighlight(page.pageLines, SelectionHandler.selection);
    if (mIsAutoMove || null == page.pageLines) {
      return;
    }
    stopScroll();
    mIsAutoMove = true;
    mVelocity = mAutoMoveV;
    mCoeffY = isDown ? 1 : -1;
    mAutoMoveH = mScreenContentH - SelectionHandler.paddingTop;
    float histoyH;
    // The step is adjusted only when the first shown line is valid and is not the last item.
    if ((page.pageLines.size() - 1) > page.firstLineIndex && 0 <= page.firstLineIndex) {
      PageItem bookPage = (PageItem) page.pageLines.get(page.firstLineIndex);
      histoyH = SelectionHandler.scrollOffset - bookPage.scaleY;
      if (!bookPage.isImage()) {
        mAutoMoveH -= Math.abs(histoyH);
      } else {
        if (isDown && histoyH < (int) (bookPage.height) + mLinespacing) {
          mAutoMoveH = Math.abs((int) (bookPage.height) - SelectionHandler.scrollOffset
              + (int) (bookPage.scaleY) + mLinespacing);
        } else if (histoyH > 0) {
          mAutoMoveH = Math.abs(histoyH);
        }
      }
    }
    // The target is clamped to the scroll limits, and the side that was reached gets a data
    // request and its edge flag.
    histoyH = SelectionHandler.scrollOffset + mAutoMoveH * (int) mCoeffY;
    if (histoyH < mUpMoveLen) {
      histoyH = mUpMoveLen;
      mReadingListener.onPageChanged();
      mReachDataFirst = true;
    } else if (histoyH > mDownMoveLen) {
      histoyH = mDownMoveLen;
      mReadingListener.onDataReset();
      mReachDataEnd = true;
    }
    // The delta goes through setMoveH before the offset is stored, as setMoveH requires.
    setMoveH(histoyH - SelectionHandler.scrollOffset);
    SelectionHandler.scrollOffset = histoyH;
    mIsAutoMove = false;

    updateRate();
    postInvalidate();
  }

  private Paint mImgPaint;

  @Override
  public void onBookmarkChanged() {
    postInvalidate();

  }

  @Override
  public void onClearData() {
    deleteScrollTimer();
    page.getShareTitle();
    // Makes the next full draw recompute progress, title and footer for the new data.
    isFirstDraw = true;
  }

  /**
   * Removes the pending TIMEOUT message and stops scrolling
   */
  private void deleteScrollTimer() {
    mHandler.removeMessages(TIMEOUT);
    stopScroll();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (null != pageCanvas) {
      pageCanvas.setDrawFilter(mPaintFilter);
    }
    mTextPaint.setTextSize(mFontSize);
    mTextPaint.setColor(mTheme.textColor);
    if (null != frameBitmap && !frameBitmap.isRecycled() && null != page && null != page.pageLines
        && page.pageLines.size() != 0) {
      if (!mReadingListener.canTurnNext()) {
        canvas.drawBitmap(frameBitmap, 0, 0, mTextPaint);
        return;
      }
    } else {
      drawBackground(canvas);
      return;
    }

    // draw content to pageCanvas
    if (null != page && page.pageLines != null) {
      // Lines first, then the bottom shadow over the footer, then the footer texts, gauge and top
      // shadow, so the footer and shadows sit above the text.
      drawPage(pageCanvas);

      pageCanvas.drawRect(0, SelectionHandler.viewHeight - ReaderConfig.titleBarHeight,
          SelectionHandler.viewWidth, SelectionHandler.viewHeight, mBottomShadowPaint);

      // This first-draw progress does not skip negative values, unlike updateRate.
      if (isFirstDraw) {
        isFirstDraw = false;
        float readPosition = mReadingListener.getPageProgress(page.lastLineIndex);
        readPosition = Math.round(readPosition * 10000);
        readPosition = readPosition / 100;
        mRate = readPosition + "%";
        measureRate();
        if (null != page.pageLines && page.pageLines.size() > 0 && page.pageLines.size() > page.firstLineIndex) {
          int currentIndex = page.firstLineIndex >= 0 ? page.firstLineIndex : 0;
          mTitle = mReadingListener.getLineText(((PageItem) page.pageLines.get(currentIndex)).start,
              ((PageItem) page.pageLines.get(currentIndex)).startOffset);
        }

        updatePageFooterCenter();
      }
      mTextPaint.setColor(mTheme.selectedTextColor);
      mTextPaint.setTextSize(ReaderConfig.paddingSmallPx);

      // Draw title
      if (null != mTitle && mIsShowTitle && null == pageFooterCenter) {
        pageCanvas.drawText(mTitle, mTitleX, SelectionHandler.viewHeight + ReaderConfig.textOffsetY, mTextPaint);
      }
      // Draw rate
      if (page.firstLineIndex != -1 && null != mRate && mIsShowRate && null == pageFooterCenter) {
        pageCanvas.drawText(mRate, mRateX, SelectionHandler.viewHeight + ReaderConfig.textOffsetY, mTextPaint);
      }
      // Draw Page Footer Center
      if (page.firstLineIndex != -1 && null != pageFooterCenter) {
        pageCanvas.drawText(pageFooterCenter, mPageFooterCenterX,
            SelectionHandler.viewHeight + ReaderConfig.textOffsetY, mTextPaint);
      }

      // Draw time
      if (mIsShowTime) {
        pageCanvas.drawText(AppStorage.getCurrentTimeText(),
            ReaderConfig.gridColumns, SelectionHandler.viewHeight + ReaderConfig.textOffsetY,
            mTextPaint);
      }

      // outlined gauge with a tip, filled by percentage
      int oldAlpha = mTextPaint.getAlpha();
      mTextPaint.setAlpha(0xa0);
      int startx = ReaderConfig.charSpacing;
      int starty = SelectionHandler.viewHeight + ReaderConfig.shadowOffset - ReaderConfig.lineHeight;
      int endx = ReaderConfig.charSpacing + ReaderConfig.indentWidth;
      int endy = SelectionHandler.viewHeight + ReaderConfig.shadowOffset;
      pageCanvas.drawRect(startx, starty, startx + ReaderConfig.columnCount, endy, mTextPaint);
      pageCanvas.drawRect(startx, starty, endx, starty + ReaderConfig.columnCount, mTextPaint);
      pageCanvas.drawRect(startx, endy - ReaderConfig.columnCount, endx, endy, mTextPaint);
      pageCanvas.drawRect(endx - ReaderConfig.columnCount, starty, endx, endy, mTextPaint);
      int tipInset = (endy - starty) / 3;
      int tipTop = starty + tipInset;
      int tipRight = endx + 1 + ReaderConfig.columnCount;
      int tipBottom = endy - tipInset;
      pageCanvas.drawRect(endx, tipTop, tipRight, tipTop + ReaderConfig.columnCount, mTextPaint);
      pageCanvas.drawRect(endx, tipBottom - ReaderConfig.columnCount, tipRight, tipBottom, mTextPaint);
      pageCanvas.drawRect(tipRight - ReaderConfig.columnCount, tipTop, tipRight, tipBottom, mTextPaint);
      int padding = ReaderConfig.columnCount + ReaderConfig.columnCount;
      int doublePadding = padding + padding;
      int fillLeft = startx + padding;
      int fillTop = starty + ReaderConfig.columnCount + ReaderConfig.columnCount;
      int fillWidth = ReaderConfig.indentWidth - doublePadding;
      int fillHeight = ReaderConfig.lineHeight - doublePadding;
      int fillRight = fillLeft + (int) (fillWidth * ReaderConfig.brightness / 100.0f);
      pageCanvas.drawRect(fillLeft, fillTop, fillRight, fillTop + fillHeight, mTextPaint);
      mTextPaint.setAlpha(oldAlpha);

      pageCanvas.drawRect(0, 0, SelectionHandler.viewWidth, SelectionHandler.paddingTop, mTopShadowPaint);

      mTextPaint.setColor(0xFF888F91);
      mTextPaint.setTextSize(ReaderConfig.paddingLargePx);
      // The fix-code icon appears only for txt books and only within the first three screens of
      // net scroll; a pressed press shows the selected icon.
      if (mIsTxt && fixCodeValid() && null != mFixCodeRect) {
        if (mClickFixCode) {
          pageCanvas.drawBitmap(mFixCodeSelIcon, mFixCodeRect.left, mFixCodeRect.top,
              mTextPaint);
        } else {
          pageCanvas.drawBitmap(mFixCodeIcon, mFixCodeRect.left, mFixCodeRect.top, mTextPaint);
        }
        pageCanvas.drawText(FixCodeStr, mCodeTipStrX, mCodeTipStrY, mTextPaint);
      }
      mTextPaint.setTextSize(mFontSize);

      // draw from frameBitmap to canvas
      canvas.drawBitmap(frameBitmap, 0, 0, mTextPaint);
      // While a handle is dragged, the frame area in dotRect is drawn into dotRectF clipped to
      // circlePath, then the ring bitmap is drawn slightly larger around it.
      if (SelectionHandler.selectionChanged) {
        // draw start dot
        canvas.save();
        BookPage.clipToPath(canvas, SelectionHandler.circlePath);
        mTextPaint.setTextSize(mFontSize);
        mTextPaint.setColor(mTheme.textColor);
        canvas.drawBitmap(frameBitmap, SelectionHandler.dotRect, SelectionHandler.dotRectF, mImgPaint);
        canvas.restore();
        canvas.drawBitmap(SelectionHandler.circleBitmap, null, new RectF(SelectionHandler.dotRectF.left - 6,
            SelectionHandler.dotRectF.top - 4, SelectionHandler.dotRectF.right + 7,
            SelectionHandler.dotRectF.bottom + 10), mImgPaint);
      }
      return;
    }
  }

  @Override
  public void onFirstDataChanged(int h) {
    page.firstLineIndex = page.firstLineIndex + h;
    page.lastLineIndex = page.lastLineIndex + h;
    SelectionHandler.selection.setShowStartLine(SelectionHandler.selection.getShowStartLine() + h);
    SelectionHandler.selection.setEndLine(SelectionHandler.selection.getEndLine() + h);
    setMovableLen();
    if (mReachDataFirst) {
      mReachDataFirst = false;
      postInvalidate();
    }
  }

  @Override
  public void onImageUpdate() {
    postInvalidate();
  }

  public void onKeyPageDown() {
    // Page keys act only when no selection is active, meaning selectionState is -1.
    if (SelectionHandler.selectionState == -1) {
      moveOnePage(true);
    }
  }

  public void onKeyPageUp() {
    if (SelectionHandler.selectionState == -1) {
      moveOnePage(false);
    }
  }

  @Override
  public void onLastDataChanged() {
    // Items were appended, so the lower limit moves; this always redraws.
    setMovableLen();
    if (mReachDataEnd) {
      mReachDataEnd = false;
    }
    postInvalidate();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Only the static size is updated here; the frame bitmap is resized in updateViewConfigure_.
    SelectionHandler.viewWidth = getWidth();
    SelectionHandler.viewHeight = getHeight();
  }

  @Override
  public void onReleaseRes() {
    deleteScrollTimer();
    // With the frame gone, onDraw falls back to the background and getPageHeight returns 0.
    if (null != frameBitmap && !frameBitmap.isRecycled()) {
      frameBitmap.recycle();
      frameBitmap = null;
      pageCanvas = null;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // Computed before the loading check, so isUiIdle tracks touches even while they are ignored.
    isUserTouch = (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
    // While a page loads or is locked, every event is consumed without any action.
    if (mReadingListener.isPageLoading() || mReadingListener.isPageLocked()) {
      return true;
    }
    mDetector.onTouchEvent(event);
    float x = event.getX(), y = event.getY();

    if (!isUserTouch) {
      mReadingListener.onFlipFinished();
    }

    if (null != mTouchListener && mIsTxt && mClickFixCode
        && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
      // A release inside the icon rect fires onTouchReleased; any release after a press on the
      // icon clears the pressed look.
      if (mClickFixCode && fixCodeValid() && null != mFixCodeRect && mFixCodeRect.contains((int) x, (int) y)) {
        mTouchListener.onTouchReleased();
      }
      mClickFixCode = false;
      postInvalidate();
    } else {
      float textX = x - mTextPaint_X;
      // Converts the touch to content coordinates: the text-area origin is removed, and the scroll
      // offset is added less the top band.
      float textY = y - mTextPaint_Y + SelectionHandler.scrollOffset - SelectionHandler.paddingTop;
      if (action == MotionEvent.ACTION_DOWN) {
        SelectionHandler.canScroll = true;
        // With a selection active, a press outside the start handle's clear area turns off
        // scrolling, so the following moves drag the selection.
        if (SelectionHandler.selectionState != -1) {
          SelectionHandler.refreshReader();
          if (!SelectionHandler.isStartHandleClear(textX, textY,
              page.pageLines, SelectionHandler.selection, mTextPaint)) {
            SelectionHandler.canScroll = false;
          }
        }

      } else if (SelectionHandler.selectionState == 0
          && event.getAction() == MotionEvent.ACTION_MOVE && !SelectionHandler.canScroll) {
        page.onDragSelection(textX, textY, page.pageLines, SelectionHandler.selection,
            mTextPaint);
        postInvalidate();

      } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        SelectionHandler.selectionChanged = false;
        postInvalidate();
        if (SelectionHandler.selectionState == 0) {
          page.scrollToSelection(0);
        } else if (SelectionHandler.selectionState != 1) {
          SelectionHandler.refreshReader();
        }
        SelectionHandler.pendingAction = false;
        SelectionHandler.canScroll = true;
        SelectionHandler.endDragging = false;
        SelectionHandler.startDragging = false;
      }
    }
    return true;
  }

  @Override
  public void reloadData(List mHistoryCach, int cur) {
    // Replaces the lines and scrolls to cur when it is a valid index. isFirstDraw makes the next
    // draw refetch the title and progress.
    page.pageLines = mHistoryCach;
    page.firstLineIndex = cur;
    page.lastLineIndex = page.firstLineIndex;
    if (null != mHistoryCach && mHistoryCach.size() > 0 && mHistoryCach.size() > cur && cur >= 0) {
      SelectionHandler.scrollOffset = (int) (((PageItem) mHistoryCach.get(cur)).scaleY);
    }
    // The limits follow the new items, so the first key move after a chapter opens isn't clamped.
    setMovableLen();
    isFirstDraw = true;
    postInvalidate();
  }

  @Override
  public void setData(List firstPageData_, int firstIndex) {
    // firstIndex must be a valid index here, since there is no bounds check; lastLineIndex keeps
    // its old value until the next drawPage.
    page.pageLines = firstPageData_;
    page.firstLineIndex = firstIndex;
    SelectionHandler.scrollOffset = (int) (((PageItem) firstPageData_.get(firstIndex)).scaleY);
    setMovableLen();
    postInvalidate();
  }

  public void setIsShowRate(boolean isShowRate) {
    mIsShowRate = isShowRate;
  }

  public void setIsShowTime(boolean isShowTime) {
    mIsShowTime = isShowTime;
  }

  public void setIsShowTitle(boolean isShowTitle) {
    mIsShowTitle = isShowTitle;
  }

  @Override
  public boolean isUiIdle() {
    // Idle means no finger is down and no fling is running; drawItem uses this to delay type 4
    // items.
    return !isUserTouch && !isFlying;
  }

  @Override
  public boolean stopAnimation() {
    stopScroll();
    return true;
  }

  @Override
  public void updateViewConfigure(int w, int h, Rect viewRect, int fontSizePx,
      int lineSpaceingPx, Typeface mTypeface, List pages, int curIndex) {
    // Rebuilds the central square for the new size, then applies the configuration. The new
    // typeface is set after updateViewConfigure_ has already measured with the old one.
    SelectionHandler.viewWidth = w;
    SelectionHandler.viewHeight = h;
    final int cr = Math.round(Math.min(SelectionHandler.viewWidth, SelectionHandler.viewHeight)
        * CENTER_SIZE);
    mCenter = null;
    mCenter =
        new Rect(SelectionHandler.viewWidth / 2 - cr / 2, SelectionHandler.viewHeight / 2
            - cr / 2, SelectionHandler.viewWidth / 2 + cr / 2, SelectionHandler.viewHeight
            / 2 + cr / 2);
    page.pageLines = pages;
    page.firstLineIndex = curIndex;
    updateViewConfigure_(viewRect, fontSizePx, lineSpaceingPx);
    mTextPaint.setTypeface(mTypeface);
    // A firstLineIndex of -1 keeps the old scroll offset; any other value must be a valid index.
    if (null != page.pageLines && page.firstLineIndex != -1) {
      SelectionHandler.scrollOffset = (int) (((PageItem) page.pageLines.get(page.firstLineIndex)).scaleY);
    }
    updateRate();
    updatePageFooterCenter();
    setMovableLen();
    postInvalidate();
  }

  @Override
  public void volumeDownPage() {
    // Volume keys act only when no selection is active, meaning selectionState is -1.
    if (SelectionHandler.selectionState == -1) {
      moveOnePage(true);
    }
  }

  @Override
  public void volumePrevPage() {
    if (SelectionHandler.selectionState == -1) {
      moveOnePage(false);
    }
  }
}
