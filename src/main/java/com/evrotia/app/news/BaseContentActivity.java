/*
 * Hosts an article screen as two swipeable pages, the news content and its comments, each a
 * separate activity embedded through a LocalActivityManager whose decor views become the
 * ViewPager's pages. initialize builds the gesture detector, then the pager, which starts both
 * embedded activities and records them, and then the listeners that need those instances.
 * currentPage follows the selected page, and refresh, pause and busy queries are forwarded to it.
 * The two pages drive page switches through static listeners, and this host routes back keys, new
 * intents and activity results to the pages.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.evrotia.app.adapter.TwoViewPagerAdapter;
import com.evrotia.app.common.SwipeGestureListener;
import com.evrotia.app.data.LifecycleListener;
import com.evrotia.app.data.UrlHandler;

/**
 * 新闻内容页
 */
public class BaseContentActivity extends NewsBaseActivity2 {

    /**
     * 频道id
     */
    int channelId;
    /**
     * 新闻列表位置
     */
    int position = -1;

    /**
     * 频道名称
     */
    String channelName;

    /**
     * 新闻id
     */
    int newsId;

    /**
     * Page 0 holds the news content and page 1 the comments; the back-key handling and the page
     * listener depend on this order.
     */
    ViewPager viewPager;

    private NewsContentActivity_ newsContent;

    private CommentActivity_ commentActivity;
    private TwoViewPagerAdapter pagerAdapter;

    private GestureDetector gestureDetector;

    /**
     * Kept from onCreate so initPager can pass it to dispatchCreate for the embedded activities.
     */
    private Bundle savedState;

    /**
     * Starts as the news page and is switched in onPageSelected; it is null until createNewsView
     * runs, so refresh, pauseCurrent and isCurrentBusy need initialize to have run.
     */
    private NewsBaseActivity2 currentPage;

    /**
     * initPager must come before setListeners, because the listeners use newsContent and
     * commentActivity, which are only assigned while the pager's views are created.
     */
    void initialize() {
        initGestureDetector();
        initPager();
        setListeners();
    }

    @Override
    void refresh() {
        currentPage.refresh();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the Back key-down is handled; on the comment page it first closes an open input
        // box. For example, with the input open on page 1, one press closes the input, a second
        // returns to page 0, and a third leaves.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (viewPager.getCurrentItem() == 0) {
                onBackPressed();
            } else {
                if (commentActivity.isInputVisible()) {
                    commentActivity.dismissInput();
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
            // Returning true keeps the key-down from the default handling, so the screen is left
            // only through the onBackPressed call above.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private LocalActivityManager activityManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * The change is applied to this host and then passed on to both embedded pages.
     */
    public void onNightModeChanged(boolean isNight) {
        super.onNightModeChanged(isNight);
        commentActivity.onNightModeChanged(isNight);
        newsContent.onNightModeChanged(isNight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first; when it reports the event as handled, no
        // child view receives it.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void pauseCurrent() {
        currentPage.pauseCurrent();
    }

    public boolean isCurrentBusy() {
        return currentPage.isCurrentBusy();
    }

    private void setListeners() {
        NewsContentActivity_.setListeners(new UrlHandler() {

            @Override
            public void onUrl(String url) {
                // For a URL from the news page, the pager returns to page 0 and switches to
                // single-view mode before the URL is handed to NewsCommentActivity.
                viewPager.setCurrentItem(0);
                pagerAdapter.showSingleView();
                NewsCommentActivity.setCommentUrl(url);
            }
        }, new LifecycleListener() {

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {
                // Dual view is restored first, since page 1 is selected right after.
                pagerAdapter.showDualView();
                viewPager.setCurrentItem(1);
            }
        });

        CommentActivity_.setBackListener(new LifecycleListener() {

            @Override
            public void onStop() {
                // When the comment page stops, dual view comes back; when it starts, the pager
                // moves to the news page.
                pagerAdapter.showDualView();
            }

            @Override
            public void onStart() {
                viewPager.setCurrentItem(0);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the news page closes the comment input and shows the news page.
                // Selecting the other page hides the news page and has the comment page check
                // whether its list is empty.
                if (position == 0) {
                    commentActivity.dismissInput();
                    currentPage = newsContent;
                    newsContent.onPageShow();
                } else {
                    newsContent.onPageHide();
                    currentPage = commentActivity;
                    commentActivity.checkEmptyState();
                }
            }
        });
    }

    private void initPager() {
        // Child activities are created from savedState, so they get back what they saved with the
        // host.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedState);

        // 两页的内容分别由内嵌的 Activity 提供
        pagerAdapter = new TwoViewPagerAdapter(createNewsView(),
                createCommentView());
        viewPager.setAdapter(pagerAdapter);
        // Starts on the news page, matching the currentPage that createNewsView set.
        viewPager.setCurrentItem(0);
    }

    private void initGestureDetector() {
        SwipeGestureListener gestureListener = new SwipeGestureListener(this,
                viewPager);
        gestureDetector = new GestureDetector(gestureListener);
    }

    private View createNewsView() {
        Intent intent = new Intent(this, NewsContentActivity_.class);
        // The news page receives the channel, article id and list position; position stays -1
        // unless it was set. channelName is added only when non-empty, so a missing name and an
        // empty one look the same to the page.
        intent.putExtra("channelId", channelId);
        intent.putExtra("newsId", newsId);
        intent.putExtra("position", position);
        if (!TextUtils.isEmpty(channelName)) {
            intent.putExtra("channelName", channelName);
        }
        // The id string is also the key passed to getActivity just below; the two must match.
        Window w = activityManager.startActivity("NewsContentActivity_", intent);
        View view = w.getDecorView();
        // The decor view's context is not the embedded activity on newer Android (a DecorContext
        // wraps it), so the page instance comes from the activity manager.
        newsContent = (NewsContentActivity_) activityManager.getActivity("NewsContentActivity_");
        currentPage = newsContent;
        return view;
    }

    private View createCommentView() {
        Intent intent = new Intent(this, CommentActivity_.class);
        Window w = activityManager.startActivity("CommentActivity_", intent);
        View view = w.getDecorView();
        commentActivity = (CommentActivity_) activityManager.getActivity("CommentActivity_");
        commentActivity.enableBackHandling();
        return view;
    }

    /**
     * A page's request for a result is made by this host, and the result handed to the news page,
     * as an ActivityGroup host would; a plain Activity drops the results of its embedded pages.
     */
    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the news page whatever its requestCode; the comment page receives
        // none.
        newsContent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The embedded pages end with their host, also when it is only recreated.
        activityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After the host's own handling, only the news page is given the new intent.
        newsContent.onNewIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
