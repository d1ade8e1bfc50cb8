/*
 * Background thread that downloads search-word entries page by page and stores them through
 * BookStore for EntrySearcher. run first checks the two update counts in ReaderSettings. When
 * updateCountA is above the saved show-view value, it clears the stored words, saves both counts
 * and restarts at page 1. It then loops while the searcher's loading flag is set and page is below
 * updateCountB. Each pass runs fetchPage, which fills the shared entries list through
 * parseEntries, then flushEntries, which stores and clears that list; passes are 30 seconds apart.
 */
package com.jb.ggbook.services;

import com.jb.bookdb.BookEntry;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.cache.HttpPoster;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

class EntryLoader extends Thread {

    /**
     * Owner whose loading flag gates the loop and whose release is called when there is nothing to
     * load.
     */
    final EntrySearcher searcher;
    /**
     * Buffer shared by the two steps of a pass: fetchPage appends to it and flushEntries writes it
     * out and clears it.
     */
    List entries;
    /**
     * Next page to fetch; it starts from the value saved with setCmod, so a new loader carries on
     * from the last page that was stored.
     */
    int page;

    public EntryLoader(EntrySearcher entrysearcher) {
        entries = new ArrayList();
        page = SettingsStore.getInstance().getCmod();
        this.searcher = entrysearcher;
    }

    /**
     * If the insert throws, the list is kept and page does not advance, so the next pass appends
     * to the same entries and retries. A page that yields no entries is cleared without advancing,
     * so the same page is fetched again.
     */
    private void flushEntries() {
        int len = entries.size();
        try {
            BookStore.getInstance().insertSearchWords(entries);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        entries.clear();
        System.gc();
        // len is read before the insert, so page advances only when this pass stored at least one
        // entry.
        if (len > 0) {
            page++;
            SettingsStore.getInstance().setCmod(page);
        }
    }

	private void fetchPage(int page) {
		String baseUrl = UrlHelper.buildAutoUrl(4105);
		// The page number travels as the mod query parameter.
		String url = UrlHelper.putQueryParam(baseUrl, "mod", Integer
				.valueOf(page));
		HttpURLConnection conn = null;
		try {
			conn = HttpPoster.open(url);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			int status = conn.getResponseCode();
			// A 206 response is parsed like a 200; any other status leaves entries unchanged.
			if (status == 200 || status == 206) {
				InputStream inputStream = conn.getInputStream();
				DataInputStream dis = new DataInputStream(inputStream);
				parseEntries(dis, entries);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void parseEntries(DataInputStream dis, List list) {
		try {
			// The first int is skipped and the second gives the record count; each record is a
			// name, an int, a path (uppercased) and an int offset.
			dis.readInt();
			int size = dis.readInt();
			for (int i = 0; i < size; i++) {
				String name = dis.readUTF();
				int flags = dis.readInt();
				String filePath = dis.readUTF().toUpperCase();
				int offset = dis.readInt();
				// The lookup code is the path's first character, so an empty path throws here and
				// the catch below empties the list.
				char code = filePath.charAt(0);
				list.add(new BookEntry(name, flags, offset, code, filePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read error discards every entry in the list, including ones kept from an earlier
			// failed flush.
			list.clear();
		}
	}

    private boolean hasNewUpdates() {
        int showView = SettingsStore.getInstance().getShowView();
        return ReaderSettings.updateCountA > showView;
    }

    private boolean hasPagesLeft() {
        return page < ReaderSettings.updateCountB;
    }
	public void run() {
		// Either count at zero or below, including the initial -1, means there is nothing to load,
		// so the searcher is released at once.
		if (ReaderSettings.updateCountA <= 0
				|| ReaderSettings.updateCountB <= 0) {
			searcher.release();
			return;
		}
		if (hasNewUpdates()) {
			BookStore.getInstance().clearSearchWords();
			SettingsStore.getInstance().setShowView(ReaderSettings.updateCountA);
			SettingsStore.getInstance().setMods(ReaderSettings.updateCountB);
			page = 1;
		}
		// page was set to 1 if there were new updates, so a value of zero or below can only come
		// from the saved cmod.
		if (page <= 0) {
			searcher.release();
			return;
		}
		// release clears searcher.loading, which stops the loop only at the next check, after the
		// current pass and its sleep.
		while (searcher.loading && hasPagesLeft()) {
			fetchPage(page);
			flushEntries();
			try {
				// An interrupt only cuts the wait short; the loop goes on.
				Thread.sleep(30000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
