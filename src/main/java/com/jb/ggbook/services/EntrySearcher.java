/*
 * Singleton that answers prefix lookups over stored search words while EntryLoader fills the store
 * in the background. search converts and uppercases the key, and reloads its cached list from
 * BookStore only when the first character changes. Later keys with the same first character filter
 * the cached list. release stops the loader loop and drops the converter; clearCache makes the
 * next search reload.
 */
package com.jb.ggbook.services;

import com.jb.bookdb.BookEntry;
import com.jb.bookdb.BookStore;
import com.jb.util.StringConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntrySearcher {
	/**
	 * Created lazily on first call, with no locking.
	 */
	private static EntrySearcher instance = null;
	private EntryLoader loader;
	private StringConverter converter = null;
	/**
	 * Set by startLoader and cleared by release; EntryLoader checks it before each pass.
	 */
	boolean loading = false;
	private List entries = null;
	/**
	 * -1 never equals a char, so the first search always loads from BookStore.
	 */
	private int firstChar = -1;

	public static EntrySearcher getInstance() {
		if (instance == null) {
			instance = new EntrySearcher();
		}
		return instance;
	}

	/**
	 * Duplicates are judged by name alone, so of two entries sharing a name only the first one
	 * seen is kept; each check scans the whole list.
	 */
	private boolean addUnique(List list, BookEntry entry) {
		Iterator iter = list.iterator();
		BookEntry e = null;
		while (iter.hasNext()) {
			e = (BookEntry) iter.next();
			if (e.getName().equals(entry.getName())) {
				return false;
			}
		}
		list.add(entry);
		return true;
	}

	private StringConverter getConverter() {
		if (converter == null) {
			converter = new StringConverter();
		}
		return converter;
	}

	/**
	 * Returns null for a null or empty key, or when the store gives no list; otherwise at most
	 * size matches. Example: for key "ab", which is all letters, an entry matches if its name
	 * starts with "ab" or its path starts with the converted, uppercased key.
	 */
	public List search(String key, int size) {
		List results = null;
		if (key != null && key.length() != 0) {
			StringConverter stringConverter = getConverter();
			// Only keys made of ASCII letters also match against the entry's file path.
			boolean isLetters = key.matches("[A-Za-z]+$");
			String converted = stringConverter.convert(key);
			String query = converted.toUpperCase();
			char queryFirstChar = query.charAt(0);
			if (queryFirstChar != firstChar) {
				if (entries != null) {
					entries.clear();
				}
				firstChar = queryFirstChar;
				entries = BookStore.getInstance().getSearchWordsByCode(queryFirstChar);
			}
			if (entries != null) {
				results = new ArrayList();
				int count = entries.size();
				boolean isAdded = false;
				for (int i = 0; i < count; i++) {
					BookEntry entry = (BookEntry) entries.get(i);
					if (isLetters
							&& (entry.getName().startsWith(key) || entry.getFilePath().startsWith(
									query))) {
						isAdded = addUnique(results, entry);
					} else if (entry.getName().startsWith(key)) {
						isAdded = addUnique(results, entry);
					}
					// Only a newly added entry can reach the limit; with size zero or below this
					// never matches and every match is returned.
					if (isAdded && results.size() == size) {
						break;
					}
					// Reset so a non-matching entry later in the loop does not carry over the
					// previous true.
					isAdded = false;
				}
			}
		}
		return results;
	}

	/**
	 * Does nothing while a loader exists; priority 1 is Thread.MIN_PRIORITY.
	 */
	public void startLoader() {
		if (loader == null) {
			loader = new EntryLoader(this);
			loading = true;
			loader.setPriority(1);
			loader.start();
		}
	}

	/**
	 * Only drops the reference and the flag; the running thread ends once its loop next sees
	 * loading false.
	 */
	public void release() {
		if (loader != null) {
			loader = null;
			loading = false;
		}
		converter = null;
		System.gc();
	}

	public void clearCache() {
		if (entries != null) {
			entries.clear();
			firstChar = -1;
			entries = null;
			System.gc();
		}
	}
}
