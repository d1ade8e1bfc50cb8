/*
 * Deletes, on its own thread, the plain files directly inside a book's cache directory and then
 * the directory itself. The final delete succeeds only if the directory ends up empty, and any
 * exception, such as list returning null for a missing directory, is swallowed.
 */
package com.jb.ggbook.download;

import java.io.File;

class CacheDeleteThread extends Thread {
	final BookCacheManager owner;

	final File pathDir;
	final String path;

	CacheDeleteThread(BookCacheManager owner, File pathDir, String path) {
		super();
		this.owner = owner;
		this.pathDir = pathDir;
		this.path = path;
	}

	public void run() {
		try {
			String[] fl = pathDir.list();
			for (int i = 0; i < fl.length; i++) {
				File targetFile;
				if (path.endsWith(File.separator)) {
					targetFile = new File(path + fl[i]);// delete a file from a path.
				} else {
					targetFile = new File(path + File.separator
							+ fl[i]);// default case.
				}

				if (targetFile.isFile()) {
					targetFile.delete();
				}
			}

			// delete the path.
			pathDir.getAbsoluteFile().delete();
		} catch (Exception e) {
		}
	}
}
