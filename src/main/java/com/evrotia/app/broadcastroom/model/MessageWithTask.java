/*
 * Extends a copied message with a reference to the ReplyDownloadTask that goes with it.
 */
package com.evrotia.app.broadcastroom.model;

import java.lang.ref.WeakReference;

import com.evrotia.app.broadcastroom.data.ReplyDownloadTask;

public class MessageWithTask extends Message2 {
    /**
     * The task is held weakly, so getTask returns null once the task has been garbage collected,
     * and callers must check for null.
     */
    private final WeakReference<ReplyDownloadTask> taskRef;

    public MessageWithTask(Message2 message, ReplyDownloadTask task) {
        super(message);
        taskRef = new WeakReference<>(task);
    }

    public ReplyDownloadTask getTask() {
        return taskRef.get();
    }
}
