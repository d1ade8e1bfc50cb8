/*
 * Posted to the UI thread after each saved chapter; when it runs, it asks DownloadManager for the
 * task's book page at its current chapter index.
 */
package com.jb.ggbook.download;

import com.jb.ggbook.cache.download.DownloadManager;

class ChapterStatReporter implements Runnable {

	final ChapterDownloadTask owner;

	ChapterStatReporter(ChapterDownloadTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		DownloadManager.getInstance().requestPage(owner.getBookId() + "",
				owner.getChapterIndex());
	}
}
