/*
 * Loads a chapter from stored data. The host parses the chapter header, and when the first
 * returned element is set, the chapter body is read from that stream. Otherwise the stored page is
 * deleted and the chapter is requested again.
 */
package com.jb.ggbook.ui.task;

import java.io.DataInputStream;

import com.jb.ggbook.cache.PageFileStore;

class StreamLoadTask implements Runnable
{
	final OnlineChapterPage host;
	final DataInputStream stream;
	final int index;
	final int code;
	final String path;
	final boolean restart;
	
	StreamLoadTask(OnlineChapterPage host, DataInputStream stream, int index, int code, String path, boolean restart)
	{
		this.host = host;
		this.stream = stream;
		this.index = index;
		this.code = code;
		this.path = path;
		this.restart = restart;
	}
	
	@Override
	public void run()
	{
		final Object[] content = host.readChapterHeader(stream, index);
		if(null != content[0])
		{
			host.loadFromStream((DataInputStream)content[0], index);
		}
		// nothing loaded: drop the stored page and request it again
		else
		{
			PageFileStore.deletePage(code, index);
			// The addChapter mode is 0 when restart is set and 1 otherwise.
			host.addChapter(path, restart ? 0 : 1);
		}
	}
}
