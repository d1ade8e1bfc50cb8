/*
 * Throttles JSON requests: enqueue only adds to a pending FIFO, and requests leave it through
 * dispatchNext, which a timer runs every 3 seconds after start and which also runs whenever a
 * finished request leaves room. Each dispatched request goes through CombiningRequestBuilder, and
 * its wrapper callback forwards the result before freeing its slot. stop pauses dispatch and
 * cancels both the loader's requests and the timer; enqueue alone never starts anything.
 */
package com.evrotia.app.request;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.data.CombiningRequestBuilder;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class RequestQueue {
    // 待加载队列
    private Queue<QueuedRequest> pending = new LinkedList<QueuedRequest>();
    /**
     * At most two loads are counted as active at once, except when AjaxCallback.getActiveCount() returns 0.
     */
    private final int maxConcurrent = 2;
    private AtomicInteger activeCount = new AtomicInteger(0);
    private Object lock = new Object();
    private boolean paused = false;

    private CombiningRequestBuilder loader;

    public RequestQueue(Context context) {
        loader = new CombiningRequestBuilder(context);
    }

    public void enqueue(String url, AjaxCallback<JSONObject> cb) {
        QueuedRequest lr = new QueuedRequest(url, cb);
        synchronized (lock) {
            pending.offer(lr);
        }
    }

    Timer timer;

    /** Timer类管理 */
    private TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            dispatchNext();
        }
    };

    public void start() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(pollTask, 100, 3000);
        }
    }

    /**
     * Synchronized so the timer thread and completion callbacks cannot dispatch at the same time;
     * lock separately guards pending against enqueue.
     */
    private synchronized void dispatchNext() {
        // 启动时暂停或者网络繁忙
        if (paused || activeCount.get() >= maxConcurrent && !isDisconnected()) {
            return;
        }
        if (!canLoadNow()) {
            return;
        }
        QueuedRequest lr = null;
        synchronized (lock) {
            lr = pending.poll();
        }
        if (lr != null) {
            lr.execute();
        }
    }

    /**
     * 异步加载线程暂停
     */
    public void stop() {
        paused = true;
        if(loader != null) {
            loader.ajaxCancel();
        }
        timer.cancel();
    }

    private boolean canLoadNow() {
        return AjaxCallback.getActiveCount() <= 1;
    }

    private boolean isDisconnected() {
        return AjaxCallback.getActiveCount() == 0;
    }

    /**
     * 待加载项
     */
    private class QueuedRequest {
        public AjaxCallback<JSONObject> callback = null;
        public String url = "";

        public QueuedRequest(String url, AjaxCallback<JSONObject> cb) {
            this.callback = cb;
            this.url = url;
        }

        public void execute() {
            // Counted before loading, so a dispatch during the request sees the slot as taken.
            activeCount.incrementAndGet();
            loader.load(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject j, AjaxStatus textStatus) {
                    callback.callback(url, j, textStatus);
                    // The caller's callback runs before the count drops; below two, the next
                    // request is dispatched at once rather than waiting for the timer.
                    if (activeCount.decrementAndGet() < maxConcurrent) {
                        dispatchNext();
                    }
                }
            });
        }
    }
}
