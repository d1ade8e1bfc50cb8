package com.evrotia.app.broadcastroom.data;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.evrotia.app.broadcastroom.model.Message2;
import com.evrotia.app.broadcastroom.model.MessageWithTask;
import com.evrotia.app.broadcastroom.view.ReplyView;

/**
 * Serves cached replies, or starts at most one download per view. The running task is tracked
 * through a MessageWithTask set on the view.
 */
public class ReplyLoader {
  private ReplyCache cache;
  
  public ReplyLoader() {
    cache = ReplyCache.getInstance();
  }
  
  @SuppressLint("NewApi")
  public void load(String url, ReplyView replyView) {
    // try to get cache
    if (cache.get(url) != null) {
      replyView.setReply(cache.get(url));
      return;
    }
    
    // Cancel a pending task for another url; stop if the same url is pending.
    if (!cancelPendingFor(url, replyView)) {
      return;
    }

    ReplyDownloadTask task = new ReplyDownloadTask(replyView, cache);
    // The placeholder keeps the view's current reply and carries the task, so findRunningTask can
    // find it later.
    MessageWithTask rwt = new MessageWithTask(replyView.getReply(), task);
    replyView.setReply(rwt);
    
    // The thread pool lets downloads for different views run in parallel. Only API levels above 11
    // take this path.
    if (Build.VERSION.SDK_INT > 11)  {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }
    else {
      task.execute(url);
    }
  }
  
  private static boolean cancelPendingFor(String url, ReplyView replyView) {
    ReplyDownloadTask pendingTask = findRunningTask(replyView);
    if (pendingTask != null) {
      String urlToBeCanceled = pendingTask.url;
      // A task whose url is still null has not started. It is cancelled just as one for another
      // url would be.
      if (urlToBeCanceled == null || !urlToBeCanceled.equals(url)) {
        // Cancel previous task
        pendingTask.cancel(true);
      }
      else {
        // The same url is already pending for this view, do nothing
        return false;
      }
    }
    // No task associated with view or previous task cancelled previously.
    // Can continue to perform our work
    return true;
  }
  
  private static ReplyDownloadTask findRunningTask(ReplyView replyView) {
    if (replyView != null) {
      Message2 r = replyView.getReply();
      if (r instanceof MessageWithTask) {
        MessageWithTask msgTask = (MessageWithTask)r;
        return msgTask.getTask();
      }
    }
    return null;
  }
}
