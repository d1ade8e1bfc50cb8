package com.jb.book.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jb.book.readerui.BookPage;
import com.jb.book.readerui.PageDataProvider;
import com.jb.book.readerui.ReaderViewCallback;
import com.jb.book.render.BookRenderer;
import com.jb.book.render.RendererPool;
import com.jb.book.render.model.BookPosition;
import com.jb.book.render.model.ChapterData;
import com.jb.book.render.model.ChapterInfo;
import com.jb.book.render.model.RenderPage;
import com.jb.book.render.model.RenderStyle;
import com.jb.book.settings.ReaderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reading engine: opens a book through its renderer, lays its chapters out in the current
 * view's reader (PageManager for flip and slide, ReadingHost for scroll), loads more as the reader
 * turns, and keeps the book's bookmarks and notes through its host (store).
 */
public class ReaderControl {
	private static ReaderControl instance;
	/** A reader page is open. */
	public static boolean running = false;
	/** Loads run on the caller's thread; otherwise on the engine's own thread. */
	public static boolean runInline = true;
	/** The current view turns pages (flip, slide) rather than scrolling. */
	public static boolean pageMode = true;

	public int bookId = -1;
	public int chapterId = -1;
	/** The book type; 2 is a plain text book, whose bookmarks apply to every chapter. */
	public int mode;
	/** Loads may go on; abortStart clears it. */
	public boolean active = false;
	/** Notice shown when a chapter fails to load (1: the file could not be opened). */
	public int loadFailure = 1;
	public FormatControl store;
	/** The book's notes, drawn with the lines. */
	public RenderStyle bookCache;
	/** The book's bookmarks. */
	public RenderPage renderPage;

	BookRenderer renderer;
	AbstractReader reader;
	private boolean busy = false;
	/** Chapters loaded but not laid out: after the last laid-out one, and before the first. */
	private final List nextCache = new ArrayList();
	private final List prevCache = new ArrayList();
	private ExecutorService worker;
	private Handler handler;
	private static int noteSeq;

	public static ReaderControl getInstance() {
		if (null == instance) {
			instance = new ReaderControl();
		}
		return instance;
	}

	private ReaderControl() {
		switchViewMode();
	}

	private void run(Runnable job) {
		if (runInline) {
			job.run();
		} else {
			if (null == worker) {
				worker = Executors.newSingleThreadExecutor();
			}
			worker.execute(job);
		}
	}

	public void setListener(FormatControl listener) {
		store = listener;
	}

	/** Sets the renderer of a book whose chapters come from the network. */
	public void setPageProvider(BookRenderer renderer) {
		this.renderer = renderer;
	}

	public int getBookId() {
		return bookId;
	}

	public int getBookType() {
		return mode;
	}

	public String getBookName() {
		return null == store ? null : store.getBookNameById(bookId);
	}

	public AbstractReader getView() {
		return reader;
	}

	public RenderPage getChapterCache() {
		return renderPage;
	}

	/**
	 * Picks the reader for the configured view: scroll (fontStyle 1) or page turning. The laid-out
	 * pages move over to the new reader.
	 */
	public void switchViewMode() {
		pageMode = 1 != ReaderConfig.fontStyle;
		if (pageMode && !(reader instanceof PageManager)) {
			PageManager manager = new PageManager(this);
			if (null != reader) {
				AbstractReader.copyToManager((ReadingHost) reader, manager);
			}
			reader = manager;
		} else if (!pageMode && !(reader instanceof ReadingHost)) {
			ReadingHost host = new ReadingHost(this);
			if (null != reader) {
				AbstractReader.copyFromManager((PageManager) reader, host);
			}
			reader = host;
		}
		reader.renderer = renderer;
	}

	public void attachView(View view) {
		if (reader instanceof PageManager && view instanceof PageDataProvider) {
			((PageManager) reader).setListener((PageDataProvider) view);
		} else if (reader instanceof ReadingHost && view instanceof ReaderViewCallback) {
			((ReadingHost) reader).setView((ReaderViewCallback) view);
		}
		reader.reloadView();
	}

	/** Opens a stored book at a chapter, its part and a character offset in the chapter. */
	public void openAtPosition(int bookId, String path, int type, final int chapter, final int index, final int part) {
		if (prepare(bookId, path, type)) {
			run(new Runnable() {
				public void run() {
					ChapterData data = renderer.locateChapter(chapter, part);
					if (null != data) {
						data.readOffset = Math.max(0, index - data.offset);
					}
					open(data);
				}
			});
		}
	}

	/** Opens a stored book at a fraction of its length. */
	public void openAtProgress(int bookId, String path, int type, final float progress) {
		if (prepare(bookId, path, type)) {
			run(new Runnable() {
				public void run() {
					open(renderer.locateChapter(progress));
				}
			});
		}
	}

	private boolean prepare(int bookId, String path, int type) {
		closeBook();
		this.bookId = bookId;
		this.mode = type;
		renderer = RendererPool.getInstance().obtainRenderer(bookId, type, path);
		if (null == renderer) {
			onLoadFailed(loadFailure);
			return false;
		}
		return true;
	}

	/**
	 * Takes a chapter that came in: it opens the book there when reset is set or it does not join
	 * the laid-out chapters, and is laid out after or before them otherwise; one laid out already is kept.
	 */
	public void openChapter(ChapterData data, boolean reset) {
		if (null == data) {
			return;
		}
		if (!reset && data.bookId == bookId && reader.pages.size() > 0) {
			if (reader.canAppend(data)) {
				reader.appendPage(data);
				return;
			} else if (reader.canPrepend(data)) {
				reader.prependPage(data);
				return;
			} else if (null != reader.findPage(data.chapterId, data.pageIndex)) {
				return; // laid out already (it came a second time, from the device cache)
			}
		}
		bookId = data.bookId;
		open(data);
	}

	void open(ChapterData data) {
		if (null == data) {
			onLoadFailed(loadFailure);
			return;
		}
		active = true;
		busy = true;
		nextCache.clear();
		prevCache.clear();
		if (null != store) {
			renderPage = store.getBookmarkPage(bookId);
			bookCache = store.getLabelStyle(bookId);
		}
		TextLayout.getInstance().configure(ReaderConfig.textSize, ReaderConfig.contentWidth,
				ReaderConfig.contentHeight, ReaderConfig.smallTextSize);
		reader.resume();
		reader.renderer = renderer;
		chapterId = data.chapterId;
		reader.loadPage(data);
		busy = false;
		if (!active) {
			return;
		}
		reader.reloadView();
		if (null != store) {
			store.layoutTextArea();
			store.updateLabelOffsets();
		}
	}

	/** Stops a start in progress; loads then leave off. */
	public void abortStart() {
		active = false;
	}

	public void closeBook() {
		if (bookId >= 0 && reader.pages.size() > 0) {
			reader.saveBookmark();
		}
		reader.resume();
		nextCache.clear();
		prevCache.clear();
		active = false;
		renderPage = null;
		bookCache = null;
		bookId = -1;
		chapterId = -1;
	}

	/** Reads the bookmarks again and marks the laid-out lines. */
	public void onBookChanged(Object callback) {
		if (null != store) {
			renderPage = store.getBookmarkPage(bookId);
		}
		reader.refreshBookmarks();
	}

	/** Lays the loaded chapters out again after the text size or the page size changed. */
	public void updateViewConfig() {
		TextLayout.getInstance().configure(ReaderConfig.textSize, ReaderConfig.contentWidth,
				ReaderConfig.contentHeight, ReaderConfig.smallTextSize);
		run(new Runnable() {
			public void run() {
				reader.onOpen();
			}
		});
	}

	/** The reader leaves the book: its position is stored. */
	public void pauseView() {
		if (bookId >= 0 && reader.pages.size() > 0) {
			reader.saveBookmark();
		}
	}

	public boolean isAnimating() {
		return reader.isAnimating();
	}

	public boolean isBusy() {
		return busy;
	}

	public boolean hasNextPage() {
		return !nextCache.isEmpty();
	}

	public boolean hasPrevPage() {
		return !prevCache.isEmpty();
	}

	/** Keeps a loaded chapter that follows the laid-out ones. */
	public void appendChapter(ChapterData data) {
		nextCache.add(data);
	}

	/** Keeps a loaded chapter that precedes the laid-out ones; call in reading order. */
	public void prependChapter(ChapterData data) {
		prevCache.add(data);
	}

	/** Lays out the kept chapter that follows the laid-out ones. */
	public void turnNext(boolean immediate) {
		if (!nextCache.isEmpty()) {
			reader.appendPage((ChapterData) nextCache.remove(0));
		}
	}

	public void turnPrev(boolean immediate) {
		if (!prevCache.isEmpty()) {
			reader.prependPage((ChapterData) prevCache.remove(prevCache.size() - 1));
		}
	}

	/**
	 * Loads what follows the laid-out chapters: from the renderer when it holds the whole book,
	 * otherwise by asking it to fetch the next chapter, which comes back through openChapter.
	 * immediate: the reader is waiting at the end for it.
	 */
	public void requestNext(final boolean immediate) {
		if (busy || null == renderer || reader.pages.size() <= 0) {
			return;
		}
		if (!renderer.isReady()) {
			renderer.onUpdate((ChapterData) reader.pages.get(reader.pages.size() - 1), true, immediate);
			return;
		}
		busy = true;
		run(new Runnable() {
			public void run() {
				reader.fillForward();
				busy = false;
				if (immediate && reader.isAtEnd()) {
					showMessage(2000, 3);
				}
			}
		});
	}

	public void requestPrevious(final boolean immediate) {
		if (busy || null == renderer || reader.pages.size() <= 0) {
			return;
		}
		if (!renderer.isReady()) {
			renderer.onUpdate((ChapterData) reader.pages.get(0), false, immediate);
			return;
		}
		busy = true;
		run(new Runnable() {
			public void run() {
				reader.onClose();
				busy = false;
				if (immediate && reader.isAtStart()) {
					showMessage(2000, 2);
				}
			}
		});
	}

	/** After a turn or a scroll: loads more where few pages are left. */
	public void scheduleCheck() {
		if (reader.needsNextPage()) {
			requestNext(false);
		}
		if (reader.needsPrevPage()) {
			requestPrevious(false);
		}
	}

	public void onChapterShown(int chapterId) {
		if (this.chapterId != chapterId) {
			this.chapterId = chapterId;
			if (null != renderer) {
				renderer.onChanged(chapterId);
			}
		}
	}

	public void onLoadFailed(int code) {
		showMessage(2000, code);
	}

	public void showMessage(int duration, int code) {
		if (null != store) {
			store.postMessage(duration, code);
		}
	}

	/** Asks for the picture of an item once it is needed; it is drawn into view when loaded. */
	public void setItem(PageItem item, BookPage view, int position) {
		if (null == handler) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					reader.handleImageMessage(msg);
				}
			};
		}
		handler.obtainMessage(1, new Placement(item, view, position)).sendToTarget();
	}

	/** The reading position shown now, as a bookmark. */
	public BookPosition getRecord() {
		return reader.currentBookmark();
	}

	public List getRecordList() {
		return null == renderPage ? null : renderPage.bookmarks;
	}

	public int[] getPageBounds(float progress) {
		return null == renderer ? null : renderer.getPageBounds(progress);
	}

	/**
	 * Stores a bookmark at a chapter and offset; imageCount is the part of a picture page, -1 for
	 * text. Returns null when it could not be stored.
	 */
	public BookPosition addBookmark(int bookId, int chapterId, int offset, String title, float progress, int imageCount) {
		int id = store.addText(bookId, chapterId, offset, title, progress, imageCount);
		if (id <= 0 || null == renderPage) {
			return null;
		}
		BookPosition bookmark = new BookPosition(id, title, null, chapterId, offset, progress, imageCount);
		renderPage.addBookmark(bookmark);
		return bookmark;
	}

	/** Stores the reading position of the book. */
	public void saveBookmark(int bookId, int chapterId, int offset, String title, float progress, int imageCount) {
		store.drawText(bookId, chapterId, offset, title, progress, imageCount);
	}

	/**
	 * Stores a note over a selection from (chapterId, segment, index) to (endChapterId,
	 * endSegment, endIndex).
	 */
	public ChapterInfo addAnnotation(String text, int chapterId, int endChapterId, int index, int segment, int endSegment,
			int endIndex, int color, String note, Object selection) {
		int id = noteSeq = Math.max(noteSeq + 1, (int) (System.currentTimeMillis() / 1000 % 1000000000));
		float progress = reader.getCurrentProgress();
		store.drawLine(id, bookId, text, chapterId, endChapterId, index, progress, segment, endSegment, endIndex, color, note);
		ChapterInfo info = new ChapterInfo(id, text, null, chapterId, endChapterId, index, progress, segment, endSegment,
				endIndex, color, note);
		if (null != bookCache) {
			bookCache.addChapter(info);
		}
		return info;
	}

	public ChapterInfo findAnnotation(int id) {
		if (null != bookCache) {
			for (int i = 0; i < bookCache.links.size(); i++) {
				ChapterInfo info = (ChapterInfo) bookCache.links.get(i);
				if (info.index == id) {
					return info;
				}
			}
		}
		return null;
	}

	public void setAnnotationStyle(int id, int color) {
		ChapterInfo info = findAnnotation(id);
		if (null != info) {
			info.heightK = color;
			store.onTouchAt(id, color);
			reader.setLinePaddingAt(id, color);
		}
	}

	public void setAnnotationText(int id, String text) {
		ChapterInfo info = findAnnotation(id);
		if (null != info) {
			info.extra = text;
			store.setStatus(id, text);
			reader.setLineTextAt(id, text);
		}
	}

	public void removeAnnotation(int id) {
		ChapterInfo info = findAnnotation(id);
		if (null != info) {
			bookCache.links.remove(info);
			store.setBottomMargin(id);
			store.setTextSize(id);
		}
	}

	public void removeAnnotations(List ids) {
		for (int i = 0; null != ids && i < ids.size(); i++) {
			removeAnnotation(((Integer) ids.get(i)).intValue());
		}
	}
}
