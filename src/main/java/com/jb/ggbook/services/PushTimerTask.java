/*
 * Timer task that, on the timer thread, sends an empty message to the service's handler, moving
 * the work onto the handler's looper thread.
 */
package com.jb.ggbook.services;

import android.os.Message;

import java.util.TimerTask;

class PushTimerTask extends TimerTask {

    final MessagePushService service;

    PushTimerTask(MessagePushService messagepushservice) {
        super();
        this.service = messagepushservice;
    }

    public void run() {
        // service.handler is read when the task runs, so it must already have been set by
        // onCreate.
        Message message = service.handler.obtainMessage();
        service.handler.sendMessage(message);
    }

}
