/*
 * Keeps a window of laid-out book text around the reading position and turns it into three pages
 * (previous, current and next) for a page-flip view. Loaded chunks sit in pages in reading order.
 * Their laid-out items sit in lines, with one list per run of consecutive chunks that share a
 * chapter id. The three cursor pairs index into lines and, when not -1, mark the first item of a
 * page. A page is built by stacking item heights plus ReaderConfig.smallTextSize until the sum
 * passes TextLayout's viewHeight. Flips shift the cursors and ask the position object for more
 * chunks when the buffer runs short; appendPage and prependPage insert those chunks, correct the
 * cursors and trim the far end.
 */
package com.jb.book.control;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.PageSize;
import com.jb.book.render.model.RenderPage;
import com.jb.book.readerui.BookPage;
import com.jb.book.readerui.PageCursor;
import com.jb.book.readerui.PageDataProvider;
import com.jb.book.readerui.PageFlipListener;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageManager extends AbstractReader implements PageFlipListener {
	/**
	 * Receives built pages and view changes; every notify helper does nothing while this is null.
	 */
	PageDataProvider listener = null;
	/**
	 * One List of PageItem per run of adjacent ChapterData with the same chapterId. Each item's
	 * start holds that chapterId and its end holds the owning chunk's pageIndex, which is how
	 * removeFirstPage, removeLastPage, findItemIndex and countPageBreaks tie items back to chunks.
	 */
	List lines = new LinkedList();
	/**
	 * Each cursor is a line index into lines plus an item index into that list where a page
	 * begins; -1 in either means there is no such page. Insertions and removals at the front of
	 * lines must shift these, as prependPage and removeFirstPage do.
	 */
	int				curLine		= -1;
	int				curIndex	= -1;
	int				prevLine	= -1;
	int				prevIndex	= -1;
	int				nextLine	= -1;
	int				nextIndex	= -1;

	public PageManager(ReaderControl control) {
		super(control);
		state = 1;
	}

	/**
	 * When a previous page is already known, it is recomputed only if items prepended on the same
	 * line now fit in front of it. When none is known, it is computed from the current page and
	 * sent to the listener.
	 */
	private void resolveFirstPage() {
		if (-1 != prevLine && -1 != prevIndex) {
			if (prevIndex > 0
					&& !hasMoreText(prevLine, prevIndex, curLine, curIndex)) {
				int pos[] = locatePosition(curLine, curIndex);
				if (null != pos && -1 != pos[0]) {
					prevLine = pos[0];
					prevIndex = pos[1];
				}
			}
		} else {
			int pos[] = locatePosition(curLine, curIndex);
			if (null != pos && -1 != pos[0]) {
				prevLine = pos[0];
				prevIndex = pos[1];
			}
			showPrePage();
		}
	}

	/**
	 * Acts only while the next page is unknown, so a freshly appended chunk fills the gap after a
	 * flip reached the end; a known next page is left alone.
	 */
	private void resolveNextPage() {
		if (-1 == nextLine || -1 == nextIndex) {
			int pos[] = locateNextPosition(curLine, curIndex);
			if (null != pos && -1 != pos[0]) {
				nextLine = pos[0];
				nextIndex = pos[1];
			}
			showNextPage();
		}
	}

	/**
	 * Counts buffered chunks whose type is 2; canTrimHead and canTrimTail switch to a range test
	 * once there are four or more.
	 */
	private int countMarkedItems() {
		int items = 0;
		for (int i = 0; i < pages.size(); i++) {
			ChapterData item = (ChapterData) pages.get(i);
			if (2 == item.type) {
				++items;
			}
		}
		return items;
	}

	// The head can be dropped once enough pages are buffered before the previous page.
	private boolean canTrimHead() {
		boolean trim = false;
		if (pages.size() <= 1) {
		} else if (countMarkedItems() >= 4 && !isInRange(0)) {
			trim = true;
		} else {
			// Example: with 20 pages before the previous page and 3 pages in the head chunk, 20 -
			// 3 = 17 > 15, so the head goes and at least 16 pages stay buffered behind.
			int k = countPageBreaks(0);
			int n = countPagesFrom(prevLine, prevIndex);
			if (n - k > 15) {
				trim = true;
			}
		}
		return trim;
	}

	// The tail can be dropped once enough pages are buffered after the next page.
	private boolean canTrimTail() {
		boolean trim = false;
		int size = pages.size();
		if (size <= 1) {
		} else if (countMarkedItems() >= 4 && size > 0
				&& !isInRange(size - 1)) {
			trim = true;
		} else {
			// Same test at the tail with a limit of 20: the tail chunk is dropped only if more
			// than 20 pages would still remain after the next page.
			int k = countPageBreaks(pages.size() - 1);
			int n = countPagesAhead(nextLine, nextIndex);
			if (n - k > 20) {
				trim = true;
			}
		}
		return trim;
	}

	private void removeFirstPage() {
		synchronized (this) {
			int gc = 0;
			ChapterData head = (ChapterData) pages.get(gc);
			int start = head.chapterId;
			int end = head.pageIndex;
			head.release();
			renderer.releaseChapter(head.chapterId);

			pages.remove(0);
			List currentLine = (List) lines.get(0);
			int sizeBefore = currentLine.size();
			while (currentLine.size() > 0) {
				PageItem remove = (PageItem) currentLine.get(0);
				if (remove.start == start && remove.end == end) {
					currentLine.remove(0);
				} else {
					break;
				}
			}
			int sizeAfter = currentLine.size();
			int delta = sizeBefore - sizeAfter;
			if (gc == prevLine) {
				prevIndex -= delta;
			}
			if (gc == curLine) {
				curIndex -= delta;
			}
			if (gc == nextLine) {
				nextIndex -= delta;
			}
			// An emptied line is dropped, so every cursor's line index moves down by one.
			if (currentLine.size() <= 0) {
				lines.remove(0);
				--prevLine;
				--curLine;
				--nextLine;
			}
		}
	}

	/**
	 * Mirror of removeFirstPage at the tail; removing trailing items changes no earlier index, so
	 * the cursors are left as they are. The lock comes from trimTail.
	 */
	private void removeLastPage() {
		int gc = pages.size() - 1;
		ChapterData remove = (ChapterData) pages.get(gc);
		int start = remove.chapterId;
		int end = remove.pageIndex;
		remove.release();
		renderer.releaseChapter(remove.chapterId);

		pages.remove(gc);
		List list = (List) lines.get(lines.size() - 1);
		while (list.size() > 0) {
			PageItem item = (PageItem) list.get(list.size() - 1);
			if (item.start == start && item.end == end) {
				list.remove(list.size() - 1);
			} else {
				break;
			}
		}
		// The last line goes once its final chunk's items are gone.
		if (list.size() <= 0) {
			lines.remove(lines.size() - 1);
		}
	}

	private void trimHead() {
		synchronized (this) {
			// The test is repeated after each removal because the page counts and the set of
			// chunks change with every chunk dropped.
			while (canTrimHead()) {
				removeFirstPage();
			}
		}
	}

	private void trimTail() {
		synchronized (this) {
			while (canTrimTail()) {
				removeLastPage();
			}
		}
	}

	private void showCurrentPage() {
		// The current page is built with lazyLoad false, so its images are rendered at once.
		notifyCurPage(buildPage(curLine, curIndex, false));
	}

	private void showPrePage() {
		notifyPrePage(buildPage(prevLine, prevIndex, true));
	}

	private void showNextPage() {
		notifyNextPage(buildPage(nextLine, nextIndex, true));
	}

	/**
	 * Returns where the page ending just before index starts, walking backward. Example:
	 * viewHeight 100, spacing 10, heights all 40, index 3: 40, then 90, then 140 > 100 at i = 0,
	 * so it returns 1. It returns 0 when everything before fits and -1 when index is 0 or past the
	 * list.
	 */
	protected static int findLineStart(List line, int index) {

		if (index > 0 && index - 1 < line.size()) {
			float height = ((PageItem) line.get(index - 1)).height;
			for (int i = index - 2; i >= 0; --i) {
				PageItem item = (PageItem) line.get(i);
				height += item.height + ReaderConfig.smallTextSize;
				if (height > TextLayout.getInstance().viewHeight) {
					return i + 1;
				}
			}
			return 0;

		}
		return -1;
	}

	/**
	 * Counts the pages laid out before (lineIndex, position): all earlier lines, then the items
	 * before position on that line. A lineIndex past the end is clamped to the last line with
	 * position at its size, which then meets the next check and yields 0.
	 */
	private static int countPagesBefore(List data, int lineIndex, int position,
			float viewHeight) {

		if (lineIndex < 0) {
			return 0;
		}
		if (lineIndex >= data.size()) {
			lineIndex = data.size() - 1;
			position = ((List) data.get(lineIndex)).size();
		}

		if (position >= ((List) data.get(lineIndex)).size()) {
			return 0;
		}

		int pages = 0;
		for (int i = 0; i < lineIndex; ++i) {
			float height = 0;
			List line = (List) data.get(i);
			for (int j = 0; j < line.size(); ++j) {
				PageItem item = (PageItem) line.get(j);
				float tempHeight = 0;
				tempHeight = height + item.height;
				// An item that would overflow closes a page, and the running height restarts at
				// zero.
				if (tempHeight > viewHeight) {
					++pages;
					height = 0;
				} else {
					height += item.height + ReaderConfig.smallTextSize;
				}
			}
			// A leftover height above one pixel counts as one more, partly filled page.
			if ((int) (height) > 1) {
				++pages;
			}
		}
		float height = 0;
		List line = (List) data.get(lineIndex);
		for (int j = 0; j < position; ++j) {
			PageItem item = (PageItem) line.get(j);
			float tempHeight = 0;
			tempHeight = height + item.height;
			if (tempHeight > viewHeight) {
				++pages;
				height = 0;
			} else {
				height += item.height + ReaderConfig.smallTextSize;
			}
		}
		if ((int) (height) > 1) {
			++pages;
		}

		return pages;
	}

	/**
	 * Returns null for an out-of-range cursor or a missing renderer. Otherwise it clones the
	 * page's items, positions them and wraps them in a BookPage with progress, chapter name and
	 * bookmark state.
	 */
	private BookPage buildPage(int line, int index, boolean lazyLoad) {

		if (line < 0 || line >= lines.size() || null == renderer) {
			return null;
		}
		List list = (List) lines.get(line);

		if (null == list || index < 0 || index >= list.size()) {
			return null;
		}

		PageItem start = ((PageItem) list.get(index));

		float height = ((PageItem) list.get(index)).height;
		float lineHeight = TextLayout.getInstance().viewHeight;
		int pageHeight = 0;
		// pageHeight holds an item count. The first item is always taken, and counting stops
		// before the item that pushes the stacked height past viewHeight.
		for (int i = index + 1; i < list.size(); ++i) {
			PageItem item = (PageItem) list.get(i);
			height += item.height + ReaderConfig.smallTextSize;
			if (height > lineHeight) {
				pageHeight = i - index;
				break;
			}
		}
		// Zero means the rest of the line fits, so the page runs to the end of the list.
		if (0 == pageHeight) {
			pageHeight = list.size() - index;
		}

		List pageContent = new ArrayList();
		BookPage view = new BookPage(Counters.countA, Counters.countB);
		for (int i = 0; i < pageHeight; ++i) {
			PageItem content = (PageItem) list.get(i + index);
			PageItem item = null;
			try {
				// Positions are set on clones rather than on the items kept in lines.
				item = (PageItem) content.clone();
			} catch (Exception ex) {
				ex.printStackTrace();
				continue;
			}

			pageContent.add(item);

			// Images get scaleX (viewWidth - width) / 2 to centre them horizontally; text starts
			// at 0.
			if (((PageItem) pageContent.get(i)).isImage()) {
				Bitmap bitmap = null;
				// Only the current page loads bitmaps at once. Neighbouring pages register their
				// type-4 items through position.setItem, and handleImageMessage fills them in
				// later.
				if (!lazyLoad) {
					bitmap = renderer.renderBitmap((PageSize) content.content,
							(int) content.width, (int) content.height,
							content.start, content.end);
					if (null != bitmap) {
						((PageItem) pageContent.get(i)).setBitmap(bitmap);
					}
				}
				((PageItem) pageContent.get(i)).scaleX = (TextLayout
						.getInstance().viewWidth - ((PageItem) pageContent
						.get(i)).width) / 2;
			} else {
				((PageItem) pageContent.get(i)).scaleX = 0;
			}
			// scaleY stacks items top to bottom. Example: heights 30 and 40 with spacing 10 give
			// offsets 0, 40 and 90.
			if (0 == i) {
				((PageItem) pageContent.get(0)).scaleY = 0;
			} else {
				((PageItem) pageContent.get(i)).scaleY = ((PageItem) pageContent
						.get(i - 1)).scaleY
						+ ((PageItem) pageContent.get(i - 1)).height
						+ ReaderConfig.smallTextSize;
			}
			// A page holding a single image is centred vertically.
			if (1 == pageHeight) {
				if (((PageItem) pageContent.get(0)).isImage()) {
					((PageItem) pageContent.get(i)).scaleY = (TextLayout
							.getInstance().viewHeight - ((PageItem) pageContent
							.get(0)).height) / 2;
				}
			}
			if (lazyLoad) {
				if (4 == ((PageItem) pageContent.get(i)).type) {
					this.position.setItem((PageItem) pageContent.get(i), view,
							i);
				}
			}
		}

		// Progress is taken at the end offset of the page's last item, and the chapter name at the
		// first item's start.
		PageItem end = (PageItem) pageContent.get(pageContent.size() - 1);
		float absProgress = renderer.getScale(end.start, end.endOffset);
		String chapterName = renderer.getText(start.start, start.startOffset);


		String extra = null;
		extra = this.position.store.format(new Object[] { chapterName,
				absProgress });

		// When store.format yields a string, it replaces the name and progress, which are passed
		// as null and -1.
		if (null == extra) {
			view.setContent(pageContent, hasMarkedPage(line, index),
					chapterName, absProgress, null);
		} else {
			view.setContent(pageContent, hasMarkedPage(line, index), null, -1,
					extra);
		}
		return view;
	}

	private void notifyCurPage(BookPage page) {
		if (null != listener) {
			listener.updateCurPage(page);
		}
	}

	/**
	 * Returns true when prevIndex is 0. Otherwise it sums item prevIndex-1 and the items from
	 * prevIndex up to the current page (or to the line end on another line) and reports whether
	 * that overflows viewHeight.
	 */
	private boolean hasMoreText(int prevLine, int prevIndex, int curLine,
			int curIndex) {
		if (prevLine < 0 || prevLine >= lines.size()) {
			return false;
		}

		if (0 == prevIndex) {
			return true;
		}

		List list = (List) lines.get(prevLine);
		if (list.size() <= 0) {
			return false;
		}

		// On the current page's line, only the items before it count.
		int size = (prevLine == curLine) ? curIndex : list.size();

		int index = prevIndex;
		float height = ((PageItem) list.get(index - 1)).height;

		for (int i = index; i < size; ++i) {
			height += ((PageItem) list.get(i)).height
					+ ReaderConfig.smallTextSize;
		}

		if (height > TextLayout.getInstance().viewHeight) {
			return true;
		}

		return false;
	}

	/**
	 * Returns {line, start} of the page before the given one, {-1, -1} at the very start, or null
	 * for a line out of range. At item 0 it steps to the last page of the previous line.
	 */
	protected static int[] findPosition(List lines, int lineIndex, int itemIndex) {
		int[] ret = null;
		if (lineIndex < lines.size() && lineIndex >= 0) {
			ret = new int[2];
			if (itemIndex > 0) {
				ret[0] = lineIndex;
				ret[1] = findLineStart((List) lines.get(lineIndex), itemIndex);
			} else if (lineIndex - 1 >= 0) {
				ret[0] = lineIndex - 1;
				List pre = (List) lines.get(lineIndex - 1);
				ret[1] = findLineStart(pre, pre.size());
			} else {
				ret[0] = -1;
				ret[1] = -1;
			}
		}
		return ret;
	}

	private int countPageBreaks(int item) {

		if (item < 0 || item >= pages.size()) {
			return 0;
		}
		ChapterData temp = (ChapterData) pages.get(item);
		int pos = 0;
		int id = ((ChapterData) pages.get(0)).chapterId;
		for (int i = 1; i <= item; ++i) {
			int cur = ((ChapterData) pages.get(i)).chapterId;
			if (id != cur) {
				id = cur;
				++pos;
			}
		}

		List list = (List) lines.get(pos);
		int pages = 0;
		float height = 0;
		for (int j = 0; j < list.size(); ++j) {
			PageItem item2 = (PageItem) list.get(j);
			// Items in a line are ordered by chunk, so those before the chunk are skipped and the
			// scan stops at the first later one.
			if (item2.end < temp.pageIndex) {
				continue;
			}
			if (item2.end > temp.pageIndex) {
				break;
			}
			float tempHeight = 0;
			tempHeight = height + item2.height;
			if (tempHeight > TextLayout.getInstance().viewHeight) {
				++pages;
				height = 0;
			} else {
				height += item2.height + ReaderConfig.smallTextSize;
			}
		}

		if ((int) (height) > 1) {
			++pages;
		}
		return pages;
	}

	private void notifyPrePage(BookPage page) {
		if (null != listener) {
			listener.updatePrePage(page);
		}
	}

	/**
	 * Returns the index where the next page starts: the first item that no longer fits after
	 * curIndex. Example: heights 40, spacing 10, viewHeight 100, curIndex 0 gives 40, 90, then 140
	 * at i = 2, so 2. It returns -1 when the rest of the list fits or curIndex is out of range.
	 */
	protected static int findLineEnd(List lines, int curIndex) {

		if (curIndex < 0 || curIndex >= lines.size()) {
			return -1;
		}

		float height = ((PageItem) lines.get(curIndex)).height;
		float lineHeight = TextLayout.getInstance().viewHeight;
		int pos = -1;

		for (int i = curIndex + 1; i < lines.size(); ++i) {
			PageItem item = (PageItem) lines.get(i);
			height += item.height + ReaderConfig.smallTextSize;
			if (height > lineHeight) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	/**
	 * Counts the pages from (lineIndex, position) to the end of the last line, using the same
	 * overflow rule as countPagesBefore.
	 */
	private static int countPagesAfter(List data, int lineIndex, int position,
			float viewHeight) {

		if (lineIndex < 0) {
			return 0;
		}
		if (lineIndex >= data.size()) {
			return 0;
		}

		int pages = 0;
		float height = 0;
		List list = (List) data.get(lineIndex);
		for (int j = position; j < list.size(); ++j) {
			PageItem item = (PageItem) list.get(j);
			float tempHeight = 0;
			tempHeight = height + item.height;
			if (tempHeight > viewHeight) {
				++pages;
				height = 0;
			} else {
				height += item.height + ReaderConfig.smallTextSize;
			}
		}

		if ((int) (height) > 1) {
			++pages;
		}
		for (int i = lineIndex + 1; i < data.size(); ++i) {
			height = 0;
			List line = (List) data.get(i);
			for (int j = 0; j < line.size(); ++j) {
				PageItem item = (PageItem) line.get(j);
				float tempHeight = 0;
				tempHeight = height + item.height;
				if (tempHeight > viewHeight) {
					++pages;
					height = 0;
				} else {
					height += item.height + ReaderConfig.smallTextSize;
				}
			}
			if ((int) (height) > 1) {
				++pages;
			}
		}
		// The page starting at position is itself counted, so one is subtracted to leave only the
		// pages after it.
		return pages - 1;
	}

	private void notifyNextPage(BookPage page) {
		if (null != listener) {
			listener.updateNextPage(page);
		}
	}

	/**
	 * Returns where the next page starts: later on the same line, else item 0 of the next line,
	 * else {-1, -1}. Null means lineIndex is out of range.
	 */
	protected static int[] findNextPosition(List lines, int lineIndex,
			int itemIndex) {
		int[] ret = null;
		if (lineIndex < lines.size() && lineIndex >= 0) {
			ret = new int[2];
			int end = findLineEnd((List) lines.get(lineIndex), itemIndex);
			if (end != -1) {
				ret[0] = lineIndex;
				ret[1] = end;
			} else if (lineIndex + 1 < lines.size()) {
				ret[0] = lineIndex + 1;
				ret[1] = 0;
			} else {
				ret[0] = -1;
				ret[1] = -1;
			}
		}
		return ret;
	}

	/**
	 * Reports whether chunk number page lies between the chunk of the previous page (or the
	 * current one if the previous is not found) and the chunk where the page after next begins.
	 * Trimming by type-2 count skips chunks in that range.
	 */
	private boolean isInRange(int page) {

		int min = -1;
		min = findItemIndex(this.prevLine, this.prevIndex);
		int cur = min;
		if (min < 0 && cur >= 0) {
			min = cur;
		}
		cur = findItemIndex(this.curLine, this.curIndex);
		if (min < 0 && cur >= 0) {
			min = cur;
		}

		int max = -1;
		// With no next page or no page after it, the range runs to the end of pages.
		cur = findItemIndex(this.nextLine, this.nextIndex);
		if (cur < 0) {
			max = pages.size();
		} else {
			int pos[] = locateNextPosition(this.nextLine, this.nextIndex);
			if (null == pos) {
				max = pages.size();
			} else {
				max = cur = findItemIndex(pos[0], pos[1]);
				if (cur < 0) {
					max = pages.size();
				}
			}
		}
		return page < min || page >= max ? false : true;
	}

	/**
	 * Sends margins, sizes, typeface and freshly built pages to the listener. Only the current
	 * page loads its images eagerly. The listener must not be null here.
	 */
	private void updateViewConfig(int oldSize) {
		Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
				ReaderConfig.contentWidth + ReaderConfig.marginLeft,
				ReaderConfig.contentHeight + ReaderConfig.marginTop);

		listener.updateViewConfigure(Counters.countA, Counters.countB, rect,
				oldSize, ReaderConfig.smallTextSize,
				TextLayout.getInstance().paint.getTypeface(),
				buildPage(this.prevLine, this.prevIndex, true),
				buildPage(this.curLine, this.curIndex, false),
				buildPage(this.nextLine, this.nextIndex, true));
	}

	private int countPagesFrom(int lineIndex, int position) {
		return countPagesBefore(lines, lineIndex, position,
				TextLayout.getInstance().viewHeight);
	}

	/**
	 * Returns the first chunk of a chapter, stopping early at a larger chapterId because pages are
	 * kept in ascending chapter order.
	 */
	private ChapterData findChapterItem(int chapterId) {
		ChapterData ret = null;
		for (int i = 0; i < pages.size(); ++i) {
			ret = (ChapterData) pages.get(i);
			if (ret.chapterId > chapterId) {
				return null;
			} else if (ret.chapterId == chapterId) {
				return ret;
			}
		}
		return null;
	}

	private int countPagesAhead(int lineIndex, int position) {
		return countPagesAfter(lines, lineIndex, position,
				TextLayout.getInstance().viewHeight);
	}

	/**
	 * Reports whether any bookmark falls on the page starting at (line, index). Image bookmarks
	 * match an image's end value; text bookmarks match a length inside the page's offset range.
	 */
	private boolean hasMarkedPage(int line, int index) {

		RenderPage info = position.renderPage;
		boolean ret = false;

		if (null == info) {
			return ret;
		}

		BookNotes item = buildLineInfo(line, index);
		if (null == item) {
			return ret;
		}
		int pos = item.bookId;
		int start = item.index;
		int end = item.count;

		for (int i = 0; i < info.bookmarks.size(); ++i) {
			BookPosition _item = (BookPosition) info.bookmarks.get(i);
			// A bookmark applies when position.mode is 2 or its offset equals the page's chapter
			// id.
			if (position.mode == 2
					|| _item.offset == pos) {
				// Non-negative flags identify an image, compared with the end values of the page's
				// images.
				if (_item.flags >= 0) {
					for (int k = 0; k < item.items.size(); ++k) {
						if (_item.flags == ((Integer) item.items.get(k))
								.intValue()) {
							return true;
						}
					}
				} else if (-2 == _item.flags && _item.length == 0) {
					// Resolve a pending mark once the chapter's first part is loaded.
					ChapterData data = findChapterItem(pos);
					if (null != data && 0 == data.pageIndex) {
						if (data.isReady()) {
							_item.flags = 0;
							ReaderControl.getInstance().store.saveMarkFlag(_item.chapter,
									_item.flags);
							for (int k = 0; k < item.items.size(); ++k) {
								if (_item.flags == ((Integer) item.items.get(k))
										.intValue()) {
									return true;
								}
							}
						} else {
							_item.flags = -1;
							ReaderControl.getInstance().store.saveMarkFlag(_item.chapter,
									_item.flags);
							if (_item.length >= start && _item.length < end) {
								return true;
							}
						}
					}
				} else if (_item.length >= start && _item.length < end) {
					return true;
				}
			}
		}
		return ret;
	}

	/**
	 * Gathers the chapter id, the first text startOffset, the last text endOffset and the image
	 * end values of the items that fit on the page. Unlike buildPage, it stops before an
	 * overflowing first item.
	 */
	private BookNotes buildLineInfo(int line, int index) {

		if (line < 0 || line >= lines.size()) {
			return null;
		}

		List list = (List) lines.get(line);
		if (null == list || index < 0 || index >= list.size()) {
			return null;
		}

		PageItem start = (PageItem) list.get(index);
		BookNotes item = new BookNotes();
		item.bookId = start.start;

		float height = 0;

		for (int i = index; i < list.size(); ++i) {
			PageItem next = (PageItem) list.get(i);
			if (height + next.height > TextLayout.getInstance().viewHeight) {
				break;
			}
			height += next.height + ReaderConfig.smallTextSize;
			if (next.isImage()) {
				item.items.add((Integer) next.end);
			} else {
				if (item.index < 0) {
					item.index = next.startOffset;
				}
				item.count = next.endOffset;
			}
		}
		return item;
	}

	/**
	 * Despite its name, returns renderer.getScale at the end of the page starting at (line,
	 * index), using the last item before the next page. It returns 0 when there is no next page
	 * and the line is out of range.
	 */
	private float getLineHeight(int line, int index) {
		float ret = 0;
		int[] info = locateNextPosition(line, index);
		if (null == info || -1 == info[0]) {
			if (line < 0 || line >= lines.size()) {
				return ret;
			}
			List l = (List) lines.get(line);
			PageItem item = (PageItem) l.get(l.size() - 1);
			ret = renderer.getScale(item.start, item.endOffset);
		} else if (0 == info[1]) {
			List l = (List) lines.get(info[0] - 1);
			PageItem item = (PageItem) l.get(l.size() - 1);
			ret = renderer.getScale(item.start, item.endOffset);
		} else {
			PageItem item = (PageItem) ((List) lines.get(info[0]))
					.get(info[1] - 1);
			ret = renderer.getScale(item.start, item.endOffset);
		}

		return ret;
	}

	/**
	 * Maps a cursor to the index in pages of the chunk whose chapterId and pageIndex match the
	 * item's start and end; -1 when line is negative or no chunk matches.
	 */
	private int findItemIndex(int line, int index) {
		synchronized (this) {
			int res = -1;
			if (line >= 0) {
				PageItem item = (PageItem) ((List) lines.get(line)).get(index);
				int i = 0;
				for (; i < pages.size(); ++i) {
					ChapterData data = (ChapterData) pages.get(i);
					if (item.start == data.chapterId
							&& data.pageIndex == item.end) {
						break;
					}
				}
				res = i >= pages.size() ? -1 : i;
			}
			return res;
		}
	}

	public BookPage getNextPageData() {
		synchronized (this) {
			return buildPage(nextLine, nextIndex, true);
		}
	}

	/**
	 * Drops all buffered layout and asks the listener to clear its cache, so pages are rebuilt
	 * after resume.
	 */
	@Override
	public void resume() {
		super.resume();
		clearPages();
		if (null != listener) {
			listener.clearCache();
		}
	}

	@Override
	void onStateChanged(int state) {
		// Pushes the new state onto every item of every loaded line.
		Iterator iter = lines.iterator();
		while (iter.hasNext()) {
			List items = (List) iter.next();
			for (int i = 0; i < items.size(); ++i) {
				PageItem _item = (PageItem) items.get(i);
				_item.setState(state);
			}
		}
	}

	/**
	 * The color argument selects the line through findLink, and id is stored as its startCol.
	 */
	@Override
	void setLinePaddingAt(int color, int id) {
		TextLine tl;
		List l;
		// Walks every item on every loaded line, so all matching links are updated, not only those
		// on visible pages.
		Iterator iter = lines.iterator();
		while (iter.hasNext()) {
			l = (List) iter.next();
			for (int i = 0; i < l.size(); ++i) {
				PageItem pl = (PageItem) l.get(i);
				tl = pl.findLink(color);
				if (null != tl) {
					tl.startCol = id;
				}
			}
		}
	}

	@Override
	void setLineTextAt(int pos, String span) {
		Iterator iter = lines.iterator();
		while (iter.hasNext()) {
			List l = (List) iter.next();
			for (int i = 0; i < l.size(); ++i) {
				PageItem pl = (PageItem) l.get(i);
				TextLine tl = pl.findLink(pos);
				if (null != tl) {
					tl.text = span;
				}
			}
		}
	}

	/**
	 * Second step of lazy image loading: renders the bitmap for the item registered by buildPage,
	 * puts it into the BookPage slot and tells the listener. When no bitmap comes back, nothing
	 * changes.
	 */
	@Override
	void handleImageMessage(Message msg) {
		Placement message = (Placement) msg.obj;

		PageItem item = message.line;

		BookPage view = message.view;
		Bitmap bitmap = renderer.renderBitmap((PageSize) item.content,
				(int) item.width, (int) item.height, item.start, item.end);
		if (null != bitmap) {
			item.setBitmap(bitmap);
			view.setLine(message.position, item);
			if (null != this.listener) {
				this.listener.notifyPageDataChanged(view);
			}
		}
	}

	public void setListener(PageDataProvider listener) {
		this.listener = listener;
	}

	/**
	 * Selection offsets are relative to curIndex on the current line. When start and end fall on
	 * one item, the single range from getStartColumn to getEndColumn is marked.
	 */
	public void applySelection(PageCursor selection, int lineColor, int bg,
			String noteId) {
		if (null == lines) {
			return;
		}
		List l = (List) lines.get(this.curLine);
		int end = curIndex + selection.getEndLine();
		int start = curIndex + selection.getShowStartLine();
		for (int i = start; i >= 0 && i <= end; ++i) {
			PageItem item = (PageItem) l.get(i);
			String tag = item.getTag();
			if (selection.getShowStartLine() == selection.getEndLine()) {
				item.addLink(selection.getStartColumn(),
						selection.getEndColumn(), bg, noteId, lineColor);
			} else if (i == start) {
				item
						.addLink(selection.getStartColumn(),
								tag.length() - 1, bg, noteId, lineColor);
			} else if (i == end) {
				item.addLink(0, selection.getEndColumn(), bg, noteId,
						lineColor);
			} else {
				item.addLink(0, tag.length() - 1, bg, noteId, lineColor);
			}
		}
	}

	@Override
	public void onPrevPageFlip(boolean immedia) {
		synchronized (this) {
			if (prevLine >= 0 && prevIndex >= 0) {
				nextLine = curLine;
				nextIndex = curIndex;
				curLine = prevLine;
				curIndex = prevIndex;

				int[] info = locatePosition(curLine, curIndex);
				if (null != info) {
					if (-1 == info[0] || -1 == info[1]) {
						prevLine = -1;
						prevIndex = -1;
						if (position.hasPrevPage()) {
							position.turnPrev(immedia);
						} else {
							position.requestPrevious(immedia);
						}
					} else {
						prevLine = info[0];
						prevIndex = info[1];
						showPrePage();
						// Asks for earlier chunks in the background once fewer than 12 pages stay
						// buffered before the previous page.
						if (needsPrevPage()) {
							position.requestPrevious(false);
						}
					}
				}
			} else if (isPageLocked()) {
				ReaderControl.getInstance().showMessage(2000, 6);
			} else if (position.hasPrevPage()) {
				position.turnPrev(immedia);
			} else {
				position.requestPrevious(immedia);
			}
		}
	}

	@Override
	boolean loadPage(ChapterData data) {
		ChapterData temp = data;
		ChapterData head = data;
		LinkedList list = new LinkedList();
		TextLayout.getInstance()
				.prependItem(list, data, ReaderControl.getInstance().bookCache);
		pages.add(data);
		lines.add(list);
		curLine = 0;
		curIndex = findIndex(list, data);

		// head tracks the earliest chunk loaded so far and temp the latest, so each step asks for
		// the neighbour of the outermost chunk.
		while (countPagesFrom(curLine, curIndex) < 2) {
			data = renderer.getPrevChapter(head);
			if (null == data) {
				break;
			}
			prependItemSilently(data);
			head = data;
		}
		int[] pos = findPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.prevLine = pos[0];
			this.prevIndex = pos[1];
		}

		while (countPagesAhead(curLine, curIndex) < 2) {
			data = renderer.getNextChapter(temp);
			if (null == data) {
				break;
			}
			appendItemSilently(data);
			temp = data;
		}
		pos = findNextPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.nextLine = pos[0];
			this.nextIndex = pos[1];
		}

		return true;
	}

	@Override
	void fillForward() {
		int oldPages = countPagesAhead(curLine, curIndex);
		ChapterData id = (ChapterData) pages.get(pages.size() - 1);
		while (countPagesAhead(curLine, curIndex) <= oldPages + 1) {
			// An inactive position ends the call without resolving or trimming.
			if (!position.active) {
				return;
			}
			ChapterData temp = id;
			id = renderer.getNextChapter(id);
			if (null == id) {
				// A missing next chunk counts as a failure only when the last one held is not the
				// book's last chapter.
				if (!renderer.isLastChapter(temp)) {
					ReaderControl.getInstance().onLoadFailed(position.loadFailure);
				}
				break;
			}
			appendItemSilently(id);
		}
		{
			resolveNextPage();
			trimHead();
		}

	}

	@Override
	void prependPage(ChapterData data) {
		synchronized (this) {
			if (null != data) {
				pages.add(0, data);
				if (((ChapterData) pages.get(1)).chapterId == data.chapterId) {
					List sameChapterPage = (List) lines.get(0);
					int skidded = TextLayout.getInstance().addItem(
							sameChapterPage, data,
							ReaderControl.getInstance().bookCache);
					if (0 == prevLine) {
						prevIndex += skidded;
					}
					if (0 == curLine) {
						curIndex += skidded;
					}
					if (0 == nextLine) {
						nextIndex += skidded;
					}
				} else {
					// A new first line pushes every known cursor down one line; -1 cursors stay
					// -1.
					LinkedList newChapterPage = new LinkedList();
					TextLayout.getInstance().addItem(newChapterPage, data,
							ReaderControl.getInstance().bookCache);
					lines.add(0, newChapterPage);
					if (prevLine >= 0) {
						++prevLine;
					}
					if (curLine >= 0) {
						++curLine;
					}
					if (nextLine >= 0) {
						++nextLine;
					}
				}
				resolveFirstPage();
				trimTail();
			}
		}
	}

	@Override
	public void onNextPageFlip(boolean immedia) {
		synchronized (this) {
			if (nextLine >= 0 && nextIndex >= 0) {
				prevLine = curLine;
				prevIndex = curIndex;
				curLine = nextLine;
				curIndex = nextIndex;

				int[] info = locateNextPosition(curLine, curIndex);

				if (null != info) {
					if (-1 == info[0] || -1 == info[1]) {
						nextLine = -1;
						nextIndex = -1;
						if (position.hasNextPage()) {
							position.turnNext(immedia);
						} else {
							position.requestNext(immedia);
						}
					} else {
						nextLine = info[0];
						nextIndex = info[1];
						showNextPage();
						// Asks for later chunks in the background once fewer than 15 pages stay
						// buffered after the next page.
						if (needsNextPage()) {
							position.requestNext(false);
						}
					}
				}
			} else if (isPageLocked()) {
				ReaderControl.getInstance().showMessage(2000, 6);
			} else if (position.hasNextPage()) {
				position.turnNext(immedia);
			} else if (immedia) {
				position.requestNext(true);
			} else if (needsNextPage()) {
				position.requestNext(false);
			}
		}
	}

	@Override
	void onClose() {
		int oldPages = countPagesFrom(curLine, curIndex);
		ChapterData id = (ChapterData) pages.get(0);
		while (countPagesFrom(curLine, curIndex) <= oldPages) {
			if (!position.active) {
				return;
			}
			ChapterData temp = id;
			id = renderer.getPrevChapter(id);
			if (null == id) {
				if (!renderer.isFirstChapter(temp)) {
					ReaderControl.getInstance().onLoadFailed(position.loadFailure);
				}
				break;
			}
			prependItemSilently(id);
		}
		{
			resolveFirstPage();
			trimTail();
		}
	}

	@Override
	void appendPage(ChapterData data) {
		synchronized (this) {
			if (null != data) {
				pages.add(data);
				// With only one chunk, start is -1, so a new line is always opened.
				int start = pages.size() >= 2 ? ((ChapterData) pages
						.get(pages.size() - 2)).chapterId
						: -1;
				if (start == data.chapterId) {
					List sameChapterPage = (List) lines.get(lines.size() - 1);
					TextLayout.getInstance().prependItem(sameChapterPage, data,
							ReaderControl.getInstance().bookCache);
				} else {
					LinkedList newChapterPage = new LinkedList();
					TextLayout.getInstance().prependItem(newChapterPage, data,
							ReaderControl.getInstance().bookCache);
					lines.add(newChapterPage);
				}
				resolveNextPage();
				trimHead();
			}
		}
	}

	protected int[] locatePosition(int line, int index) {
		return findPosition(lines, line, index);
	}

	// Lays out all loaded chapter data again around the current reading position.
	@Override
	void onOpen() {
		// Rebuilds the layout from the chunks already held, keeping the reading position by the
		// current item's startOffset and reloading only as much as fills two pages on each side.
		// The rest are handed back to the position object.
		int oldSize = ReaderConfig.textSize;
		TextLayout.getInstance().setTextSize(ReaderConfig.textSize);

		paused = true;
		List temp = new LinkedList();
		for (int i = 0; i < pages.size(); ++i) {
			temp.add(pages.get(i));
		}
		int pageIndex = 0;
		if (0 <= curLine && 0 <= curIndex) {
			PageItem item = (PageItem) ((List) lines.get(curLine))
					.get(curIndex);
			pageIndex = item.startOffset;
		}

		// The chunk index must be taken before pages and lines are cleared.
		int start = findItemIndex(this.curLine, this.curIndex);
		pages.clear();
		lines.clear();
		curLine = curIndex = -1;
		prevLine = prevIndex = -1;
		nextLine = nextIndex = -1;
		if (null != this.listener) {
			int pageHeight = listener.getPageHeight();
			// A page height that no longer matches Counters.countB triggers an early view update.
			if (Counters.countB != pageHeight) {
				updateViewConfig(oldSize);
			}
		}

		ChapterData data = null;
		int before = start - 1;
		int end = start + 1;
		if (0 <= start) {
			data = (ChapterData) temp.get(start);
		}

		if (null != data) {
			LinkedList list = new LinkedList();
			TextLayout.getInstance().prependItem(list, data,
					ReaderControl.getInstance().bookCache);

			lines.add(list);
			pages.add(data);
			curLine = 0;

			// Below this position the preceding parts of the same chapter are laid out again too.
			if (data.offset < 40000) {
				for (int i = start - 1; i >= 0; --i) {
					ChapterData temp2 = (ChapterData) temp.get(i);
					if (data.chapterId == temp2.chapterId) {
						prependItemSilently(temp2);
						before = i - 1;
					} else {
						before = i;
						break;
					}
				}
			}
			// Example: a startOffset of 1200 in a chunk at offset 1000 gives readOffset 200.
			data.readOffset = pageIndex - data.offset;

			curIndex = findIndex(list, data);
		}
		// Further earlier chunks are taken from the saved list, not the renderer, until two pages
		// lie before.
		while (countPagesFrom(curLine, curIndex) < 2 && before >= 0) {
			ChapterData data2 = (ChapterData) temp.get(before);
			prependItemSilently(data2);
			--before;
		}
		int[] pos = findPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.prevLine = pos[0];
			this.prevIndex = pos[1];
		}
		int total = temp.size();
		while (countPagesAhead(curLine, curIndex) < 2 && end < total) {
			ChapterData data2 = (ChapterData) temp.get(end);
			appendItemSilently(data2);
			++end;
		}

		pos = findNextPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.nextLine = pos[0];
			this.nextIndex = pos[1];
		}
		// Later data is passed on in order. Earlier data, from index 0 up to and including
		// before, goes to prependChapter.
		while (end < temp.size()) {
			position.appendChapter((ChapterData) temp.get(end));
			++end;
		}
		// Earlier chunks go out in ascending order, starting at index 0.
		for (int i = 0; i <= before; ++i) {
			position.prependChapter((ChapterData) temp.get(i));
		}

		paused = false;

		// The final view update is skipped while action 2 is pending; dispatchActions then runs
		// the queued actions.
		if (null != listener && !hasAction((byte) 2)) {
			updateViewConfig(oldSize);
		}

		dispatchActions();

	}

	protected int[] locateNextPosition(int line, int index) {
		return findNextPosition(lines, line, index);
	}

	@Override
	boolean needsPrevPage() {
		// True while fewer than 12 pages lie before the previous page; a missing previous page
		// counts as 0.
		return countPagesFrom(prevLine, prevIndex) < 12;
	}

	@Override
	public void addPageToEnd(ChapterData data) {
		LinkedList list = new LinkedList();
		TextLayout.getInstance().prependItem(list, data,
				ReaderControl.getInstance().bookCache);
		pages.add(data);
		lines.add(list);
		curLine = 0;
		curIndex = findIndex(list, data);

		int[] pos = findPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.prevLine = pos[0];
			this.prevIndex = pos[1];
		}

		pos = findNextPosition(lines, curLine, curIndex);
		if (null != pos) {
			this.nextLine = pos[0];
			this.nextIndex = pos[1];
		}

		showPrePage();
		showCurrentPage();
		showNextPage();
	}

	@Override
	boolean needsNextPage() {
		// True while fewer than 15 pages lie after the next page.
		return countPagesAhead(nextLine, nextIndex) < 15;
	}

	@Override
	float getCurrentProgress() {
		// Progress at the end of the current page; when that is not positive, half the value at
		// the end of the next page. Example: 0.4 there gives 0.2.
		float ret = getLineHeight(curLine, curIndex);
		if (ret > 0)
			return ret;
		ret = getLineHeight(nextLine, nextIndex);
		ret = ret / 2;
		return ret;
	}

	/**
	 * Same insertion as prependPage but without resolving or trimming. Callers set the previous and
	 * next pages afterwards.
	 */
	void prependItemSilently(ChapterData data) {

		synchronized (this) {
			if (null != data) {
				pages.add(0, data);
				if (((ChapterData) pages.get(1)).chapterId == data.chapterId) {
					List sameChapterPage = (List) lines.get(0);
					int skidded = TextLayout.getInstance().addItem(
							sameChapterPage, data,
							ReaderControl.getInstance().bookCache);
					if (0 == prevLine) {
						prevIndex += skidded;
					}
					if (0 == curLine) {
						curIndex += skidded;
					}
					if (0 == nextLine) {
						nextIndex += skidded;
					}
				} else {
					LinkedList newChapterPage = new LinkedList();
					TextLayout.getInstance().addItem(newChapterPage, data,
							ReaderControl.getInstance().bookCache);
					lines.add(0, newChapterPage);
					if (prevLine >= 0) {
						++prevLine;
					}
					if (curLine >= 0) {
						++curLine;
					}
					if (nextLine >= 0) {
						++nextLine;
					}
				}
			}
		}
	}

	void appendItemSilently(ChapterData data) {

		synchronized (this) {
			if (null != data) {
				pages.add(data);
				int start = pages.size() >= 2 ? ((ChapterData) pages
						.get(pages.size() - 2)).chapterId
						: -1;
				if (start == data.chapterId) {
					List sameChapterPage = (List) lines.get(lines.size() - 1);
					TextLayout.getInstance().prependItem(sameChapterPage, data,
							ReaderControl.getInstance().bookCache);
				} else {
					LinkedList newChapterPage = new LinkedList();
					TextLayout.getInstance().prependItem(newChapterPage, data,
							ReaderControl.getInstance().bookCache);
					lines.add(newChapterPage);
				}
			}
		}
	}

	@Override
	public boolean toggleBookmark() {
		boolean success = false;
		if (isPageLocked()) {
			addAction((byte) 1);
			success = true;
		} else if (lines.size() != 0 && this.curLine >= 0) {
			if (hasMarkedPage(this.curLine, this.curIndex)) {
				ReaderControl.getInstance().showMessage(3000, 4);
				return false;
			}
			List list = (List) lines.get(curLine);
			PageItem item = (PageItem) list.get(curIndex);
			int chapterId = item.start;
			int index = -1;
			String text = null;
			// Image items store their end value and a fixed store string; text items use their tag
			// plus the next item's tag when that is text too.
			if (!item.isText()) {
				index = item.end;
				text = ReaderControl.getInstance().store.getString(7);
			} else {
				text = item.getTag();
				if (curIndex + 1 < list.size()) {
					PageItem next = (PageItem) list.get(curIndex + 1);
					if (next.isText()) {
						text += next.getTag();
					}
				}
			}
			position.addBookmark(position.bookId, chapterId, item.startOffset, text,
					getCurrentProgress(), index);

			if (null != listener) {
				BookPage page = listener.getCurrPage();
				// The current view is flagged only if the new bookmark is now found on this page.
				if (null != page && hasMarkedPage(curLine, curIndex)) {
					page.setBookmarked(true);
					listener.notifyPageDataChanged(page);
				}
			}
			success = true;
		}

		return success;
	}

	@Override
	void refreshBookmarks() {
		BookPage view = null;
		if (null != listener) {
			view = listener.getPrePage();
			if (null != view) {
				view.setBookmarked(hasMarkedPage(prevLine, prevIndex));
			}
			view = listener.getNextPage();
			if (null != view) {
				view.setBookmarked(hasMarkedPage(nextLine, nextIndex));
			}
			view = listener.getCurrPage();
			if (null != view) {
				view.setBookmarked(hasMarkedPage(curLine, curIndex));
			}
			listener.notifyPageDataChanged(view);
		}
	}

	@Override
	public void saveBookmark() {
		if (this.curLine >= 0 && this.curLine < lines.size()
				&& 0 <= this.curIndex) {
			List list = (List) lines.get(curLine);
			if (list.size() <= this.curIndex) {
				return;
			}
			PageItem item = (PageItem) list.get(curIndex);
			int chapterId = item.start;
			int index = -1;
			String text = null;
			if (!item.isText()) {
				index = item.end;
				text = ReaderControl.getInstance().store.getString(7);
			} else {
				text = item.getTag();
				if (curIndex + 1 < list.size()) {
					PageItem next = (PageItem) list.get(curIndex + 1);
					if (next.isText()) {
						text += next.getTag();
					}
				}
			}
			position.saveBookmark(position.bookId, chapterId, item.startOffset, text,
					getCurrentProgress(), index);
		}
	}

	@Override
	public BookPosition currentBookmark() {
		if (0 > this.curLine || 0 > this.curIndex || 0 == lines.size()
				|| this.curLine >= lines.size()) {
			return null;
		}
		List list = (List) lines.get(this.curLine);
		if (this.curIndex >= list.size()) {
			return null;
		}
		BookPosition position = null;
		PageItem start = (PageItem) list.get(this.curIndex);
		int chapterId = start.start;
		String text = "";
		if (start.isText()) {
			text = start.getTag();
		}
		ChapterData chapter = findPage(chapterId, start.end);
		int length = 0;
		if (null != chapter && chapter.hasText()) {
			length = ((String) chapter.data).length();
		}
		position = new BookPosition(length, text, chapterId, start.startOffset,
				start.end);
		return position;
	}

	@Override
	public boolean isAtEnd() {
		return -1 == nextLine;
	}

	@Override
	public boolean isAtStart() {
		return -1 == prevLine;
	}

	@Override
	public boolean isUiIdle() {
		return null == listener ? false : listener.isUiIdle();
	}

	@Override
	public boolean isAnimating() {
		return false;
	}

	@Override
	void clearPages() {
		this.curLine = -1;
		this.curIndex = -1;
		this.prevLine = -1;
		this.prevIndex = -1;
		this.nextLine = -1;
		this.nextIndex = -1;
		lines.clear();

		if (null != pages) {
			for (int i = 0; i < pages.size(); ++i) {
				ChapterData data = (ChapterData) pages.get(i);
				data.release();
				if (null != renderer) {
					renderer.releaseChapter(data.chapterId);
				}
			}
			pages.clear();
		}

		if (null != renderer) {
			renderer.close();
		}
	}

	@Override
	public void reloadView() {
		if (null != this.listener) {
			this.listener.reloadData(getPrePageData(),
					getCurrPageData(), getNextPageData());
		}
	}

	/**
	 * The neighbouring pages are built lazily, so their images arrive later through
	 * handleImageMessage.
	 */
	public BookPage getPrePageData() {
		synchronized (this) {
			return buildPage(prevLine, prevIndex, true);
		}
	}

	public BookPage getCurrPageData() {
		synchronized (this) {
			return buildPage(curLine, curIndex, false);
		}
	}
}
