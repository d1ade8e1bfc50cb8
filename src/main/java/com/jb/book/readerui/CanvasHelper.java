/*
 * Draws one book page and turns touches on it into text selections. The caller first hands the
 * page's lines and footer data to setContent (and calls layoutIcons to place the page-number
 * button), then calls drawPage. drawPage paints the background, the button, every line through
 * drawLine/drawTextLine, the end handle, the bookmark, the footer texts and the progress bar.
 * Touches enter through onDown, onTouchEvent, onTouchMove and onTouchUp, which read and update the
 * selection state inherited from SelectionHandler (selectionState, selection, pageLines, the drag
 * flags). Moves while selectionState is 0 go through handleDragSelection to moveEndSelection or
 * moveStartSelection. The static fields are shared by every instance.
 */
package com.jb.book.readerui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.jb.book.control.PageItem;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.TextLine;
import com.jb.book.control.TextSegment;
import com.jb.book.settings.AppStorage;
import com.jb.book.settings.ReaderConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * Draws a book page (background, text lines, selection highlights and
 * handles, bookmark, footer texts and progress bar) and handles touch based
 * text selection on it.
 */
public class CanvasHelper extends SelectionHandler {

	// Tip shown by the page number button, with its position and bounds
	static String pageNumber = null;
	/**
	 * Position of the page-number text, relative to the button bitmap. layoutIcons sets it and
	 * drawPage adds scrollX to the x value.
	 */
	static int pageNumberX, pageNumberY;
	/**
	 * Button rectangle from x 5 to 5 plus the cursor bitmap width, and from y 0 to its height. It
	 * stays null until layoutIcons runs with a cursor bitmap, and while null the button is neither
	 * drawn nor hit-tested.
	 */
	static Rect pageNumberBounds = null;
	// The page number button is held down
	static boolean dotMode = false;
	// How pages may be turned: 0 by tapping only, 1 by swiping only, any other value both
	static int pageMode = -1;
	// Shared bookmark bitmap
	private static Bitmap bookmarkBitmap = null;
	// Width of the page
	private static int pageWidth = 0;
	// Lines of the page
	List lines = null;
	// Number of lines on the page
	int lineCount = 0;
	// 是否被收藏
	boolean bookmarked = false;
	// Texts displayed at the bottom of the page
	private String titleText;
	/**
	 * progressText is set only when setContent gets a progress of 0 or more, so a negative
	 * progress keeps the previous text.
	 */
	private String progressText, centerText;
	/**
	 * X that centers centerText across pageWidth, computed in setContent.
	 */
	private int centerTextX;
	/**
	 * Footer baseline passed to the constructor. The footer texts, clock text and progress bar are
	 * all placed from it.
	 */
	private int baseY = 0;
	/**
	 * When true, the next drawPage trims titleText once to fit; setContent sets it again for each
	 * new title.
	 */
	boolean trimPending = true;
	// 书签的位置
	private int bookmarkX;

	/**
	 * Constructor loads drawable resources.
	 * 
	 * @param width
	 *            - page width
	 * @param y
	 *            - baseline position of the footer
	 */
	public CanvasHelper(int width, int y) {
		// The bitmaps and the page-number string are static, so they are fetched from the store
		// only by the first instance that finds them null and are then shared.
		if (bookmarkBitmap == null)
			bookmarkBitmap = ReaderControl.getInstance().store.getBitmap(0);
		// pageWidth is static, so each new instance replaces the width that every instance uses
		// for the right-edge marker and for centering.
		pageWidth = width;
		baseY = y;
		// a negative padding is measured from the right edge
		if (ReaderConfig.paddingSmall >= 0)
			bookmarkX = ReaderConfig.paddingSmall;
		else
			bookmarkX = width + ReaderConfig.paddingSmall;

		// cursorBitmap and dotBitmap are the two faces of the page-number button: normal and
		// pressed.
		if (CanvasHelper.cursorBitmap == null)
			cursorBitmap = ReaderControl.getInstance().store.getBitmap(1);
		if (CanvasHelper.dotBitmap == null)
			dotBitmap = ReaderControl.getInstance().store.getBitmap(2);
		// Button tip text, taken from the store's string 0.
		if (CanvasHelper.pageNumber == null)
			pageNumber = ReaderControl.getInstance().store.getString(0);
	}

	/**
	 * Returns the index of the first line whose vertical band contains yPos, or -1 when none does
	 * or pageLines is null. The band runs from start + paddingTop + scaleY + ascent -
	 * smallTextSize/2 + 1 down to the same value plus the line height with the half size added and
	 * 1 taken away. For example, start 0, paddingTop 20, scaleY 100, ascent -30, smallTextSize 12
	 * and height 40 give the band 85 to 135.
	 */
	protected static int getClickLineIndex(float pageStartX, float pageStartY,
			float xPos, float yPos, List pageLines, Paint paint) {
		Log.v("label_info", "getClickLineIndex start!");
		if (pageLines != null) {
			float _top;
			float _bottom;
			// paint.ascent()是文本基线到文本上方的距离,而且为负值
			float fntAscent = paint.ascent();

			// Lines are tested from the top, so where two bands overlap the upper line wins.
			for (int i = 0; i < pageLines.size(); i++) {
				PageItem pageItem = (PageItem) pageLines.get(i);
				_top = pageStartY + SelectionHandler.paddingTop
						+ pageItem.scaleY + fntAscent
						- (ReaderConfig.smallTextSize >> 1) + 1;
				_bottom = pageStartY + SelectionHandler.paddingTop
						+ pageItem.scaleY + pageItem.height + fntAscent
						+ (ReaderConfig.smallTextSize >> 1) - 1;
				Log.v("label_info", "第" + i + "行" + "top = " + _top + " bottom = "
						+ _bottom + "yPos = " + yPos + "text = "
						+ pageItem.getTag());
				if (yPos >= _top && yPos <= _bottom) {
					Log.v("label_info", "getClickLineIndex = " + i);
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Draws a battery-like gauge at the footer. Four rectangles of thickness columnCount form the
	 * outline, a small nub sits on the right in the middle third, and the inner fill is scaled by
	 * ReaderConfig.brightness as a percentage. With charSpacing 10, indentWidth 60, lineHeight 24,
	 * shadowOffset 0, columnCount 2 and pageStartY 500, the outline spans x 10 to 70 and y 476 to
	 * 500.
	 */
	public static void drawProgressBar(Canvas canvas, Paint mPaint,
			int pageStartY) {
		int left = ReaderConfig.charSpacing;
		int top = pageStartY + ReaderConfig.shadowOffset
				- ReaderConfig.lineHeight;
		int right = ReaderConfig.charSpacing + ReaderConfig.indentWidth;
		int bottom = pageStartY + ReaderConfig.shadowOffset;
		// 绘制进度条的边框
		canvas.drawRect(left, top, left + ReaderConfig.columnCount, bottom,
				mPaint);

		canvas
				.drawRect(left, top, right, top + ReaderConfig.columnCount,
						mPaint);
		canvas.drawRect(left, bottom - ReaderConfig.columnCount, right, bottom,
				mPaint);
		canvas.drawRect(right - ReaderConfig.columnCount, top, right, bottom,
				mPaint);
		// The nub is one third of the outline height tall. In the example, thirdHeight is 8, the
		// nub runs from y 484 to 492, and rightColumn is 73.
		int thirdHeight = (bottom - top) / 3;
		int middleTop = top + thirdHeight;
		int rightColumn = right + 1 + ReaderConfig.columnCount;
		int middleBottom = bottom - thirdHeight;
		canvas.drawRect(right, middleTop, rightColumn, middleTop
				+ ReaderConfig.columnCount, mPaint);
		canvas
				.drawRect(right, middleBottom - ReaderConfig.columnCount,
						rightColumn, middleBottom, mPaint);
		canvas.drawRect(rightColumn - ReaderConfig.columnCount, middleTop,
				rightColumn, middleBottom, mPaint);

		// The fill is inset by two stroke widths. progressRight and progressBottom are a width and
		// a height, not coordinates: in the example they are 52 and 16, so brightness 50 fills x
		// 14 to 40 and y 480 to 496.
		int progressLeft = left
				+ (ReaderConfig.columnCount + ReaderConfig.columnCount);
		int progressTop = top + ReaderConfig.columnCount
				+ ReaderConfig.columnCount;
		int progressRight = ReaderConfig.indentWidth
				- (ReaderConfig.columnCount
						+ (ReaderConfig.columnCount + ReaderConfig.columnCount) + ReaderConfig.columnCount);
		int progressBottom = ReaderConfig.lineHeight
				- (ReaderConfig.columnCount
						+ (ReaderConfig.columnCount + ReaderConfig.columnCount) + ReaderConfig.columnCount);

		// 绘制进度条的填充部分
		canvas.drawRect(progressLeft, progressTop, progressLeft
				+ (int) (progressRight * ReaderConfig.brightness / 100.0f),
				progressTop + progressBottom, mPaint);
	}

	/**
	 * Draws the text from AppStorage.getCurrentTimeText() at pageX + gridColumns on the footer
	 * baseline, using the paint's current size and color; nothing is drawn when that text is null.
	 */
	public static void drawChapterName(Canvas canvas, Paint mPaint, int pageX,
			int baseY) {
		String str = AppStorage.getCurrentTimeText();
		if (str != null) {
			canvas.drawText(str, pageX + ReaderConfig.gridColumns, baseY
					+ ReaderConfig.textOffsetY, mPaint);
		}

	}

	/**
	 * Helper method to clip canvas to a specific path.
	 */
	static void clipToPath(Canvas canvas, Path path) {
		// If clipPath throws, the stack trace is printed and the caller goes on drawing without
		// the clip.
		try {
			canvas.clipPath(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the background image or solid color. 绘制背景
	 */
	private void drawBackground(Canvas canvas, ThemeStyle theme, Paint paint,
			int pageX) {
		// With no background drawable, the border color fills the canvas only when pageX is 0.
		// drawPage passes scrollX here, so a scrolled page gets no fill.
		if (null == canvas)
			return;
		if (theme.background != null) {
			theme.background.draw(canvas);
		} else {
			if (pageX == 0)
				canvas.drawColor(theme.borderColor);
		}
	}

	/**
	 * Draws an image line.
	 */
	private static void drawImageLine(PageItem pageItem, Canvas canvas,
			Paint paint, float pageX, float pageY) {
		// pageItem的content对应着Bitmap
		Bitmap bmp = (Bitmap) pageItem.content;
		// The whole bitmap is stretched into the item's width and height. The top is the item's
		// scaleY plus the ascent, because scaleY is a text baseline, and each term is truncated to
		// int before adding.
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		canvas.drawBitmap(bmp, new Rect(0, 0, bw, bh),
				new RectF(pageX + (int) pageItem.scaleX, pageY
						+ (int) pageItem.scaleY + (int) paint.ascent(), pageX
						+ (int) pageItem.scaleX + (int) pageItem.width, pageY
						+ (int) pageItem.scaleY + (int) pageItem.height
						+ (int) paint.ascent()), paint);
	}

	/**
	 * Dispatches drawing of a line based on its type.
	 */
	static void drawLine(PageItem pageItem, Canvas canvas, Paint paint,
			Paint linePaint, float pageX, float pageY, int offset,
			ThemeStyle theme, int lineIndex, int[] data, List pageLines,
			int scrollOffset) {
		// Type 1 is a text line and type 3 an image line; any other type draws nothing.
		switch (pageItem.type) {
		case 1:
			drawTextLine(pageItem, canvas, paint, linePaint, pageX, pageY,
					lineIndex, data, pageLines, scrollOffset);
			break;
		case 3:
			drawImageLine(pageItem, canvas, paint, pageX, pageY);
			break;
		}
	}

	/**
	 * Draws a text line, handling highlight backgrounds, handles and tags.
	 */
	private static void drawTextLine(PageItem pageItem, Canvas canvas,
			Paint paint, Paint linePaint, float pageX, float pageY,
			int lineIndex, int[] data, List pageLines, int scrollOffset) {
		// Highlights are drawn first, from the item's TextLine links, and the text segments after
		// them, so the rectangles stay under the glyphs. data is shared across all lines of one
		// drawPage call: data[0] holds the last link marked at the right edge, and data[1]/data[2]
		// receive the end-handle position.
		List links = pageItem.links;
		// 获取文本行的标签
		String tag = pageItem.getTag();
		float fntAscent = paint.ascent();
		Log.v("label_info", "paint.getFontSize = " + paint.getTextSize());
		// fntAscent为负值
		float _top = pageY + pageItem.scaleY + fntAscent
				- (ReaderConfig.smallTextSize >> 1) + 1;
		float _bottom = pageY + pageItem.scaleY + pageItem.height + fntAscent
				+ (ReaderConfig.smallTextSize >> 1) - 1;
		// 高亮矩形的左右位置
		float _startX = 0, _endX = 0;

		LinkedList pageItemLinks = pageItem.getLinks();
		if (pageItemLinks != null && pageItemLinks.size() > 0) {
			// pickLink chooses a link from data[0]. The right-edge marker is drawn only when that
			// link's endCol differs from data[0], and data[0] is then set to it, so a link already
			// marked is not marked again on a following line.
			TextLine textLine = pageItem.pickLink(data[0]);
			if (textLine != null) {
				String tLineString = textLine.text;
				if (tLineString != null && tLineString.length() > 0) {
					if (data[0] != textLine.endCol) {
						// Draw a marker at the right edge of the line.
						Bitmap tempHandle = middleHandleBitmap;
						// The marker bitmap follows the link's color in startCol: the highlight
						// color gives endHandleBitmap, the selection color gives
						// cursorHandleBitmap, and any other color gives middleHandleBitmap.
						if (textLine.startCol == ReaderConfig.highlightColor) {
							tempHandle = endHandleBitmap;
						} else if (textLine.startCol == ReaderConfig.selectionColor) {
							tempHandle = cursorHandleBitmap;
						}
						// pageWidth - endHandleWidth puts the marker against the right edge;
						// scrollOffset moves it with a scrolled page.
						canvas.drawBitmap(tempHandle, pageWidth - endHandleWidth
								+ scrollOffset, _top, paint);
						data[0] = textLine.endCol; // mark as handled
						// The link is registered with this row's top only when page lines were
						// supplied.
						if (null != pageLines) {
							addSelectionBounds(textLine, _top);
						}
					}

				}
			}

			// 绘制每个链接的高亮矩形
			for (int i = 0; i < pageItemLinks.size(); i++) {
				// The rectangle starts at the line origin plus the width of the first index+1
				// characters when index is at least 1. It ends at the width of the first offset+1
				// characters, capped at the tag length, or of the whole tag when offset is below
				// 1. For example, tag "abcdef" with index 2 and offset 4 spans from width("abc")
				// to width("abcde").
				TextLine selectLine = (TextLine) pageItemLinks.get(i);
				_startX = 0 + (pageX + pageItem.scaleX);
				if (selectLine.index >= 1) {
					_startX += paint.measureText(tag.substring(0,
							selectLine.index + 1));
				}
				float tUnselectedIndent = paint.measureText(tag);
				if (selectLine.getOffset() >= 1) {
					tUnselectedIndent = paint.measureText(tag.substring(0, Math
							.min(tag.length(), selectLine.getOffset() + 1)));
				}
				_endX = pageX + pageItem.scaleX + tUnselectedIndent;

				// The caller's color is saved here and restored after each rectangle, so linePaint
				// leaves this loop unchanged.
				int tStartTxtColor = linePaint.getColor();
				// -1 marks the current selection
				if (selectLine.endCol == -1) {
					linePaint.setColor(ReaderConfig.dividerColor);
					// 选区第一行：绘制左侧竖线和起点拖动柄
					if (lineIndex == SelectionHandler.selection
							.getShowStartLine()) {
						// A 3-pixel bar sits left of the start. It reaches smallTextSize above the
						// band, and the start handle is centered on startX above it.
						float tLeftLine = 3.0f;
						canvas.drawRect(_startX - tLeftLine, _top - ReaderConfig.smallTextSize, _startX, _bottom,
								linePaint);
						canvas.drawBitmap(startHandleBitmap, _startX
								- handleHalfWidth - 1, _top - handleHalfHeight
								- ReaderConfig.smallTextSize - 10, paint);
					}
					// 选区末行：绘制右侧竖线并记录终点拖动柄的位置
					if (lineIndex == SelectionHandler.selection.getEndLine()) {
						// The line returned by getEndLine is treated as the selection's last
						// line.
						float tRightLine = 3.0f;
						// The end bar reaches smallTextSize below the band. The handle position
						// goes into data[1] and data[2] so that drawPage can draw the handle after
						// all lines, on top of the rows below.
						float tDownSpace = ReaderConfig.smallTextSize;
						canvas.drawRect(_endX, _top, _endX + tRightLine, _bottom + tDownSpace, linePaint);
						// Handle x is the selection end minus half the handle width. Handle y is
						// smallTextSize - 1 below the band.
						data[1] = (int) _endX - handleHalfWidth;
						data[2] = (int) _bottom + ReaderConfig.smallTextSize - 1;
					}
				}
				if (selectLine.startCol != -1) {
					linePaint.setColor(selectLine.startCol);
				} else {
					linePaint.setColor(ReaderConfig.backgroundColor);
				}
				if (selectLine.startCol != -1) {
					linePaint.setColor(selectLine.startCol);
				}

				// 绘制高亮矩形
				canvas.drawRect(_startX, _top, _endX, _bottom, linePaint);
				// Restores the color saved before this link, whichever fill color was used for it.
				linePaint.setColor(tStartTxtColor);
			}
		}

		// Draw text
		for (int i0 = 0; i0 < pageItem.links.size(); i0++) {
			// Each segment is drawn at its own x on the baseline pageY + scaleY.
			TextSegment segment = (TextSegment) pageItem.links.get(i0);
			canvas.drawText(segment.text, pageX + segment.x, pageY
					+ pageItem.scaleY, paint);
		}

		// While a selection is changing, the handle being dragged follows the line it is on. The
		// start handle uses _startX on the start line, and the end handle uses _endX on the end
		// line. Both values come from the last link in the loop above, and are 0 when the line had
		// none.
		if (selectionChanged) {
			if (draggingStart
					&& lineIndex == SelectionHandler.selection
							.getShowStartLine()) {
				SelectionHandler.updateHandlePositions(_startX, pageY
						+ pageItem.scaleY + fntAscent, pageItem.height);
			} else if (!draggingStart
					&& lineIndex == SelectionHandler.selection.getEndLine()) {
				SelectionHandler.updateHandlePositions(_endX, pageY
						+ pageItem.scaleY + fntAscent, pageItem.height);
			}
		}
	}

	/**
	 * Determines whether a point is within initial selection tap area.
	 * 判断是否点击在第一个选择点处
	 */
	protected static boolean isTapFirstFlip(float baseX, float baseY,
			float x, float y, List pageLines, PageCursor selection,
			Paint paint) {

		// Hit box for the start handle. Horizontally it is ±80 pixels around the end of the first
		// startColumn+1 characters of the start segment. Vertically it runs from one text height
		// plus smallTextSize above the line band down to the band's bottom, because the handle is
		// drawn above the line. For a segment at x 30 with a 100-pixel prefix and baseX 0, x must
		// be 50 to 210.
		Log.v("label_info", "isTapFirst_flip start!");

		final float TAP_AREA_HEIGHT = paint.getTextSize() + ReaderConfig.smallTextSize;
		final int TAP_AREA_WEIGHT = 80;
		// Start line, character, selected text properties.
		PageItem startLine = (PageItem) pageLines.get(selection
				.getShowStartLine());
		int oppsiteEndCharIndex = selection.getStartColumn();
		// findLineIndex picks the segment of the start line that holds the start column.
		int oppsiteLineIndex = findLineIndex(oppsiteEndCharIndex, startLine);
		TextSegment oppsiteLineText = (TextSegment) startLine.links
				.get(oppsiteLineIndex);
		// Capping at the text length keeps substring in range when the column lies past the
		// segment end.
		int tStrLength = Math.min(oppsiteLineText.text.length(),
				oppsiteEndCharIndex + 1);
		String oppsiteLineSubs = oppsiteLineText.text.substring(0, tStrLength);
		float fntAscent = paint.ascent();

		float _left = baseX + oppsiteLineText.x
				+ paint.measureText(oppsiteLineSubs) - TAP_AREA_WEIGHT, _right = baseX
				+ oppsiteLineText.x + paint.measureText(oppsiteLineSubs)
				+ TAP_AREA_WEIGHT;
		// Text line bounds, fntAscent为负值
		float _top = baseY + SelectionHandler.paddingTop + startLine.scaleY
				+ fntAscent - (ReaderConfig.smallTextSize >> 1) + 1;
		float _bottom = baseY + SelectionHandler.paddingTop + startLine.scaleY
				+ startLine.height + fntAscent
				+ (ReaderConfig.smallTextSize >> 1) - 1;

		Log.v("label_info", "startLine Index =  "
				+ selection.getShowStartLine());
		Log.v("label_info", "startLine left = " + _left + "startLine right = "
				+ _right);
		Log.v("label_info", "startLine top = " + _top + "endline's bottom = "
				+ _bottom + "endline text = " + startLine.getTag());

		if (x >= _left && x <= _right && y >= _top - TAP_AREA_HEIGHT
				&& y <= _bottom) {
			Log.v("label_info", "isTapFirst_flip return true!");
			return true;
		} else {
			Log.v("label_info", "isTapFirst_flip return false!");
			return false;
		}
	}

	/**
	 * 判断是否可以拖动
	 */
	protected static boolean canStartDrag(float xPos, float yPos,
			List pageLines, PageCursor cursor, Paint paint) {
		// Any selectionState other than 0 allows the drag at once; only state 0 needs the touch to
		// be near a selection end.
		if (selectionState != 0) {
			return true;
		}

		int pageLineCount = pageLines.size();

		final int TAP_RANGE_X = 80;
		// + binds tighter than <<, so this is (textSize + smallTextSize) * 2 + smallTextSize * 2.
		// Text size 30 with smallTextSize 12 gives 84 + 24 = 108.
		final int TAP_RANGE_Y = ((int) paint.getTextSize()
				+ ReaderConfig.smallTextSize << 1)
				+ (ReaderConfig.smallTextSize << 1);

		// 头部选择点
		int firstSelectedIndex = cursor.getShowStartLine();
		// 尾部选择点
		int lastSelectedIndex = cursor.getEndLine();
		int firstSelectedEndCharIndex = cursor.getStartColumn();
		int lastSelectedEndCharIndex = cursor.getEndColumn();

		PageItem firstRangeStartLine = (PageItem) pageLines
				.get(firstSelectedIndex);
		PageItem lastRangeStartLine = (PageItem) pageLines
				.get(lastSelectedIndex);

		// A column that maps to no segment on its line also allows the drag. The start line below
		// is treated the same way.
		int lastLineIndex = findLineIndex(lastSelectedEndCharIndex,
				lastRangeStartLine);
		if (lastLineIndex < 0 || lastLineIndex >= lastRangeStartLine.links
				.size()) {
			return true;
		}
		TextSegment lastLineText = (TextSegment) lastRangeStartLine.links
				.get(lastLineIndex);
		int lastStrLength = Math.min(lastLineText.text.length(),
				lastSelectedEndCharIndex + 1);
		String lastLineSubs = lastLineText.text
				.substring(0, lastStrLength);
		float lastEndPageX = lastLineText.x
				+ paint.measureText(lastLineSubs);
		// End-point box, in page coordinates without baseX or baseY: y strictly between lastScaleY
		// and lastScaleY + TAP_RANGE_Y + line height, and x within 80 of the end x.
		float lastScaleY = lastRangeStartLine.scaleY;

		PageItem firstLine = (PageItem) pageLines.get(firstSelectedIndex);
		int firstLineIndex = findLineIndex(firstSelectedEndCharIndex, firstLine);
		if (firstLineIndex < 0 || firstLineIndex >= firstLine.links.size()) {
			return true;
		}
		TextSegment firstlineText = (TextSegment) firstLine.links
				.get(firstLineIndex);
		int firstStrLength = Math.min(firstlineText.text.length(),
				firstSelectedEndCharIndex + 1);
		String firstlineSubs = firstlineText.text.substring(0,
				firstStrLength);
		float firstStartPageX = firstlineText.x
				+ paint.measureText(firstlineSubs);
		// Start-point box: y strictly between firstScaleY - TAP_RANGE_Y and firstScaleY + line
		// height, and x within 80 of the start x. When neither box holds, the method returns
		// false.
		float firstScaleY = firstLine.scaleY;

		// 触摸点在尾部选择点范围内
		if (yPos > lastScaleY && yPos < lastScaleY + TAP_RANGE_Y + lastRangeStartLine.height
				&& xPos > lastEndPageX - TAP_RANGE_X
				&& xPos < lastEndPageX + TAP_RANGE_X) {
			return true;
		}

		// 触摸点在头部选择点范围内
		if (yPos < firstScaleY + firstLine.height && yPos > firstScaleY - TAP_RANGE_Y
				&& xPos < firstStartPageX + TAP_RANGE_X
				&& xPos > firstStartPageX - TAP_RANGE_X) {
			return true;

		}

		return false;
	}

	/**
	 * Determines whether a point is within final selection tap area.
	 * 判断是否点击在最后一个选择点处
	 */
	protected static boolean isTapEndFlip(float baseX, float baseY, float x,
			float y, List pageLines, PageCursor selection, Paint paint) {
		// Mirrors isTapFirstFlip for the end handle. Its box reaches one text height plus
		// smallTextSize below the band instead of above it, since the end handle is drawn under
		// the line.
		Log.v("label_info", "isTapEnd_flip start!");
		Log.v("label_info", "tap xPos = " + x + "tap yPos = " + y);
		final float TAP_AREA_HEIGHT = paint.getTextSize() + ReaderConfig.smallTextSize;
		final int TAP_AREA_WEIGHT = 80;
		// 获取选择的结尾的行
		PageItem endLine = (PageItem) pageLines.get(selection.getEndLine());
		int endCharIndex = selection.getEndColumn();
		int lineIndex = findLineIndex(endCharIndex, endLine);
		TextSegment lineText = (TextSegment) endLine.links.get(lineIndex);
		int strLength = Math.min(lineText.text.length(), endCharIndex + 1);
		String lineSubs = lineText.text.substring(0, strLength);

		Log.v("label_info", "paint.fontSize =   " + paint.getTextSize());
		float fntAscent = paint.ascent();

		float _left = baseX + lineText.x + paint.measureText(lineSubs)
				- TAP_AREA_WEIGHT, _right = baseX + lineText.x
				+ paint.measureText(lineSubs) + TAP_AREA_WEIGHT;
		// Text line bounds, fntAscent为负值
		float _top = baseY + SelectionHandler.paddingTop + endLine.scaleY
				+ fntAscent - (ReaderConfig.smallTextSize >> 1) + 1;
		float _bottom = baseY + SelectionHandler.paddingTop + endLine.scaleY
				+ endLine.height + fntAscent
				+ (ReaderConfig.smallTextSize >> 1) - 1;

		Log.v("label_info", "endline's Index =  " + selection.getEndLine());
		Log.v("label_info", "endline's left = " + _left + "endline's right = "
				+ _right);
		Log.v("label_info", "endline's top = " + _top + "endline's bottom = "
				+ _bottom + "endline text = " + endLine.getTag());

		if (x >= _left && x <= _right && y >= _top
				&& y <= _bottom + TAP_AREA_HEIGHT) {
			Log.v("label_info", "isTapEnd_flip return true!");
			return true;
		} else {
			Log.v("label_info", "isTapEnd_flip return false!");
			return false;
		}
	}

	/**
	 * Returns whether a tap falls on the current selection. The tapped line comes from
	 * getClickLineIndex, and no line means false. The start line is raised to at least 0 and the
	 * end line capped at the last page line before the three cases below.
	 */
	protected static boolean isTapInSelectionRect(float baseX, float baseY,
			float xPos, float yPos, List pageLines, PageCursor selection,
			Paint paint) {
		Log.v("label_info", "tapInSelRect_flip start!");
		int sLineIndex = getClickLineIndex(baseX, baseY, xPos, yPos, pageLines,
				paint);
		Log.v("label_info", "getClickLineIndex = " + sLineIndex);
		if (-1 == sLineIndex) {
			return false;
		}

		int lineCount = pageLines.size();
		int startLineIndex = selection.getShowStartLine();
		if (startLineIndex < 0) {
			startLineIndex = 0;
		}

		int endLineIndex = selection.getEndLine();
		if (endLineIndex > lineCount - 1) {
			endLineIndex = lineCount - 1;
		}
		Log.v("label_info", "startLine = " + startLineIndex + "endLine = "
				+ endLineIndex);
		boolean bInSelChar = false;

		float fTextSize = paint.getTextSize();

		fTextSize += ReaderConfig.smallTextSize;
		// Start and end line, character, selected text properties.
		PageItem tLine = null;
		String tLineText = null;
		int tLineIndex = 0;
		int tEndCharIndex = 0;

		// A tap on or above the start line is tested against a box on the start line. It runs from
		// 80 pixels left of the start character to 80 pixels past the segment end, and reaches one
		// text height plus smallTextSize below the band. When start and end are the same line,
		// only this branch is taken.
		if (sLineIndex <= startLineIndex) {
			tLine = (PageItem) pageLines.get(startLineIndex);
			tEndCharIndex = selection.getStartColumn();
			tLineIndex = findLineIndex(tEndCharIndex, tLine);
			if (tLineIndex >= 0 && tLineIndex < tLine.links.size()) {
				TextSegment textSegment = (TextSegment) tLine.links
						.get(tLineIndex);

				int tStrLength = Math.min(textSegment.text.length(),
						tEndCharIndex + 1);
				tLineText = textSegment.text.substring(0, tStrLength);
				float fntAscent = paint.ascent();
				final int TAP_RANGE_X = 80;

				float rectX = baseX + textSegment.x
						+ paint.measureText(tLineText);

				float left = rectX - TAP_RANGE_X;
				float right = baseX + textSegment.x + textSegment.width
						+ TAP_RANGE_X;
				float top = baseY + SelectionHandler.paddingTop
						+ tLine.scaleY + fntAscent
						- (ReaderConfig.smallTextSize >> 1) + 1;
				float bottom = baseY + SelectionHandler.paddingTop
						+ tLine.scaleY + tLine.height + fntAscent
						+ (ReaderConfig.smallTextSize >> 1) - 1 + fTextSize;

				// Text line bounds.
				if (xPos >= left && xPos <= right && yPos >= top
						&& yPos <= bottom) {
					bInSelChar = true;
					return bInSelChar;
				}
				return false;
			}
		} else if (sLineIndex >= endLineIndex) {
			// A tap on or below the end line is tested against the whole end segment widened by 80
			// pixels each side, with the same extension below the band.
			tLine = (PageItem) pageLines.get(endLineIndex);
			tEndCharIndex = selection.getEndColumn();
			tLineIndex = findLineIndex(tEndCharIndex, tLine);
			if (tLineIndex >= 0 && tLineIndex < tLine.links.size()) {
				TextSegment tLineText1 = (TextSegment) tLine.links
						.get(tLineIndex);
				int tStrLength = Math.min(tLineText1.text.length(),
						tEndCharIndex + 1);
				String tmpSubStr = tLineText1.text.substring(0,
						tStrLength);
				float SPEC_PAGE_X = tLineText1.x
						+ paint.measureText(tmpSubStr);
				float float_1 = tLine.scaleY;

				float fntAscent = paint.ascent();
				float _left = baseX + tLineText1.x - 80, _right = baseX
						+ tLineText1.x + tLineText1.width + 80;
				// Text line bounds, fntAscent为负值
				float tPageY = baseY + SelectionHandler.paddingTop
						+ tLine.scaleY + fntAscent
						- (ReaderConfig.smallTextSize >> 1) + 1;
				float tPageHeight = baseY + SelectionHandler.paddingTop
						+ tLine.scaleY + tLine.height + fntAscent
						+ (ReaderConfig.smallTextSize >> 1) - 1;
				if (xPos >= _left && xPos <= _right && yPos >= tPageY
						&& yPos <= tPageHeight + fTextSize) {
					bInSelChar = true;
					return bInSelChar;
				}
				return false;
			}
		} else if (sLineIndex > startLineIndex && sLineIndex < endLineIndex) {
			// A tap on any line strictly between the start and end lines is always inside.
			return true;
		}

		// Reached when the segment lookup fails in the first two cases, which then yields false.
		return bInSelChar;
	}

	public void getShareTitle() {

	}

	/**
	 * Copies into the item already in the list instead of replacing it; an index out of range, or
	 * no lines, changes nothing.
	 */
	public void setLine(int index, PageItem pageItem) {
		if (null != lines && index >= 0 && index < lines.size()) {
			PageItem tItem = (PageItem) lines.get(index);
			tItem.copyFrom(pageItem);
		}
	}

	/**
	 * Draws the clipped circle region while a selection is changing.
	 */
	public void drawFlipPage(Canvas canvas, Bitmap bitmap, FlipBookView mVien,
			GestureBookView gView) {
		// Drawn only while a selection is changing. The clip to circlePath limits the dotRect part
		// of the bitmap to the circle, and restore removes that clip before circleBitmap is laid
		// over it. The overlay is widened by 6 pixels at the sides (one more on the right), 4
		// pixels up and 10 pixels down.
		if (selectionChanged) {
			canvas.save();
			clipToPath(canvas, circlePath);
			canvas.drawBitmap(bitmap, dotRect, dotRectF, highlightPaint);
			canvas.restore();
			float offset = 6f;
			float downOffset = 10f;
			canvas.drawBitmap(circleBitmap, null, new RectF(dotRectF.left
					- offset, dotRectF.top - 4f, dotRectF.right + offset + 1f,
					dotRectF.bottom + downOffset), highlightPaint);
		}
	}

	/**
	 * Main drawing method for the book view. Draws background, page number
	 * icon, text lines, bookmark, footer texts and progress bar.
	 */
	void drawPage(Canvas canvas, Paint paint, Paint linePaint, float xStart,
			float yStart, int pageY, ThemeStyle theme, List pageLines,
			CanvasHelper helper, int bottom, int direction, int scrollX) {
		// 绘制背景
		drawBackground(canvas, theme, paint, scrollX);

		// The page-number button is drawn only for a helper passed in, and only while dragActive,
		// with a fixed color and the large text size.
		if (helper != null) {
			paint.setColor(-7827567);
			paint.setTextSize(ReaderConfig.paddingLargePx);

			if (dragActive) {
				// direction -1/1 shifts the part index to the previous/next page
				int indexTemp = pageIndex;
				if (direction == -1) {
					indexTemp--;
				} else if (direction == 1) {
					indexTemp++;
				}
				if (isValidPart(indexTemp)) {
					if (null != CanvasHelper.pageNumberBounds) {
						// The pressed face shows while dotMode is set, the normal face otherwise;
						// a recycled bitmap is skipped.
						if (dotMode && CanvasHelper.dotBitmap != null && !CanvasHelper.dotBitmap.isRecycled()) {
							canvas.drawBitmap(CanvasHelper.dotBitmap, 
									CanvasHelper.pageNumberBounds.left + scrollX,
									CanvasHelper.pageNumberBounds.top, paint);
						} else if ( !dotMode && CanvasHelper.cursorBitmap != null && !CanvasHelper.cursorBitmap.isRecycled() ) {
							canvas.drawBitmap(CanvasHelper.cursorBitmap,
									CanvasHelper.pageNumberBounds.left + scrollX,
									CanvasHelper.pageNumberBounds.top,
									paint);
						}
					}
					if (null != CanvasHelper.pageNumber) {
						canvas.drawText(CanvasHelper.pageNumber,
								CanvasHelper.pageNumberX+scrollX,
								CanvasHelper.pageNumberY,
								paint);
					}
				}
			}
		}
		// 正文字体的大小颜色设置
		paint.setTextSize(bottom);
		// Body text uses the bottom argument as its size and the theme's text color.
		paint.setColor(theme.textColor);
		// Lines, bookmark, footer and progress bar are drawn only when lines holds at least
		// lineCount items, so nothing of these shows after clearLines.
		if (lines != null && lines.size() >= lineCount) {
			// 文本的基点Y坐标
			float lineY = yStart + pageY;
			// [0]: last marked link, [1]/[2]: position of the end handle
			int[] selectedIndex = new int[] { -1, -1, -1 };
			// Every line gets the same selectedIndex array, so the marker and end-handle state
			// carry from one line to the next.
			for (int i = 0; i < lineCount; i++) {
				PageItem pageItem = (PageItem) lines.get(i);
				drawLine(pageItem, canvas, paint, linePaint, xStart + scrollX, lineY,
						pageY, theme, i, selectedIndex, pageLines, scrollX);
			}

			// Draw handle at end of last selected part
			if (selectedIndex[1] != -1 && selectedIndex[2] != -1) {
				// Drawn after all lines so that the end handle is not covered by the rows beneath
				// it.
				canvas.drawBitmap(startHandleBitmap, selectedIndex[1]+scrollX,
						selectedIndex[2], paint);
			}
			// 画书签
			if (bookmarked)
				canvas.drawBitmap(bookmarkBitmap,
						bookmarkX + scrollX, 0, paint);

			// Show text at bottom of page
			final int marginx = 11;
			// Footer texts use the small size and the theme's selected-text color.
			paint.setTextSize(ReaderConfig.paddingSmallPx);
			paint.setColor(theme.selectedTextColor);
			if (null != titleText) {
				// Trim text to fit in allotted space.
				if (trimPending) {
					// The cut is the title width minus gridRows plus 20, and characters are
					// dropped from the end until the cut is used up. A 300-pixel title with
					// gridRows 250 gives a cut of 70; with 12-pixel characters, six are removed
					// (70, 58, 46, 34, 22, 10, -2). The trimmed text replaces titleText, so this
					// runs once per setContent.
					trimPending = false;
					int pixelCut = (int) (paint.measureText(titleText)
							- ReaderConfig.gridRows + 20.0f);
					int charCount = titleText.length();
					while (0 < pixelCut) {
						pixelCut = (int) (pixelCut - paint.measureText(titleText,
								charCount - 1, charCount));
						charCount--;
					}
					titleText = titleText.substring(0, charCount);
				}
				canvas.drawText(titleText, marginx + scrollX, baseY + ReaderConfig.textOffsetY,
						paint);
			}
			// Progress text begins at gridRows, which is why the title is trimmed to end 20 pixels
			// before that point.
			if (null != progressText) {
				canvas.drawText(progressText, ReaderConfig.gridRows+scrollX, baseY + ReaderConfig.textOffsetY,
						paint);
			}
			if (null != centerText)
			{
				canvas.drawText(centerText, centerTextX + scrollX, baseY + ReaderConfig.textOffsetY, paint);
			}

			// Called after the footer paint settings above, so the clock text shares their size
			// and color.
			CanvasHelper.drawChapterName(canvas, paint, scrollX, baseY);

			// Show progress bar at bottom of page.
			CanvasHelper.drawProgressBar(canvas, paint, baseY);
		}
	}

	/**
	 * Centers the tip text inside the cursor bitmap: x = (bitmap width - text width) / 2, and y =
	 * (bitmap height - paddingLargePx) / 2 - ascent. A 60×60 bitmap, 24-pixel text, paddingLargePx
	 * 20 and ascent -18 give x 18 and y 38. The paint should carry the large text size that
	 * drawPage uses for the tip.
	 */
	public void layoutIcons(Paint paint) {
		int pageNumberXd = 0;
		if (CanvasHelper.pageNumber != null) {
			pageNumberXd = (int) paint.measureText(CanvasHelper.pageNumber);
		}
		if (CanvasHelper.cursorBitmap != null) {
			CanvasHelper.pageNumberX = ((CanvasHelper.cursorBitmap.getWidth() - pageNumberXd) >> 1);
			CanvasHelper.pageNumberY = ((CanvasHelper.cursorBitmap.getHeight() - ReaderConfig.paddingLargePx) >> 1)
					- (int) paint.ascent();
			CanvasHelper.pageNumberBounds = new Rect(5, 0, 5 + CanvasHelper.cursorBitmap.getWidth(), CanvasHelper.cursorBitmap.getHeight());
		}
	}

	/**
	 * Sets both this.lines and the inherited pageLines, so drawing and selection work on the same
	 * list. lineCount changes only for a non-null list.
	 */
	public void setContent(List lines, boolean bookmarked, String title,
			float progress, String center) {

		this.lines = lines;
		pageLines = lines;
		if (null != lines) {
			this.lineCount = lines.size();
		}

		this.bookmarked = bookmarked;
		titleText = title;
		trimPending = true;

		// Progress is a fraction rounded to two decimals of a percent: 0.123456 gives
		// round(1234.56) = 1235, then 12.35, shown as "12.35%".
		if (progress >= 0) {
			float fLong = Math.round(progress * 10000) / 100f;
			progressText = fLong + "%";
		}

		centerText = center;

		// highlightPaint is switched to the small size only to measure the text, and its own size
		// is restored afterwards.
		if (null != centerText) {
			float fSize = highlightPaint.getTextSize();
			highlightPaint.setTextSize(ReaderConfig.paddingSmallPx);
			float tTextLen = highlightPaint.measureText(centerText);
			centerTextX = (int) ((CanvasHelper.pageWidth - tTextLen) / 2f);
			highlightPaint.setTextSize(fSize);
		}
	}
	
	public void setBookmarked(boolean bookmarked) {
		this.bookmarked = bookmarked;
	}

	/**
	 * Scans lines first to last within the list and skips any line whose band starts below the
	 * tap. On a tapped text line, the character offset (negatives raised to 0) picks the first
	 * link whose index-to-offset range contains it. That link becomes the selection through
	 * setSelectedIndex and updateSelectionRange. The local selectionChanged hides the inherited
	 * field of the same name.
	 */
	protected boolean handleTapInLines(float baseX, float baseY,
			float clickXPos, float clickYPos, List pageLines, int first,
			int last, PageCursor selection, Paint paint) {
		// Iterate the lines, determine which line is tapped
		boolean selectionChanged = false;
		for (int i = first; i >= 0 && i < pageLines.size() && i <= last; i++) {
			PageItem pageItem = (PageItem) pageLines.get(i);
			LinkedList links = pageItem.getLinks();
			float fntAscent = paint.ascent();

			float _top = baseY + SelectionHandler.paddingTop + pageItem.scaleY
					+ fntAscent - (ReaderConfig.smallTextSize >> 1) + 1;
			float _bottom = baseY + SelectionHandler.paddingTop
					+ pageItem.scaleY + pageItem.height + fntAscent
					+ (ReaderConfig.smallTextSize >> 1) - 1;
			if (clickYPos < _top) {
				continue;
			}
			if (clickYPos >= _top && clickYPos <= _bottom) { // tapped in this line's area
				if (pageItem.type == 1 && links != null  && links.size() > 0) { // text line
					int charIndex = Math.max(0, findCharOffset(clickXPos,
							pageItem.links, paint));
					for (int j = 0; j < links.size(); j++) {
						TextLine tl = (TextLine) links.get(j);
						if (charIndex >= tl.index
								&& charIndex <= tl.getOffset()) {
							selectionChanged = true;
							selection.setSelectedIndex(tl.endCol);
							updateSelectionRange(pageLines, selection,
									tl.endCol, i, tl);
							break;
						}
					}
				}
			}
		}
		// When no link was hit, the shared SelectionHandler.selection is reset, not the selection
		// argument.
		if (!selectionChanged) {
			resetSelection(SelectionHandler.selection);
		}
		return selectionChanged;
	}

	// 判断是否为有效的页面部分
	public boolean isValidPart(int part) {
		// Valid parts are 0, 1 and 2.
		return (part >= 0 && part < 3);
	}

	public boolean onTouchEvent(MotionEvent motionEvent, float baseX, float baseY, Paint paint,int viewType) {

		// While pendingAction is set (by onDown), every event here is consumed without further
		// work.
		if (pendingAction) {
			return true;
		}

		// 点击分享
		TextLine noteLine = findSelectionBounds((int) motionEvent.getX(), (int) motionEvent.getY());
		// A tap on a registered link selects that note and shares it, before any selection logic
		// runs.
		if (noteLine != null) {
			selectNoteAt(noteLine.endCol);
			shareSelection();
			return true;
		}

		float sX = (motionEvent.getX() - baseX);
		float sY = (motionEvent.getY() + scrollOffset) - paddingTop;

		boolean handled = false;

		// With a live selection (state 0), a tap outside it clears the highlight. Either way,
		// drawing in the matching view is switched off and the event is consumed.
		if (selectionState == 0) {
			if (!isTapInSelectionRect(baseX, baseY, motionEvent.getX(),
					motionEvent.getY(), pageLines, selection, paint)) {
				clearHighlight(pageLines, selection);
				invalidateView();
			}
			// viewType 0 stands for FlipBookView and 2 for GestureBookView; any other value leaves
			// both flags alone.
			switch (viewType) {
			case 0:
				FlipBookView.mCanDraw = false;
				break;
			case 2:
				GestureBookView.mCanDraw = false;
				break;
			default:
				break;
			}
			return true;
		}

		handled = handleTapInLines(baseX, baseY, motionEvent.getX(), motionEvent.getY(), pageLines,
				firstLineIndex, lastLineIndex,
				selection, paint);
		
		// A hit on a link moves to state 1, scrolls to the selection and stops page drawing. A
		// miss sets state -1 and lets the view draw again.
		if (handled) {
			selectionState = 1;
			scrollToSelection(1);

			switch (viewType) {
			case 0:
				FlipBookView.mCanDraw = false;
				break;
			case 2:
				GestureBookView.mCanDraw = false;
				break;
			default:
				break;
			}
		} else {
			selectionState = -1;
			switch (viewType) {
			case 0:
				FlipBookView.mCanDraw = true;
				break;
			case 2:
				GestureBookView.mCanDraw = true;
				break;
			default:
				break;
			}
		}

		return handled;
	}

	/**
	 * The line under the touch goes to startSelection; when it starts one, the matching view stops
	 * drawing so the page stays still.
	 */
	public void onTouchMove(MotionEvent ev, float baseX, float baseY, Paint paint, int viewType) {
		// A long press starts a selection there; the view then keeps its page still, as for a tap
		// on an annotation.
		if (startSelection(getClickLineIndex(baseX, baseY, ev.getX(), ev.getY(), pageLines, paint), ev.getX(), paint)) {
			if (0 == viewType) {
				FlipBookView.mCanDraw = false;
			} else if (2 == viewType) {
				GestureBookView.mCanDraw = false;
			}
		}
	}

	
	public boolean onDown(MotionEvent motionEvent, float baseX, float baseY, Paint paint, FlipBookView mView, GestureBookView gView) {
		Log.v("label_info", "Page_Flip.onDown begin!");

		// FlipBookView is preferred when both views are given; its draw flag is cleared before any
		// test.
		if(mView != null)
		{
			FlipBookView.mCanDraw = false;
		}
		else if( gView != null)
		{
			GestureBookView.mCanDraw = false;
		}

		// A press outside a live selection sets pendingAction, so onTouchEvent swallows the tap.
		// It also locks page flips, clears the highlight and redraws.
		if (selectionState == 0) {
			if ( !isTapInSelectionRect(baseX, baseY, motionEvent.getX(),
					motionEvent.getY(), pageLines, selection, paint)) {
				pendingAction = true;
				clearHighlight(pageLines, selection);
				flipLocked = true;
				invalidateView();
			}
		}

		// A press in the view's center part is consumed at once. Otherwise a press inside the
		// page-number button, while the button is shown, enters dotMode.
		if(mView != null && FlipBookView.CENTER_PART == FlipBookView.getTouchPart((int) motionEvent.getX(), (int) motionEvent.getY(),true))
		{
			return true;
		}
		else if(gView != null && GestureBookView.CENTER_PART == GestureBookView.getTouchPart((int) motionEvent.getX(), (int) motionEvent.getY(), true))
		{
			return true;
		}
		else if( dragActive && isValidPart(pageIndex) && null != CanvasHelper.pageNumberBounds
				&& CanvasHelper.pageNumberBounds.contains((int) motionEvent.getX(), (int)motionEvent.getY())) {
			dotMode = true;
			return true;
		}
		
		return false;
	}

	public boolean onTouchUp(MotionEvent e, int eventaction, float baseX, float baseY, Paint paint, TouchListener mListener, int viewType) {

		// 页码按钮上的抬起事件
		if (null != mListener && dragActive && isValidPart(pageIndex) && dotMode
				&& ((eventaction == MotionEvent.ACTION_UP) || (eventaction == MotionEvent.ACTION_CANCEL))) {
			// The release callback fires only if the finger is still inside the button. dotMode is
			// cleared and the event consumed in any case.
			if (dotMode && null != CanvasHelper.pageNumberBounds && CanvasHelper.pageNumberBounds.contains((int)e.getX(), (int)e.getY())) {
				mListener.onTouchReleased();
			}
			dotMode = false;
			invalidateView();
			return true;
		}
		else if (eventaction == MotionEvent.ACTION_DOWN) {
			// ACTION_DOWN checks come after the button-release branch, so a pressed button never
			// reaches them.
			switch (viewType) {
			case 0:
				FlipBookView.mCanDraw = false;
				break;
			case 2:
				GestureBookView.mCanDraw = false;
				break;
			default:
				break;
			}

			// Flips are locked on each down; they unlock below only when a selection exists and
			// the touch is away from both ends.
			flipLocked = true;

			if (selectionState != -1) {
				refreshReader();

				// canStartDrag returns true for any state other than 0, so the unlock only happens
				// for a live selection touched away from its handles.
				if (!canStartDrag(e.getX(), e.getY(), pageLines, selection, paint)) {
					flipLocked = false;
				}
			}
			return true;
		} else if (selectionState == 0 && eventaction == MotionEvent.ACTION_MOVE) {

			// Only state 0 drags the selection; the move is redrawn right away.
			handleDragSelection(baseX, baseY, e.getX(), e.getY(), pageLines, selection, paint);
			invalidateView();
		} else if (eventaction == MotionEvent.ACTION_UP || eventaction == MotionEvent.ACTION_CANCEL) {

			// The redraw after a drag is skipped when no selection remains (state -1).
			if (selectionChanged) {
				selectionChanged = false;
				if (selectionState != -1)
					invalidateView();
			}

			// A live selection scrolls into view. Any state other than 0 or 1 refreshes the reader
			// instead.
			if (selectionState == 0) {
				scrollToSelection(0);
			} else if (selectionState != 1) {
				refreshReader();
			}
			// Resets the per-gesture flags, so the next gesture decides afresh which end is
			// dragged.
			pendingAction = false;
			flipLocked = true;
			endDragging = false;
			startDragging = false;

			// Up and cancel are consumed unless there is no selection.
			if (selectionState != -1) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Recycles the lines of the page and clears the page content.
	 */
	void clearLines() {
		// Each of the first lineCount items is recycled, so lines must still hold them. Setting
		// lines to null afterwards makes drawPage skip the text and footer until setContent runs.
		for (int i = 0; i < lineCount; i++) {
			PageItem pageItem = (PageItem) lines.get(i);
			pageItem.recycle();
		}
		lineCount = 0;
		titleText = null;
		lines = null;
	}

	protected void moveStartSelection(float xPos, float yPos, List pageLines,
			PageCursor selection, Paint paint) {
		float fTextSize = paint.getTextSize();
		fTextSize += ReaderConfig.smallTextSize;
		// Start and end line, character, selected text properties.
		PageItem firstPageItem = (PageItem) pageLines.get(selection
				.getShowStartLine());
		PageItem lastPageItem = (PageItem) pageLines.get(selection
				.getEndLine());
		String exCountLen = firstPageItem.getTag();
		// tValuePY is the start line's baseline and tVP2Y the baseline of the first visible line.
		float tValuePY = firstPageItem.scaleY;
		// The start moves up when the touch is a text height plus smallTextSize above the start
		// line. It also moves up when the touch is within marginTop of the first visible line
		// while the start is not on that line (the && binds before the ||).
		float tVP2Y = ((PageItem) pageLines.get(firstLineIndex)).scaleY;
		// 触摸点在第一行之上：向上移动
		if (yPos <= tValuePY - fTextSize || (yPos - tVP2Y) < ReaderConfig.marginTop && selection.getShowStartLine() != firstLineIndex) {

			// Move start to the beginning of the current line.
			TextLine scTextLine = firstPageItem.findLink(-1);
			// The live link on the current line is first stretched back to column 0.
			scTextLine.index = 0;
			selection.setStartColumn(0);

			// Handle moving to previous line
			if (selection.getShowStartLine() != 0) {
				// A text line above takes the start at the tapped column, with a column equal to
				// its length mapped to 0. A new live link from that column to the line end is
				// added, and the range is adjusted with mode 1. An image line above only keeps
				// column 0 on the current line.
				PageItem previousLine = (PageItem) pageLines
						.get(selection.getShowStartLine() - 1);
				if (previousLine.type == 1) {
					String tMoveToPrevLineTag = previousLine.getTag();
					selection.setShowStartLine(selection
							.getShowStartLine() - 1);
					selection.setStartColumn(Math.max(0, findCharOffset(
							xPos, previousLine.links, paint)));
					if (selection.getStartColumn() == tMoveToPrevLineTag
							.length()) {
						selection.setStartColumn(0);
					}
					TextLine prevTSelectLine = previousLine.addLink(selection
							.getStartColumn(), tMoveToPrevLineTag.length() - 1,
							-1, null);
					adjustSelectionEnd(pageLines, selection, prevTSelectLine,
							1, paint);
				} else {// 上一行是图片
					selection.setStartColumn(0);
				}
			}
			return;

		}

		// 触摸点在第一行之下：向下移动
        if (yPos >= tValuePY + fTextSize
						&& firstPageItem != lastPageItem) {
			// Moving down is allowed only for a selection spanning several lines, and only onto a
			// text line; an image line leaves the selection as it is.
			PageItem forwardLine = (PageItem) pageLines
					.get(selection.getShowStartLine() + 1);
			if (forwardLine.type == 1) {
				String tmpstrfw = forwardLine.getTag();
				TextLine tmpTLFaddLein = null;
				int ntouchPointHeight = findCharOffset(xPos,
						forwardLine.links, paint) - 1;
				// When start and end would meet on adjacent lines, a touch past the end column is
				// ignored, so the start cannot pass the end.
				int lCount = selection.getEndLine()
						- selection.getShowStartLine();
				if ((lCount == 1)
						&& ntouchPointHeight > selection.getEndColumn()) {
					return;
				}
				firstPageItem.removeLink(selection
						.getSelectedIndex());
				selection.setShowStartLine(selection.getShowStartLine() + 1);
				tmpTLFaddLein = forwardLine.findLink(-1);
				// A touch at the line's length means the end of that line. On the end line the
				// start becomes column 0; otherwise that line's link is dropped too and the start
				// jumps one more line down at column 0.
				if (ntouchPointHeight == tmpstrfw.length()) {
					if (selection.getEndLine() == selection.getShowStartLine()) {
						ntouchPointHeight = 0;
					} else {
						forwardLine.removeLink(selection
								.getSelectedIndex());
						selection.setShowStartLine(selection.getShowStartLine() + 1);
						selection.setStartColumn(0);
						return;
					}

				}
				selection.setStartColumn(Math.max(0, ntouchPointHeight));
				adjustSelectionEnd(pageLines, selection, tmpTLFaddLein,
						1, paint);
			}
		} 
        // 触摸点在第一行内
        else {
			// Inside the start line, the touched column is the character offset minus 1.
			TextLine tTempSelectLine = firstPageItem.findLink(-1);
			int touchLine = findCharOffset(xPos, firstPageItem.links,
					paint) - 1;
			// start和end在同一行时，起点不能越过终点
			if ((firstPageItem != lastPageItem || touchLine < selection.getEndColumn())
					&& touchLine != exCountLen.length()) {
				// The new column is applied only when the start stays before the end on a shared
				// line and the column is not the tag length.
				selection.setStartColumn(Math.max(0, touchLine));
				adjustSelectionEnd(pageLines, selection, tTempSelectLine,
						1, paint);
			}
		}
	}

	/**
	 * The drag flags are sticky. Once an end is picked it keeps moving even when the finger leaves
	 * its hit box. The end is tested first, so where both boxes overlap the end wins.
	 */
	protected void handleDragSelection(float baseX, float baseY, float xPos,
			float yPos, List pageLines, PageCursor selection, Paint paint) {
		Log.v("label_info", "handleDragSel_flip start!");
		if (endDragging || isTapEndFlip(baseX, baseY, xPos, yPos, pageLines,
				selection, paint)) {
			endDragging = true;
			startDragging = false;
			moveEndSelection(xPos, yPos, pageLines, selection, paint);
		} else if (startDragging || isTapFirstFlip(baseX, baseY, xPos, yPos, pageLines,
				selection, paint)) {
			startDragging = true;
			endDragging = false;
			moveStartSelection(xPos, yPos, pageLines, selection, paint);
		}
	}

	/**
	 * Moves the end point of the selection.
	 */
	protected void moveEndSelection(float xPos, float yPos, List pageLines,
			PageCursor selection, Paint paint) {
		// fTextSize is the text size plus smallTextSize. With scaleY 400, text size 30 and
		// smallTextSize 12, a touch at y 442 or lower moves the end down, and one above 388 moves
		// it up. Between the two, the end stays on its line.
		float fTextSize = paint.getTextSize();
		fTextSize += ReaderConfig.smallTextSize;

		// Start and end line, character, selected text properties.
		int firstLineIndex = selection.getShowStartLine();
		int lastLineIndex = selection.getEndLine();
		PageItem firstPageItem = (PageItem) pageLines.get(firstLineIndex);
		PageItem endPageItem = (PageItem) pageLines.get(lastLineIndex);
		String exCountLen = endPageItem.getTag();
		float tValuePY = endPageItem.scaleY;
		// Marks the end as the dragged handle even when this method is entered directly.
		endDragging = true;startDragging = false;

		// 触摸点在末行之下：选中向下移动
		if (endPageItem.scaleY + fTextSize <= yPos) {
			// Moving down first stretches the live link to the last character of the current end
			// line.
			TextLine tTempTL = endPageItem.findLink(-1);
			int charIndex = exCountLen.length() - 1;
			tTempTL.setOffset(charIndex);
			selection.setEndColumn(charIndex);
			// Handle moving end of line
			if (selection.getEndLine() < pageLines.size() - 1) {
				// Get next line. if text (not image), add characters to
				// selection range.
				PageItem forwardLine = (PageItem) pageLines
						.get(lastLineIndex + 1);
				// A text line below takes the end at the tapped column, with a new live link from
				// column 0 and the range adjusted with mode 0. An image line below keeps the end
				// at the current line's last character.
				if (forwardLine.type == 1) {
					String strFw = forwardLine.getTag();
					selection.setEndLine(lastLineIndex + 1);
					selection.setEndColumn(Math.max(0, findCharOffset(xPos,
							forwardLine.links, paint)));
					tTempTL = forwardLine.addLink(0,
							selection.getEndColumn(), -1, null);
					adjustSelectionEnd(pageLines, selection, tTempTL,
							0, paint);
				} else {
					// Next line is an image, select to end of line
					selection.setEndColumn(exCountLen.length() - 1);
				}
			}
		}
		// 触摸点在末行之上：选中向上移动
		else if (yPos < tValuePY - ReaderConfig.smallTextSize && firstPageItem != endPageItem) {
			// Moving up is allowed only for a selection spanning several lines, and only onto a
			// text line.
			PageItem prevPageItem = (PageItem) pageLines.get(selection
					.getEndLine() - 1);
			if (prevPageItem.type == 1) {
				String exCountLen1 = prevPageItem.getTag();

				int ntouchPointHeight = findCharOffset(xPos,
						prevPageItem.links, paint) - 1;
				int lCount = selection.getEndLine()
						- selection.getShowStartLine();

				// On adjacent lines, a touch before the start column is ignored so the end cannot
				// pass the start.
				if (lCount == 1
						&& ntouchPointHeight < selection.getStartColumn()) {
					return;
				}

				// Move the end back to the previous line.
				endPageItem.removeLink(selection.getSelectedIndex());
				selection
						.setEndLine(selection.getEndLine() - 1);
				TextLine tempPrevPageTL = prevPageItem.findLink(-1);

				selection.setEndColumn(Math.max(0, ntouchPointHeight));
				adjustSelectionEnd(pageLines, selection, tempPrevPageTL,
						0, paint);
			}
		}
		// 触摸点在末行内
		else {
			// Inside the end line, the column is the character offset minus 1.
			TextLine tempTLMoveCursor = endPageItem.findLink(-1);
			int touchPointWidth = findCharOffset(xPos, endPageItem.links,
					paint) - 1;
			// On a one-line selection, a touch at or before the start column is handed to
			// moveStartHandle instead of moving the end.
			if ((firstPageItem == endPageItem && touchPointWidth <= selection
					.getStartColumn())) {

				moveStartHandle(xPos, yPos, pageLines, selection, paint);
				return;
			}

			selection.setEndColumn(Math.max(0, touchPointWidth));
			adjustSelectionEnd(pageLines, selection, tempTLMoveCursor,
					0, paint);
		}
	}

}
