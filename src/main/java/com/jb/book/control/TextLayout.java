/*
 * Breaks chapter text into lines that fit the view and sizes images, building the PageItem lists
 * that make up pages. Text is cut at newlines into paragraphs; layoutParagraph finds each line
 * break by growing or shrinking a character count against viewWidth, and splitLine cuts each line
 * into space-led segments, spreading spare width over full lines. One shared instance holds the
 * Paint, view sizes and the adaptive chunkLength, so addItem and prependItem lock on it while
 * laying out. The addItem path inserts items at the front of the list and returns how many it
 * added, while the prependItem path appends at the end. configure, which the constructor runs,
 * sets the sizes that all layout reads.
 */
package com.jb.book.control;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.PageSize;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

public class TextLayout {

	private static TextLayout instance = null;

	Paint paint = null;
	float viewWidth = 0;
	float viewHeight = 0;
	float maxWidth = 0;
	/**
	 * Starting guess for how many characters fit on one line; layoutParagraph overwrites it with a
	 * fitted length, so later paragraphs start near the right count.
	 */
	int chunkLength = 20;
	int textSize = ReaderConfig.textSize;
	boolean indentEnabled = false;
	String indent = "\u3000";
	String paragraphIndent = "\u3000\u3000";

	private TextLayout() {
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		paint.setAntiAlias(true);
		configure(ReaderConfig.textSize, ReaderConfig.contentWidth, ReaderConfig.contentHeight, ReaderConfig.smallTextSize);
	}

	/**
	 * Built on the first call; every caller then shares one Paint and one chunkLength.
	 */
	public static TextLayout getInstance() {
		if (null == instance) instance = new TextLayout();
		return instance;
	}

	/**
	 * Cuts text[startIndex, endIndex) at runs of spaces, after trimming trailing ones, and gives
	 * each segment an x offset from the line start. With stitch the gap up to viewWidth is shared
	 * out: for viewWidth 300, a measured width of 270 and 4 segments, interval is 10, so each
	 * segment starts 10 past the end of the one before.
	 */
	@SuppressWarnings("unchecked")
	private List splitLine(String text, int startIndex, int endIndex, boolean stitch) {
		List segments = new LinkedList();
		int i = endIndex - 1;
		char ch;
		// trim trailing spaces
		for (; i >= startIndex; i--) {
			ch = text.charAt(i);
			if (ch != ' ' && ch != '　') {
				endIndex = i + 1;
				break;
			}
		}
		// lastIndex moves to the first space of each run, so every segment after the first carries
		// its leading spaces.
		int lastIndex = startIndex;
		boolean space = true;
		for (i = startIndex; i < endIndex; i++) {
			ch = text.charAt(i);
			if (ch == ' ' || ch == '　') {
				if (!space) {
					String token = text.substring(lastIndex, i);
					float width = paint.measureText(token);
					segments.add(new TextSegment(token, width));
					lastIndex = i;
					space = true;
				}
			} else {
				space = false;
			}
		}
		if (lastIndex < endIndex) {
			String token = text.substring(lastIndex, endIndex);
			float width = paint.measureText(token);
			segments.add(new TextSegment(token, width));
		}
		float interval = 0;
		if (stitch) {
			// spread the remaining width evenly between the segments
			float lineWidth = paint.measureText(text, startIndex, endIndex);
			float spaceWidth = viewWidth - lineWidth;
			interval = spaceWidth / (segments.size() - 1);
		}
		// The first segment keeps x at 0; each later x is the running end of the earlier segments
		// plus the interval.
		float lastEnd = ((TextSegment) segments.get(0)).width + interval;
		for (i = 1; i < segments.size(); i++) {
			TextSegment segment = (TextSegment) segments.get(i);
			segment.x = lastEnd;
			lastEnd += segment.width + interval;
		}
		return segments;
	}

	/**
	 * Deletes text items from start up to max whose tag holds only ordinary, ideographic or
	 * no-break spaces and carriage returns; an empty tag counts as blank, and images stay. When
	 * the range holds a single line the size check stops at once, so a lone placeholder line
	 * survives.
	 */
	private static void removeBlankLines(List lines, int start, int max) {
		if (null != lines) {
			int oldLines = lines.size();
			for (int idx = start; idx < Math.min(max, lines.size()); idx++) {
				if (lines.size() - oldLines >= max - start - 1) break;
				PageItem item;
				item = (PageItem) lines.get(idx);
				if (!item.isImage()) {
					String txt = item.getTag();
					boolean blank = true;
					for (int i = 0; i < txt.length(); i++) {
						char ch = txt.charAt(i);
						if (ch != ' ' && ch != '　' && ch != 160 && ch != '\r') {
							blank = false;
							break;
						}
					}
					// Stepping back makes the item that slides into this index get checked too;
					// the loop bound is re-read each pass as the list shrinks.
					if (blank) lines.remove(idx--);
				}
			}
		}
	}

	/**
	 * Lays out text[start, end) as lines no wider than viewWidth, adding PageItems whose offsets
	 * are shifted by offset. An empty range adds nothing, so consecutive newlines leave no line.
	 */
	@SuppressWarnings("unchecked")
	private void layoutParagraph(List lines, String text, int start, int end, int chapterId, int pageIndex, int offset, RenderStyle style) {
		// number of characters tried per line, adapted from the previous layout
		int length = chunkLength;
		boolean layoutFlag = true;
		int count = 0;
		while (layoutFlag) {
			count++;
			if (start + length >= end) {
				length = end - start;
			}
			float textWidth = paint.measureText(text, start, start + length);
			// smaller records whether the first guess fit; the inner loop then steps one character
			// at a time in that direction until the fit flips. With viewWidth 300 and 20
			// characters measuring 280, it grows to 21 (295) and 22 (310), then drops back to 21.
			boolean smaller = textWidth < viewWidth;
			if (smaller) {
				if (start + length >= end) break;
				textWidth += paint.measureText(text, start + length, start + length + 1);
				length++;
			} else {
				textWidth -= paint.measureText(text, start + length - 1, start + length);
				length--;
			}
			while (true) {
				boolean largerOrEq = textWidth < viewWidth;
				// The rest of the paragraph fits, so stop here; it is added below as an
				// unstretched last line.
				if ((start + length >= end) && (largerOrEq)) {
					layoutFlag = false;
					break;
				}
				if (((smaller) && (largerOrEq)) || ((!smaller) && (!largerOrEq))) {
					if (largerOrEq) {
						textWidth += paint.measureText(text, start + length, start + length + 1);
						length++;
					} else {
						textWidth -= paint.measureText(text, start + length - 1, start + length);
						length--;
					}
				} else {
					// Overshooting while growing means the last added character is dropped; a
					// shrink that has just come to fit keeps its length.
					if (!largerOrEq) {
						textWidth -= paint.measureText(text, start + length - 1, start + length);
						length--;
					}
					int index = start + length;
					if (index < end) {
						// break at a space or after a CJK character
						for (int i = index; i > start; i--) {
							char ch = text.charAt(i);
							if ((ch == ' ') || (ch == '　')) {
								index = i;
								break;
							}
							if ((ch >= 19968) && (ch <= 40895)) {
								if (index != i) {
									index = i + 1;
									break;
								}
								index = i;
								break;
							}
						}
					}
					List segments = splitLine(text, start, index, true);
					String line = text.substring(start, index);
					lines.add(new PageItem(chapterId, pageIndex, line, start + offset, index + offset, paint.getTextSize(), style, segments));
					// Leading spaces are skipped so the next line starts at visible text.
					for (start = index; start < end; start++) {
						char ch = text.charAt(start);
						if ((ch != ' ') && (ch != '　')) break;
					}
					break;
				}
			}
		}
		if (end > start) {
			List segments = splitLine(text, start, end, false);
			String line = text.substring(start, end);
			lines.add(new PageItem(chapterId, pageIndex, line, start + offset, end + offset, paint.getTextSize(), style, segments));
		}
		// The fitted count is kept only after more than one try, so a paragraph that fit in one
		// pass does not reset the guess.
		if (count >= 2) chunkLength = length;
	}

	/**
	 * Spreads the leftover height of the text area over the rows into ReaderConfig.smallTextSize.
	 * For textSize 30 the line space is 9 + 1 = 10 and the pitch 40; a height of 820 gives 20 rows
	 * and 41 - 30 = 11. The line pitch comes from ReaderConfig.textSize, not from the textSize
	 * field.
	 */
	private void updateColumnWidth() {
		int y = Counters.countB - ReaderConfig.marginTop - ReaderConfig.titleBarHeight;
		int lineSpace = 9 + (int) (ReaderConfig.textSize * 0.06F);
		int lines = y / (ReaderConfig.textSize + lineSpace);
		if (lines != 0) ReaderConfig.smallTextSize = y / lines - ReaderConfig.textSize;
	}

	/**
	 * Fits a page-size graphic within maxWidth and viewHeight while keeping its aspect ratio, and
	 * never enlarges it: 800x600 with maxWidth 400 and viewHeight 1000 scales by 0.5 to 400x300.
	 * Start and end offsets are equal, so the item covers no text.
	 */
	@SuppressWarnings("unchecked")
	protected int addScaledGraphic(List lines, ChapterData chapterData) {
		if ((null == chapterData) || (null == chapterData.data)) return 0;
		PageSize pageSize = (PageSize) chapterData.data;
		float w = pageSize.width;
		float h = pageSize.height;
		w = w > maxWidth ? maxWidth : w;
		h = h > viewHeight ? viewHeight : h;
		float scale = Math.min(w / pageSize.width, h / pageSize.height);
		w = scale * pageSize.width;
		h = scale * pageSize.height;
		PageItem line = new PageItem(chapterData.chapterId, chapterData.pageIndex, pageSize, w, h);
		line.startOffset = (chapterData.offset);
		line.endOffset = (chapterData.offset);
		lines.add(line);
		return 1;
	}

	/**
	 * Locks the shared layout state and inserts the item at the front of lines, returning how many
	 * items were added; types 3 and unknown add none.
	 */
	@SuppressWarnings("incomplete-switch")
	protected int addItem(List lines, ChapterData chapterData, RenderStyle style) {
		int ret;
		synchronized (this) {
			switch (chapterData.type) {
				case 1:
					ret = prependText(lines, chapterData, style);
					break;
				case 2:
					ret = prependBitmap(lines, chapterData);
					break;
				case 3:
					ret = addEmpty(lines, chapterData);
					break;
				case 4:
					ret = prependScaledGraphic(lines, chapterData);
					break;
				default:
					ret = 0;
					break;
			}
		}
		return ret;
	}

	/**
	 * Changes the paint size and recomputes smallTextSize, whose pitch still comes from
	 * ReaderConfig.textSize.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		updateColumnWidth();
	}

	/**
	 * viewWidth bounds text lines and bitmaps, viewHeight bounds image heights, and maxWidth, from
	 * Counters.countA, bounds only scaled graphics.
	 */
	public void configure(int textSize, float viewWidth, float viewHeight, int chunk) {
		this.textSize = textSize;
		paint.setTextSize(textSize);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;

		maxWidth = Counters.countA;
		updateColumnWidth();
	}

	/**
	 * Same aspect-preserving fit as addScaledGraphic, but the item goes to the front.
	 */
	@SuppressWarnings("unchecked")
	protected int prependScaledGraphic(List lines, ChapterData chapterData) {
		if ((null == chapterData) || (null == chapterData.data)) return 0;
		PageSize pageSize = (PageSize) chapterData.data;
		float w = pageSize.width;
		float h = pageSize.height;
		w = w > maxWidth ? maxWidth : w;
		h = h > viewHeight ? viewHeight : h;
		float scale = Math.min(w / pageSize.width, h / pageSize.height);
		w = scale * pageSize.width;
		h = scale * pageSize.height;
		PageItem line = new PageItem(chapterData.chapterId, chapterData.pageIndex, pageSize, w, h);
		line.startOffset = (chapterData.offset);
		line.endOffset = (chapterData.offset);
		lines.add(0, line);
		return 1;
	}

	/**
	 * Locks the shared layout state and appends the item at the end of lines; type 3 adds nothing.
	 */
	protected void prependItem(List lines, ChapterData chapterData, RenderStyle style) {
		synchronized (this) {
			switch (chapterData.type) {
				case 1:
					appendText(lines, chapterData, style);
					break;
				case 2:
					appendBitmap(lines, chapterData);
					break;
				case 3:
					skipItem(lines, chapterData);
					break;
				case 4:
					addScaledGraphic(lines, chapterData);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Width and height are clamped separately, so an image that is too wide but not too tall is
	 * narrowed without changing its height.
	 */
	@SuppressWarnings("unchecked")
	protected int prependBitmap(List lines, ChapterData chapterData) {
		if ((null == chapterData) || (null == chapterData.data)) return 0;
		Bitmap bmp = (Bitmap) chapterData.data;
		float w = bmp.getWidth();
		float h = bmp.getHeight();
		w = w > viewWidth ? viewWidth : w;
		h = h > viewHeight ? viewHeight : h;
		lines.add(0, new PageItem(chapterData.chapterId, chapterData.pageIndex, bmp, w, h, chapterData.offset));
		return 1;
	}

	/**
	 * Text is laid out into a temporary list, then moved to the front. Empty text always gives one
	 * empty line, since appendText sees an empty list and adds its placeholder.
	 */
	@SuppressWarnings("unchecked")
	protected int prependText(List lines, ChapterData chapterData, RenderStyle style) {
		int ret = 0;
		int count = 0;
		String text = (String) chapterData.data;
		count = text.length();
		int offset = chapterData.offset;
		if ((count <= 0) && (lines.size() <= 0)) {
			List segments = new LinkedList();
			lines.add(new PageItem(chapterData.chapterId, chapterData.pageIndex, "", 0 + offset, 0 + offset, paint.getTextSize(), style, segments));
			ret = 1;
		} else {
			List pageLines = new LinkedList();
			appendText(pageLines, chapterData, style);
			ret = pageLines.size();
			// Inserting from the last line backwards at index 0 keeps the new lines in reading
			// order ahead of the existing ones.
			for (int idx = pageLines.size() - 1; idx >= 0; idx--) {
				lines.add(0, pageLines.get(idx));
			}
		}
		return ret;
	}

	@SuppressWarnings("unchecked")
	protected int appendBitmap(List lines, ChapterData chapterData) {
		if ((null == chapterData) || (null == chapterData.data)) return 0;
		Bitmap bmp = (Bitmap) chapterData.data;
		float w = bmp.getWidth();
		float h = bmp.getHeight();
		w = w > viewWidth ? viewWidth : w;
		h = h > viewHeight ? viewHeight : h;
		lines.add(new PageItem(chapterData.chapterId, chapterData.pageIndex, bmp, w, h, chapterData.offset));
		return 1;
	}

	/**
	 * Each newline ends a paragraph, and a final piece without one is laid out too; offsets are
	 * shifted by chapterData.offset.
	 */
	@SuppressWarnings("unchecked")
	protected void appendText(List lines, ChapterData chapterData, RenderStyle style) {
		if (null == chapterData) return;
		if (null == lines) {
			lines = new LinkedList();
		}
		int oldLines = lines.size();
		int count = 0;
		String text = (String) chapterData.data;
		count = text.length();
		int offset = chapterData.offset;
		// An empty chapter piece on an empty list still gets one empty line, so the page has an
		// item.
		if ((count <= 0) && (oldLines <= 0)) {
			List segments = new LinkedList();
			lines.add(new PageItem(chapterData.chapterId, chapterData.pageIndex, "", 0 + offset, 0 + offset, paint.getTextSize(), style, segments));
		}
		int start = 0;
		for (int idx = 0; idx < count; idx++) {
			char ch = text.charAt(idx);
			if (ch == '\n') {
				layoutParagraph(lines, text, start, idx, chapterData.chapterId, chapterData.pageIndex, offset, style);
				start = idx + 1;
			}
		}
		if (start < count) {
			layoutParagraph(lines, text, start, count, chapterData.chapterId, chapterData.pageIndex, offset, style);
		}
		// Blank-line removal covers only the lines added by this call, starting at oldLines, and
		// is skipped when the book id is 0 or 1.
		int bookId = ReaderControl.getInstance().getBookId();
		if ((bookId != 0) && (bookId != 1)) {
			removeBlankLines(lines, oldLines, lines.size());
		}
	}

	protected int addEmpty(List lines, ChapterData chapterData) {
		return 0;
	}

	protected void skipItem(List lines, ChapterData chapterData) {
	}
}
