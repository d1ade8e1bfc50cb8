/*
 * A subclass of OfflineDownloadActivity that shows the notify layout, binds the logo, tips text,
 * cancel button and progress bar, and wires two click handlers. It starts the download once views
 * are bound. onChannelDownloaded and checkDownloadDone are posted to the Handler's thread, while
 * bindDownloadService runs through BackgroundExecutor; each logs and drops a RuntimeException.
 * Below SDK level 5, a first press of the Back key is passed to onBackPressed.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class NotifyActivity_
    extends OfflineDownloadActivity
{
    /**
     * Bound to the thread that constructs the activity; download callbacks posted through it run
     * on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify);
    }

    /**
     * Does nothing; this screen keeps no fields across recreation.
     */
    private void restoreState(Bundle savedInstanceState) {
    }

    private void initViews() {
        iconView = ((ImageView) findViewById(R.id.logo));
        statusText = ((TextView) findViewById(R.id.tips));
        // This is the same view that gets the stopAndClose listener below, so backButton and the
        // cancel action share one widget.
        backButton = ((Button) findViewById(R.id.cancelDownload));
        progressBar = ((ProgressBar) findViewById(R.id.downloadProgressBar));
        {
            View view = findViewById(R.id.back);
            // The null check skips the listener when the layout has no back view, and the screen
            // still binds.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeActivity();
                    }
                }
                );
            }
        }
        {
            View view = findViewById(R.id.cancelDownload);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopAndClose();
                    }
                }
                );
            }
        }
        // Runs at the end of every binding, so each setContentView call starts the download again.
        startDownload();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5) {
            // A repeat count of 0 means only the first press acts, not auto-repeat while the key
            // is held; the event still goes on to super.onKeyDown.
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onChannelDownloaded(final String name) {
        // The name may come from any thread; the parent's handler runs later on the Handler's
        // thread, so it can touch views.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NotifyActivity_.super.onChannelDownloaded(name);
                } catch (RuntimeException e) {
                    Log.e(NotifyActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void checkDownloadDone() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NotifyActivity_.super.checkDownloadDone();
                } catch (RuntimeException e) {
                    Log.e(NotifyActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void bindDownloadService() {
        // Binding runs off the calling thread and the call returns at once; callbacks that come
        // back from the binding reach the UI through the posted methods above.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotifyActivity_.super.bindDownloadService();
                } catch (RuntimeException e) {
                    Log.e(NotifyActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

}
