/*
 * Shows the comments for one news item in a pull-to-refresh list, loads more pages while
 * scrolling, and posts new comments or replies from an input panel. initList picks the list URL,
 * either the item's own newsUrl or a URL pushed in through the static setCommentUrl.
 * refreshComments clears the list and reloads page zero. loadMore appends pages from the page
 * counter, and onSubmit inserts the new comment at the top with no reload. The loaded flag is
 * false while a refresh is running, and onReplyOpened checks it, so the input panel cannot open
 * over a list that is still reloading.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evrotia.app.adapter.CommentAdapter;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.common.SwipeGestureListener;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.LifecycleListener;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.data.UrlHandler;
import com.evrotia.app.entity.Comment;
import com.evrotia.app.entity.CommentThread;
import com.evrotia.app.view.LoadMoreFooterView;
import com.evrotia.app.widgets.ChannelHeaderView;
import com.evrotia.app.widgets.CommentItemView;
import com.evrotia.app.widgets.TextEditPanel;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class NewsCommentActivity extends NewsBaseActivity2 implements OnScrollListener,
        OnItemClickListener, com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>, TextEditPanel.TextEditCallback {

    PullToRefreshListView pullList;
    NewsTitleBar bottomBar;
    ChannelHeaderView inputPanel;
    TextEditPanel commentInput;
    ListView commentList;
    View emptyView;

    private CommentAdapter commentAdapter;
    private CommentItemView selectedComment;
    private boolean emptyPending;
    /**
     * Number of extra pages appended since the last refresh; refreshComments sets it to 0, and
     * each successful loadMore adds one.
     */
    private int page;
    /**
     * False while a refresh request is running. onReplyOpened and checkEmptyState need it to be
     * true before they act.
     */
    private boolean loaded = false;
    private LoadMoreFooterView loadMoreFooter;
    private GestureDetector gestureDetector;
    /**
     * One request builder for all of this screen's calls: refreshes, page loads and comment posts.
     */
    private final CombiningRequestBuilder httpClient = new CombiningRequestBuilder(this);

    private ImageView headerDivider;
    
    int lastPosition;
    int sortOrder;

    /**
     * The static fields are shared by all instances. setCommentUrl can store a URL before any list
     * exists; each list then loads from its own listUrl.
     */
    private static String commentUrl;
    /**
     * Only one callback is held at a time, so the most recent list set up without a newsUrl is the
     * one that receives later URLs.
     */
    private static UrlHandler commentCallback;
    private static LifecycleListener backListener;
    /**
     * This instance's own callback, kept so onDestroy can tell whether the shared static one still
     * belongs to it.
     */
    private UrlHandler ownCallback;
    private String listUrl;

    String newsUrl;
    int newsId;
    int channelId;
    private boolean commentMode = false;
    
    public void enableBackHandling() {
        commentMode = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the input panel is open, back closes the panel, and the key is not passed on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && commentInput.getVisibility() == View.VISIBLE) {
            onClose();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    void refresh() {
        onRefresh(pullList);
    }

    /**
     * The views used here must already be assigned, and initList must run before any refresh or
     * scroll handler, because those use the adapter and footer it creates. Header and footer are
     * added before setAdapter, as ListView needs.
     */
    void initList() {
        OnClickListener footerClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore(false);
            }
        };

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inputPanel.setChannelName("评论");
        headerDivider = new ImageView(this);
        headerDivider.setScaleType(ScaleType.FIT_XY);
        headerDivider.setImageResource(R.drawable.divider);
        pullList.getRefreshableView().addHeaderView(headerDivider);
        loadMoreFooter = (LoadMoreFooterView) inflater.inflate(R.layout.pulldown_footer, null);
        assert loadMoreFooter != null;
        loadMoreFooter.setOnClickListener(footerClickListener);
        loadMoreFooter.setVisibility(View.GONE);
        loadMoreFooter.setHideWhenEnd(true);
        pullList.getRefreshableView().addFooterView(loadMoreFooter);
        commentAdapter = new CommentAdapter(this, 20, commentInput);
        pullList.setAdapter(commentAdapter);
        pullList.setOnScrollListener((OnScrollListener) this);        
        pullList.setOnRefreshListener((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>) this);
        pullList.setOnItemClickListener((OnItemClickListener) this);
        loaded = true;
        // With a newsUrl the list loads at once, the bar's back button finishes the activity and
        // swipe gestures are caught. Without one, the list uses whatever setCommentUrl last
        // stored, which may be null. It loads nothing until setCommentUrl calls the callback
        // registered below.
        if (!TextUtils.isEmpty(newsUrl)) {
            listUrl = newsUrl;
            refreshComments(pullList, true);
            bottomBar.setFinishOnBack(true);
            gestureDetector = new GestureDetector(new SwipeGestureListener(
                    this));
        } else {
            listUrl = commentUrl;
            commentCallback = new UrlHandler() {
                @Override
                public void onUrl(String url) {
                    listUrl = url;
                    refreshComments(pullList, true);
                }
            };
            ownCallback = commentCallback;
        }

    }

    /**
     * The URL is stored first, so a list built later can still read it. A list that already exists
     * is told right away and refreshes with the new URL.
     */
    public static void setCommentUrl(String url) {
        commentUrl = url;
        if (commentCallback != null) {
            commentCallback.onUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the shared callback since, so it is cleared only if
        // it is still this one; a newer list keeps its callback.
        if (ownCallback != null && commentCallback == ownCallback) {
            commentCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    public boolean handleBackPress() {
        // Back is taken over only after enableBackHandling and only when a listener is set. The
        // listener's onStart is called, and its onStop follows once the next refresh request
        // answers.
        if (commentMode && backListener != null) {
            backListener.onStart();
            return true;
        }
        return false;
    }

    public static void setBackListener(LifecycleListener listener) {
        backListener = listener;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> listView) {
        refreshComments(pullList, false);
    }

    /**
     * loading only decides whether the loading indicator shows; a pull-down refresh passes false
     * because the list shows its own spinner. Page and loaded are reset and the bottom bar hidden
     * before the request, so loadMore and the reply panel wait for the response.
     */
    private void refreshComments(final PullToRefreshBase<ListView> listView, final boolean loading) {
        if (loading) {
            showLoading();
        }
        loaded = false;
        bottomBar.setVisibility(View.INVISIBLE);
        page = 0;
        httpClient.load(listUrl, String.class, new com.androidquery.callback.AjaxCallback<String>() {
            @Override
            public void callback(String sourceUrl, String content, com.androidquery.callback.AjaxStatus status) {
                hideLoading();
                bottomBar.setVisibility(View.VISIBLE);
                // On success the old rows are cleared before the new content is parsed. A true
                // result from loadComments shows the footer as a clickable "load more" with its
                // spinner hidden. A false result hides the footer and, outside comment mode, opens
                // the input panel once when no comments came back and emptyPending is set.
                if (status.getCode() == 200) {
                    helper.reset();
                    loaded = true;
                    commentAdapter.clear();
                    if (commentAdapter.loadComments(content)) {
                        loadMoreFooter.setClickable(true);
                        loadMoreFooter.findViewById(R.id.pulldown_footer_loading).setVisibility(
                                View.GONE);
                        loadMoreFooter.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreFooter.setVisibility(View.GONE);
                        if (!commentMode && commentAdapter.getCount() == 0 && emptyPending) {
                            emptyPending = false;
                            onReplyOpened();
                        }
                    }
                    commentAdapter.notifyDataSetChanged();
                    // The rows were rebuilt, so any old selection and any reply target waiting in
                    // the input panel are dropped.
                    selectedComment = null;
                    commentInput.setPendingData(null);
                } else {
                    showErrorView();
                    Log.w(getClass().getName(), sourceUrl + ":" + status.getMessage());
                    Toast.makeText(NewsCommentActivity.this,
                            com.evrotia.app.news.R.string.network_error, Toast.LENGTH_SHORT)
                            .show();
                    // On failure the rows already in the list stay. The footer is hidden only when
                    // there are some rows, so it cannot offer a next page for a list that failed
                    // to refresh.
                    if (commentAdapter.getCount() != 0) {
                        loadMoreFooter.setVisibility(View.GONE);
                    }
                }

                // Runs on success and on failure alike, so the pull spinner always stops and a
                // back listener always gets its onStop.
                pullList.onRefreshComplete();
                if (backListener != null) {
                    backListener.onStop();
                }
            }
        });
    }

    void resetState() {
        hideKeyboard();
        onClose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector exists only when the list was built with a newsUrl. A gesture it consumes
        // never reaches the list or other child views.
        if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItemIndex, int visibleItemCount,
            int totalItemCount) {
        // Load the next page once the list comes close to its end.
        if (totalItemCount != 0) {
            // Fires five rows before the end. With first visible 12, 8 visible and 25 in total, 12
            // + 8 + 5 = 25 >= 25, so the next page is requested. The clickable check stops a
            // second request, because loadMore makes the footer unclickable as soon as it sends
            // one.
            if ((firstVisibleItemIndex + visibleItemCount + 5) >= totalItemCount ) {
                if (loadMoreFooter.getVisibility() == View.VISIBLE && loadMoreFooter.isClickable()) {
                    loadMoreFooter.performClick();
                }
            }
        }
    }

    @Override
    public void onSubmit(final String content, Object data) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        } else {
            String replyUrl = null;
            String replyContent;
            List<Comment> replies;
            // A CommentReference means the post is a reply: its URL, the quoted text and that
            // comment's replies are kept for the local copy below. Otherwise the adapter's
            // comments URL is used.
            if (data != null && data instanceof CommentItemView.CommentReference) {
                CommentItemView.CommentReference ref = (CommentItemView.CommentReference) data;
                replyUrl = ref.getReplyUrl();
                replyContent = ref.getContent();
                replies = ref.getComments();
            } else {
                replyContent = null;
                replies = null;
            }
            if (replyUrl == null) {
                replyUrl = commentAdapter.getCommentsUrl();
            }
            httpClient.load(buildCommentUrl(replyUrl, content), JSONObject.class,
                    new com.androidquery.callback.AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String arg0, JSONObject object, com.androidquery.callback.AjaxStatus status) {
                            // On failure only a toast shows, and the typed text stays in the input
                            // for another try.
                            if (status.getCode() != 200) {
                                Toast.makeText(NewsCommentActivity.this,
                                        com.evrotia.app.news.R.string.server_error,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(NewsCommentActivity.this,
                                        com.evrotia.app.news.R.string.comment_successfully,
                                        Toast.LENGTH_SHORT).show();
                                commentInput.clearText();
                                Comment commentItem = new Comment();
                                commentItem.setUserName(getString(com.evrotia.app.news.R.string.self));
                                commentItem.setApproveCount(0);
                                commentItem.setContent(content);
                                commentItem.setCommentId("");
                                commentItem.setOpposeCount(0);
                                // Only a local copy is built: a zero score, an empty id and a
                                // fixed time text stand for the new comment until the list is next
                                // refreshed.
                                commentItem.setSubmitTime("10秒前");
                                CommentThread comments = new CommentThread(commentItem);

                                // For a reply, the quoted comment's earlier replies are copied in
                                // order, then the quoted text is added last as its own reply.
                                if (replyContent != null) {
                                    if (replies != null) {
                                        int replySize = replies.size();
                                        for (int i = 0; i < replySize; i++) {
                                            comments.addReply(replies.get(i));
                                        }
                                    }
                                    Comment replyComment = new Comment();
                                    replyComment.setContent(replyContent);
                                    comments.addReply(replyComment);
                                }
                                // Inserting at position 0 puts the new comment at the top without
                                // reloading the list.
                                commentAdapter.insert(comments, 0);
                                commentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is also a list row, so a tap on it requests the next page the same way a
        // footer click does.
        if (view == loadMoreFooter) {
            loadMore(true);
        } else if (view instanceof CommentItemView) {
            CommentItemView clickedComment = (CommentItemView) view;
            // Any reply target waiting in the input panel is dropped on each tap. Tapping the
            // selected comment again hides its menu; tapping another one moves the single
            // selection there.
            commentInput.setPendingData(null);
            if (selectedComment == clickedComment) {
                clickedComment.hideMenu();
                selectedComment = null;
            } else {
                if (selectedComment != null) {
                    selectedComment.hideMenu();
                }
                selectedComment = clickedComment;
                clickedComment.showMenu();
            }
        }

    }

    @Override
    public void onReplyOpened() {
        // Ignored while a refresh is running or before the first load, because loaded is false
        // then.
        if (loaded) {
            commentInput.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClose() {
        commentInput.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        commentInput.setPendingData(null);
        selectedComment = null;
    }

    private String buildCommentUrl(String url, String content) {
        return url.replace("c=", "c=" + URLEncoder.encode(content));
    }

    private void loadMore(final boolean reset) {
        // No page is requested while a pull-down refresh is running, because that refresh resets
        // the page count.
        if (!pullList.isRefreshing()) {
            loadMoreFooter.setClickable(false);
            loadMoreFooter.findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
            // Asks for the page after the last loaded one: the first call after a refresh asks for n=1.
            httpClient.load(listUrl + "&n=" + (page + 1), String.class,
                    new NetworkCallback<String>(this) {
                        @Override
                        protected void onSuccess(String url, String content)
                                throws Exception {
                            if (commentAdapter.loadComments(content)) {
                                loadMoreFooter.showHasMore();

                            } else {
                                loadMoreFooter.showEnd();
                            }
                            commentAdapter.notifyDataSetChanged();
                            // The counter goes up only after a page has been applied. A failed
                            // request leaves it as it was, so the same page is asked for again
                            // next time.
                            page++;
                        }

                        @Override
                        protected void showErrorStatus(
                                com.androidquery.callback.AjaxStatus status, String defaultMsg) {
                            // On error the footer goes back to offering more, so the user can tap
                            // or scroll to retry.
                            loadMoreFooter.showHasMore();
                        }

                    });
        }
    }

    @Override
    public void onRefreshRequested() {
        refresh();
    }

    @Override
    public boolean isEmpty() {
        // True before initList has made the adapter, and whenever the list holds no comments.
        return commentAdapter == null || commentAdapter.getCount() == 0;
    }
    
    @Override
    public void applyNightMode(boolean yes) {
        super.applyNightMode(yes);
        // The list reloads on every theme change, with the loading indicator only when night mode
        // turns on. The divider images are swapped to match the theme.
        refreshComments(pullList, yes);
        if(yes) {
            pullList.getRefreshableView().setDivider(getBaseContext().getResources().getDrawable(R.drawable.divider_night));
            headerDivider.setImageResource(R.drawable.divider_night);
        } else {
            pullList.getRefreshableView().setDivider(getBaseContext().getResources().getDrawable(R.drawable.divider));
            headerDivider.setImageResource(R.drawable.divider);
        }
        commentInput.applyTheme();
    }

    public void checkEmptyState() {
        // Makes the same check as the refresh callback, for callers that run after loading.
        // emptyPending is cleared first, so the input panel opens at most once for each time the
        // flag is set.
        if (loadMoreFooter.getVisibility() == View.GONE && loaded && commentAdapter.getCount() == 0
                && emptyPending) {
            emptyPending = false;
            onReplyOpened();
        }

    }

    public void dismissInput() {
        onClose();
    }

    public boolean isInputVisible() {
        return commentInput.getVisibility() == View.VISIBLE;
    }

}
