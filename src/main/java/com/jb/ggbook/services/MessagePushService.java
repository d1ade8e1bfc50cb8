/*
 * Android service that, on start, schedules a single timer run two seconds later. That run posts a
 * message to a handler on the service's own background HandlerThread, and the handler shows a
 * notification. The timer is created only once per service instance, so later starts schedule
 * nothing. onDestroy quits the looper and cancels the task and the timer.
 */
package com.jb.ggbook.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.util.Timer;
import java.util.TimerTask;

public class MessagePushService  extends Service {

    /**
     * Used with schedule(task, delay), which runs the task once rather than repeatedly.
     */
    private static int delayMillis = 2000;
    private Timer timer = null;
    private TimerTask timerTask = null;
    PushHandler handler = null;
    private Looper looper = null;
    
    public void onCreate() {
        super.onCreate();
        //创建消息线程处理
        HandlerThread thread = new HandlerThread("FloatWindowsService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // getLooper waits until the thread's looper exists, so handler is ready before the timer
        // can fire.
        looper = thread.getLooper();
        handler = new PushHandler(this,looper);   
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != looper){
            looper.quit();
        }

        if (null != timerTask){
            timerTask.cancel();
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        startTimer();
    }
    
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new PushTimerTask(this);
            timer.schedule(timerTask, delayMillis);
        }
    }
}
