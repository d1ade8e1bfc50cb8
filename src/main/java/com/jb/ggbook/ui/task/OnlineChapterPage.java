/*
 * Drives an online book reader that fetches chapters one at a time by URL, either from a local
 * cache or over the network, and feeds them to the shared reader control for display. Each
 * requested chapter is queued as a node in chapterList before its network request goes out. When
 * the reply arrives, its header fills chapterStates with the previous and next chapter numbers.
 * The node then decides whether the chapter is shown at once (position 0) or only used to chain
 * further prefetches (position 1). Shown chapters go through BookRequestManager, come back in
 * onParserDataSuccess, and reach the UI thread as page data.
 */
package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.jb.book.BookRequestManager;
import com.jb.book.render.model.BookPosition;
import com.jb.book.readerui.ThemeStyle;
import com.jb.ggbook.download.BookCacheManager;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.cache.PageFileStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.BookContent;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.BookIntroductionPageView;
import com.jb.ggbook.ui.component.ReadingDirAndBookmarkView;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.model.StringPair;
import com.jb.util.PacketWriter;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.net.task.BaseNetTask;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OnlineChapterPage extends ReaderPageController {

	/**
	 * URL of the chapter request in progress; after a load its funid is rewritten to 4009, and
	 * containsString compares it with other URLs by bookid.
	 */
	private String currentUrl;

	/** 书籍id 给参数bookid赋值 */
	String bookId2 = "";

	private long requestStartTime;

	public static long readStartTime;

	private com.jb.ggbook.ui.temp.BookPageManager chapterHelper = null;

	private String chapterName;

	/**
	 * 1 while a chapter is being opened and 0 once the book is closed; it decides whether network
	 * errors pop up and whether a non-user reply counts as an automatic load.
	 */
	byte loadState = 1;

	/**
	 * Set when a menu load finishes while another controller is on top, so the book record is
	 * registered later in onParserDataSuccess.
	 */
	private boolean pendingReload = false;
	private String pendingUrl = null;

	/**
	 * Value of the fwi URL parameter, written once into the next parsed BookContent's status and
	 * then reset to -1.
	 */
	private int pendingIndex = -1;

	/** 章节请求列表 */
	private List chapterList;

	/** 章节号对应的前后章节记录 */
	private HashMap chapterStates;
	
	/**
	 * Chapter number being parsed in loadFromStream, so onParserFailure knows which cached file to
	 * drop; 0 at other times.
	 */
	private int retryChapter = 0;

	/**
	 * True until the book has been registered in BookStore; while true, Back opens a local page
	 * instead of the default handling.
	 */
	private boolean firstVisit = true;

	public OnlineChapterPage(com.jb.ggbook.ui.ReaderHost host, NetRequest request) {
		super(host, request);
		ReaderSettings.fullScreen = true;
		SettingsStore.getInstance().setDeep("4.2");

		chapterList = new ArrayList(1);
		chapterStates = new HashMap();

		// The book id is taken once from the bookid query parameter of the opening request and
		// kept as text.
		bookId2 = UrlHelper.getQueryParam(request.getUrl(), "bookid");

		setFlags(0, 4);
		chapterHelper = new com.jb.ggbook.ui.temp.BookPageManager();
		initLoader();
	}
	
	/**
	 * Posts a refresh to the UI thread, but only while the host is not already drawing.
	 */
	private void showProgress() {
		if (!host2.isDrawing()) {
			host2.getActivity().runOnUiThread(new ReaderRefreshTask(this));
		}
	}

	/**
	 * Returns -1 when bookId2 is not a number, for example when it is empty.
	 */
	private int parseBookId() {
		int bookId = -1;
		try {
			bookId = Integer.valueOf(bookId2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookId;
	}

	/**
	 * True only if the page view exists, is attached to a parent, and PageManager reports this
	 * controller as the current one.
	 */
	final boolean isCurrentView() {
		boolean result = (pageView == null) ? false : true;
		if (result) {
			result = (((ViewGroup) pageView).getParent() != null) ? true : false;
			if (result) {
				result = (com.jb.ggbook.ui.PageManager
						.getInstance().getCurrentController() == this) ? true : false;
			}
		}
		return result;
	}

	private void inflatePageView() {
		host2.getActivity().runOnUiThread(new ViewInflateTask(this));
	}

	/**
	 * Inflates the view when there is none, otherwise applies the current skin; then it attaches
	 * the reader to the view's first child and reapplies selection mode and screen orientation.
	 */
	final void reloadPage() {
		if (null == pageView) {
			inflatePageView();
		} else {
			ThemeStyle style = ReaderSettings.getSkinLayout();
			((com.jb.book.readerui.ReaderEventListener) pageView).changeTheme(style);
		}

		reader.attachView(((ViewGroup) pageView).getChildAt(0));
		showPages();
		setSelectionMode(ReaderSettings.selectionMode == 1);
		UrlHelper.applyMode(host2.getActivity(), ReaderSettings.screenOrientation);
	}

	/**
	 * Orders queued nodes with ItemComparator; findNextChapter walks the list as if neighbours are
	 * in chapter order.
	 */
	private void sortChapters() {
		ItemComparator comparator = new ItemComparator(this);
		try {
			Collections.sort(chapterList, comparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes chapterHelper both the render listener and the page provider of the shared
	 * ReaderControl, with this controller as its listener.
	 */
	final void initLoader() {
		chapterHelper.setRenderListener(this);

		com.jb.book.control.ReaderControl.runInline = false;
		reader = com.jb.book.control.ReaderControl.getInstance();
		reader.setPageProvider(chapterHelper);
		reader.setListener(this);
	}

	private com.jb.book.render.model.ChapterData toPageData(BookContent control) {
		// Each "§" in the content is turned into a line break before the text becomes page data.
		control.setContent(control.getContent().replaceAll("§", "\n"));
		com.jb.book.render.model.ChapterData chapter = com.jb.ggbook.ui.temp.BookPageManager
				.createPageInfo(control);
		chapter.fromType = 0;
		return chapter;
	}

	/**
	 * Returns null, not 0, when the parameter is missing, empty or not an integer, so callers can
	 * tell "absent" apart.
	 */
	private Integer parseIntParam(String url, String key) {
		String valueStr = UrlHelper.getQueryParam(url, key);
		Integer value = null;

		if (valueStr != null && valueStr.length() > 0) {
			try {
				value = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns the node's URL with p set to the next chapter, or "" when getAdjacentIndex says not
	 * to load; addChapter ignores "". Example: node priority 5 with a record whose start is 6
	 * gives p=6.
	 */
	private String buildChapterUrl(SortableItem node) {
		int pid = node.priority;
		String baseUrl = node.title;

		String url = "";
		int[] flags = getAdjacentIndex(pid, true);

		if (flags[1] != 0) {
			int nextPid = flags[0];
			if (nextPid > 0) {
				url = UrlHelper.putQueryParam(baseUrl, "p", nextPid);
			}
		}
		return url;
	}

	/**
	 * Queues one chapter request unless the URL is empty, has a negative p, or a node with the
	 * same chapter number is already queued. The priority is also written as the iprt parameter,
	 * so the node title matches the URL that comes back in onNetSuccessNotify.
	 */
	void addChapter(String url, int priority) {
		if (url == null || url.length() == 0) {
			return;
		}

		int pid = UrlHelper.getIntParam(url, "p");
		if(pid >= 0){

		}else{
			return;
		}
		int index = chapterList.size();
		for (int i = 0; i < index; ++i) {
			SortableItem node = (SortableItem) chapterList.get(i);
			if (node.priority == pid) {
				return;
			}
		}

		String url2 = UrlHelper.putQueryParam(url, "iprt", priority);
		SortableItem node = new SortableItem();
		node.title = url2;
		node.position = priority;
		// Chapter 0 is stored as chapter 1.
		if (pid == 0) {
			pid = 1;
		}
		node.priority = pid;
		chapterList.add(node);

		requestChapter(url2);
	}

	/**
	 * Returns false when there is no cached copy, which tells callers to fall back to addChapter.
	 * A funid of 4021 always skips the cache. Without a numeric bookId2, the id comes from the
	 * URL's bookid.
	 */
	private boolean fetchChapter(String url, int pid, boolean userMenu) {
		int bookId;
		try{
			bookId = Integer.valueOf(bookId2);
		}catch(Exception e){
			e.printStackTrace();
			bookId = UrlHelper.getIntParam(url, "bookid");
		}
		
		DataInputStream dis = null;
		int funId = UrlHelper.getIntParam(url, "funid");
		if (funId != 4021) {
			dis = BookCacheManager.getInstance().readCachedChapter(chapterName, bookId, pid);
		}

		if (dis == null) {
			return false;
		}

		currentUrl = UrlHelper.replaceQueryParam(currentUrl, "funid", 4009);
		// The cached stream is parsed on a separate thread, not on the caller's.
		Thread loader = new Thread(new StreamLoadTask(this, dis, pid, bookId, url, userMenu));
		loader.start();
		return true;
	}

	/**
	 * Returns {target chapter, 1 to load or 0 not}. Forward always targets chapter+1 and loads
	 * only if the stored next_chapter is positive. Backward targets chapter-1 and loads only if
	 * last_chapter is positive; a last_chapter of 0 targets chapter 0. With no record both values
	 * count as 0: chapter 5 forward gives {6,0}, and backward gives {0,0}.
	 */
	private int[] getAdjacentIndex(int chapterIndex, boolean goNext) {
		int[] array = new int[2];
		int nextIndex = -1;

		int lastRecord = 0;
		int nextRecord = 0;

		ItemRecord record = (ItemRecord) chapterStates.get(chapterIndex);
		if (null != record) {
			lastRecord = record.end;
			nextRecord = record.start;
		}

		boolean load = true;

		if (goNext) {
			if (nextRecord > 0) {
				nextIndex = chapterIndex + 1;
			} else if (nextRecord == 0) {
				load = false;
				nextIndex = chapterIndex + 1;
			} else if (nextRecord < 0) {
				load = false;
				nextIndex = chapterIndex + 1;
			}
		} else {
			if (lastRecord > 0) {
				// 需要加载上一章节
				nextIndex = chapterIndex - 1;
			} else if (lastRecord == 0) {
				// 到首章了，不能再忘前跳转章节
				load = false;
				nextIndex = 0;
			} else if (lastRecord < 0) {
				load = false;
				nextIndex = chapterIndex - 1;
			}
		}

		array[0] = nextIndex;
		array[1] = load ? 1 : 0;
		return array;
	}

	/**
	 * Parses the reply header and copies every byte read into a PacketWriter, so that objs[0] is a
	 * new stream over the whole packet, header included, positioned at its start. objs[1] holds
	 * the total chapter count, objs[2] whether the code is 20007, and objs[3] the isdown_content
	 * flag. If the two marker strings do not match, all four slots stay null.
	 */
	Object[] readChapterHeader(DataInputStream dataInputStream, int index) {
		PacketWriter pw = new PacketWriter();
		ItemRecord record = new ItemRecord();
		Object[] objs = new Object[4];

		try {
			String flag1 = dataInputStream.readUTF();
			pw.writeUTF(flag1);
			String flag2 = dataInputStream.readUTF();
			pw.writeUTF(flag2);

			if ("evrotia".equals(flag1) && "ggbook".equals(flag2)) {
				int count = dataInputStream.readInt();
				pw.writeInt(count);
				String nextPid = null;
				String lastPid = null;
				int chaptertotal = -1;
				int adultcontent = 0;
				for (int i = 0; i < count; ++i) {
					String key = dataInputStream.readUTF();
					pw.writeUTF(key);

					String value = dataInputStream.readUTF();
					pw.writeUTF(value);
					if (null == key || 0 == key.length()) {
						continue;
					}

					if (key.equals("next_chapter")) {
						nextPid = value;
						record.start = Integer.valueOf(nextPid);
					} else if (key.equals("last_chapter")) {
						lastPid = value;
						record.end = Integer.valueOf(lastPid);
					} else if (key.equals("isdown_content")) {
						// 为1，那么应该缓存内容到本地文件。
						try {
							adultcontent = Integer.valueOf(value);
						} catch (Exception ex) {
							adultcontent = 0;
						}
					} else if (key.equals("alltotal_chapter")) {
						// 总章节数量
						try {
							chaptertotal = Integer.valueOf(value);
						} catch (Exception ex) {
							chaptertotal = -1;
						}
					}
				}
				objs[1] = chaptertotal;
				objs[3] = adultcontent;

				int result = dataInputStream.readInt();
				pw.writeInt(result);

				int code = dataInputStream.readInt();
				boolean isCacheable = (20007 == code);
				objs[2] = isCacheable;

				pw.writeInt(code);

				int value = 0;
				// Copies the rest of the body byte by byte until end of stream.
				while ((value = dataInputStream.read()) != -1) {
					pw.writeByte(value);
				}

				ByteArrayInputStream byteStream = new ByteArrayInputStream(pw.toByteArray());
				dataInputStream = new DataInputStream(byteStream);
				// Marks offset 0 so that reset() after saving to file rewinds to the start of the
				// packet.
				dataInputStream.mark(0);

				objs[0] = dataInputStream;

				// Neighbour links are stored only for replies whose code is 20007.
				if (isCacheable) {
					chapterStates.put(index, record);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return objs;
	}

	/**
	 * Keeps subLength-1 characters and appends "...": a 15-character title with subLength 11
	 * becomes its first 10 characters plus "...".
	 */
	private String truncateTitle(String title, int subLength) {
		if (null != title && subLength < title.length()) {
			title = title.substring(0, subLength - 1);
			title += "...";
		}

		return title;
	}

	/**
	 * Runs only while firstVisit is set. It registers the book in BookStore under bookId2 with the
	 * chapter name as title, and on a positive id stores it, sets book type 6, and clears
	 * firstVisit.
	 */
	private void restoreProgress(BasePage page) {
		if (firstVisit) {
			OnlineChapterPage controller = (OnlineChapterPage) page;

			String path = controller.getChapterName() + "";
			int bookId = com.jb.bookdb.BookStore.getInstance().addBookByPath(path,
					controller.getChapterTitle());
			if (0 < bookId) {
				super.bookId = bookId;
				com.jb.bookdb.BookStore.getInstance().updateBookType(bookId, 6);
				firstVisit = false;
			}
		}
	}

	/**
	 * retryChapter is set only for the duration of handleResponse. For chapters up to 10, another
	 * prefetch is queued afterwards.
	 */
	void loadFromStream(DataInputStream dataInputStream, int index) {
		retryChapter = index;
		BookRequestManager.getInstance().handleResponse(dataInputStream, (byte) 1,
				this);
		retryChapter = 0;

		if (index <= 10) {
			hideMenuOnUi();
		}
	}

	/**
	 * 比较url是否都含有bookid=book_id
	 * 
	 * @param url1
	 * @param url2
	 * @return bool
	 */
	private boolean isSameBook(String url1, String url2){
		if (0 == bookId2.length()) {
			return false;
		}
		
		int cmp = UrlHelper.compareParam(url1, url2, "bookid");
		return 0 == cmp;
	}

	/**
	 * Turns the URL into a plain 4009 request by dropping the auto, vs and tpbc parameters.
	 */
	private String isNumeric(String url) {
		url = UrlHelper.replaceQueryParam(url, "funid", 4009);
		url = UrlHelper.removeQueryParam(url, "auto");
		url = UrlHelper.removeQueryParam(url, "vs");
		url = UrlHelper.removeQueryParam(url, "tpbc");

		return url;
	}

	/**
	 * Keeps the URL in pendingUrl so registerCallback can queue it again when the callback data
	 * carries cils=1; the request reuses the current request's parameters.
	 */
	private void requestChapter(String url) {
		pendingUrl = url;

		NetRequest request = new NetRequest(url);
		List list = this.request.getParams();

		request.setRetryable(true).setListener(this).setParams(list);
		BookRequestManager.getInstance().decorateRequest(request);
	}

	/**
	 * Removes only the first node whose title equals the URL exactly; the loop stops at once
	 * because the list has just changed.
	 */
	private void removeChapterByUrl(String url) {
		if (null != chapterList) {
			if (url != null && url.length() != 0) {
				int size = chapterList.size();
				for (int i = 0; i < size; ++i) {
					SortableItem page = (SortableItem) chapterList.get(i);
					if (page.title.equals(url)) {
						chapterList.remove(page);
						break;
					}
				}
			}
		}
	}

	private boolean isConsecutive(int left, int right) {
		return (left + 1 == right);
	}

	/**
	 * Finds the node for chapter pid and follows up to 10 nodes with consecutive chapter numbers,
	 * returning the last one. Example: priorities [3,4,5,8] with pid 3 give 5, and [3,4] give 4.
	 * After a run of more than 10 consecutive nodes, or when pid is not queued, it returns null.
	 */
	private SortableItem findNextChapter(int pid) {
		SortableItem result = null;
		int size = chapterList.size();
		for (int i = 0; i < size; ++i) {
			SortableItem node = (SortableItem) chapterList.get(i);

			if (node.priority != pid) {
				continue;
			}

			int index;
			for (index = 1; index <= 10; ++index) {
				int j = i + index;
				if (j < size) {
					SortableItem left = (SortableItem) chapterList.get(j - 1);
					SortableItem right = (SortableItem) chapterList.get(j);

					if (!isConsecutive(left.priority, right.priority)) {
						break;
					}
				} else {
					result = (SortableItem) chapterList.get(size - 1);
					break;
				}
			}

			if (null == result && index <= 10) {
				int j = i + index - 1;
				result = (SortableItem) chapterList.get(j);
			}
			break;
		}
		return result;
	}

	private void removeChapterByIndex(int pid) {
		if (null != chapterList) {
			int size = chapterList.size();
			for (int i = 0; i < size; ++i) {
				SortableItem page = (SortableItem) chapterList.get(i);
				if (page.priority == pid) {
					chapterList.remove(page);
					break;
				}
			}
		}
	}

	@Override
	public void closeBook() {
		// Does nothing once reader is null, so repeated calls are harmless. Otherwise it clears
		// the queue and cancels cache tasks for the parsed book id.
		if (null != reader) {
			loadState = 0;
			reader.closeBook();
			removePageView();
			reader = null;
			toast.cancel();
			updateLabelOffsets();
			setSelectionMode(false);
			if(chapterList != null){
				chapterList.clear();
			}
			// 取消所有章节任务
			int mBookId = parseBookId();
			BookCacheManager.getInstance().cancelTask(mBookId);
			System.gc();
		}
	}

	@Override
	public void onPageChanged() {
		if (null != reader) {
			reader.updateViewConfig();
		} else {
			removePageView();
		}
	}

	@Override
	public String getChapterTitle() {
		return chapterName;
	}

	@Override
	public String getChapterName() {
		// Returns the book id text, which checkFirstVisit and restoreProgress use as the book
		// path.
		return bookId2;
	}

	/**
	 * Despite acting on the menu in name, this queues a prefetch (position 1) of the chapter after
	 * the last consecutive queued one, measured from the reader's current record, for chapters up
	 * to 10.
	 */
	protected void hideMenuOnUi() {
		if (null != reader) {
			final BookPosition record = reader.getRecord();
			if (null != record) {
				SortableItem node;
				node = findNextChapter(record.offset);
				if (node != null && node.priority <= 10) {
					String url = buildChapterUrl(node);
					addChapter(url, 1);
				}
			}
		}
	}

	/**
	 * 检查是否首次进入阅读页
	 */
	public void checkFirstVisit() {
		String bookPath = "ggbooknet/" + getChapterName();
		com.jb.bookdb.BookRecord book = com.jb.bookdb.BookStore.getInstance().getBookByPath(bookPath);
		// It counts as a first visit when no record exists under "ggbooknet/" plus the id, or when
		// the record's type is 8.
		firstVisit = (null == book || 8 == book.bookType);
	}

	@Override
	public String format(Object... args) {
		String text = null;

		if(null == args || args.length == 0){
			return text;
		}
		
		Object first = args[0];
		if (null == first) {
			return text;
		}

		String title = (String) first;
		if (0 == title.length()) {
			return text;
		}
		text = title;
		
		if (0 == ReaderSettings.screenOrientation) {
			text = truncateTitle(text, 11);
		} else {
			text = truncateTitle(text, 22);
		}
		
		text = "" + text;
		text = "— " + text + " —";
		return text;
	}

	@Override
	public void layoutTextArea() {
	}

	@Override
	public void onConfigChanged(byte key) {
		if (6 == key) {
			if (null != pageView) {
				if (null != reader) {
					pageView = com.jb.ggbook.ui.temp.BookPageManager
							.attachPage(host2, pageView, reader, this, this);
					pages.clear();
					pages.add(pageView);
				} else {
					removePageView();
				}
			}
		} else if (5 == key) {
			if (null != reader) {
				applyTheme(ReaderSettings.getSkinLayout());
			} else {
				removePageView();
			}
		} else if (10 == key) {
			if (null != chapterList) {
				chapterList.clear();
			}
		}
	}

	@Override
	public void display(NetRequest request) {
		loadState = 1;
		// When state is 1 and a saved record exists, the request resumes from the stored chapter
		// (p) and stored fwi.
		if (1 == state) {
			String bookpath = "ggbooknet/" + bookId2;
			com.jb.bookdb.BookRecord book = com.jb.bookdb.BookStore.getInstance().getBookByPath(bookpath);
			if (null != book) {
				// 恢复到上次下载的位置
				String url = request.getUrl();
				url = UrlHelper.putQueryParam(url, "p", book.timeStr);
				url = UrlHelper.putQueryParam(url, "fwi", book.bookBagType);
				request.setUrl(url);
			}
		}

		onDataLoaded(request);
	}

	@Override
	public void onUpdate(com.jb.book.render.model.ChapterData page, boolean nextPage, boolean userMenu) {
		if (null == page) {
			return;
		}

		if (!userMenu && !nextPage) {
			return;
		}

		int[] flags = getAdjacentIndex(page.chapterId, nextPage);
		int priority = flags[0];
		boolean loadFlag = (1 == flags[1]);

		if (userMenu || loadFlag) {
			if (userMenu && 0 == priority) {
				Context context = host2.getActivity();
				String desc;
				int id;

				if (nextPage) {
					id = R.string.lastChptrAlready;
				} else {
					id = R.string.firstChptrAlready;
				}
				desc = context.getResources().getString(id);
				showToast(desc, 0);
			} else {
				if (priority > 0) {
					if (userMenu) {
						showProgress();
					}

					if (false == fetchChapter(currentUrl, priority, userMenu)) {
						int menuIndex = userMenu ? 1 : 0;
						String url2 = UrlHelper.putQueryParam(currentUrl, "p", priority);
						url2 = UrlHelper.putQueryParam(url2, "isuser", menuIndex);
						addChapter(url2, 0);
					}
				}
			}
		}
	}

	@Override
	public boolean isSamePage(com.jb.book.render.model.ChapterData left, com.jb.book.render.model.ChapterData right) {
		if (null == left || null == right) {
			return false;
		}
		return isConsecutive(left.chapterId, right.chapterId);
	}

	@Override
	public void registerCallback(Object data) {
		super.registerCallback(data);
		// This timestamp is consumed once by onParserDataSuccess to record the time taken to open
		// the page.
		requestStartTime = System.currentTimeMillis();
		if (data instanceof String) {
			int result = UrlHelper.getIntParam(data.toString(), "cils");
			if (1 == result) {
				addChapter(pendingUrl, 0);
				pendingUrl = null;
			}
		}

		checkFirstVisit();
	}

	@Override
	public boolean containsString(String url) {
		return isSameBook(currentUrl, url);
	}

	/**
	 * Entry point for a chapter request. bpky, if non-zero, overrides bookId; fwi becomes
	 * pendingIndex; a missing p becomes 1, except for funid 4021 and 4010. Without a cached copy
	 * the URL is queued with isuser=1.
	 */
	public void onDataLoaded(NetRequest request) {
		showProgress();
		this.request = request;

		String url = request.getUrl();
		int tmp = UrlHelper.getIntParam(url, "bpky");
		if (tmp != 0) {
			bookId = UrlHelper.getIntParam(url, "bpky");
		}

		Integer index = parseIntParam(url, "fwi");
		if (null != index) {
			pendingIndex = index;
		}

		int pid = UrlHelper.getIntParam(url, "p");
		tmp = UrlHelper.getIntParam(url, "funid");
		if (0 == pid && 4021 != tmp && 4010 != tmp) {
			pid = 1;
			url = UrlHelper.putQueryParam(url, "p", 1);
		}

		currentUrl = url;
		if (false == fetchChapter(currentUrl, pid, false)) {
			currentUrl = UrlHelper.putQueryParam(currentUrl, "isuser", 1);
			addChapter(currentUrl, 0);
		}
	}

	@Override
	public boolean canPrev(com.jb.book.render.model.ChapterData page) {
		if (null == page) {
			return false;
		}
		int pid = page.chapterId;
		ItemRecord record = (ItemRecord) chapterStates.get(pid);
		boolean result = (null != record);
		if (result) {
			result = (record.start <= 0);
		}
		return result;
	}

	@Override
	public String getText(int pid, int offset) {
		String text = null;

		if (null == chapterStates) {
			return text;
		}

		ItemRecord record = (ItemRecord) chapterStates.get(pid);
		if (null != record) {
			text = record.label;
		}
		return text;
	}

	@Override
	public boolean canNext(com.jb.book.render.model.ChapterData page) {
		if (null == page) {
			return false;
		}
		return (page.chapterId == 1);
	}

	@Override
	protected void setBrightness(int level) {

	}

	@Override
	public void onEnter() {
		closeBook();
		com.jb.ggbook.ui.PageManager.getInstance().addToCache(this);
	}

	@Override
	public void release() {
		super.release();
		chapterStates.clear();
		System.gc();
	}

	@Override
	public void onNetFailNotify(BaseNetTask task, byte operateType) {
		resetViewOnUi();

		if (null != task && task.request != null) {
			removeChapterByUrl(task.request.getUrl());
		} else if (-1 == operateType) {
			chapterList.clear();
		}
	}

	@Override
	public void onNetResultNotify(byte result, NetRequest request) {
		final int isUser = UrlHelper.getIntParam(request.getUrl(), "isuser");

		// Errors 1 and 2 are shown only for user-started requests (isuser=1) or while a chapter is
		// opening.
		if (1 == (byte) isUser || 1 == loadState) {
			if (result == 1 || result == 2) {
				Activity activity = host2.getActivity();
				activity.runOnUiThread(new NetErrorTask(this, activity));
			}
		}

	}

	@Override
	public void onNetStartNotify(BaseNetTask task) {
	}

	@Override
	public void onNetSuccessNotify(BaseNetTask task) {
		NetRequest request = task.request;
		if (request == null || request.isCacheable()) {
			if (null != request) {
				removeChapterByUrl(request.getUrl());
			}
			return;
		}

		String url = task.request.getUrl();
		DataInputStream dis = task.input;

		int pid = UrlHelper.getIntParam(url, "p");
		Object[] objs = readChapterHeader(dis, pid);

		dis = (DataInputStream) objs[0];
		boolean isCacheable = objs[2] != null ? (Boolean) objs[2] : false;
		int isAdultcontent = objs[3] != null ? (Integer) objs[3] : 0;
		int chaptertotal = objs[1] != null ? (Integer) objs[1] : -1;

		boolean err = false;

		int newUrlIndex = UrlHelper.getIntParam(url, "p");
		// A p beyond a positive total chapter count counts as an error: the node is dropped and
		// the view reset.
		if (newUrlIndex > chaptertotal && chaptertotal > 0) {
			Context context = host2.getActivity();
			int id = R.string.lastChptrAlready;
			String err_str = context.getResources().getString(id);
			showToast(err_str, 0);
			err = true;
		}

		if (!err && dis != null) {
			SortableItem node = null;
			int size = null != chapterList ? chapterList.size() : 0;

			boolean success = false;
			for (int i = 0; i < size; ++i) {
				node = (SortableItem) chapterList.get(i);
				// The reply is matched to its node by exact URL; if none matches, for example
				// after the queue was cleared, the reply is ignored.
				if (node.title.equals(url)) {
					success = true;
					node.title = UrlHelper.removeQueryParam(node.title, "isuser");
					break;
				}
			}

			if (!success) {
				return;
			}

			int index = node.position;
			int funId = UrlHelper.getIntParam(node.title, "funid");
			if (isCacheable) {
				// 写文件
				if (1 == isAdultcontent) {
					int bookId = Integer.parseInt(bookId2);
					try {
						PageFileStore.savePage(bookId, pid, dis);
						dis.reset();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				sortChapters();

				boolean isMenu = false;

				if (4010 == funId || 4021 == funId) {
					isMenu = true;
				}

				// For funid 4010 or 4021 the URL becomes a plain 4009 chapter URL. If another
				// controller is on top, that controller's intro or directory view is updated
				// instead and the method returns without showing the chapter. In other cases it
				// sets pendingReload.
				if (isMenu) {
					url = isNumeric(node.title);
					currentUrl = url;
					node.title = url;
					funId = 4009;
					BasePage page = com.jb.ggbook.ui.PageManager
							.getInstance().getCurrentController();
					if (null != page) {
						if (!page.equals(this)) {
							int newFunId = page.getFunId();
							if (-1013 == newFunId) {
								ComponentCallback v = page.getTopPage();
								BookIntroductionPageView intro = null;
								if (v instanceof BookIntroductionPageView) {
									intro = (BookIntroductionPageView) v;
									if (intro.getSlideView().getCurrentScreen() != 1) {
										host2.getActivity().runOnUiThread(
												new PurchaseSuccessTask(this, intro));
										return;
									}
								}
							} else if (-1017 == newFunId) {
								ComponentCallback v = page.getTopPage();
								ReadingDirAndBookmarkView dir = null;
								if (v instanceof ReadingDirAndBookmarkView) {
									dir = (ReadingDirAndBookmarkView) v;
									host2.getActivity().runOnUiThread(
											new ReadingViewUpdateTask(this, dir));
									return;
								}
							}
							pendingReload = true;
						} else {
							restoreProgress(page);
							// loadState goes back to 1 unless the page-turn mode equals this fixed
							// mode string.
							if (!"\u4e0a\u4e0b\u6ed1\u5c4f".equals(ReaderSettings.pageTurnMode)) {
								loadState = 1;
							}
						}
					}
				}
			} else {
				// A non-user reply while loadState is 0 marks the previous chapter's next_chapter
				// as -1, so getAdjacentIndex stops auto-loading forward; the node is then dropped
				// without display.
				boolean autoPopup = (byte) UrlHelper.getIntParam(url, "isuser") == 0
						&& 0 == loadState;
				if (autoPopup) {
					ItemRecord record = (ItemRecord) chapterStates.get(pid - 1);
					if (null != record) {
						record.start = -1;
					}
				}
				// remove task
				chapterList.remove(node);
				node.clearTitle();

				if (autoPopup) {
					return;
				}

				if (4010 == funId || 4021 == funId) {
					url = isNumeric(currentUrl);
					currentUrl = url;

					// For funid 4021 it records the time since readStartTime as
					// "networkType^milliseconds", only once, because the start time is reset to 0.
					if (readStartTime != 0 && 4021 == funId) {
						long timeInterval = System.currentTimeMillis() - readStartTime;
						int netType = NetTaskManager.getNetworkType();
						SettingsStore.getInstance().setTimeIntroBuy(
								netType + "^" + timeInterval);
						readStartTime = 0;
					}
					funId = 4009;
				}
			}

			// Position 1 nodes only chain another prefetch; position 0 nodes are parsed and shown.
			if (index == 1) {
				hideMenuOnUi();
			} else if (index == 0) {
				loadFromStream(dis, pid);
			}
		} else {
			removeChapterByUrl(url);
			resetViewOnUi();
		}
	}

	@Override
	public void onParserDataSuccess(Control control) {
		// The open time is written as "networkType^milliseconds", then cleared so it is recorded
		// only once.
		if (requestStartTime != 0) {
			long timeInterval = System.currentTimeMillis() - requestStartTime;
			int netType = NetTaskManager.getNetworkType();
			SettingsStore
					.getInstance()
					.setTimeOpenReadPage(
							netType + "^" + timeInterval);
			requestStartTime = 0;
		}

		if (null == control) {
			return;
		}

		int type = control.getType();
		// Type 20007 carries chapter content; any other type is handed to a PopupLayer after the
		// view is reset.
		if (20007 == type) {
			BookContent bc = (BookContent) control;
			if (pendingIndex != -1) {
				bc.status = pendingIndex;
				pendingIndex = -1;
			}

			ItemRecord node = (ItemRecord) chapterStates.get(bc.getPid());
			if (null != node) {
				node.label = bc.getPname();
			}

			chapterName = bc.getBookName();

			if (pendingReload) {
				pendingReload = false;
				restoreProgress(this);
			}

			// The book id is passed along in the content's version field before it is converted to
			// page data.
			bc.version = bookId;

			com.jb.book.render.model.ChapterData trunk = toPageData(bc);

			host2.getActivity().runOnUiThread(new PageTurnTask(this, trunk));
		} else {
			resetViewOnUi();

			PopupLayer layer = new PopupLayer(host2, null);
			layer.onParserDataSuccess(control);
		}
	}

	@Override
	public void onParserFailure(byte type) {
		// A parse failure during loadFromStream deletes that chapter's saved file and its queued
		// node, so that it can be fetched again.
		if(retryChapter > 0){
			// 删除该章节已下载的文件
			PageFileStore.deletePage(Integer.valueOf(bookId2), retryChapter);
			removeChapterByIndex(retryChapter);
		}
	}
	
	@Override
	public byte getType() {
		return 4;
	}

	@Override
	public boolean handleBack() {
		boolean result;

		// On a first visit, Back is first offered to the page view; if the view does not handle
		// it, a local page -2043 opens with the book id and name, and the key is consumed.
		if (firstVisit) {
			if (pageView != null && pageView.handleBackKeyEvent()) {
				result = true;
			} else {
				NetRequest request = UrlHelper.createLocalRequest(-2043);
				com.jb.ggbook.ui.PageManager.getInstance().openPage(request,
						new StringPair(getChapterName(), getChapterTitle()));
				firstVisit = false;
				result = true;
			}

		} else {
			result = super.handleBack();
		}

		return result;
	}
}
