/*
 * Selects the row at the chapter adapter's currentChapterId in its list view when run.
 */
package com.jb.ggbook.ui.component;

class ListSelectionRunnable implements Runnable{
	
	private final ChapterListAdapter adapter;
	
	ListSelectionRunnable(ChapterListAdapter adapter ) {
		this.adapter = adapter;
	}
	

	@Override
	public void run() {
		adapter.listView.setSelection(adapter.currentChapterId);
	}
}
