/*
 * Runs on the download thread and is the only code that changes the manager's queue and busy flag.
 * Each message adds tasks or reports a finished one. Then updateQueue either starts the head task
 * when nothing is running or asks the manager to quit the thread once the queue is empty.
 */
package com.jb.ggbook.cache.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

class MessageHandler extends Handler {
    final DownloadManager manager;
    public MessageHandler(DownloadManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    /**
     * A linear search matching both bookId and pageNo; it returns null when no task matches.
     */
    private DownloadTask findTask(String bookId, String pageNo) {
        DownloadTask task;
        int size = this.manager.queue.size();
        int i = 0;
        while(i < size) {
            task = (DownloadTask)this.manager.queue.get(i);
            if(task.getBookId().compareTo(bookId) == 0 && task.getPageNo().compareTo(pageNo) == 0) {
                return task;
            }

            ++i;
        }

        task = null;
        return task;
    }

    private void updateQueue() {
        int size =this.manager.queue.size();
        if(size == 0) {
            this.manager.onQueueEmpty();
        }
        else {
            // After front insertions the running task may no longer sit at index 0; completion
            // removes it by identity, so its position does not matter.
            if(!this.manager.busy && size > 0) {
                this.manager.busy = true;
                ((DownloadTask)this.manager.queue.get(0)).start();
            }
        }
    }

    private void removeTask(DownloadTask task) {
        this.manager.queue.remove(task);
        task.release();
    }

    @Override
    public void handleMessage(Message message) {
        DownloadTask task;
        boolean isHigh;
        switch(message.what) {
            case 273: {
                task = (DownloadTask)message.obj;
                // Order matters: saving and notifying read parseResult and the entry lists, which
                // removeTask then releases.
                task.saveToDisk();
                task.notifyResult(0);
                this.removeTask(task);
                this.manager.busy = false;
                this.updateQueue();
                return;
            }
            case 546: {
                task = (DownloadTask)message.obj;
                if(message.arg1 == 33) {
                    isHigh = true;
                }
                else {
                    isHigh = false;
                }

                // Requests other than type 33 report the cached page at once, yet a download is
                // still queued to refresh it.
                if(!isHigh) {
                    DownloadTask.loadFromCache(task.getBookId(), task.getPageNo(), task.getListeners());
                }

                DownloadTask existing = findTask(task.getBookId(), task.getPageNo());
                if(existing == null) {
                    this.manager.queue.add(0, task);
                    this.updateQueue();
                    return;
                }

                // A repeated request merges into the queued task: its first callback joins the
                // existing listeners, and a persistent request moves that task to the front.
                existing.addListener(((PageCallback)task.getListeners().get(0)));
                if(task.isPersistent()) {
                    this.manager.queue.remove(existing);
                    this.manager.queue.add(0, existing);
                }

                this.updateQueue();
                return;
            }
            case 819: {
                task = (DownloadTask)message.obj;
                task.notifyResult(44);
                this.removeTask(task);
                this.manager.busy = false;
                this.updateQueue();
                return;

            }
            case 1092: {
                List tasks = (List)message.obj;

                // Stepping i back after a removal keeps the next element from being skipped.
                for(int i = 0;i < tasks.size();++i) {
                    if(((DownloadTask)tasks.get(i)).isCached()) {
                        tasks.remove(i);
                        --i;
                    }
                }

                // Prefetch tasks go to the tail, behind any pending request.
                this.manager.queue.addAll(tasks);
                this.updateQueue();
                return;
            }
            case 1365: {
                DownloadTask pageTask = (DownloadTask)message.obj;
                // A page already on disk or already queued is not added again.
                if(!pageTask.isCached()) {
                    if(findTask(pageTask.getBookId(), pageTask.getPageNo()) != null) {
                        this.updateQueue();
                        return;
                    }

                    this.manager.queue.add(pageTask);
                }

                this.updateQueue();
            }
        }
    }
}
