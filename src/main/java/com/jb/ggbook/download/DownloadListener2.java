package com.jb.ggbook.download;

import com.jb.ggbook.model.Block;

/**
 * 正在监听下载任务的Listener.</br>
 *
 */
public interface DownloadListener2 {
	/**
	 * block is the chapter index just saved; progress is the free chapter count, or the total when
	 * none are free.
	 */
	public void onProgress(int bookid, final int progress,
			final int block);

	public void onStart(Block block);

	/**
	 * When task canceled. this method will be called.
	 *
	 * @param block
	 */
	public void onCancel(Block block);

	public void onError(Block block);
}
