/*
 * Keeps the bookshelf's two lists of TabItemData in one lazily created instance: bookList holds
 * items built from server records, and taskItems holds what the shelf shows, with no two entries
 * sharing an id. syncBooks turns server records into items and saves a "ggbooknet/"+id BookRecord
 * for each unseen book. reloadItems rebuilds taskItems from every stored BookRecord through
 * toBookItem. isItemReady opens a reader request through PageManager, deleteBooks clears
 * selections from cache, store and lists, and sortItems orders taskItems newest first.
 */
package com.jb.ggbook.ui.component.bookshelf;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.bookdb.store.ImageCache;
import com.jb.book.render.BookRenderer;
import com.jb.ggbook.download.BookCacheManager;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.tabitem.TabItemData;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BookListManager {

	private static BookListManager instance = null;
	/**
	 * The index of each title is the showingType passed to reloadItems: 0 shows everything, 1
	 * hides type 1 (local files), 2 shows only type 1.
	 */
	public static final String[] tabTitles = { "全部书籍", "在线书籍", "本地书籍" };

	private List bookList = new ArrayList();
	/**
	 * Cleared and refilled by reloadItems and appended to through addTaskItem, which rejects an id
	 * already present.
	 */
	private List taskItems = new ArrayList();
	private boolean editing;

	private BookListManager() {

	}

	public static BookListManager getInstance() {
		if (null == instance) {
			instance = new BookListManager();
		}
		return instance;
	}

	/**
	 * Saves a type 6 record at "ggbooknet/"+bookId, storing the reading position in timeStr, the
	 * version in bookBagType and the update time in groupName; sendBookRequest and toBookItem read
	 * these fields back.
	 */
	private void addDownloadTask(int bookId, String name, int recentPos, int recentVersion, String updateTime) {
		int urlHash = bookId;
		String targetFile = "ggbooknet/" + urlHash;
		BookRecord bookRecord = ImageCache.getInstance().newRecord(name, targetFile, 6);
		bookRecord.timeStr = recentPos;
		bookRecord.bookBagType = recentVersion;
		bookRecord.groupName = updateTime;
		bookRecord.type = 1;
		BookStore.getInstance().saveBook(bookRecord);
	}

	public static boolean isNetBook(BookRecord bookRecord) {
                int type = bookRecord.bookType;

		// Types 6 and 7 are the records kept under the "ggbooknet/" path, which toBookItem strips
		// to recover the numeric id.
		return type == 6 || type == 7;
	}

	/**
	 * With a stored record, request 4009 carries that record's id, its saved position p and
	 * version fwi. Without one, getOrAddBookId supplies the key and p starts at 1. Both branches
	 * return true.
	 */
	private boolean sendBookRequest(TabItemData item, int type) {
		boolean sent = false;
		int itemId = item.getId();
		BookRecord bookRecord = BookStore.getInstance().getBookByPath("ggbooknet/" + itemId);

		if (null != bookRecord) {
			NetRequest nr = UrlHelper.createHttpRequest(4009);

			String url = nr.getUrl();
			url = UrlHelper.putQueryParam(url, "bookid", itemId);
			url = UrlHelper.putQueryParam(url, "bpky", bookRecord.id);
			url = UrlHelper.putQueryParam(url, "p", Integer.valueOf(bookRecord.timeStr));
			url = UrlHelper.putQueryParam(url, "fwi", bookRecord.bookBagType);
			nr.setUrl(url);
			PageManager.getInstance().open(nr);
			sent = true;
		}
		else {
			int bpky = BookStore.getInstance().getOrAddBookId(itemId+"", item.getDescription(), type);
			NetRequest nr = UrlHelper.createHttpRequest(4009);

			String url = nr.getUrl();
			url = UrlHelper.putQueryParam(url, "bookid", itemId);
			url = UrlHelper.putQueryParam(url, "p", 1);
			url = UrlHelper.putQueryParam(url, "bpky", bpky);

			// 如果直接提供了url就直接用
			String orgUrl = item.getTag();
			if (null != orgUrl && !orgUrl.equals("")) {
				orgUrl = UrlHelper.putQueryParam(orgUrl, "bpky", bpky);
				nr.setUrl(orgUrl);
			}
			else {
				nr.setUrl(url);
			}
			PageManager.getInstance().open(nr);
			sent = true;
		}
		return sent;
	}

	/**
	 * Matches on id alone, so a different object with the same id still counts as present.
	 */
	private boolean containsBook(TabItemData item, List items) {
		int size = items.size();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				TabItemData o = (TabItemData) items.get(i);
				if (o.getId() == item.getId()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Changes the record in place, for example "ggbooknet/123" becomes "123"; a path without the
	 * prefix is left as it is.
	 */
	public static void stripUrlPrefix(BookRecord bookRecord) {
		String url = "ggbooknet/";
		if (bookRecord.filePath.startsWith(url)) {
			bookRecord.filePath = bookRecord.filePath.substring(url.length());
		}
	}

	public static boolean hasTime(BookRecord bookRecord) {
		// timeStr holds the saved reading position, so 0 means reading has not started.
		return bookRecord.timeStr != 0;
	}

	/**
	 * Returns false without opening anything when the file is missing. Height, width and padding
	 * were filled by toBookItem from timeStr, bookBagType and pageIndex, and travel here as cid,
	 * ciic and seg.
	 */
	private boolean sendLocalBook(TabItemData item) {
		boolean sent = false;
		String filePath = item.getKeyText();
		File f = new File(filePath);
		if (f.exists()) {
			NetRequest nr = UrlHelper.createLocalRequest(-8);

			String url = nr.getUrl();
			int id = item.getId();
			url = UrlHelper.putQueryParam(url, "bookid", id);
			url = UrlHelper.putQueryParam(url, "flph", filePath);
			url = UrlHelper.putQueryParam(url, "bktp", BookRenderer.getFormatFromName(filePath));
			url = UrlHelper.putQueryParam(url, "cid", item.getHeight());
			url = UrlHelper.putQueryParam(url, "bpky", id);
			url = UrlHelper.putQueryParam(url, "ciic", item.getWidth());
			url = UrlHelper.putQueryParam(url, "seg", item.getPadding());
			nr.setUrl(url);

			PageManager.getInstance().open(nr);
			sent = true;
		}

		return sent;
	}

	private TabItemData toBookItem(BookRecord bookRecord) {
		TabItemData tid = null;
		int type = bookRecord.bookType;
		// Type 8 records yield null, and reloadItems skips them.
		if (type == 8) {
			return null;
		}
		tid = new TabItemData();
		tid.setDescription(bookRecord.bookName);
		tid.setSubtitle(bookRecord.groupName);
		tid.setKey(bookRecord.filePath);
		tid.setWidth(bookRecord.bookBagType);
		tid.setHeight(bookRecord.timeStr);
		tid.setPadding(bookRecord.pageIndex);
		try {
			if (type == 6) {
				// The prefix must go before parseInt below, or "ggbooknet/123" would fail to
				// parse.
				stripUrlPrefix(bookRecord);
				if (bookRecord.timeStr == 0) {
					tid.setSelected(false);
				}
				else {
					tid.setSelected(true);
				}
				// Truncates toward zero: a size of 0.375f gives 37.
				tid.setIndex((int) (bookRecord.size * 100.0f));
				// If parsing fails, the catch below prints the trace and the item is still
				// returned with its id and view type unset.
				tid.setId(Integer.parseInt(bookRecord.filePath));
				tid.setViewType(3);
				tid.setCount(bookRecord.chapter);
			}
			else if (type == 7) {
				stripUrlPrefix(bookRecord);
				if (bookRecord.timeStr == 0) {
					tid.setSelected(false);
				}
				else {
					tid.setSelected(true);
				}
				tid.setId(Integer.parseInt(bookRecord.filePath));
				tid.setViewType(2);
				tid.setCount(bookRecord.chapter);
			}
			else {
				tid.setId(bookRecord.id);
				// For local books a nonzero size marks the item as started.
				if (bookRecord.size == 0.0f) {
					tid.setSelected(false);
				}
				else {
					tid.setSelected(true);
				}
				tid.setIndex((int) (bookRecord.size * 100.0f));
				tid.setViewType(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tid.setIcon(ReaderSettings.defaultCoverIcon);

		return tid;
	}

	private void removeBookRecord(int bookId) {

	}

	/**
	 * @return String 删除掉的在线书id
	 * */
	public String deleteBooks(boolean withFile, ArrayList selectedItems) {
		String delIds = "";
		ArrayList paths = new ArrayList();
		for (Iterator it = selectedItems.iterator(); it.hasNext();) {
			TabItemData tid = (TabItemData) it.next();
			int type = tid.getType();
			int id = tid.getId();
			// Types 3 and 2 go through the same steps: withFile deletes the cached book, otherwise
			// only its task is cancelled. In both cases the stored record and the bookList entry
			// are dropped and the id is appended, giving for example "12,34,".
			if (type == 3) {
				if (withFile) {
					BookCacheManager.getInstance().deleteBook(id);
					removeBookRecord(id);
				}
				else {
					BookCacheManager.getInstance().cancelTask(id);
				}
				
				delIds += id + ",";
				int bpky = BookStore.getInstance().getBookIdByPath("ggbooknet/" + id);
				BookStore.getInstance().deleteBook(bpky);
				removeBookById(id);
			}
			else if (type == 1) {
				String file = tid.getKeyText();
				// Local paths are collected and their records deleted in one batch after the loop;
				// the file itself is deleted only when withFile is set.
				paths.add(tid.getKeyText() + "");
				if (withFile) {
					if (file != null && !file.equals("")) {
						File f = new File(file);
						f.delete();
					}
				}
			}
			else if (type == 2) {
				if (withFile) {
					BookCacheManager.getInstance().deleteBook(id);
					removeBookRecord(id);
				}
				else {
					BookCacheManager.getInstance().cancelTask(id);
				}
				
				delIds += id + ",";
				int bpky = BookStore.getInstance().getBookIdByPath("ggbooknet/" + id);
				BookStore.getInstance().deleteBook(bpky);
				removeBookById(id);
			}

			instance.getTaskItems().remove(tid);
		}

		// The batch delete runs only when at least one local book was selected.
		if (0 < paths.size()) {
			BookStore.getInstance().deleteBooksByPath(paths);
		}

		return delIds;
	}

	/**
	 * Deletes the "ggbooknet/" record, then the first bookList item with this id.
	 */
	public void removeBookById(int id) {
		int bookId = BookStore.getInstance().getBookIdByPath("ggbooknet/" + id);
		BookStore.getInstance().deleteBook(bookId);
		List currentBookList = getBookList();
		for (Iterator iterator = currentBookList.iterator(); iterator.hasNext();) {
			TabItemData bookItem = (TabItemData) iterator.next();
			if (bookItem.getId() == id) {
				currentBookList.remove(bookItem);
				// Leaving at once matters, because calling next() after removing through the list
				// would throw ConcurrentModificationException.
				break;
			}
		}
	}

	public void addTaskItem(TabItemData item) {
		if (null != item && !containsBook(item, getTaskItems())) {
			getTaskItems().add(item);
		}
	}

	/**
	 * Every synced item gets view type 3 and the default cover icon, and its subtitle date drives
	 * sortItems. An unseen book is also persisted through addDownloadTask, with position and
	 * version read from its recently-read URL.
	 */
	public void syncBooks(List bookRecords) {
		int size = bookRecords.size();

		for (int i = 0; i < size; ++i) {
			com.jb.ggbook.api.response.model.BookRecord bookRecord = (com.jb.ggbook.api.response.model.BookRecord) bookRecords.get(i);
			int bookId = bookRecord.getBookId();

			TabItemData item = new TabItemData();
			item.setId(bookId);
			item.setDescription(bookRecord.getBookName());
			item.setTitleText(bookRecord.getImgId());
			item.setTag(bookRecord.getRecentlyUrl());
			item.setSelected(false);
			item.setCount(bookRecord.getSortOrder());
			BookRecord bookRecordExisted = BookStore.getInstance().getBookByPath("ggbooknet/" + bookId);

			if (null == bookRecordExisted) {
				String recentlyUrl = bookRecord.getRecentlyUrl();
				String updateTime = bookRecord.getUpdateTime();
				if (null == updateTime) {
					// A fixed fallback in the same format keeps DateOrderComparator able to parse
					// it, and the item sorts as oldest.
					updateTime = "2000-01-01 01:01:01";
				}

				item.setSubtitle(updateTime);
				int recentPos = 0;
				int recentVersion = 0;

				if (null == recentlyUrl || recentlyUrl.equals("")) {

				}
				else {
					String pos = UrlHelper.getQueryParam(recentlyUrl, "p");
					String version = UrlHelper.getQueryParam(recentlyUrl, "fwi");
					try {
						// A missing or non-numeric p or fwi throws here and is caught. If p parses
						// but fwi fails, the position is kept, the version stays 0 and the item is
						// not marked selected.
						recentPos = Integer.parseInt(pos);
						recentVersion = Integer.parseInt(version);
						if (recentPos > 0) {
							item.setSelected(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// 啥事都没有，先加个下载任务吧
				addDownloadTask(bookId, bookRecord.getBookName(), recentPos, recentVersion, updateTime);
			}
			else {
				item.setSubtitle(bookRecordExisted.groupName);
			}

			item.setViewType(3);

			// display mode 2 keeps the synced book out of the lists
			if (ReaderSettings.displayMode == 2) {
				continue;
			}

			addTaskItem(item);

			// The same object was just put into taskItems, so the icon shows there too.
			item.setIcon(ReaderSettings.defaultCoverIcon);
			getBookList().add(item);
		}

	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Copies bookList into taskItems, skipping ids already present.
	 */
	public void refreshItems() {
		Iterator it = getBookList().iterator();

		while (it.hasNext()) {
			TabItemData tid = (TabItemData) it.next();
			addTaskItem(tid);
		}
	}

	public void selectTaskItem(int n) {
		// The enabled flag set here is what getCompletedItems collects; an index out of range
		// throws rather than returning null.
		TabItemData tid = (TabItemData) getTaskItems().get(n);
		if (null != tid) {
			tid.setEnabled(true);
		}
	}

	public boolean isItemReady(TabItemData item) {
		boolean res = false;
		int type = item.getType();
		if (type == 1) {
			res = sendLocalBook(item);
		}
		else {
			// Every type other than 1 is opened as a net book; 6 is the type used if a new store
			// id has to be created.
			res = sendBookRequest(item, 6);
		}
		return res;
	}

	public String reloadItems(int showingType) {
		String taskIds = "";
		
		// 清空原有的资源重新load
		getTaskItems().clear();

		List allBooks = BookStore.getInstance().getAllBooks();
		for (Iterator it = allBooks.iterator(); it.hasNext();) {
			BookRecord bookRecord = (BookRecord) it.next();
			TabItemData item = toBookItem(bookRecord);

			if (null == item) {
				continue;
			}

			int type = item.getType();

			if (showingType == 1 && type == 1) {
				continue;
			}

			if (showingType == 2 && type != 1) {
				continue;
			}

			// Returns the ids of type 3 items that pass the filter, comma-terminated, for example
			// "5,9,".
			if (type == 3) {
				taskIds += item.getId() + ",";
			}
			
			addTaskItem(item);
		}
		
		return taskIds;
	}

	public ArrayList getCompletedItems() {
		// A new list, so changing it leaves taskItems unchanged.
		ArrayList completed = new ArrayList();
		Iterator it = getTaskItems().iterator();
		while (it.hasNext()) {
			TabItemData tid = (TabItemData) it.next();
			if (tid.isEnabled()) {
				completed.add(tid);
			}
		}
		return completed;
	}

	public void sortItems() {
		// Newest subtitle date comes first; see DateOrderComparator.
		Collections.sort(getTaskItems(), new DateOrderComparator(this));
	}

	/**
	 * Returns the live list, so changes made by callers change the manager's state.
	 */
	public List getBookList() {
		return bookList;
	}

	public List getTaskItems() {
		return taskItems;
	}

	public boolean getEditing() {
		return editing;
	}

}
