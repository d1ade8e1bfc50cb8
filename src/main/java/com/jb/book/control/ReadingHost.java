/*
 * Keeps a book's loaded content as two lists that must stay in step: inherited `pages` holds
 * `ChapterData` chunks, and `pages2` holds the `PageItem` lines rendered from them, in the same
 * order. A line belongs to a chunk when `item.start` equals `chapterId` and `item.end` equals
 * `pageIndex`. Loading calls `renderer.getPrevChapter`/`getNextChapter` and inserts lines at
 * either end, giving each line a cumulative vertical offset in `scaleY`. Trimming drops whole
 * chunks from the far end once too many screens are buffered. Every screen count comes from
 * packing line heights plus `ReaderConfig.smallTextSize` into `viewHeight`. Shifts are reported to
 * the view callback, or applied to `currentIndex` when there is no view.
 */
package com.jb.book.control;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Message;

import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.PageSize;
import com.jb.book.render.model.RenderPage;
import com.jb.book.readerui.ReaderController;
import com.jb.book.readerui.ReaderViewCallback;
import com.jb.book.readerui.ScrollBookView;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// 阅读器宿主，充当了对阅读区域更新的控制中心
public class ReadingHost extends AbstractReader implements ReaderController {

	// 显示区域的回调，由外部传入
	ReaderViewCallback view = null;

	// 分页数据
	List pages2 = new LinkedList();

	// 没有view时使用的起始行位置
	int currentIndex = -1;

	public ReadingHost(ReaderControl c) {
		super(c);
		super.state = 2;
	}

	/**
	 * 判断是否需要加载后面的数据，并通知结束行所在的章节
	 */
	@Override
	public void onDataReset() {
		// Asks `position` for more content when fewer than 15 screens lie after the start line.
		// This reads `view` directly, so it needs `setView` to have been called first.
		if (needsNextPage()) {
			position.requestNext(isAtEnd());
		}

		// In scroll mode only, reports the chunk id of the last visible line, so `position` can
		// track which chapter is being read.
		if (!ReaderControl.pageMode) {
			int lineNum = view.getShowEndLine();
			if (lineNum >= 0 && lineNum < pages2.size()) {
				PageItem item = (PageItem) pages2.get(lineNum);
				position.onChapterShown(item.start);
			}
		}
	}

	/**
	 * 判断是否需要加载前面的数据，并通知起始行所在的章节
	 */
	@Override
	public void onPageChanged() {
		// Mirrors `onDataReset` toward the front: fewer than 12 screens before the start line
		// triggers `requestPrevious`, and the first visible line's chunk id is reported.
		if (needsPrevPage()) {
			position.requestPrevious(isAtStart());
		}

		if (!ReaderControl.pageMode) {
			int lineNum = view.getShowStartLine();
			if (lineNum >= 0 && lineNum < pages2.size()) {
				PageItem item = (PageItem) pages2.get(lineNum);
				position.onChapterShown(item.start);
			}
		}
	}

	/**
	 * 清理所有数据并通知view
	 */
	@Override
	public void resume() {
		super.resume();
		// Lines are recycled and chunks released before the view is told to drop its data. This
		// keeps the view from being left with references to lines that are about to be recycled.
		clearPages();
		if (view != null) {
			view.onClearData();
		}
	}

	@Override
	void onStateChanged(int statType) {
		// Each line receives the new state; lines added later are not updated here.
		for (Iterator it = pages2.iterator(); it.hasNext();) {
			PageItem item = (PageItem) it.next();
			item.setState(statType);
		}
	}

	/**
	 * 设置某一行的段前空格
	 */
	@Override
	void setLinePaddingAt(int at, int padding) {
		// The loop does not stop at the first hit: every line whose `findLink(at)` returns a line
		// gets the padding.
		for (Iterator it = pages2.iterator(); it.hasNext();) {
			PageItem item = (PageItem) it.next();
			TextLine line = item.findLink(at);
			if (line != null)
				line.startCol = padding;
		}
	}

	/**
	 * 设置某一行的文本内容
	 */
	@Override
	void setLineTextAt(int at, String text) {
		for (Iterator it = pages2.iterator(); it.hasNext();) {
			PageItem item = (PageItem) it.next();
			TextLine line = item.findLink(at);
			if (line != null)
				line.text = text;
		}
	}

	/**
	 * 获取当前的开始行的位置，启动的时候可能为0
	 */
	int currentStartLine() {
		// Without a view, `currentIndex` stands in for the visible start; it is -1 until a page
		// has been loaded.
		return view != null ? view.getShowStartLine() : currentIndex;
	}

	/**
	 * 处理图片绘制的消息，图片要求在显示区域有显示的时候才进行绘制，并在使用完之后及时回收
	 */
	@Override
	void handleImageMessage(Message msg) {
		int startIndex = currentStartLine();
		for (int i = 0; i < startIndex - 1; i++)
			// 回收图片占用的资源
			((PageItem) pages2.get(i)).restoreBitmap();
		int endIndex = computeEndPageIndex();
		for (int i = endIndex + 2; i < pages2.size(); i++)
			// 回收图片占用的资源
			((PageItem) pages2.get(i)).restoreBitmap();

		// `msg.obj` must be a `Placement`; its `line` is the item to draw and its `position` is
		// the index the view asked for.
		Placement holder = (Placement) msg.obj;
		PageItem item = holder.line;
		if (item.type == 4) {
			int line = -1;
			// Looks the item up by identity. If it has been trimmed away, `line` stays -1 and
			// normally falls outside the window.
			for (int i = 0; i < pages2.size(); i++) {
				if (item == pages2.get(i)) {
					line = i;
					break;
				}
			}
			if (line >= startIndex - 1 && line < endIndex + 2) {
				// Renders only if the line is still inside the kept window, so bitmaps are not
				// created for lines that would be freed on the next message.
				Bitmap bmp = renderer.renderBitmap((PageSize) item.content, (int) item.width, (int) item.height, item.start, item.end);
				if (null != bmp) {
					item.setBitmap(bmp);
					// `onImageUpdate` is sent only when the requested index is inside the visible
					// range, endpoints included.
					if (view != null && holder.position >= view.getShowStartLine() && holder.position <= view.getShowEndLine()) {
						view.onImageUpdate();
					}
				}
			}
		}
	}

	/**
	 * 请求加载图片行的内容
	 */
	@Override
	public void setItem(PageItem item, int position) {
		// Only type 4 lines are forwarded; `position.setItem` later delivers the image work back
		// through `handleImageMessage`.
		if (item.type == 4) {
			this.position.setItem(item, null, position);
		}
	}

	/**
	 * 设置显示区域的对象，可以用来获取当前的数据显示状态，方便数据更新前的处理
	 */
	public void setView(ReaderViewCallback view) {
		this.view = view;
	}

	/**
	 * 标记各行是否含有书签
	 */
	void markLinesBookmarked(List items, int startLine, int endLine) {
		// The range is half-open, [startLine, endLine), and `selected` is overwritten, so an
		// unmatched line is cleared.
		for (int i = startLine; i < endLine; i++) {
			PageItem item = (PageItem) items.get(i);
			item.selected = isLineBookmarked(item);
		}
	}

	/**
	 * 判断该行是否含有书签
	 */
	private boolean isLineBookmarked(PageItem item) {
		// Returns false when there is no chapter cache or its bookmark list is empty.
		RenderPage cache = position.getChapterCache();
		if (null == cache || cache.bookmarks.size() <= 0)
			return false;

		for (int i = 0; i < cache.bookmarks.size(); i++) {
			BookPosition bookmark = (BookPosition) cache.bookmarks.get(i);
			if (matchesBookmark(item, bookmark))
				return true;
		}
		return false;
	}

	private static boolean matchesBookmark(PageItem item, BookPosition bookmark) {
		// A match needs the same chunk id in `start`/`offset`. Then either `end` equals the
		// bookmark's `flags`, or the bookmark's `length` lies in [startOffset, endOffset).
		if (item.start != bookmark.offset)
			return false;
		return (item.end == bookmark.flags)
				|| (bookmark.length >= item.startOffset && bookmark.length < item.endOffset);
	}

	/**
	 * 将需要居中的行水平居中，其余行靠左
	 */
	static void centerLinesVertically(List pageItems, int startLine, int endLine) {
		for (int i = startLine; i < endLine; i++) {
			PageItem item = (PageItem) pageItems.get(i);
			if (item.isImage()) {
				// Image lines get a left inset of half the spare width; for example, `viewWidth`
				// 720 and width 400 give 160. Other lines start at 0.
				item.scaleX = (TextLayout.getInstance().viewWidth - item.width) / 2.0f;
			} else
				item.scaleX = 0.f;
		}
	}

	private int rowsBeforeIndex(int beforeAt) {
		return countRowsBefore(pages2, beforeAt,
				TextLayout.getInstance().viewHeight);
	}

	private int rowsFromIndex(int fromAt) {
		return countRowsFrom(pages2, fromAt, TextLayout.getInstance().viewHeight);
	}

	/**
	 * 计算beforeAt之前的行一共占了多少屏
	 */
	private static int countRowsBefore(List items, int beforeAt, float viewHeight) {
		// Packs lines greedily into screens of `viewHeight`, adding line spacing after each line
		// that fits. For example, height 100, lines of 40 and spacing 10: two lines fill 100, the
		// third starts a new row, and the fourth leaves 50, so 4 lines count as 2 screens.
		int rows = 0;
		// An index outside [0, size) gives 0, so an empty list or a -1 start line always reads as
		// "not enough before".
		if (beforeAt >= 0 && beforeAt < items.size()) {
			float currHeight = 0;
			for (int i = 0; i < beforeAt; i++) {
				PageItem item = (PageItem) items.get(i);
				if ((currHeight + item.height) <= viewHeight) {
					currHeight += item.height + ReaderConfig.smallTextSize;
				} else {
					currHeight = 0;
					rows++;
				}
			}

			// A leftover partial screen counts as a screen only if its height truncates above 1.
			int r = (int) currHeight;
			if (r > 1)
				rows++;
		}
		return rows;
	}

	/**
	 * 计算从fromAt到最后一行一共占了多少屏（不含当前屏）
	 */
	private static int countRowsFrom(List items, int fromAt, float viewHeight) {
		int rows = 0;
		// An out-of-range start returns 0 rather than -1, so callers see too little content and
		// load more.
		if (fromAt < 0 || fromAt >= items.size())
			return rows;

		float currHeight = 0;
		for (int i = fromAt; i < items.size(); i++) {
			PageItem item = (PageItem) items.get(i);
			if ((currHeight + item.height) > viewHeight) {
				rows++;
				currHeight = 0;
			} else {
				currHeight += item.height + ReaderConfig.smallTextSize;
			}
		}

		int r = (int) currHeight;
		if (r > 1)
			rows++;

		// The screen holding `fromAt` is subtracted, so the result counts only the screens after
		// it.
		return rows - 1;
	}

	/**
	 * 计算某页数据一共占了多少屏
	 */
	private int countRowsOfPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pages.size())
			return 0;

		ChapterData chap = (ChapterData) pages.get(pageIndex);
		int rows = 0;
		float currHeight = 0;
		boolean hit = false;
		// Counts only the first contiguous run of lines belonging to that chunk, and stops
		// scanning at the first line that belongs elsewhere.
		for (int i = 0; i < pages2.size(); i++) {
			PageItem item = (PageItem) pages2.get(i);
			if (item.start == chap.chapterId && item.end == chap.pageIndex) {
				hit = true;
				if (currHeight + item.height > TextLayout.getInstance().viewHeight) {
					currHeight = 0;
					rows++;
				} else
					currHeight += item.height + ReaderConfig.smallTextSize;
			} else if (hit)
				break;
		}

		int r = (int) currHeight;
		if (r > 1)
			rows++;

		return rows;
	}

	/**
	 * 设置文本显示区域的大小，绘制或者重新渲染
	 */
	private void applyViewConfigure(int textSize) {
		// The drawing rect is the content box offset by the margins. For example, margins 20/30
		// with content 680×1200 give Rect(20, 30, 700, 1230).
		Rect rect = new Rect(ReaderConfig.marginLeft, ReaderConfig.marginTop,
				ReaderConfig.contentWidth + ReaderConfig.marginLeft, ReaderConfig.contentHeight
						+ ReaderConfig.marginTop);
		// Needs a non-null `view`. It passes the live `pages2` list and `currentIndex` together
		// with the layout values.
		view.updateViewConfigure(Counters.countA,
				Counters.countB, // 页面的高度
				rect, // 绘制区域
				textSize, // 文字大小
				ReaderConfig.smallTextSize, // 绘制的行距
				TextLayout.getInstance().paint.getTypeface(), // 绘制的字体
				pages2,// 总的内容
				currentIndex); // 当前的开始行的位置
	}

	/**
	 * 根据PageItem找到对应的PageData，用于重新渲染
	 */
	private int indexOfPageData(int line) {
		PageItem item = (PageItem) pages2.get(line);
		// Returns the position in `pages` of the chunk that owns the line, or -1 if that chunk is
		// no longer loaded.
		for (int i = 0; i < pages.size(); i++) {
			ChapterData chap = (ChapterData) pages.get(i);
			if (chap.chapterId == item.start && chap.pageIndex == item.end)
				return i;
		}
		return -1;
	}

	/**
	 * 在末尾加入一页数据，并把全部内容交给view
	 */
	@Override
	public void addPageToEnd(ChapterData page) {
		// 将新加入的PageData渲染成PageItem
		List pageItems = pages2;
		// `prependItem` adds the new lines after the existing ones, so they occupy [firstLine,
		// size).
		int firstLine = pageItems.size();
		TextLayout.getInstance().prependItem(pageItems, page,// 要渲染的数据
				ReaderControl.getInstance().bookCache);
		// 计算渲染后的ScaleY
		if (pageItems.size() > firstLine) {
			PageItem item = (PageItem) pageItems.get(firstLine);
			item.scaleY = 0;
			// Offsets continue from the previous last line. For example, prev scaleY 300, height
			// 40 and spacing 10 give 350; with no previous line the first offset is 0.
			if (firstLine > 0) {
				PageItem prev = (PageItem) pageItems.get(firstLine - 1);
				item.scaleY = prev.scaleY + prev.height
						+ ReaderConfig.smallTextSize;
			}
			for (int i = firstLine + 1; i < pageItems.size(); i++) {
				PageItem next = (PageItem) pageItems.get(i);
				next.scaleY = item.scaleY + item.height
						+ ReaderConfig.smallTextSize;
				item = next;
			}

			// 对所有行重新居中
			centerLinesVertically(pageItems, firstLine, pageItems.size());
			// 重新标记选中
			markLinesBookmarked(pageItems, firstLine, pageItems.size());
		}
		// 将PageData插入
		pages.add(page);

		// The start index is recomputed from the newly added chunk before the full list is handed
		// to the view.
		currentIndex = findIndex(pages2, page);
		view.setData(pageItems, currentIndex);
	}

	/**
	 * 加载一页数据，并在前后补充足够显示的内容
	 */
	@Override
	boolean loadPage(ChapterData page) {
		ChapterData next = page;
		// 将新加入的PageData渲染成PageItem
		int firstLine = pages2.size();
		TextLayout.getInstance().prependItem(pages2, page,// 要渲染的数据
				ReaderControl.getInstance().bookCache);
		// 计算渲染后的ScaleY
		if (pages2.size() > firstLine) {
			PageItem item = (PageItem) pages2.get(firstLine);
			item.scaleY = 0;
			if (firstLine > 0) {
				PageItem prev = (PageItem) pages2.get(firstLine - 1);
				item.scaleY = prev.scaleY + prev.height
						+ ReaderConfig.smallTextSize;
			}
			for (int i = firstLine + 1; i < pages2.size(); i++) {
				PageItem nextItem = (PageItem) pages2.get(i);
				nextItem.scaleY = item.scaleY + item.height
						+ ReaderConfig.smallTextSize;
				item = nextItem;
			}

			// 对所有行重新居中
			centerLinesVertically(pages2, firstLine, pages2.size());
			// 重新标记选中
			markLinesBookmarked(pages2, firstLine, pages2.size());
		}
		pages.add(page);

		// 同一章节前面的数据一并加载
		ChapterData prev = next;
		// For chunks with `offset` below 40000, the preceding `pageIndex` chunks are pulled in
		// first. `prev` ends at the earliest one, so the fill loops below continue from there.
		if (page.offset < 40000) {
			for (int i = page.pageIndex - 1; i >= 0; i--) {
				prev = renderer.getPrevChapter(prev);
				prependPageData(prev);
			}
		}

		currentIndex = findIndex(pages2, page);
		// Ensures at least two screens before and two after the start line, stopping early when
		// the renderer has no more chapters.
		while (rowsBeforeIndex(currentIndex) < 2) {
			prev = renderer.getPrevChapter(prev);
			if (null == prev)
				break;
			prependPageData(prev);
		}
		while (rowsFromIndex(currentIndex) < 2) {
			next = renderer.getNextChapter(next);
			if (null == next)
				break;
			appendPageData2(next);
		}

		// 加载当前位置附近的图片
		int start = Math.max(0, currentIndex - 1);
		int end = Math.min(pages2.size() - 1, currentIndex + 2);
		// Pre-renders type 4 bitmaps for lines start-1 through start+2, clamped to the list
		// bounds.
		for (int i = start; i <= end; i++) {
			PageItem item = (PageItem) pages2.get(i);
			if (item.type == 4) {
				Bitmap bmp = renderer.renderBitmap((PageSize) item.content, (int) item.width, (int) item.height, item.start, item.end);
				if (null != bmp) {
					item.setBitmap(bmp);
				}
			}
		}
		return true;
	}

	/**
	 * 判断当前显示区域之后是否还需要加载数据
	 */
	@Override
	boolean needsNextPage() {
		// 15 screens is the forward buffer target; `onDataReset` uses this check.
		return rowsFromIndex(currentStartLine()) < 15;
	}

	/**
	 * 判断当前显示区域之前是否还需要加载数据
	 */
	@Override
	boolean needsPrevPage() {
		// 12 screens is the backward buffer target. It reads the view's start line directly, so a
		// view must be set.
		return rowsBeforeIndex(view.getShowStartLine()) < 12;
	}

	/**
	 * 返回显示的结束行
	 */
	private int computeEndPageIndex() {
		if (view == null) {// 没有view，就按照scaleY来计算
			// Without a view, the end is the last line whose offset is within `viewHeight` of the
			// start line; this needs `currentIndex` to be valid. For example, offsets 50·i with
			// height 1000 return index 20. If everything fits, it returns `currentIndex` itself.
			float scaleY = ((PageItem) pages2.get(currentIndex)).scaleY;
			for (int i = currentIndex + 1; i < pages2.size(); i++) {
				float scaleY2 = ((PageItem) pages2.get(i)).scaleY;
				if (scaleY2 - scaleY > TextLayout.getInstance().viewHeight)
					return i - 1;
			}
			return currentIndex;
		} else {
			return view.getShowEndLine();
		}
	}

	/**
	 * 删除开始的一章数据
	 */
	private void removeFirstPageData() {
		// The chunk's ids are captured so its lines can still be matched after the chunk is
		// released and removed.
		ChapterData p = (ChapterData) pages.get(0);
		int bookID = p.chapterId;
		int chapterID = p.pageIndex;
		p.release();
		renderer.releaseChapter(p.chapterId);
		pages.remove(0);

		List items = pages2;
		int count = 0;
		// Counts how many leading lines belong to the removed chunk; scanning stops at the first
		// line that does not.
		for (int i = 0; i < items.size(); i++) {
			PageItem item = (PageItem) items.get(i);
			if (item.start == bookID && item.end == chapterID)
				count++;
			else
				break;
		}

		// 每次最多删除20行
		for (int offset = 0; offset < count;) {
			// Removes at most 20 lines per batch; for example, 45 lines go as 20, 20 and 5.
			final int size = Math.min(20, (count - offset));

			// Each batch is removed under `ScrollBookView.mLock`, and the view is shifted by the
			// batch size inside the same lock, so removal and index shift happen together.
			synchronized (ScrollBookView.mLock) {
				for (int i = offset; i < offset + size; i++) {
					items.remove(0);
				}
				if (view != null)
					view.onFirstDataChanged(0 - size);
				else
					currentIndex -= size;
			}

			offset += 20;
		}
	}

	/**
	 * 删除结束的一章数据
	 */
	private void removeLastPageData() {
		ChapterData p = (ChapterData) pages.get(pages.size() - 1);
		int bookID = p.chapterId;
		int chapterID = p.pageIndex;
		p.release();
		renderer.releaseChapter(p.chapterId);
		pages.remove(pages.size() - 1);

		List items = pages2;
		int count = 0;
		// Lines are removed from the tail while they belong to the removed chunk.
		while (items.size() > 0) {
			PageItem item = (PageItem) items.get(items.size() - 1);
			if (item.start == bookID && item.end == chapterID) {
				items.remove(items.size() - 1);
				count++;
				// `view.onLastDataChanged` is called after every 21 removals (for example, after
				// the 21st and 42nd of 50 lines), plus once at the end. The in-loop call uses
				// `view` without a null check.
				if (count > 20) {
					view.onLastDataChanged();
					count = 0;
				}
			} else
				break;
		}


		if (view != null)
			view.onLastDataChanged();
	}

	/**
	 * 从末尾追加一章数据
	 */
	@Override
	void appendPage(ChapterData page) {
		synchronized (this) {
			if (null == page) {
				return;
			}

			// 加入
			pages.add(page);
			int count = pages2.size();
			// 将新加入的PageData渲染成PageItem
			List newItems = new ArrayList();
			// Lays out into a separate list and adds it to `pages2` in one `addAll`, so `pages2`
			// only receives lines whose offsets and flags are already set.
			TextLayout.getInstance().prependItem(newItems, page,// 要渲染的数据
					ReaderControl.getInstance().bookCache);
			// 计算渲染后的ScaleY
			if (newItems.size() > 0) {
				PageItem item = (PageItem) newItems.get(0);
				item.scaleY = 0;
				if (count > 0) {
					// The first new offset continues from the current last line of `pages2`, not
					// from 0.
					PageItem prev = (PageItem) pages2.get(count - 1);
					item.scaleY = prev.scaleY + prev.height
							+ ReaderConfig.smallTextSize;
				}
				for (int i = 1; i < newItems.size(); i++) {
					PageItem next = (PageItem) newItems.get(i);
					next.scaleY = item.scaleY + item.height
							+ ReaderConfig.smallTextSize;
					item = next;
				}
				centerLinesVertically(newItems, 0, newItems.size());
				markLinesBookmarked(newItems, 0, newItems.size());
				// 直接将渲染后的PageItem加入到后面
				pages2.addAll(newItems);
			}

			if (view != null)
				view.onLastDataChanged();

			// 判断是否需要截断前面的数据
			trimFrontPages();
		}
	}

	/**
	 * 从头部追加数据
	 */
	@Override
	void prependPage(ChapterData page) {
		synchronized (this) {
			if (null == page)
				return;
			pages.add(0, page);

			List pageItems = new LinkedList();
			// `addItem` returns a count, `prepend`, that is passed to the view as the shift of
			// existing indices.
			int prepend = TextLayout.getInstance().addItem(pageItems, page,// 要渲染的数据
					ReaderControl.getInstance().bookCache);
			// 重新标记选中
			markLinesBookmarked(pageItems, 0, pageItems.size());
			centerLinesVertically(pageItems, 0, pageItems.size());
			float startScaleY = 0;
			if (pages2.size() > 0)
				startScaleY = ((PageItem) pages2.get(0)).scaleY;
			// Offsets are built backwards from the current first line. For example, first scaleY
			// 0, a last new line of height 40 and spacing 10 give -50; a line of 30 before it
			// gives -90. Offsets can therefore go negative.
			for (int i = pageItems.size() - 1; i >= 0; i--) {
				PageItem item = (PageItem) pageItems.get(i);
				item.scaleY = startScaleY - item.height
						- ReaderConfig.smallTextSize;

				// Inserting at 0 while walking from the last new line keeps the new lines in their
				// original order.
				pages2.add(0, item);
				startScaleY = item.scaleY;
			}
			// 通知显示的是一些已有的数据被更新了
			if (view != null)
				view.onFirstDataChanged(prepend);
			
			// Unlike `prependPageData`, this leaves `currentIndex` unchanged and relies on the
			// view notification for the shift.
			trimBackPages();
		}
	}

	@Override
	void fillForward() {
		// Trims first, then measures, so `originRows` reflects the buffer after trimming.
		trimFrontPages();
		// 实现对当前章节或者下一章节前缓存一页
		if (pages.size() > 0) {
			// 1:当前页面保留的行数
			int originRows = rowsFromIndex(currentStartLine());

			// 2：
			ChapterData data = (ChapterData) pages.get(pages.size() - 1);
			// Appends chunks until the screens after the start exceed the measured count plus one,
			// or until `position.running` is cleared.
			while ((rowsFromIndex(currentStartLine()) <= originRows + 1) && position.running) {
				ChapterData prev = data;

				if (null == (data = renderer.getNextChapter(prev))) {
					// A null next chunk counts as a load failure only when the renderer says the
					// previous chunk is not the last chapter.
					if (!renderer.isLastChapter(prev))
						ReaderControl.getInstance().onLoadFailed(this.position.loadFailure);
					break;
				}

				// 将数据显示到显示区域中
				appendPageData2(data);

				if (view != null)
					view.onLastDataChanged();
			}
		}
	}

	@Override
	void onClose() {
		// Mirror of `fillForward` toward the front: trim the back, then prepend until at least one
		// more screen lies before the start.
		trimBackPages();

		// 实现对当前章节或者上一章节后预加载一页
		if (pages.size() > 0) {
			// 1：加载之前起始行的位置
			int originRows = rowsBeforeIndex(view.getShowStartLine());

			// 2：
			ChapterData data = (ChapterData) pages.get(0);

			while ((rowsBeforeIndex(view.getShowStartLine()) <= originRows) && position.running) {
				ChapterData prev = data;

				if (null == (data = renderer.getPrevChapter(prev))) {
					if (!renderer.isFirstChapter(prev))
						ReaderControl.getInstance().onLoadFailed(this.position.loadFailure);
					break;
				}

				// 将新加入的PageData渲染成PageItem 把章节数据加载到内存
				int pagesize = pages2.size();
				prependPageData(data);
				// The shift is the number of lines the chunk added. Since `prependPageData`
				// already moved `currentIndex`, the no-view branch adds it again.
				int prepend = pages2.size() - pagesize;

				// 通知显示的是一些已有的数据被更新了
				if (view != null)
					view.onFirstDataChanged(prepend);
				else
					currentIndex += prepend;
			}
		}
	}

	@Override
	void onOpen() {
		final int textSize = ReaderConfig.textSize;
		TextLayout.getInstance().setTextSize(ReaderConfig.textSize);

		// 复制当前已加载的页面数据
		List pageDatas = new LinkedList();

		// Copies the chunk list because `pages` is cleared below; the copy is the source for
		// relaying everything out at the new text size.
		for (int i = 0; i < pages.size(); i++)
			pageDatas.add(pages.get(i));

		int bookCut = 0;

		int beforeIndex;
		int afterIndex;
		int line = currentStartLine();

		int index = 0;
		// `bookCut` records the text offset of the current start line so the same text stays at
		// the top after relayout. If the start line is out of range, `index` stays 0 and chunk 0
		// is used with `bookCut` 0.
		if (line >= 0 && line < pages2.size()) {
			bookCut = ((PageItem) pages2.get(line)).startOffset;
			index = indexOfPageData(line);
		}

		// 判断是否需要重新加载阅读器数据
		if (index >= 0 && index < pageDatas.size()) {
			beforeIndex = index - 1;
			afterIndex = index + 1;
		} else {
			dispatchActions();
			return;
		}

		// 清空显示的数据
		super.paused = true;
		pages.clear();
		for (int i = 0; i < pages2.size(); i++)
			((PageItem) pages2.get(i)).recycle();
		pages2.clear();
		currentIndex = -1;

		if (view != null) {
			int pageHeight = view.getPageHeight();
			// The view is reconfigured before layout only when its page height no longer matches
			// `Counters.countB`; the 200 ms sleep follows that change.
			if (Counters.countB != pageHeight) {
				applyViewConfigure(textSize);
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// 添加当前的data
		ChapterData page = (ChapterData) pageDatas.get(index);
		// The current chunk is laid out first, alone, so its offsets start from 0.
		TextLayout.getInstance().prependItem(pages2, page,// 要渲染的数据
				ReaderControl.getInstance().bookCache);
		pages.add(page);
		// 计算渲染后的ScaleY
		if (pages2.size() > 0) {
			PageItem item = (PageItem) pages2.get(0);
			item.scaleY = 0;
			if (0 > 0) {
				PageItem prev = (PageItem) pages2.get(0 - 1);
				item.scaleY = prev.scaleY + prev.height
						+ ReaderConfig.smallTextSize;
			}
			for (int i = 0 + 1; i < pages2.size(); i++) {
				PageItem next = (PageItem) pages2.get(i);
				next.scaleY = item.scaleY + item.height
						+ ReaderConfig.smallTextSize;
				item = next;
			}

			// 对所有行重新居中
			centerLinesVertically(pages2, 0, pages2.size());
			// 重新标记选中
			markLinesBookmarked(pages2, 0, pages2.size());
		}
		// 修正位置信息，使其指向之前的开始行
		page.readOffset = bookCut - page.offset;

		// `readOffset` was just set to `bookCut - page.offset` (for example, 5230 - 5000 = 230) so
		// the reader position points at the old start line.
		currentIndex = findIndex(pages2, page);

		// 同一章节前面的数据一并加载
		if (page.offset < 40000) {
			// Earlier chunks are re-added only while they share the current `chapterId`.
			// `beforeIndex` ends at the first chunk not re-added, or at -1.
			for (int i = index - 1; i >= 0; i--) {
				ChapterData prev = (ChapterData) pageDatas.get(i);
				if (page.chapterId != prev.chapterId) {
					beforeIndex = i;
					break;
				}
				prependPageData(prev);
				beforeIndex = i - 1;
			}
		}

		// 实现对当前章节或者上一章节后预加载一页
		while (rowsBeforeIndex(currentIndex) < 2 && beforeIndex >= 0) {
			// Walks further back through the saved chunks until two screens precede the start line
			// or the saved chunks run out.
			ChapterData prev = (ChapterData) pageDatas.get(beforeIndex);

			prependPageData(prev);

			beforeIndex--;
		}

		// 实现对当前章节或者下一章节前缓存一页
		int count = pageDatas.size();
		while (rowsFromIndex(currentIndex) < 2 && afterIndex < count) {
			// Adds saved chunks after the current one until two screens follow the start line.
			ChapterData data = (ChapterData) pageDatas.get(afterIndex);

			appendPageData2(data);

			++afterIndex;
		}

		// Saved chunks that were not laid out are handed back to `position` instead of being
		// dropped: trailing ones via `appendChapter`, leading ones via `prependChapter`.
		for (int i = afterIndex; i < pageDatas.size(); i++) {
			ChapterData data = (ChapterData) pageDatas.get(i);

			position.appendChapter(data);
		}

		for (int i = 0; i <= beforeIndex; i++) {
			ChapterData data = (ChapterData) pageDatas.get(i);

			position.prependChapter(data);
		}

		super.paused = false;
		// The view is reconfigured here unless action 2 is queued; `dispatchActions` then runs it.
		if (view != null && !hasAction((byte) 2))
			applyViewConfigure(textSize);

		dispatchActions();
	}

	/**
	 * 检测当前屏幕内是否有书签
	 */
	private boolean hasBookmarkOnScreen() {
		int startLine = view.getShowStartLine();
		int endLine = view.getShowEndLine();
		// The visible range is clamped to the list bounds before scanning `selected` flags.
		startLine = Math.max(0, startLine);
		endLine = Math.min(endLine, pages2.size() - 1);
		for (int i = startLine; i <= endLine; i++) {
			PageItem item = (PageItem) pages2.get(i);
			if (item.selected)
				return true;
		}
		return false;
	}

	// 在当前开始行添加书签
	@Override
	public boolean toggleBookmark() {
		boolean added = true;
		// While the page is locked, the request is queued as action 1 and the method returns true.
		if (isPageLocked()) { // 忙碌时放入到队列中稍后处理
			addAction((byte) 1);
		} else if (null == view) {
			return false;
		} else {
			// 同一屏幕内只能添加一个书签
			if (hasBookmarkOnScreen()) {
				// Only one bookmark per screen: an existing mark on screen shows message 4 and
				// nothing is added.
				ReaderControl.getInstance().showMessage(3000, 4);
				return false;
			}

			int lineNum = view.getShowStartLine();
			if (pages2.size() == 0 || lineNum < 0)
				return false;

			PageItem item = (PageItem) pages2.get(lineNum);

			int imageCount = -1;
			String title = "";
			// The title is the start line's tag, plus the next line's tag if it is text. Non-text
			// lines use stored string 7, and their `end` is passed as `imageCount`.
			if (item.isText()) {
				title = item.getTag();
				// 看下一行会不会满足
				if (lineNum + 1 < pages2.size()) {
					PageItem next = (PageItem) pages2.get(lineNum + 1);
					if (next.isText())
						title += next.getTag();
				}
			} else {
				title = ReaderControl.getInstance().store.getString(7);
				imageCount = item.end;
			}

			// Position is the start line's chunk id and `startOffset`. Progress comes from the
			// last visible line.
			BookPosition bookmark = position.addBookmark(position.bookId, item.start, item.startOffset,
					title, getCurrentProgress(), imageCount);
			if (null == bookmark) {
				added = false;
			} else {
				markBookmarkedLines(bookmark); // 将书签所在行标记出来
				if (view != null)
					view.onBookmarkChanged();
			}
		}

		return added;
	}

	/**
	 * 将书签所在的行标记出来
	 */
	private void markBookmarkedLines(BookPosition book) {
		for (int i = 0; i < pages2.size(); i++) {
			PageItem item = (PageItem) pages2.get(i);
			// Only lines with `start` equal to the bookmark's `offset` are checked. The break
			// assumes lines are ordered by ascending `start`, and marks are only ever set here,
			// never cleared.
			if (item.start < book.offset)
				continue;
			else if (item.start > book.offset)
				break;
			if (!item.selected)
				item.selected = isLineBookmarked(item);
		}
	}

	/**
	 * 刷新所有行的书签标记
	 */
	@Override
	void refreshBookmarks() {
		if (pages2 != null && pages2.size() > 0)
			markLinesBookmarked(pages2, 0, pages2.size());
		if (view != null) {
			view.onBookmarkChanged();
		}
	}

	@Override
	public void saveBookmark() {
		if (null == view)
			return;

		int line = view.getShowStartLine();
		if (line < 0 || line >= pages2.size())
			return;

		PageItem item = (PageItem) pages2.get(line);
		int imageCount = -1;
		String title = "";
		// Same title and `imageCount` rules as `toggleBookmark`, but the result goes to
		// `position.saveBookmark` with no screen check.
		if (!item.isText()) {
			title = ReaderControl.getInstance().store.getString(7);
			imageCount = item.end;
		} else {
			title = item.getTag();
			// 看下一行会不会满足
			if (line + 1 < pages2.size()) {
				PageItem next = (PageItem) pages2.get(line + 1);
				if (next.isText())
					title += next.getTag();
			}
		}
		position.saveBookmark(this.position.bookId, item.start, item.startOffset, title,
				getCurrentProgress(), imageCount);
	}

	/**
	 * 获取当前显示区域的阅读进度
	 */
	@Override
	float getCurrentProgress() {
		// Returns -1 with no view; otherwise it reports progress at the last visible line.
		return view == null ? -1 : getPageProgress(view.getShowEndLine());
	}

	@Override
	public float getPageProgress(int endIndex) {
		// An out-of-range index falls back to the last line. An empty list or a missing renderer
		// returns the fixed 0.533f.
		if (endIndex < 0 || endIndex >= pages2.size())
			endIndex = pages2.size() - 1;
		if (endIndex < 0 || renderer == null)
			return 0.533f;
		PageItem item = (PageItem) pages2.get(endIndex);
		return renderer.getScale(item.start, item.endOffset);
	}

	/**
	 * 获取当前开头的书签
	 */
	@Override
	public BookPosition currentBookmark() {
		if (null == view) {
			return null;
		} else {
			int lineNum = view.getShowStartLine();
			if (-1 == lineNum || lineNum >= pages2.size())
				return null;

			PageItem item = (PageItem) pages2.get(lineNum);
			String title = item.isText() ? item.getTag() : "";
			ChapterData chap = findPage(item.start, item.end);
			// `len` is the text length of the owning chunk, or 0 when that chunk is not loaded or
			// holds no text.
			int len = chap != null && chap.hasText() ? ((String) chap.data).length() : 0;
			return new BookPosition(len, title, item.start, item.startOffset,
					item.end);
		}
	}

	/**
	 * 是否处于正文结束位置
	 */
	@Override
	public boolean isAtEnd() {
		// True when the last visible line is the last loaded line, so more content is needed after
		// it.
		return computeEndPageIndex() >= pages2.size() - 1;
	}

	/**
	 * 是否处于正文开始位置
	 */
	@Override
	public boolean isAtStart() {
		// Also true for -1, that is, when nothing is loaded.
		return currentStartLine() <= 0;
	}

	/**
	 * 返回当前的UI是否可以正常操作或者有动画
	 */
	@Override
	public boolean isUiIdle() {
		return view == null ? false : view.isUiIdle();
	}

	/**
	 * 停止view正在播放的动画
	 */
	@Override
	public boolean isAnimating() {
		// Calls `stopAnimation` and returns its result; without a view it returns false.
		return view == null ? false : view.stopAnimation();
	}

	@Override
	public void reloadView() {
		if (view != null)
			view.reloadData(getPages(), getCurrentIndex());
	}

	public List getPages() {
		// Returns the live line list, not a copy; the view and this class share it.
		return pages2;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	void clearPages() {
		// Lines are recycled before chunks are released, then the renderer is closed.
		currentIndex = -1;
		// 先清理pages2，回收资源
		for (int i = 0; i < pages2.size(); i++)
			((PageItem) pages2.get(i)).recycle();
		pages2.clear();
		// 再清理pages
		for (int i = 0; i < pages.size(); i++) {
			ChapterData p = (ChapterData) pages.get(i);
			p.release();
			renderer.releaseChapter(p.chapterId);
		}
		pages.clear();
		// `renderer.releaseChapter` is called in the loop above without this null check.
		if (renderer != null)
			renderer.close();
	}

	/**
	 * 将一页的原始数据渲染成PageItem，并插入到PageItem数据的开始
	 */
	void prependPageData(ChapterData page) {
		synchronized (this) {
			if (null != page) {
				pages.add(0, page);
				List pageItems = new LinkedList();
				// Same backward layout as `prependPage`, but with no view notification or
				// trimming; callers handle those.
				int prepend = TextLayout.getInstance().addItem(pageItems, page,// 要渲染的数据
						ReaderControl.getInstance().bookCache);
				// 重新标记选中
				markLinesBookmarked(pageItems, 0, pageItems.size());
				centerLinesVertically(pageItems, 0, pageItems.size());
				float startScaleY = 0;
				if (pages2.size() > 0)
					startScaleY = ((PageItem) pages2.get(0)).scaleY;
				for (int i = pageItems.size() - 1; i >= 0; i--) {
					PageItem item = (PageItem) pageItems.get(i);
					item.scaleY = startScaleY - item.height
							- ReaderConfig.smallTextSize;

					pages2.add(0, item);
					startScaleY = item.scaleY;
				}

				// `currentIndex` moves by the number of added lines so it keeps pointing at the
				// same line.
				this.currentIndex += prepend;
			}
		}
	}

	/**
	 * 将一页的原始数据渲染成PageItem，并插入到PageItem数据的末尾
	 */
	void appendPageData2(ChapterData page) {
		synchronized (this) {
			if (null != page) {
				pages.add(page);
				// 将新加入的PageData渲染成PageItem
				List pageItems = pages2;
				// Same forward layout as `addPageToEnd`, but it does not touch `currentIndex` or
				// notify the view.
				int firstLine = pageItems.size();
				TextLayout.getInstance().prependItem(pageItems, page,// 要渲染的数据
						ReaderControl.getInstance().bookCache);
				// 计算渲染后的ScaleY
				if (pageItems.size() > firstLine) {
					PageItem item = (PageItem) pageItems.get(firstLine);
					item.scaleY = 0;
					if (firstLine > 0) {
						PageItem prev = (PageItem) pageItems.get(firstLine - 1);
						item.scaleY = prev.scaleY + prev.height
								+ ReaderConfig.smallTextSize;
					}
					for (int i = firstLine + 1; i < pageItems.size(); i++) {
						PageItem next = (PageItem) pageItems.get(i);
						next.scaleY = item.scaleY + item.height
								+ ReaderConfig.smallTextSize;
						item = next;
					}

					// 对所有行重新居中
					centerLinesVertically(pageItems, firstLine, pageItems.size());
					// 重新标记选中
					markLinesBookmarked(pageItems, firstLine, pageItems.size());
				}
			}
		}
	}

	/**
	 * 删除前面多余的数据
	 */
	private void trimFrontPages() {
		synchronized (this) {
			// Removes one chunk at a time and re-checks, since each removal changes the screen
			// counts.
			while (needsFrontTrim())
				removeFirstPageData();
		}
	}

	/**
	 * 删除后面多余的数据
	 */
	private void trimBackPages() {
		synchronized (this) {
			while (needsBackTrim())
				removeLastPageData();
		}
	}

	/**
	 * 判断是否还需要删除前面的内容
	 */
	private boolean needsFrontTrim() {
		// Never trims the only chunk. It trims the first chunk when, after removing it, more than
		// 15 screens would still precede the start line.
		int min = 15;// 缓存的行数
		if (pages.size() <= 1)
			return false;
		else {
			// 计算现在需要保留的行数
			int removeRows = countRowsOfPage(0);
			int currLine = currentStartLine();
			int originRows = rowsBeforeIndex(currLine);
			// For example, 20 screens before the start and a first chunk of 3 screens give 17 >
			// 15, so the chunk is removed.
			return originRows - removeRows > min;
		}
	}

	/**
	 * 判断是否还需要删除后面的内容
	 */
	private boolean needsBackTrim() {
		int min = 20;// 缓存多少行
		if (pages.size() <= 1)
			return false;
		else {
			// 计算现在需要保留的行数
			int removeRows = countRowsOfPage(pages.size() - 1);
			// Back trimming keeps more than 20 screens after the start. It reads the view's start
			// line directly, so a view must be set.
			int currLine = view.getShowStartLine();
			int originRows = rowsFromIndex(currLine);
			return originRows - removeRows > min;
		}
	}

	@Override
	public String getLineText(int bookID, int paraIndex) {
		// Returns null when no renderer is set.
		return null == renderer ? null : renderer.getText(bookID, paraIndex);
	}
}
