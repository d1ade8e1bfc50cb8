/*
 * A subclass of NewsListActivity that fills its fields, binds its views and sends several of its
 * methods to particular threads. In onCreate the helper, controller and settings fields are set
 * and any saved scroll position is read back. The parent onCreate runs after that, and the layout
 * is set last. Each setContentView overload binds views after the layout is in place. showChannel
 * and registerDownloadReceiver are posted to the Handler, while loading, saving and update calls
 * go through BackgroundExecutor. In every wrapper a RuntimeException is logged and dropped, so it
 * never reaches the caller.
 */
package com.evrotia.app.news;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.common.ActivityHelper;
import com.evrotia.app.common.AdController;
import com.evrotia.app.db.News;
import com.evrotia.app.db.SlideShow;
import com.evrotia.app.entity.ContextSettingsManager;

import java.util.ArrayList;
import java.util.List;

public final class NewsListActivity_
    extends NewsListActivity
{
    /**
     * Created when the activity is constructed, so it is bound to that thread's Looper, and every
     * posted runnable runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the helper, controller, settings and restored scroll
        // fields are already set when the parent's onCreate runs.
        initFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the overridden setContentView below, which is where views get bound.
        setContentView(R.layout.newslist);
    }

    private void initFields(Bundle savedInstanceState) {
        newsHelperRef = new ActivityHelper(this);
        newsRequestQueue = AdController.getInstance(this);
        settingsManager = ContextSettingsManager.create(this);
        // Restoring here, and not in onRestoreInstanceState, means scrollOffset and scrollPosition
        // hold their saved values before any view exists.
        restoreScrollPosition(savedInstanceState);
    }

    private void bindViews() {
        // The casts assume the layout's ids have these view types, or a ClassCastException
        // follows; an id missing from the layout leaves the field null.
        refreshListView = ((PullToRefreshListView) findViewById(R.id.listView));
        slideShowStub = ((ViewStub) findViewById(R.id.starter));
        ((AdController) newsRequestQueue).afterSetContentView();
        ((ContextSettingsManager) settingsManager).checkActivity();
        // Called last, so refreshListView and slideShowStub are already assigned when the listener
        // is attached.
        attachDownloadListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The parent must inflate first, because findViewById in bindViews only sees the new view
        // tree after this call.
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
    public void showChannel(final int channel, final List<News> results, final boolean showProgressBarIfEmpty) {
        // The caller returns at once and the parent's showChannel runs later on the Handler's
        // thread; results is captured by reference, so changes made to the list before then are
        // visible to it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only RuntimeException is caught; an Error still propagates out of the
                    // runnable.
                    NewsListActivity_.super.showChannel(channel, results, showProgressBarIfEmpty);
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void registerDownloadReceiver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsListActivity_.super.registerDownloadReceiver();
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void updateSlideShowAndNews(final int channel, final ArrayList<News> list, final ArrayList<SlideShow> imagers) {
        // Moves the parent's work off the calling thread; a caller cannot tell whether it
        // succeeded, because failures are only logged.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsListActivity_.super.updateSlideShowAndNews(channel, list, imagers);
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void loadChannel(final int channel) {
        // Like the other BackgroundExecutor wrappers, loadChannel returns before any loading has
        // been done.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsListActivity_.super.loadChannel(channel);
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void saveNews(final int channel, final ArrayList<News> list) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsListActivity_.super.saveNews(channel, list);
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void loadMoreOrShowFooter() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsListActivity_.super.loadMoreOrShowFooter();
                } catch (RuntimeException e) {
                    Log.e(NewsListActivity_.class.getSimpleName(), ("A runtime exception was thrown while executing code in a runnable"), e);
                }
            }
        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreScrollPosition, or a recreated activity
        // will get 0 for both values.
        outState.putInt("lastVisibleItemTop", scrollOffset);
        outState.putInt("lastVisibleItemPosition", scrollPosition);
    }

    private void restoreScrollPosition(Bundle savedInstanceState) {
        // The Bundle is null on a first launch, so both fields keep their defaults until something
        // saves state.
        if (savedInstanceState != null) {
            scrollOffset = savedInstanceState.getInt("lastVisibleItemTop");
            scrollPosition = savedInstanceState.getInt("lastVisibleItemPosition");
        }
    }

}
