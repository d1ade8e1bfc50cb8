/*
 * Holds one request for a book's directory page and carries it through download, disk cache and
 * listener notification. The manager's handler thread queues the task and calls start, which runs
 * a DownloadRunnable on a new thread. That runnable stores the parsed result and calls postLoaded
 * or postFailed, which hop through the UI thread back to the handler. The handler then calls
 * saveToDisk and notifyResult, and finally release. loadFromCache and existsOnDisk read the files
 * that saveToDisk writes, at <external storage>/GGBook/files/<bookId>/d/<pageNo>.
 */
package com.jb.ggbook.cache.download;

import com.jb.ggbook.download.StorageUtil;
import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.api.response.model.PayChannel;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.util.FileUtils;
import com.jb.util.PacketWriter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    private String bookId;
    private String pageNo;
    /**
     * PageCallbacks to notify; addListener skips duplicates, and release sets this list to null.
     */
    private List listeners;
    private boolean finished;
    private DownloadRunnable worker;
    /**
     * Tasks from enqueue are persistent and are moved to the queue front when requested again;
     * prefetch and single-page tasks are not.
     */
    private boolean persistent = true;
    private DirList parseResult = null;
    /**
     * Filled by setParseResult with the channel names and fee types of the parsed entries, in
     * matching order, and handed to callbacks as names and types.
     */
    private List pageIds = null;
    private List pageCounts = null;

    public DownloadTask(String bookId,  String pageNo,  PageCallback callback,  boolean persistent) {
        super();
        this.bookId = bookId;
        this.pageNo = pageNo;
        this.worker = null;
        this.persistent = persistent;
        this.finished = false;
        this.listeners = new ArrayList(1);
        if(null != callback) {
            this.listeners.add(callback);
        }
    }

    /**
     * Reports cached or downloaded data with request type 0 and a count equal to the number of
     * names.
     */
    private static void notifyListeners(String bookId, List callbacks, int total, List names, List types, int firstIndex, String updateTime) {
        int i;
        for(i = 0; i < callbacks.size(); ++i) {
            ((PageCallback)callbacks.get(i)).onPages(0, bookId, total, firstIndex, names.size(), names, types, updateTime);
        }
    }

    public static boolean existsOnDisk(String bookId, String pageNo) {
        String root = StorageUtil.getExternalStoragePath();
        boolean exists = false;
        if(root != null && root.length() != 0) {
            exists = new File(root + "/GGBook/files/" + bookId + "/d/" + pageNo).exists();
        }

        return exists;
    }

    /**
     * Returns true only after every callback has received the cached page. A missing, unreadable
     * or empty file returns false, and an unreadable or empty file is also deleted so the page is
     * fetched again.
     */
    public static boolean loadFromCache(String bookId, String pageNo, List callbacks) {
        boolean loaded = false;
        if (callbacks == null) {return false;}
        if (callbacks.size() ==0) {return false;}
        String root = StorageUtil.getExternalStoragePath();
        if (root != null) {
        		 if (root.length() != 0) {
			        String path = root + "/GGBook/files/" + bookId + "/d/" + pageNo;
			        byte[] data = FileUtils.readBytes(path);
			        if (data == null) {
			        	return false;
			        }
			
			        ByteArrayInputStream bais = new ByteArrayInputStream(data);
			        DataInputStream dis = new DataInputStream(bais);
			
			        int total;
			        int currentPage;
			        String updateTime;
			        List names;
			        List types;
			        try {
			            // The layout written by saveToDisk: total, currentPage, updateTime, two
			            // unused strings, count, then for each entry a name, a type and two unused
			            // strings.
			            total = dis.readInt();
			            currentPage = dis.readInt();
			            updateTime = dis.readUTF();
			            dis.readUTF();
			            dis.readUTF();
			            int count = dis.readInt();
			            if (count == 0) {
			                FileUtils.deleteFile(path);
			                dis.close();
			                return false;
			            }
			
			            names = new ArrayList();
			            types = new ArrayList();
			            // without a gg value, type 3 is read as type 2
			            boolean downgrade;
			            if (ReaderSettings.ggParam.length() == 0) {
			                downgrade = true;
			            } else {
			            	downgrade = false;
			            }
			            // The two trailing strings of each entry are read after i is incremented
			            // and then discarded.
			            int i = 0;
			            while (i < count) {
			                names.add(dis.readUTF());
			                int type = dis.readInt();
			                if(downgrade && type == 3) {
			                    type = 2;
			                }
			                types.add(Integer.valueOf(type));
			                ++i;
			                dis.readUTF();
			                dis.readUTF();
			            }
			        }
			        catch(IOException e) {
			        	e.printStackTrace();
			        	FileUtils.deleteFile(path);
			        	try {
			        		dis.close();
			        	}
			        	catch(IOException closeError) {
			    			closeError.printStackTrace();
			        	}
			        	return false;
			        }
		
			        try {
			        	dis.close();
			        }
			        catch(IOException e) {
			        	e.printStackTrace();
			        }
		
			        // firstIndex comes from the stored currentPage, not from pageNo: currentPage 3
			        // gives item 61.
			        DownloadTask.notifyListeners(bookId, callbacks, total, names, types, DownloadTask.firstItemIndex(currentPage), updateTime);
			        loaded = true;
			        return loaded;
        	 	}else return false;
        }else return false;
    }

    // pages hold 30 items; returns the 1-based index of the first item on a page
    static int firstItemIndex(int page) {
        // Example: page 3 gives (3-1)*30+1 = 61; page 0 gives -29.
        return (page - 1) * 30 + 1;
    }

    public void cancel() {
        this.finished = true;
    }

    public void notifyResult(int requestType) {
    	// Type 44 is the failure report: each listener gets total 0, the first item of the
    	// requested page, count 30 and null lists. A pageNo that is not a number notifies nobody.
    	if (requestType == 44) {
            int firstIndex;
            try {
                firstIndex = DownloadTask.firstItemIndex(Integer.valueOf(this.pageNo).intValue());
            }
            catch(Exception e) {
                e.printStackTrace();
                return;
            }
            int i = 0;
            while(i < this.listeners.size()) {
                ((PageCallback)this.listeners.get(i)).onPages(requestType, this.bookId, 0, firstIndex, 30, null, null, null);
                ++i;
            }
        } else {
			int total = parseResult.getTotal();
			int currentPage = parseResult.getCurrentPage();
			String updateTime = parseResult.getUpdateTime();
			int firstIndex = firstItemIndex(currentPage);
			// Copies are passed because the handler calls release right after this, and release
			// clears pageIds and pageCounts.
			DownloadTask.notifyListeners(this.bookId, this.listeners, total,
					new ArrayList(this.pageIds), new ArrayList(this.pageCounts),
					firstIndex, updateTime);
		}
    }

    public void addListener(PageCallback callback) {
        if(this.listeners.contains(callback)) {
            return;
        }

        this.listeners.add(callback);
    }

    /**
     * Each entry of result.getDirs() must be a PayChannel, or the cast fails.
     */
    public void setParseResult(DirList result) {
         this.parseResult = result;
        List dirs = result.getDirs();
        int size = dirs.size();
        this.pageIds = new ArrayList();
        this.pageCounts = new ArrayList();
        int i = 0;
        while(i < size) {
            this.pageIds.add(((PayChannel)dirs.get(i)).getChannelName());
            this.pageCounts.add(Integer.valueOf(((PayChannel)dirs.get(i)).getFeeType()));
            ++i;
        }
    }

    public void postLoaded() {
        this.worker = null;
        // Called on the worker thread; dispatchOnUi routes message 273 through the UI thread to
        // the handler thread, where the task is saved, reported and released.
        DownloadManager.getInstance().dispatchOnUi(273, this);
    }

    public void postFailed() {
        this.worker = null;
        // Message 819 makes the handler send the failure report and drop the task without saving.
        DownloadManager.getInstance().dispatchOnUi(819, this);
    }

    public String buildUrl() {
        // Adds the bookid, pn and ps=30 query parameters to the URL built from 4008.
        return UrlHelper.putQueryParam(UrlHelper.putQueryParam(UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4008), "bookid", (Object) bookId), "pn", (Object) pageNo), "ps", Integer.valueOf(30));
    }

    public void start() {
        this.worker = new DownloadRunnable(this);
        Thread thread = new Thread(this.worker);
        // Priority 1 is Thread.MIN_PRIORITY.
        thread.setPriority(1);
        thread.start();
    }

    public List getListeners() {
        return this.listeners;
    }

    public String getBookId() {
        return this.bookId;
    }

    public String getPageNo() {
        return this.pageNo;
    }


    public boolean isPersistent() {
        return this.persistent;
    }

    /**
     * Needs parseResult, so it is valid only after a successful parse; nothing is written when
     * there is no external storage path.
     */
    public void saveToDisk() {
        String root = StorageUtil.getExternalStoragePath();
        if(root == null) {
            return;
        }
        if(root.length() == 0) {
            return;
        }
        PacketWriter writer = new PacketWriter();
        int total = this.parseResult.getTotal();
        int currentPage = this.parseResult.getCurrentPage();
        String updateTime = this.parseResult.getUpdateTime();
        try {
			writer.writeInt(total);
			writer.writeInt(currentPage);
			writer.writeUTF(updateTime);
			writer.writeUTF("");
			writer.writeUTF("");
			int count = this.pageIds.size();
			writer.writeInt(count);
			int i = 0;
			while (i < count) {
				writer.writeUTF(((String) this.pageIds.get(i)));
				writer.writeInt(((Integer) this.pageCounts.get(i)).intValue());
				writer.writeUTF("");
				writer.writeUTF("");
				++i;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
        String dir = root + "/GGBook/files/" + this.bookId + "/d/";
        String path = dir + this.pageNo;
        FileUtils.writeBytes(writer.toByteArray(), dir, path);
    }

    public boolean isCached() {
        return DownloadTask.existsOnDisk(this.bookId, this.pageNo);
    }

    public void release() {
        // Clearing also empties any caller holding these lists by reference, which is why
        // notifyResult passes copies.
        if(this.pageIds != null) {
            this.pageIds.clear();
            this.pageIds = null;
        }

        if(this.pageCounts != null) {
            this.pageCounts.clear();
            this.pageCounts = null;
        }

        if(this.listeners != null) {
            this.listeners.clear();
            this.listeners = null;
        }

        this.parseResult = null;
    }
}
