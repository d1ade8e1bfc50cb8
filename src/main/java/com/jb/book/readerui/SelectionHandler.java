/*
 * Handles text selection and annotations on a page of reader lines. A long press creates a pending
 * selection, marked on each covered PageItem by a link whose id is -1. The drag methods move its
 * start and end handles, and the hit tests decide whether a touch lands on a handle or inside the
 * selection. Menu and editor callbacks then copy, share, look up, highlight or annotate the
 * selected text. Most state is static and shared by every instance: the single PageCursor
 * selection, selectionState, the drag flags and the handle bitmaps. A cursor holds start line and
 * column, end line and column (both columns inclusive), and an annotation id; resetSelection sets
 * them all to -1.
 */
package com.jb.book.readerui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.ClipboardManager;

import com.jb.book.control.PageItem;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.TextLine;
import com.jb.book.control.TextSegment;
import com.jb.book.render.model.ChapterInfo;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The handler passes itself to store.showMenu and store.showNoteEditor as their listener, so
 * onItemClick and onItemTextChanged run on this instance.
 */
public class SelectionHandler implements TapMenuListener
{

	/**
	 * Subtracted from line y positions when placing the menu in scrollToSelection. It is static,
	 * so every new instance resets it to zero for all instances.
	 */
	protected static float scrollOffset = 0.0F;
	static int pageIndex = 0;
	static boolean dragActive = false;
	static Bitmap cursorBitmap = null;
	static Bitmap dotBitmap = null;
	/**
	 * -1 means no selection is active. startSelection sets 0. clearHighlight, onItemClick case 1
	 * and saving a new note set it back to -1. isStartHandleClear only tests the handles while it
	 * is 0.
	 */
	protected static int selectionState = -1;
	/**
	 * The one cursor shared by all instances. The menu callbacks act on it, and selectAt clears it
	 * on a miss even when it was given a different cursor.
	 */
	static PageCursor selection = new PageCursor();
	/**
	 * Once a handle claims a drag, its flag lets later moves skip the hit test. Claiming one
	 * handle clears the other handle's flag.
	 */
	protected static boolean startDragging = false;
	protected static boolean endDragging = false;
	protected static boolean canScroll = true;
	protected static boolean pendingAction = false;
	// Flipping is held off while a touch works on the selection
	protected static boolean flipLocked = false;
	// Height of the band above the first line: text size plus spacing
	protected static int paddingTop;
	protected static Paint handlePaint;
	static Bitmap startHandleBitmap = null;
	static int handleHalfWidth;
	protected static int handleHalfHeight;
	public static int endHandleWidth;
	public static int endHandleHeight;
	/**
	 * Holds PagePosition entries added by addSelectionBounds and scanned by findSelectionBounds.
	 */
	public static List selectionBounds = null;
	public static Bitmap endHandleBitmap = null;
	public static Bitmap middleHandleBitmap = null;
	public static Bitmap cursorHandleBitmap = null;
	public static Bitmap circleBitmap = null;
	/**
	 * circlePath, dotRect and dotRectF are rewritten in place by each updateHandlePositions call,
	 * so their values are only current after that call.
	 */
	public static Path circlePath = new Path();
	public static Rect dotRect = new Rect();
	public static RectF dotRectF = new RectF();
	/**
	 * Line height below which the sample rectangle in updateHandlePositions shrinks in proportion.
	 */
	public static int handleRadiusMax = 35;
	/**
	 * Vertical gap in pixels between the touch point and the nearer edge of the magnifier circle.
	 */
	public static int handleOffset = 60;
	protected static int viewHeight;
	protected static int viewWidth;
	public final int handleType = 3;
	static int handleSpacing;
	static String titleText;
	public static Paint highlightPaint;
	static Rect tempRect;
	public static float dotWidth;
	public static float dotHeight;
	public static boolean pageDirty;
	public static boolean selectionChanged = false;
	public static boolean draggingStart = false;
	/**
	 * Lines of the current page. firstLineIndex and lastLineIndex bound the range that
	 * selectNoteAt scans, and moveStartHandle treats firstLineIndex as the top line.
	 */
	protected List pageLines;
	protected int firstLineIndex = 0;
	protected int lastLineIndex = 0;
	static int maxHandleWidth;
	static int minHandleWidth;

	/**
	 * The bitmaps are static and are fetched from the store only when absent or recycled, so later
	 * instances reuse them. The sizes derived from them are recomputed whenever the bitmap is
	 * present.
	 */
	public SelectionHandler()
	{
		this.scrollOffset = 0.0F;
		this.selectionChanged = false;
		if ((startHandleBitmap == null) || (startHandleBitmap.isRecycled()))
			startHandleBitmap = ReaderControl.getInstance().store
					.getBitmap(3);

		if (null != startHandleBitmap)
		{
			// Shifting right by one halves each size, so a 48 by 64 bitmap gives half sizes 24 and
			// 32.
			handleHalfWidth = (startHandleBitmap.getWidth() >> 1);
			handleHalfHeight = (startHandleBitmap.getHeight() >> 1);
		}

		if ((endHandleBitmap == null) || (endHandleBitmap.isRecycled()))
			endHandleBitmap = ReaderControl.getInstance().store.getBitmap(4);

		if ((middleHandleBitmap == null) || (middleHandleBitmap.isRecycled()))
			middleHandleBitmap = ReaderControl.getInstance().store
					.getBitmap(5);

		if ((cursorHandleBitmap == null) || (cursorHandleBitmap.isRecycled()))
			cursorHandleBitmap = ReaderControl.getInstance().store
					.getBitmap(6);

		if ((circleBitmap == null) || (circleBitmap.isRecycled()))
			circleBitmap = ReaderControl.getInstance().store.getBitmap(7);

		if (null != circleBitmap)
		{
			dotWidth = circleBitmap.getWidth();
			dotHeight = circleBitmap.getHeight();
		}

		if (null != endHandleBitmap)
		{
			endHandleWidth = endHandleBitmap.getWidth();
			endHandleHeight = endHandleBitmap.getHeight();
		}

		// Although written through this, the field is static, so each constructor call drops
		// bounds recorded by earlier instances.
		this.selectionBounds = new ArrayList();

		if (null == highlightPaint)
			highlightPaint = new Paint(1);
	}

	/**
	 * Maps a touch x to a character offset across the line's TextSegment list by summing the
	 * lengths of the segments left of x. Inside a segment it measures prefixes or suffixes with
	 * the paint. If each character measures 10 px, with "ab" at x 0 and "cd" at x 20 (each 20
	 * wide), x 25 passes "ab" (count 2), is nearer the start of "cd", and returns 3 at m 1 because
	 * 25 < 30. Past every segment it returns the total length.
	 */
	protected static int findCharOffset(float x, List segments,
			Paint paint)
	{
		int charCount = 0;
		int segmentCount = segments.size();
		int k = 0;
		if (segments.size() > 0)
			for (k = 0; k < segmentCount; k++)
			{
				TextSegment segment = (TextSegment) segments.get(k);

				// x falls before this segment, for example in a gap, so the caret goes ahead of
				// the segment's first character.
				if (x < segment.x)
					return charCount;

				if (!(x > segment.x + segment.width))
				{
					// Near the left edge, prefixes grow from one character until one reaches past
					// x.
					if (isNearerStart(x, segment))
					{
						for (int m = 1; m < segment.text.length(); m++)
						{
							float prefixWidth = paint.measureText(segment.text
									.substring(0, m));

							if (x < segment.x + prefixWidth)
								return charCount + m;
						}
					}
					else if (x > segment.x + segment.width)
					{
						return charCount + segment.text.length() - 1;
					}
					else
					{
						// Near the right edge, suffixes grow from the end, so fewer measurements
						// are taken. With "cd" at x 20 and x 37, the suffix "d" spans 30 to 40,
						// and 37 > 30 gives n 1, so the method returns 2 + 1 = 3.
						for (int n = -1 + segment.text.length(); n > 0; n--)
						{
							float suffixWidth = paint.measureText(segment.text
									.substring(n));

							if (x > segment.x + segment.width - suffixWidth)
								return charCount + n;
						}
					}
				}
				else
				{
					// Only segments lying wholly left of x add their length to the offset.
					charCount += segment.text.length();
				}
			}

		return charCount;
	}

	private String getShareTitle()
	{
		// Wraps the book name in the corner brackets " 《…》". The result is used as the share
		// subject and as the suffix after the shared text.
		StringBuilder bookTitle = new StringBuilder();
		bookTitle.append(" 《");
		bookTitle.append(ReaderControl.getInstance().getBookName());
		bookTitle.append("》");
		return new String(bookTitle);
	}

	/**
	 * Joins the tag text from the start line to the end line. The first line is taken from
	 * startCol, middle lines whole, and the end line up to endCol inclusive, clamped to the line
	 * length. For example, lines "hello" and "world" with start (0,1) and end (1,2) give "ello" +
	 * "wor" = "ellowor".
	 */
	protected static String getSelectedText(List lines,
			PageCursor cursor, int maxLength)
	{
		int startLine = cursor.getShowStartLine();
		int endLine = cursor.getEndLine();
		int startCol = cursor.getStartColumn();
		int endCol = cursor.getEndColumn();
		lines.size();
		String text = null;

		for (int line = startLine; line <= endLine; line++)
		{
			String lineText = ((PageItem) lines.get(line)).getTag();

			if (line == startLine)
			{
				if (startLine == endLine)
				{
					// On a one-line selection the inclusive end is turned into an exclusive bound
					// and clamped, because drags can leave endCol at the last index.
					text = lineText.substring(startCol, Math.min(lineText.length(), 1 + endCol));
					break;
				}

				text = lineText.substring(startCol, lineText.length());
			}
			else if (line == cursor.getEndLine())
			{
				text = text + lineText.substring(0, Math.min(1 + endCol, lineText.length()));
				break;
			}
			else
			{
				text = text + lineText;
			}
		}

		// -1 means no length limit; otherwise the text is cut to maxLength characters.
		if (-1 != maxLength)
		{
			if (maxLength < text.length())
				return text.substring(0, maxLength);
		}

		return text;
	}

	/**
	 * Scans the links on the selected lines and drops every other annotation that has an endpoint
	 * inside the new range (range.pageCount to range.endOffset, in absolute offsets). It returns
	 * their ids, or null when none overlap, so that the controller can delete them.
	 */
	protected static List removeOverlapping(List lines,
			PageCursor cursor, ChapterInfo range)
	{
		ArrayList removedIds = null;
		int noteId = range.index;

		for (int j = cursor.getShowStartLine(); j < lines.size(); j++)
		{
			if (j <= cursor.getEndLine())
			{
				PageItem item = (PageItem) lines.get(j);
				LinkedList links = item.getLinks();
				if ((links != null) && (links.size() > 0))
				{
					for (int line = 0; line < links.size(); line++)
					{
						TextLine textLine = (TextLine) links.get(line);
						// Line-relative columns plus the item's startOffset give absolute offsets,
						// which match the range's offsets.
						int startOffset = textLine.index
								+ item.startOffset;
						int endOffset = textLine.getOffset() + item.startOffset;

						// 其他标注与新范围重叠时将其移除
						if (textLine.endCol != noteId
								&& ((startOffset >= range.pageCount && startOffset <= range.endOffset)
										|| (endOffset >= range.pageCount && endOffset <= range.endOffset)))
						{
							if (removedIds == null)
							{
								removedIds = new ArrayList();
							}
							int overlapId = textLine.endCol;
							removedIds.add(Integer.valueOf(overlapId));
							links.remove(line);
							// Stepping back one keeps the index on the element that slid into the
							// removed slot.
							line--;
							// An annotation spans consecutive lines, so the walks up and down stop
							// at the first line that lacks the id. Each id is therefore collected
							// once.
							for (int m = j - 1; m >= 0; m--)
							{
								PageItem pageItem = (PageItem) lines.get(m);
								TextLine overLine = pageItem.findLink(overlapId);
								if (overLine == null) {
									break;
								}
								pageItem.removeLink(overlapId);
							}
							for (int n = j + 1; n < lines.size(); n++)
							{
								PageItem pageItem = (PageItem) lines.get(n);
								TextLine overLine = pageItem.findLink(overlapId);
								if (overLine == null) {
									break;
								}
								pageItem.removeLink(overlapId);
							}
						}
					}
				}
			}
		}

		return removedIds;
	}

	/**
	 * Places the magnifier circle around touch point (x, y) and a smaller sample rectangle at the
	 * touch. offsetY is used both as the line height and as an extra shift.
	 */
	public static void updateHandlePositions(float x, float y, float offsetY)
	{
		// 圆形区域放在触点的上方或下方
		float widthDiv2 = dotWidth / 2.0F;
		dotRectF.left = (x - widthDiv2);
		dotRectF.right = (dotRectF.left + dotWidth);
		// The circle goes above only when its radius plus the gap plus offsetY fits above y. With
		// dotWidth 100, offsetY 20 and y 300: 300 > 130, so the circle spans y 140 to 240.
		if (y > widthDiv2 + handleOffset + offsetY)
		{
			dotRectF.bottom = (y - handleOffset);
			dotRectF.top = (y - handleOffset - dotWidth);
		}
		else
		{
			dotRectF.top = (offsetY + y + handleOffset);
			dotRectF.bottom = (dotRectF.top + dotWidth);
		}
		circlePath.reset();
		circlePath.addCircle(widthDiv2 + dotRectF.left,
				widthDiv2 + dotRectF.top, widthDiv2, Path.Direction.CW);
		// 取样矩形按行高缩放
		float scale = offsetY < handleRadiusMax ? offsetY / handleRadiusMax
				: 1.0F;
		float radius = scale * widthDiv2;
		dotRect.left = (int) (x - radius);
		dotRect.right = (int) (dotRect.left + radius * 2);
		dotRect.top = (int) (y - radius + offsetY / 2);
		dotRect.bottom = (int) (dotRect.top + radius * 2);
	}

	/**
	 * Turns the pending selection into annotation noteId by renaming the -1 link on each selected
	 * line and storing the note on it. Every line in the range is expected to carry such a link.
	 */
	protected static void setAnnotation(int noteId, String note,
			List lines, PageCursor cursor)
	{
		PageItem startItem = (PageItem) lines.get(cursor
				.getShowStartLine());
		for (int i = cursor.getShowStartLine(); i < lines.size(); i++)
		{
			if (i <= cursor.getEndLine())
			{
				PageItem pageItem = (PageItem) lines.get(i);
				TextLine line = pageItem.findLink(-1);
				line.endCol = noteId;
				line.text = note;
			}
		}
	}

	/**
	 * Sets the colour, held in startCol, on the links that carry the cursor's selected id within
	 * the cursor's line range. It does nothing when the cursor is cleared, the list is null or the
	 * start line is past the end, and lines without that link are skipped.
	 */
	protected static void setColor(int color, List lines,
			PageCursor cursor)
	{
		if ((cursor.getShowStartLine() < 0) || (lines == null))
		{

		} else {
			if (cursor.getShowStartLine() < lines.size())
			{
				PageItem startItem = (PageItem) lines.get(cursor
						.getShowStartLine());
				int selectedIndex = cursor.getSelectedIndex();
				for (int i = cursor.getShowStartLine(); i < lines
						.size(); i++)
				{
					if (i <= cursor.getEndLine())
					{
						TextLine textLine = ((PageItem) lines.get(i))
								.findLink(selectedIndex);
						if (textLine != null)
						{
							textLine.startCol = color;
						}
					}
				}
			}
		}
	}

	public static void addSelectionBounds(TextLine line, float y)
	{
		selectionBounds.add(new PagePosition(line, y));
	}

	/**
	 * A null or empty string leaves the clipboard untouched. "clipboard" is the Context service
	 * name for the platform ClipboardManager.
	 */
	protected static void copyToClipboard(String text)
	{
		if ((text == null) || (text.length() == 0))
		{
		}
		else
		{
			ClipboardManager manager = (ClipboardManager) ReaderControl
					.getInstance().store
					.getContext().getSystemService("clipboard");
			manager.setText(text);
		}
	}

	/**
	 * Sends plain text with an ACTION_SEND chooser. The chooser title is store string 1, and the
	 * store's context starts it. Empty text sends nothing.
	 */
	public static void shareText(String text, String title)
	{
		if ((text == null) || (text.length() == 0))
		{
			return;
		}
		else
		{
			Intent intent = new Intent("android.intent.action.SEND");
			intent.setType("text/plain");
			intent.putExtra("android.intent.extra.SUBJECT", title);
			intent.putExtra("android.intent.extra.TEXT", text);
			Intent chooser = Intent.createChooser(intent, ReaderControl
					.getInstance().store
					.getString(1));
			ReaderControl.getInstance().store
					.getContext().startActivity(chooser);
		}
	}

	protected static void updateSelectionRange(List list, PageCursor cursor,
			int endCol, int line, TextLine text)
	{
		TextLine startL = text;
		TextLine endL = text;
		PageItem item = null;
		int i = line - 1;
		boolean boundaryFound = false;
		cursor.setShowStartLine(line);
		cursor.setStartColumn(text.index);
		cursor.setEndLine(line);
		cursor.setEndColumn(text.getOffset());
		int j = -1;

		for (i = line - 1; i >= 0; i--)
		{
			item = (PageItem) list.get(i);
			endL = startL;
			startL = item.findLink(endCol);
			if (startL == null)
			{
				boundaryFound = true;
				cursor.setShowStartLine(i + 1);
				cursor.setStartColumn(endL.index);
				break;
			}
		}

		if (!boundaryFound && startL != null)
		{
			cursor.setShowStartLine(i + 1);
			cursor.setStartColumn(startL.index);
		}

		boundaryFound = false;
		startL = text;

		for (j = line + 1; j < list.size(); j++)
		{
			item = (PageItem) list.get(j);
			endL = item.findLink(endCol);
			if (endL == null)
			{
				boundaryFound = true;
				cursor.setEndLine(j - 1);
				cursor.setEndColumn(startL.getOffset());
				break;
			}

			startL = endL;
		}

		// The downward walk ran off the list, so j equals the size and the end is the last line
		// that carried the id.
		if (!boundaryFound && startL != null)
		{
			cursor.setEndLine(j - 1);
			cursor.setEndColumn(startL.getOffset());
		}
	}

	/**
	 * mode：0 调整终点，1 调整起点，2 两者都调整
	 */
	protected static void adjustSelectionEnd(List list,
			PageCursor pageCursor, TextLine textLine, int mode, Paint paint)
	{
		// A null cursor or link returns at once, and the change flags stay untouched.
		if ((null == pageCursor) || (null == textLine))
			return;

		String text = ((PageItem) list.get(pageCursor.getEndLine()))
				.getTag();

		if ((mode == 0) || (mode == 2))
		{
			// Clamps the end column to the last index of the end line's tag and mirrors it into
			// the link's offset, so drawing and cursor agree.
			int pageWidth = pageCursor.getEndColumn();
			int textLength = text.length() - 1;
			int minPageWidth = Math.min(pageWidth, textLength);
			
			pageCursor.setEndColumn(minPageWidth);
			textLine.setOffset(minPageWidth);
		}

		if ((mode == 1) || (mode == 2))
		{
			int endLine = Math.max(0, pageCursor.getStartColumn());
			pageCursor.setStartColumn(endLine);
			textLine.index = pageCursor.getStartColumn();
		}

		selectionChanged = true;

		// Only a start-only adjustment marks the start handle as the one being dragged.
		if (mode == 0)
			draggingStart = false;
		else if (mode == 1)
			draggingStart = true;
		else
			draggingStart = false;
	}

	/**
	 * True when x is no farther from the segment's left edge than from its right edge, so a tie
	 * counts as the start. For a segment at x 100 with width 40, x 120 gives 20 against 20 and
	 * returns true.
	 */
	protected static boolean isNearerStart(float x, TextSegment segment)
	{
		boolean near = false;

		float off = x - segment.x;
		float off1 = segment.x + segment.width - x;
		if (off > off1)
			near = true;
		else
			near = false;

		return !near;
	}

	/**
	 * Returns the index of the TextSegment holding character offset by summing segment lengths.
	 * For segments "abc" and "de", offset 3 gives total 3 (not past it) and then 5, so the result
	 * is 1. Offsets outside the tag give -1. If the segments total less than the tag, the last
	 * index is used.
	 */
	public static int findLineIndex(int offset, PageItem pageItem)
	{
		int total = 0;
		List links = pageItem.links;
		int count = links.size();
		if (offset >= 0 && offset < pageItem.getTag().length())
		{
			for (int i = 0; i < count; i++)
			{
				TextSegment segment = (TextSegment) links.get(i);
				total += segment.text.length();
				if (total > offset)
				{
					return i;
				}
			}
			return count - 1;
		}
		return -1;
	}

	/**
	 * endCol is a colour. The cursor is cleared only after setColor has used its range and id.
	 */
	private void applyAndRefresh(int endCol, List list,
			PageCursor pageCursor)
	{
		ReaderControl.getInstance().setAnnotationStyle(
				pageCursor.getSelectedIndex(), endCol);
		setColor(endCol, list, pageCursor);
		resetSelection(pageCursor);
		FlipBookView.mCanDraw = true;
		invalidateView();
	}

	/**
	 * Only dismisses the store's popup; the page is redrawn through invalidateView.
	 */
	protected static void refreshReader()
	{
		ReaderControl.getInstance().store.dismissPopup();
	}

	/**
	 * Finds the x where the start handle is drawn: the segment's x plus the width of that
	 * segment's text up to startColumn + 1 characters. The hit box is ±80 px wide and runs from
	 * half of (text size + small size) plus the small size above the line top to the small size
	 * below its bottom. With text size 40 and small size 20, that is 50 px above and 20 below.
	 */
	protected static boolean isOnStartHandle(float destx, float desty,
			List list, PageCursor pageCursor, Paint paint)
	{
		float off = paint.getTextSize() + ReaderConfig.smallTextSize;
		off/=2.0F;
		boolean onHandle = false;
		PageItem pageItem = (PageItem) list.get(pageCursor.getShowStartLine());
		int end = pageCursor.getStartColumn();
		int idx = findLineIndex(end, pageItem);
		TextSegment seg = (TextSegment) pageItem.links.get(idx);
		int cutPos = end + 1;
		int len = Math.min(seg.text.length(), cutPos);
		String cutText = seg.text.substring(0, len);
		float len2 = paint.measureText(cutText);
		float x2 = seg.x + len2;
		float y2 = pageItem.scaleY;
		int extra = ReaderConfig.smallTextSize;
		if (desty < y2 + pageItem.height + extra && desty > y2 - off - extra)
		{
			if (destx < x2 + 80 && destx > x2 - 80)
			{
				onHandle = true;
			}
		}
		return onHandle;
	}

	protected static boolean isOnEndHandle(float destx, float desty,
			List list, PageCursor pageCursor, Paint paint)
	{
		// The end handle hangs below the text, so its band is taller. With text size 40 and small
		// size 20 it is (40+20)*2 + 40 = 160 px below the line plus the line height, and only 20
		// px above.
		int textSize = (int) paint.getTextSize() + ReaderConfig.smallTextSize;
		textSize = textSize * 2 + ReaderConfig.smallTextSize * 2;
		boolean onHandle = false;
		PageItem pageItem = (PageItem) list.get(pageCursor.getEndLine());
		int end = pageCursor.getEndColumn();
		int idx = findLineIndex(end, pageItem);
		TextSegment seg = (TextSegment) pageItem.links.get(idx);
		int cutPos = end + 1;
		int len = Math.min(seg.text.length(), cutPos);
		String cutText = seg.text.substring(0, len);
		float len2 = paint.measureText(cutText);
		float x1 = seg.x + len2;
		float y1 = pageItem.scaleY;
		if (desty > y1 - ReaderConfig.smallTextSize
				&& desty < y1 + textSize + pageItem.height)
		{
			if (destx > x1 - 80 && destx < x1 + 80)
			{
				onHandle = true;
			}
		}
		return onHandle;
	}

	/**
	 * Returns false only when a selection is in state 0 and the touch lies on either handle's box.
	 * In any other state, or when a segment lookup fails, it returns true.
	 */
	protected static boolean isStartHandleClear(float destx, float desty,
			List list, PageCursor pageCursor, Paint paint)
	{
		boolean inArea = true;
		if (selectionState != 0)
		{

		} else {
			
			boolean z = true;
			list.size();
			int startLine = pageCursor.getShowStartLine();
			int pageHeight = pageCursor.getEndLine();
			int textSize = (int) paint.getTextSize() + ReaderConfig.smallTextSize;
			textSize = textSize * 2 + ReaderConfig.smallTextSize * 2;
			PageItem startPageItem = (PageItem) list.get(startLine);
			PageItem pageItem = (PageItem) list.get(pageHeight);
			int pageWidth = pageCursor.getEndColumn();
			int idx = findLineIndex(pageWidth, pageItem);
			if (idx >= 0 && idx < pageItem.links.size())
			{
				TextSegment segment = (TextSegment) pageItem.links.get(idx);
				int min = Math.min(segment.text.length(), pageWidth + 1);
				float x1 = segment.x
						+ paint.measureText(segment.text.substring(0, min));
				float y1 = pageItem.scaleY;
				int textLine = pageCursor.getStartColumn();
				int startLineIndex = findLineIndex(textLine, startPageItem);
				if (startLineIndex >= 0
						&& startLineIndex < startPageItem.links.size())
				{
					segment = (TextSegment) startPageItem.links.get(startLineIndex);
					int len = Math.min(segment.text.length(), pageWidth + 1);
					String cutText = segment.text.substring(0, len);
					float f3 = segment.x + paint.measureText(cutText);

					float y2 = startPageItem.scaleY;
					if (desty > y1 && desty < y1 + textSize + pageItem.height)
					{
						if (destx > x1 - 80 && destx < x1 + 80)
						{
							z = false;
						}

					}
					if (desty < y2 + startPageItem.height
							&& desty > y2 - textSize && destx < f3 + 80
							&& destx > f3 - 80)
					{
						z = false;
					}
					inArea = z;
				}
			}

		}
		return inArea;
	}

	/**
	 * True when the touch is on either handle's box or inside the selected text block. The start
	 * and end lines are clamped to the list first. Within the vertical span, a single line needs x
	 * between the two handles, the first of several lines needs x right of the start, the last
	 * needs x left of the end, and middle lines accept any x.
	 */
	protected static boolean isInSelectionArea(float destx, float desty,
			List pageItems, PageCursor pageCursor, Paint paint)
	{
		boolean inArea = false;
		int pageHeight = (int) paint.getTextSize() + ReaderConfig.smallTextSize;
		pageHeight = pageHeight * 2 + ReaderConfig.smallTextSize * 2;
		int size = pageItems.size();

		int selectPageLine = pageCursor.getShowStartLine();
		selectPageLine = selectPageLine < 0 ? 0 : selectPageLine;

		int selectPageHeight = pageCursor.getEndLine();
		selectPageHeight = selectPageHeight > size - 1 ? size - 1
				: selectPageHeight;

		PageItem selectStartPage = (PageItem) pageItems.get(selectPageLine);
		PageItem selectEndPage = (PageItem) pageItems.get(selectPageHeight);

		int selectEndWidth = pageCursor.getEndColumn();

		float rightHandleGroup = 0;
		float leftHandleGroup = 0;

		int lineIndex = findLineIndex(selectEndWidth, selectEndPage);
		if (lineIndex >= 0 && lineIndex < selectEndPage.links.size())
		{
			TextSegment textSegment = (TextSegment) selectEndPage.links
					.get(lineIndex);

			int len = Math.min(textSegment.text.length(), selectEndWidth + 1);
			String string = textSegment.text.substring(0, len);
			rightHandleGroup = textSegment.x + paint
					.measureText(string);
			float rightHandleTop = selectEndPage.scaleY;

			lineIndex = findLineIndex(pageCursor.getStartColumn(),
					selectStartPage);

			if (lineIndex >= 0 && lineIndex < selectStartPage.links.size())
			{
				textSegment = (TextSegment) selectStartPage.links.get(lineIndex);

				len = Math.min(textSegment.text.length(), pageCursor.getStartColumn() + 1);
				string = textSegment.text.substring(0, len);
				leftHandleGroup = textSegment.x + paint
						.measureText(string);
				float leftHandleTop = selectStartPage.scaleY;

				if (desty > rightHandleTop
						&& desty < rightHandleTop + pageHeight
								+ selectStartPage.height
						&& destx > rightHandleGroup - 80
						&& destx < rightHandleGroup + 80)
				{
					inArea = true;
				}
				else if (desty < leftHandleTop + selectStartPage.height
						+ ReaderConfig.smallTextSize
						&& desty > leftHandleTop - pageHeight
						&& destx < leftHandleGroup + 80
						&& destx > leftHandleGroup - 80)
				{
					inArea = true;
				}
				else if (selectStartPage.scaleY <= desty
						&& (selectEndPage.scaleY + selectEndPage.height + ReaderConfig.smallTextSize) >= desty)
				{
					if (pageCursor.getEndLine() == pageCursor
							.getShowStartLine())
					{
						if ((destx >= leftHandleGroup)
								&& (destx <= rightHandleGroup))
						{
							inArea = true;
						}
					}
					else if (selectStartPage.scaleY
							+ selectStartPage.height
							+ ReaderConfig.smallTextSize > desty)
					{
						if (destx > leftHandleGroup)
						{
							inArea = true;
						}
					}
					else if ((selectEndPage.scaleY <= desty)
							&& (selectEndPage.scaleY + selectEndPage.height + ReaderConfig.smallTextSize > desty))
					{
						if (destx <= rightHandleGroup)
						{
							inArea = true;
						}
					}
					else
					{
						inArea = true;
					}
				}
			}

		}

		return inArea;
	}

	/**
	 * Creates a controller annotation from the selection, using at most 100 characters of its text
	 * and absolute offsets. setColor runs before setAnnotation because, for a fresh selection
	 * whose id is -1, it finds the links by that id before they are renamed. Overlapping
	 * annotations are then dropped on the page and in the controller. The new id is returned.
	 */
	protected int replaceSelection(List pageItems,
			PageCursor pageCursor, String annotation)
	{
		String selectText = getSelectedText(pageItems, pageCursor, 100);
		PageItem selectStartPage = (PageItem) pageItems.get(pageCursor
				.getShowStartLine());
		PageItem selectEndPage = (PageItem) pageItems.get(pageCursor
				.getEndLine());

		// The shared static selection is passed on rather than pageCursor.
		ChapterInfo chapterInfo = ReaderControl.getInstance()
				.addAnnotation(selectText,
						selectStartPage.start, selectEndPage.start,
						pageCursor.getStartColumn() + selectStartPage.startOffset,
						selectStartPage.end, selectEndPage.end,
						pageCursor.getEndColumn() + selectEndPage.startOffset,
						ReaderConfig.highlightColor, annotation, selection);
		setColor(ReaderConfig.highlightColor, pageItems, pageCursor);
		setAnnotation(chapterInfo.index, annotation, pageItems, pageCursor);
		List<Integer> annotations = removeOverlapping(pageItems, pageCursor,
				chapterInfo);
		ReaderControl.getInstance().removeAnnotations(annotations);
		return chapterInfo.index;
	}

	protected TextLine findSelectionBounds(int top, int y)
	{
		TextLine pageItem = null;

		// Only looks up bounds when top is within endHandleWidth of the bottom of the view. It
		// returns the page of the first recorded position whose band [offset, offset +
		// endHandleHeight) holds y, or null.
		if (top > viewHeight - endHandleWidth) {
			Iterator iterator = selectionBounds.iterator();
			while (iterator.hasNext()) {
				PagePosition position = (PagePosition) iterator.next();
				if ((y >= position.offset)
						&& (y < position.offset + endHandleHeight)) {
					pageItem = position.page;
					break;
				}
			}
		}

		return pageItem;
	}

	/**
	 * Stores the note on the link carrying id pageIndex on every page line, skipping lines that
	 * lack it. The parameter hides the static field of the same name.
	 */
	public void setNoteText(int pageIndex, String note)
	{
		for (int i = 0; i < pageLines.size(); i++)
		{
			PageItem item = (PageItem) pageLines.get(i);
			TextLine line = item.findLink(pageIndex);
			if (null != line)
			{
				line.text = note;
			}
		}
	}

	protected void resetSelection(PageCursor pageCursor)
	{
		pageCursor.setEndLine(-1);
		pageCursor.setEndColumn(-1);
		pageCursor.setShowStartLine(-1);
		pageCursor.setStartColumn(-1);
		pageCursor.setSelectedIndex(-1);
	}

	/**
	 * Looks for an existing annotation under the tap on lines firstLine..lastLine. Lines
	 * that are not type 1, have no links, or lie outside the touch band are skipped. On a hit it
	 * stores the id and the full extent; on a miss it clears the shared selection, not only the
	 * passed cursor.
	 */
	protected boolean selectAt(float destx, float desty, List pageItems,
			int firstLine, int lastLine, PageCursor cursor,
			Paint paint)
	{
		boolean inArea = false;
		// The list bounds are tested in the loop condition, so a negative firstLine scans nothing.
		for (int i = firstLine; i >= 0 && i < pageItems.size(); i++)
		{
			if (i <= lastLine)
			{
				PageItem pageItem = (PageItem) pageItems.get(i);
				LinkedList linkedList = pageItem.getLinks();
				int pageItemY = (int) pageItem.scaleY;
				if (desty < pageItemY - ReaderConfig.smallTextSize
						|| desty > pageItemY + pageItem.height
								+ ReaderConfig.smallTextSize
						|| pageItem.type != 1 || null == linkedList
						|| linkedList.size() <= 0)
					continue;
				// Clamped to 0 so that a tap left of all text still matches an annotation starting
				// at column 0.
				int nearestCharOffset = Math.max(0, findCharOffset(destx,
						pageItem.links, paint));

				for (int j = 0; j < linkedList.size(); j++)
				{
					TextLine line = (TextLine) linkedList.get(j);
					if ((nearestCharOffset >= line.index)
							&& (nearestCharOffset <= line.getOffset()))
					{
						inArea = true;
						cursor.setSelectedIndex(line.endCol);
						updateSelectionRange(pageItems, cursor,
								line.endCol, i, line);
						// break leaves only the link loop. Later lines in range keep being
						// scanned, and another hit would replace the cursor's range.
						break;
					}
				}
			}
		}
		if (!inArea)
		{
			resetSelection(selection);
		}
		return inArea;
	}

	/**
	 * A long press starts a new selection (state 0, id -1) on the pressed character of text line
	 * index; its handles widen it, and lifting the finger shows the selection menu.
	 */
	protected boolean startSelection(int index, float destx, Paint paint)
	{
		// A new selection is refused while one exists, and on lines that are not text (type 1).
		if (-1 != selectionState || index < 0)
			return false;
		PageItem pageItem = (PageItem) pageLines.get(index);
		if (pageItem.type != 1)
			return false;
		// A tap past the text gives the full length, which is clamped to the last index. For
		// "abcdef", 6 becomes 5, so the start is 4 and the end is 5.
		int offset = Math.min(Math.max(0, findCharOffset(destx, pageItem.links, paint)),
				pageItem.getTag().length() - 1);
		// The start is kept one character before the first selected one, as the drags keep it.
		resetSelection(selection);
		selection.setShowStartLine(index);
		selection.setStartColumn(Math.max(0, offset - 1));
		selection.setEndLine(index);
		selection.setEndColumn(offset);
		// Id -1 marks the link as the pending selection that the drags, setAnnotation and the menu
		// work on.
		pageItem.addLink(selection.getStartColumn(), offset, -1, null);
		selectionState = 0;
		selectionChanged = true;
		invalidateView();
		return true;
	}

	/**
	 * Removes the cursor's links from the selected lines before resetting the cursor, since the
	 * reset would lose the range. It returns false when nothing was selected.
	 */
	protected boolean clearHighlight(List pageItems,
			PageCursor pageCursor)
	{
		boolean selectState = false;
		if (-1 == selectionState)
		{
			selectState = false;
		}
		else
		{
			refreshReader();
			for (int i = pageCursor.getShowStartLine(); i < pageItems.size(); i++)
			{
				if (i <= pageCursor.getEndLine())
				{
					((PageItem) pageItems.get(i))
							.removeLink(pageCursor.getSelectedIndex());
				}
			}
			selectionState = -1;
			resetSelection(pageCursor);
			selectState = true;
		}
		return selectState;
	}

	/**
	 * Shows the menu relative to the selection. It goes 100 px above the start line when that line
	 * is more than 100 px below the top; otherwise 150 px below the end line if that line is above
	 * Counters.countB - 200; otherwise at y -1. For example, a start at 80, an end at 300 and
	 * countB 1000 give y 450 with mode false.
	 */
	protected void scrollToSelection(int top)
	{
		if (-1 == selectionState)
			return;
		int pageCount = pageLines.size();
		int startLine = selection.getShowStartLine();
		if (startLine >= pageCount || startLine < 0)
			return;
		int endLine = selection.getEndLine();
		if (endLine < pageCount && endLine >= 0)
		{
			float offsetY = ((PageItem) pageLines.get(selection
					.getShowStartLine())).scaleY - scrollOffset;
			float endOffsetY = ((PageItem) pageLines.get(selection
					.getEndLine())).scaleY - scrollOffset;
			float y = -1.0F;
			boolean mode = true;
			if (offsetY > 100.0F)
			{
				y = offsetY - 100.0F;
			}
			else if (endOffsetY < Counters.countB - 200)
			{
				y = endOffsetY + 150.0F;
				mode = false;
			}

			ReaderControl.getInstance().store
					.showMenu(top, (int) y, this, mode);
		}
	}

	@Override
	public void onItemTextChanged(int index, String text)
	{
		if (null != text)
		{
			// Runs first so that the note lands on the links while they still carry the current
			// id. A fresh selection's -1 links are then renamed by replaceSelection.
			setNoteText(selection.getSelectedIndex(), text);
			if (-1 == selection.getSelectedIndex())
			{
				selectionState = -1;
				replaceSelection(pageLines, selection, text);
			}
			else
			{
				ReaderControl.getInstance().setAnnotationText(
						selection.getSelectedIndex(), text);
			}
			resetSelection(selection);
			invalidateView();
		}
	}

	/**
	 * Rebuilds the shared cursor for annotation index from the visible lines that carry it. The
	 * first such line sets the start and each later one moves the end. If no line carries it, the
	 * start and end stay -1.
	 */
	protected void selectNoteAt(int index)
	{
		resetSelection(selection);
		selection.setSelectedIndex(index);
		for (int i = firstLineIndex; i < pageLines.size(); i++)
		{
			if (i <= lastLineIndex)
			{
				PageItem pageItem = (PageItem) pageLines.get(i);
				TextLine line = pageItem.findLink(index);
				if (null != line)
				{
					if (-1 == selection.getShowStartLine())
					{
						selection.setShowStartLine(i);
						selection.setStartColumn(line.index);
					}
					selection.setEndLine(i);
					selection.setEndColumn(line.getOffset());
				}
			}
		}
	}

	@Override
	public void onItemClick(int index, int type)
	{
		// The menu is hidden before any action. When type is 2, index is a colour; otherwise it is
		// an action code, and other codes do nothing further.
		ReaderControl.getInstance().store.hideMenu();
		if (type == 2)
		{
			applyAndRefresh(index, pageLines, selection);
			refreshReader();
			return;
		}

		switch (index)
		{
		case 0:
			// Copies the whole selection with no length limit, then posts store message 2000 with
			// argument 8.
			String text = getSelectedText(pageLines, selection, -1);
			copyToClipboard(text);
			ReaderControl.getInstance().store.postMessage(2000, 8);
			refreshReader();
			break;
		case 1:
			// Highlights with an empty note, then clears the cursor and the state so that a new
			// long press can start.
			replaceSelection(pageLines, selection, "");
			resetSelection(selection);
			FlipBookView.mCanDraw = true;
			selectionState = -1;
			invalidateView();
			refreshReader();
			break;
		case 2:
			refreshReader();
			// The popup is dismissed before the menu is shown again for the same selection.
			scrollToSelection(2);
			break;
		case 3:
			shareSelection();
			refreshReader();
			break;
		case 4:

			String title = getShareTitle();
			// The shared text is followed by two em dashes and the bracketed title, which is also
			// sent as the subject.
			shareText(
					getSelectedText(pageLines, selection, -1) + " \u2014\u2014" + title,
					title);
			refreshReader();
			break;
		case 6:

			// Only the first 100 characters are looked up.
			ReaderControl.getInstance().store.lookUpText(
					getSelectedText(pageLines, selection, 100));
			refreshReader();
			break;
		case 8:
			ReaderControl.getInstance().removeAnnotation(
					selection.getSelectedIndex());
			resetSelection(selection);
			FlipBookView.mCanDraw = true;
			invalidateView();
			refreshReader();
			break;
		}
	}

	/**
	 * Prefills the note editor with an existing annotation's stored extra text. A new selection,
	 * or an empty stored note, falls back to the selected text plus the dashes and title.
	 */
	protected void shareSelection()
	{
		String sharetext = null;
		if (-1 != selection.getSelectedIndex())
		{
			ChapterInfo item = ReaderControl.getInstance()
					.findAnnotation(selection.getSelectedIndex());
			if (null != item)
				sharetext = item.extra;
		}

		if (sharetext == null || sharetext.length() <= 0)
		{
			String title = getShareTitle();
			sharetext = getSelectedText(pageLines, selection, -1) + " \u2014\u2014" + title;
		}
		ReaderControl.getInstance().store
				.showNoteEditor(sharetext, selection.getSelectedIndex(), this);
	}

	/**
	 * Moves the end handle when this drag already owns it or the touch is on it; otherwise the
	 * start handle gets the move. Relative to the end line's top, a touch two line heights below
	 * extends to the next line, one above a multi-line selection pulls the end up a line, and
	 * anything else moves the end within the line. These steps read and write the end line's -1
	 * link.
	 */
	public void onDragSelection(float destx, float desty,
			List lines, PageCursor cursor, Paint paint)
	{
		lines.size();
		int heightoff = ((int) paint.getTextSize() + ReaderConfig.smallTextSize) * 2;
		int startLine = cursor.getShowStartLine();
		int endLine = cursor.getEndLine();
		PageItem startPageItem = (PageItem) lines.get(startLine);
		PageItem selectPageItem2 = (PageItem) lines.get(endLine);
		String text2 = selectPageItem2.getTag();
		int top = (int) selectPageItem2.scaleY;

		if (endDragging
				|| isOnEndHandle(destx, desty, lines, cursor,
						paint))
		{
			endDragging = true;
			startDragging = false;
			// With text size 40 and small size 20, heightoff is 120, so from y 620 on a line at
			// 500 the end line is fully selected and the selection grows onto the next text line.
			if (desty >= top + heightoff)
			{
				// 拖到终点行下方：终点行全选，再延伸到下一行
				TextLine line = selectPageItem2.findLink(-1);
				line.setOffset(text2.length() - 1);
				cursor.setEndColumn(text2.length() - 1);
				if (cursor.getEndLine() < lines.size() - 1)
				{
					
					int height2 = cursor.getEndLine() + 1;
					PageItem pageItemStart = (PageItem) lines.get(height2);
					
					if (pageItemStart.type == 1)
					{
						pageItemStart.getTag();
						int firstindex = Math.max(0, findCharOffset(destx,
								pageItemStart.links, paint));
						cursor.setEndLine(height2);
						cursor.setEndColumn(firstindex);
						TextLine line1 = pageItemStart.addLink(0, cursor
								.getEndColumn(), -1, null);
						adjustSelectionEnd(lines, cursor, line1, 0, paint);
					}
					else
					{
						cursor.setEndColumn(text2.length() - 1);
					}
				}
			}
			else if (desty < top - ReaderConfig.smallTextSize
					&& startPageItem != selectPageItem2)
			{
				
				int pageHeight = cursor.getEndLine();
				int pageHeightTop = pageHeight - 1;
				PageItem pageHeightItem2 = (PageItem) lines.get(pageHeightTop);
				if (pageHeightItem2.type == 1)
				{
					pageHeightItem2.getTag();
					int lastSelectCharOffset = findCharOffset(destx, pageHeightItem2.links, paint) - 1;
					int offsetLineHeight = cursor.getEndLine()
							- cursor.getShowStartLine();
					// On a two-line selection, the end may not move onto the start line before the
					// start column.
					if (offsetLineHeight != 1
							|| lastSelectCharOffset >= cursor
									.getStartColumn())
					{
						// The old end line's link is removed before the end moves up, so no stray
						// highlight is left.
						selectPageItem2.removeLink(cursor.getSelectedIndex());
						cursor.setEndLine(cursor
								.getEndLine() - 1);
						TextLine endLine1 = pageHeightItem2.findLink(-1);
						cursor.setEndColumn(Math.max(0, lastSelectCharOffset));
						adjustSelectionEnd(lines, cursor,
								endLine1, 0, paint);
					}
				}
			}
			else
			{
				TextLine selectEndLine = selectPageItem2.findLink(-1);
				// One is subtracted because findCharOffset returns the position after the touched
				// character.
				int charOffset = findCharOffset(destx, selectPageItem2.links, paint) - 1;
				// Dragging the end to or before the start on a one-line selection moves the start
				// instead.
				if (startPageItem == selectPageItem2 && charOffset <= cursor.getStartColumn())
				{
					moveStartHandle(destx, desty, lines, cursor, paint);
				}
				else
				{
					cursor
							.setEndColumn(Math.max(0, charOffset));
					adjustSelectionEnd(lines, cursor,
							selectEndLine, 0, paint);
				}
			}

		}
		else
		{
			moveStartHandle(destx, desty, lines, cursor, paint);
		}
	}

	public void invalidateView()
	{
		ReaderControl.getInstance().store.invalidate();
	}

	/**
	 * Moves the start handle with a band of one line height (text size plus small size). Moving
	 * above the line, or into the top margin of the first visible line, takes the start to column
	 * 0 and then onto the previous text line. Moving one line height below a multi-line selection
	 * moves it down a line, and anything else moves it within the line.
	 */
	public void moveStartHandle(float destx, float desty,
			List lines, PageCursor cursor, Paint paint)
	{
		int heightoff = (int) paint.getTextSize()
				+ ReaderConfig.smallTextSize;
		PageItem startPageItem = (PageItem) lines.get(cursor
				.getShowStartLine());
		PageItem selectPageItem2 = (PageItem) lines.get(cursor
				.getEndLine());
		String text1 = startPageItem.getTag();

		if (startDragging
				|| isOnStartHandle(destx, desty, lines, cursor,
						paint))
		{

			startDragging = true;
			endDragging = false;
			int top = (int) startPageItem.scaleY;
			PageItem longLinePageItem = (PageItem) lines
					.get(firstLineIndex);
			int longLineTop = (int) longLinePageItem.scaleY;
			if (desty <= top - heightoff
					|| (desty - longLineTop < ReaderConfig.marginTop && cursor
							.getShowStartLine() != firstLineIndex))
			{
				// 拖到起点行上方：起点移到行首，再延伸到上一行
				TextLine startLine = startPageItem.findLink(-1);
				startLine.index = 0;
				cursor.setStartColumn(0);
				if (cursor.getShowStartLine() != 0)
				{
					int headTopLine = cursor.getShowStartLine() - 1;
					PageItem headTopItem = (PageItem) lines
							.get(headTopLine);
					
					if (headTopItem.type == 1)
					{
						String textLine1 = headTopItem.getTag();
						int charOffset = Math.max(0, findCharOffset(destx, headTopItem.links,
								paint));
						cursor.setShowStartLine(cursor.getShowStartLine() - 1);
						cursor.setStartColumn(charOffset);
						// A touch past the end of the previous line gives its full length, and the
						// start then falls back to column 0 of that line.
						if (cursor.getStartColumn() == textLine1.length())
							cursor.setStartColumn(0);
						// The new link covers from the start column to the line's last character,
						// because the whole remainder of the previous line is now selected.
						TextLine overLine = headTopItem.addLink(cursor.getStartColumn(),
								textLine1.length() - 1, -1, null);
						adjustSelectionEnd(lines, cursor, overLine, 1, paint);

						return;
					}
					else
					{
						cursor.setStartColumn(0);
					}
				}
			}
			else if (desty >= top + heightoff
					&& startPageItem != selectPageItem2)
			{
				
				int showStartLine = cursor.getShowStartLine() + 1;
				PageItem nextStartPageItem = (PageItem) lines
						.get(showStartLine);
				
				if (nextStartPageItem.type == 1)
				{
					String text2 = nextStartPageItem.getTag();
					
					int startTextOffset = findCharOffset(destx, nextStartPageItem.links, paint) - 1;
					
					int selectLineOff = cursor.getEndLine() - cursor.getShowStartLine();
					// On a two-line selection, the start may not move onto the end line past the
					// end column.
					if (selectLineOff != 1
							|| startTextOffset <= cursor.getEndColumn())
					{
						startPageItem.removeLink(cursor.getSelectedIndex());
						cursor.setShowStartLine(cursor
								.getShowStartLine() + 1);

						TextLine line2 = nextStartPageItem.findLink(-1);
						// A touch past the new start line's text skips that line too, unless it is
						// the end line; in that case the start becomes 0.
						if (startTextOffset == text2.length())
							if (cursor.getEndLine() != cursor
									.getShowStartLine())
							{
								nextStartPageItem.removeLink(cursor
										.getSelectedIndex());
								cursor.setShowStartLine(cursor
										.getShowStartLine() + 1);
								cursor.setStartColumn(0);

								return;
							}
							else
								startTextOffset = 0;
						int textStart = Math.max(0, startTextOffset);
						cursor.setStartColumn(textStart);
						adjustSelectionEnd(lines, cursor, line2, 1, paint);

						return;
					}
				}
			}
			else
			{
				TextLine startTextLine = startPageItem.findLink(-1);
				int startOffset = findCharOffset(destx, startPageItem.links, paint) - 1;
				
				// On a single line, a start at or after the end column is ignored, so the handles
				// never cross.
				if (startPageItem == selectPageItem2 && startOffset >= cursor.getEndColumn())
				{
					
				}
				else if (startOffset == text1.length())
				{
					
					
					return;
				}  else {
					int removeOffset = Math.max(0, startOffset);
					cursor.setStartColumn(removeOffset);
					
					adjustSelectionEnd(lines, cursor, startTextLine, 1, paint);
				}
			}
		}
	}

}
