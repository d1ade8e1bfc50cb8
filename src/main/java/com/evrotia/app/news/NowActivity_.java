/*
 * A subclass of LiveChannelFragment. Before the parent's onCreate runs, it loads an error string
 * and two string arrays of channel ids and names from resources and asks for a window with no
 * title. It then sets the now layout and binds the list, tips icon and empty-state text; tapping
 * the tips icon calls registerDownloadReceiver. The UI-facing methods are posted to the Handler,
 * and loadNotesFromDb runs through BackgroundExecutor. Each wrapper logs and drops a
 * RuntimeException.
 */
package com.evrotia.app.news;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public final class NowActivity_
    extends LiveChannelFragment
{
    /**
     * Bound to the constructing thread's Looper; every posted method below runs there.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView. The resource fields are set in time for
        // the parent, and the window feature is requested before any content exists.
        loadResources(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now);
    }

    private void loadResources(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        title = resources_.getString(R.string.web_error_tips);
        channelIds = resources_.getStringArray(R.array.nowChannelsId);
        channelNames = resources_.getStringArray(R.array.nowChannelsName);
        // Android rejects requestWindowFeature once content has been added, so this call has to
        // come before the setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void bindViews() {
        listView = ((PullToRefreshListView) findViewById(R.id.livesContainer));
        // The same view id is looked up again below to attach its click listener.
        tipsIcon = ((ImageView) findViewById(R.id.shouldNoteTips));
        emptyText = ((TextView) findViewById(R.id.noteEmptyTips));
        {
            View view = findViewById(R.id.shouldNoteTips);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the tips icon calls registerDownloadReceiver directly, on the
                        // UI thread.
                        registerDownloadReceiver();
                    }
                }
                );
            }
        }
        // Runs after all three view fields are assigned.
        attachDownloadListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    @Override
    public void onTaskFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NowActivity_.super.onTaskFinished();
                } catch (RuntimeException e) {
                    Log.e(NowActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void loadChannel(final boolean showProgressBar) {
        // Posting sends loadChannel to the Handler's thread even when it is called from a
        // background task, and a RuntimeException is logged instead of being thrown.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NowActivity_.super.loadChannel(showProgressBar);
                } catch (RuntimeException e) {
                    Log.e(NowActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void showLoadError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NowActivity_.super.showLoadError();
                } catch (RuntimeException e) {
                    Log.e(NowActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    /**
     * Like onTaskFinished and showLoadError, this is deferred, so calls queue on the Handler and
     * run in the order they were posted.
     */
    @Override
    public void showLoadedList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NowActivity_.super.showLoadedList();
                } catch (RuntimeException e) {
                    Log.e(NowActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void loadNotesFromDb() {
        // Database reading runs off the calling thread; the results presumably reach the UI
        // through the posted methods above.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NowActivity_.super.loadNotesFromDb();
                } catch (RuntimeException e) {
                    Log.e(NowActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

}
