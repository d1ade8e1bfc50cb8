/*
 * Downloads one directory page for its DownloadTask on a worker thread and reports back through
 * the task. run posts the page URL with a gg parameter and hands the response stream to the parser
 * dispatcher, which answers through the ParserListener methods. A request error, a null result, or
 * a result with zero pages or no entries calls postFailed. A usable result is stored on the task
 * before postLoaded.
 */
package com.jb.ggbook.cache.download;

import com.jb.ggbook.cache.HttpPoster;
import com.jb.ggbook.parser.ParserDispatcher;
import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.ui.ReaderSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadRunnable implements ParserListener, Runnable {
    /**
     * Both lists are shared by all instances: headers is the fixed key list [gg], and extraParams
     * is refilled with ReaderSettings.ggParam on each run, giving the body field gg=<ggParam>.
     */
    private static List headers;
    private static List extraParams;
    private DownloadTask task;

    static {
        headers = new ArrayList(1);
        DownloadRunnable.headers.add("gg");
        DownloadRunnable.extraParams = new ArrayList(1);
    }

    public DownloadRunnable(DownloadTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onParserDataSuccess( Control result) {
        if(null == result) {
            this.task.postFailed();
        }
        else {
            DirList dirList = (DirList)result;
            List dirs = dirList.getDirs();
            int totalPage = dirList.getTotalPage();
            int currentPage = dirList.getCurrentPage();
            int size = dirs.size();
            // A page counts as loaded only when totalPage, currentPage and the entry count are all
            // non-zero.
            if(totalPage == 0) {

            		this.task.postFailed();
                }
            	else  if(currentPage == 0) {
                    this.task.postFailed();
                }
            	else if(size == 0) {
                this.task.postFailed();
            }
            else {
                // setParseResult must come before postLoaded, since the handler thread saves and
                // reports that result.
                this.task.setParseResult(((DirList)result));
                this.task.postLoaded();
            }
        }
    }

    @Override
    public void onParserFailure(byte code) {
        this.task.postFailed();
    }

    @Override
    public void onParserFinish() {
    }

    @Override
    public void onParserStart() {
    }

    @Override
    public void run() {
        String url = this.task.buildUrl();
        if(url == null) {
            this.task.postFailed();
            return;
        }

        // An empty URL skips the request and reaches postFailed at the end.
        if(url.length() != 0) {
            this.task.cancel();
            HttpURLConnection connection = null;
            try {
                try {
                    DownloadRunnable.extraParams.clear();
                    DownloadRunnable.extraParams.add(ReaderSettings.ggParam);
                    // Uses an 8-second connect and read timeout.
                    connection = HttpPoster.post(url, 8000, DownloadRunnable.headers, DownloadRunnable.extraParams);
                    DataInputStream dis = new DataInputStream(connection.getInputStream());
                    ParserDispatcher.getInstance().dispatch(dis, (byte) 1, this);
                }
                catch(IOException e) {
                    e.printStackTrace();
                    this.task.postFailed();
                }
            }
            catch(Throwable t) {
                if(connection != null) {
                    connection.disconnect();
                }

                throw t;
            }

            // The connection is disconnected both after normal completion and when an unchecked
            // error escapes.
            if(connection != null) {
                connection.disconnect();
            }
            return;
        }

        this.task.postFailed();
    }

}
