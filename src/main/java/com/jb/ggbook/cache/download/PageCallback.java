/*
 * Receives directory entries for a page, or a failure with null lists.
 */
package com.jb.ggbook.cache.download;

import java.util.List;

public interface PageCallback {
	public void onPages(int requestType, String bookId, int total, int firstIndex, int count, List names, List types, String updateTime);
}
