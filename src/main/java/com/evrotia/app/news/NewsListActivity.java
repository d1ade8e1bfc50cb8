/*
 * Shows a news feed for the channel selected in the title bar, drawing first on rows cached in the
 * local database and then on JSON fetched over the network. A channel switch, resume or
 * pull-to-refresh loads cached rows into a fresh adapter. The list loader then reports whether
 * they are stale, and fresh JSON is parsed, shown only if its channel is still selected, and saved
 * back to the cache. Scrolling near the end or tapping the footer pages in more rows, first from
 * the cache and then from the server. Channel 0 alone gets the slideshow and live-bar headers.
 */
package com.evrotia.app.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.common.ActivityHelper;
import com.evrotia.app.common.BaseListActivity;
import com.evrotia.app.common.ChannelList;
import com.evrotia.app.common.ListLoader;
import com.evrotia.app.common.ListPositionHolder;
import com.evrotia.app.common.ListViewControl;
import com.evrotia.app.common.LiveRoomLauncher;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.News;
import com.evrotia.app.db.NewsDao;
import com.evrotia.app.db.SlideShow;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.service.NewsPushService;
import com.evrotia.app.view.FinanceBar;
import com.evrotia.app.view.FinanceBarInflated;
import com.evrotia.app.view.LiveProgramBar;
import com.evrotia.app.view.LiveProgramBar2;
import com.evrotia.app.view.LoadMoreFooterView;
import com.evrotia.app.view.SidebarView;
import com.evrotia.app.view.ViewStubHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends BaseListActivity implements
    AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener<ListView>, ListViewControl, ListPositionHolder,
    ListLoader.Callback {

  ListLoader newsRequestQueue;
  SettingsManager settingsManager;
  ActivityHelper newsHelperRef;
  
  /**
   * Starts at the epoch so the first back press can never fall before it and only arms the exit
   * window.
   */
  private Date lastBackPressTime = new Date(0);

  PullToRefreshListView refreshListView;

  ViewStub slideShowStub;

  /**
   * Static, so it is shared by every instance in the process and auto-open is turned off only on
   * the first setup.
   */
  private static boolean isFirstLaunch = true;

  private HeaderNewsAdapter newsAdapter;

  private SlideShowView slideShowView;

  private LiveProgramBar headerLoadingView;

  private FinanceBar noticeView;

  private LoadMoreFooterView footerView;

  /**
   * Header and footer views must exist before loadChannel runs, because showChannel and
   * bindHeaderViews use them at once.
   */
  void attachDownloadListener() {
    ViewStubHelper.inflateIfNeeded(slideShowStub, true);
    ListView listView = setupListView();

    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    slideShowView = (SlideShowView) inflater
        .inflate(R.layout.headline_slideshow, null);
    headerLoadingView = LiveProgramBar2.create(this, null);
    noticeView = FinanceBarInflated.create(this, null);

    footerView = (LoadMoreFooterView) inflater.inflate(R.layout.pulldown_footer, null);
    footerView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Turned off so repeated taps or scroll-triggered clicks don't start overlapping loads
        // while one is running.
        v.setClickable(false);
        footerView.findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
        loadMoreOrShowFooter();
      }
    });
    listView.addFooterView(footerView);

    NewsPushService.setupPushSettings(this);

    int position = titleBar.getSelectedIndex();
    loadChannel(position);

    if (isFirstLaunch) {
      titleBar.setAutoOpen(false);
      isFirstLaunch = false;
    }
  }

  /**
   * With rows on screen, pull-to-refresh is driven through its own refreshing state. An empty list
   * goes through beginRefresh instead.
   */
  private void refreshOrLoad() {
    if (this.newsAdapter != null && !this.newsAdapter.isEmpty()) {
      refreshListView.setRefreshing(true);
    }
    else {
      beginRefresh(refreshListView);
    }
  }

  /**
   * Parsing and caching happen for any position, but the views change only if that position is
   * still selected when the reply arrives. A late reply for a channel the user has left is stored
   * without being shown.
   */
  private void handleChannelData(int position, JSONObject data) {
    hideLoading();

    newsRequestQueue.setListId(getListId(position));

    ArrayList<News> newsList = NewsAdapter.parseNewsList(data);
    ArrayList<SlideShow> slideShowList = null;

    if (position == 0) {
      slideShowList = SlideShowView.parseSlideShows(data);

      slideShowView.setVisibility(View.VISIBLE);
      headerLoadingView.setVisibility(View.VISIBLE);
    }

    if (position == titleBar.getSelectedIndex()) {
      if (slideShowList != null && slideShowList.size() > 0) {
        slideShowView.insertAdSlide(slideShowList, true);
        slideShowView.applySlides(slideShowList);
      }

      showChannel(position, newsList, false);
    }

    // save cache
    updateSlideShowAndNews(position, newsList, slideShowList);
  }

  @Override
  public int getListPosition() {
    return R.id.newsChannel;
  }

  @Override
  public String[] getItemTitles() {
    ArrayList<ChannelList.ChannelInfo> data = ChannelList.getSubscribedChannels();
    String[] titles = new String[data.size()];

    int i = 0;
    for (ChannelList.ChannelInfo channel : data) {
      titles[i++] = channel.getName();
    }

    return titles;
  }

  /**
   * Shows cached rows at once, then asks the loader to check that list; its answer comes back in
   * onLoadResult.
   */
  @Override
  public void setCurrentIndex(int index) {
    loadChannel(index);
    newsRequestQueue.loadList(getListId(index), this);
  }

  // set up the header views of a HeaderNewsAdapter for the given channel
  private void bindHeaderViews(final int position, final HeaderNewsAdapter adapter) {
    slideShowView.setVisibility(View.GONE);
    headerLoadingView.setVisibility(View.GONE);
    noticeView.setVisibility(View.GONE);
    adapter.clearHeaderViews();

    switch (position) {
    case 0:
      slideShowView.setVisibility(View.VISIBLE);
      adapter.addHeaderView(slideShowView);

      headerLoadingView.setVisibility(View.VISIBLE);
      adapter.addHeaderView(headerLoadingView);

      break;
    default:
      break;
    }
  }

  private ListView setupListView() {
    ListView listView = refreshListView.getRefreshableView();
    listView.setSelector(getResources().getDrawable(
        R.drawable.transparent_drawable));
    ((CombiningRequestBuilder) imageCache.id(listView))
        .scrolled(this);
    refreshListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) this);
    return listView;
  }

  @Override
  public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    // pass
  }

  /**
   * Loads more once the last visible row is within 5 of the end. Example: first 30, visible 10,
   * total 44 gives 45 >= 44, so the footer is clicked, but only while it reports it can load more.
   */
  @Override
  public void onScroll(final AbsListView view, final int firstVisibleItem,
      final int visibleItemCount, final int totalItemCount) {
    if (firstVisibleItem + visibleItemCount + 5 >= totalItemCount && footerView.canLoadMore()) {
      footerView.performClick();
    }
  }

  @Override
  public void onRefresh(PullToRefreshBase<ListView> base) {
    // The tag may hold JSON fetched earlier. Clearing it makes the next pull go to the network
    // instead of reusing the same data.
    JSONObject data = (JSONObject) base.getTag();
    base.setTag(null);  // clear stored news data after fetched
    final int position = titleBar.getSelectedIndex();

    if (data == null) {
      imageCache.load(ChannelList.getChannel(position).getUrl(),
          JSONObject.class, new NetworkCallback(this) {
        @Override
        protected void onSuccess(final String url, final Object jsObj) throws Exception {
          JSONObject data = (JSONObject) jsObj;
          handleResponse(url, data);
        }

        protected void handleResponse(final String url, final JSONObject data) throws Exception {
          handleChannelData(position, data);
        }

        @Override
        protected void showErrorStatus(final com.androidquery.callback.AjaxStatus status, final String url) {
          hideLoading();
          super.showErrorStatus(status, url);
          // On failure the list is reset through showChannel with no data and no progress view,
          // which ends the refresh animation.
          showChannel(position, null, false);
        }
      });
    }
    else {
      handleChannelData(position, data);
    }
  }

  /**
   * Empty or null lists are skipped so a failed parse never overwrites the cache with nothing.
   */
  void updateSlideShowAndNews(final int position,
      final ArrayList<News> newsList, final ArrayList<SlideShow> slideShowList) {
    // save
    if (slideShowList != null && slideShowList.size() > 0) {
      slideShowView.saveSlides(slideShowList);
    }

    if (newsList != null && newsList.size() > 0) {
      int listId = getListId(position);
      NewsAdapter.saveNewsList(this, newsList, listId);
    }
  }

  /**
   * Back closes an open side menu first. Otherwise two presses within 2 seconds exit. Example: a
   * press at t sets the deadline to t+2000 ms, and a second press at t+1500 falls before it and
   * exits.
   */
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      SidebarView menu = getSlidingMenu();
      if (menu.isMenuOpen()) {
        menu.toggleMenu();
      }
      else {
        Date currentTime = new Date();

        if (currentTime.before(lastBackPressTime)) {
          exitApp();
          System.exit(0);
        }
        else {
          lastBackPressTime = new Date(currentTime.getTime() + 2000);
          Toast.makeText(this,
              R.string.clickAgainToExit, Toast.LENGTH_SHORT).show();
        }
      }

      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void exitApp() {
    stopDownload();
  }

  void registerDownloadReceiver() {
    newsAdapter.notifyDataSetChanged();
  }

  /**
   * Twenty rows is one page. If the cache yields fewer than 20 new rows, the next page comes from
   * the server, otherwise the footer just offers more.
   */
  void loadMoreOrShowFooter() {
    final int position = titleBar.getSelectedIndex();
    int newsLoaded = loadCachedNews(position);
    if (newsLoaded < 20) {
      loadNextPage(position);
    }
    else {
      footerView.showHasMore();
    }
  }

  /**
   * Pages through cached rows of this list with ids above the last shown row. Rows already shown
   * in the slideshow are skipped, until a full page of 20 has been added. Returns how many were
   * added, 0 if there is no adapter or no rows yet.
   */
  private int loadCachedNews(int position) {
    if (newsAdapter == null) {
      return 0;
    }

    final HeaderNewsAdapter adapter = newsAdapter;

    if (adapter.getLastNews() == null) {
      return 0;
    }
    // Notifications are held back while rows are added one by one; a single notifyDataSetChanged
    // follows if anything was added.
    adapter.setNotifyOnChange(false);

    final long lastId = adapter.getLastNews().getId();
    final int listId = getListId(position);
    final int pageSize = 20;
    DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(this);

    int newAdded = 0;
    int start = 0;
    int oldSize = adapter.getNewsCount();

    while (true) {
      start += pageSize;
      de.greenrobot.dao.query.QueryBuilder<News> qBuilder = daoSession.queryBuilder(News.class);
      qBuilder.where(
          NewsDao.Properties.ListId.eq(listId),
          NewsDao.Properties.Id.gt(lastId));
      List<News> news = qBuilder.limit(pageSize).offset(start - pageSize).build().list();
      int dbSize = news.size();

      if (dbSize > 0) {
        for (News n : news) {
          if (!slideShowView.isShown(NewsAdapter.getNewsKey(n))) {
            adapter.addNews(n);
          }
        }
      }

      newAdded = adapter.getNewsCount() - oldSize;

      // dbSize never exceeds 20, so from the second pass, where start is 40, this always breaks.
      // The loop runs at most twice. Example: pass one finds 20 rows but 5 are slideshow items, so
      // 15 are added and it continues; pass two breaks whatever it finds.
      if (newAdded >= pageSize || dbSize < start) {
        break;
      }
    }

    if (newAdded > 0) {
      registerDownloadReceiver();
    }

    return newAdded;
  }

  /**
   * Builds the next-page URL from the last row shown. Example: with article id 123 and channel id
   * 4, "n//" in the channel URL becomes "n/_123_4/".
   */
  private void loadNextPage(final int position) {
    if (newsAdapter == null) {
      return;
    }

    final HeaderNewsAdapter adapter = newsAdapter;
    News lastNews = adapter.getLastNews();
    String channelUrl = ChannelList.getChannel(position).getUrl();
    String url = channelUrl.replace("n//", String.format("n/_%d_%d/",
        lastNews.getArticleId(), lastNews.getChannelId()));

    imageCache.load(url, JSONObject.class, new NetworkCallback(this) {
      @Override
      public void onSuccess(final String url, final Object jsObj) throws Exception {
        JSONObject data = (JSONObject) jsObj;
        onPageLoaded(url, data);
      }

      // Reads element 1 of the "r" array as the count of items left; a count of 0 or less means
      // the end. Any parse error is reported and counts as the end, so the footer stops offering
      // more.
      private boolean isEndOfList(final JSONObject data) {
        boolean reachedEnd = true;

        try {
          JSONArray results = data.getJSONArray("r");
          int newsCount = Integer.parseInt(results.getString(1));
          reachedEnd = newsCount <= 0;
        }
        catch (Exception e) {
          StringBuilder errorMsg = new StringBuilder(e.toString());
          errorMsg.append(" jsonObject=").append(data == null ? "null" : data);
          ACRA.getErrorReporter().handleException(new Exception(errorMsg.toString(), e));
        }

        return reachedEnd;
      }

      @Override
      protected void showErrorStatus(final com.androidquery.callback.AjaxStatus status, final String url) {
        // On a network error the footer goes back to offering more, so the user can retry.
        footerView.showHasMore();
      }

      public void onPageLoaded(final String url, final JSONObject data) {
        int oldSize = adapter.getNewsCount();

        ArrayList<News> newsList = NewsAdapter.parseNewsList(data);

        if (newsList != null && newsList.size() > 0) {
          for (News news : newsList) {
            adapter.getNewsCount();
            if (!slideShowView.isShown(NewsAdapter.getNewsKey(news))) {
              adapter.addNews(news);
            }
            adapter.getNewsCount();
          }
        }

        if (adapter.getNewsCount() > oldSize) {
          adapter.notifyDataSetChanged();
          // Saved only when something was actually added to the adapter.
          saveNews(position, newsList);
        }

        boolean reachedEnd = isEndOfList(data);
        if (reachedEnd) {
          footerView.showEnd();
        }
        else {
          footerView.showHasMore();
        }
      }
    });

    reportPageLoad(adapter);
  }

  /**
   * Pages are counted in 20s, rounded up. Example: 41 rows gives 3 pages and sends the label
   * "load3". A single page is not reported, and any failure while sending is only printed.
   */
  private static void reportPageLoad(final HeaderNewsAdapter adapter) {
    try {
      int pageCount = (int) Math.ceil(adapter.getNewsCount() / (double) 20);
      if (pageCount > 1) {
        com.google.analytics.tracking.android.EasyTracker.getTracker().sendEvent("NewsListActivity", "loadPage",
            "load" + String.valueOf(pageCount), (long) adapter.getNewsCount());
      }
    }
    catch (Throwable th) {
      th.printStackTrace();
    }
  }

  void saveNews(final int position,
      final ArrayList<News> newsList) {
    NewsAdapter.updateNewsList(this, newsList, position);
  }

  /**
   * Falls back to list id 0 when the position has no channel.
   */
  private int getListId(final int position) {
    ChannelList.ChannelInfo info = ChannelList.getChannel(position);
    int listId = 0;
    if (info != null) {
      listId = info.getListId();
    }
    return listId;
  }

  /**
   * Shows the 20 lowest-id cached rows for the channel. If there are none, showChannel shows the
   * loading view.
   */
  void loadChannel(int position) {
    int listId = getListId(position);

    DaoSession daoSession = NewsApplicationBase.getDaoSessionFrom(this);
    de.greenrobot.dao.query.QueryBuilder<News> qBuilder = daoSession.queryBuilder(News.class);
    qBuilder.where(NewsDao.Properties.ListId.eq(listId));
    qBuilder.orderAsc(NewsDao.Properties.Id);
    qBuilder.limit(20);

    List<News> newsList = qBuilder.list();
    showChannel(position, newsList, true);
  }

  /**
   * Each call that has rows builds a new adapter and replaces the old one. The footer stays
   * invisible when there is nothing to show, so it can't trigger paging on an empty list.
   */
  void showChannel(int position, List<News> cachedNewsList,
      boolean showProgressIfNoDataInCache) {
    refreshListView.onRefreshComplete();
    showContent();
    footerView.setVisibility(View.INVISIBLE);

    if (cachedNewsList == null || cachedNewsList.size() <= 0) {
      if (showProgressIfNoDataInCache) {
        showLoadingView();
      } 
    }
    else {
      final HeaderNewsAdapter newsAdapter = new HeaderNewsAdapter(this, cachedNewsList);
      this.newsAdapter = newsAdapter;
      newsAdapter.setNotifyOnChange(false);
      newsAdapter.setTitleBar(titleBar);

      // set headers
      bindHeaderViews(position, newsAdapter);

      // bind adapter and item click listener
      refreshListView.setAdapter(newsAdapter);
      refreshListView.setOnItemClickListener(newsAdapter);
      refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      
      footerView.setVisibility(View.VISIBLE);
      footerView.showHasMore();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pending requests are cancelled when leaving the screen unless on Wi-Fi, so they don't keep
    // loading in the background on mobile data.
    if (!NetworkUtils.isWifiConnected(this)) {
      imageCache.ajaxCancel();
    }
  }

  @Override
  protected AbsListView getListView() {
    return refreshListView.getRefreshableView();
  }

  @Override
  protected void onResume() {
    super.onResume();

    LiveRoomLauncher.clearListener();
    int position = titleBar.getSelectedIndex();
    newsRequestQueue.loadList(getListId(position), this);
  }

  /**
   * Only a stale result with a network connection leads to a refresh; fresh or offline results
   * leave the cached rows as they are.
   */
  @Override
  public void onLoadResult(int listId, boolean isExpired, JSONObject data) {
    if (isExpired && NetworkUtils.isNetworkAvailable(this)) {
      refreshOrLoad();
    }
  }

  @Override
  public void onRefreshDone() {
    beginRefresh(refreshListView);
  }

  @Override
  public boolean isEmpty() {
    return newsAdapter == null || newsAdapter.getCount() == 0;
  }

  @Override
  public void applyTheme(boolean nightMode) {
    super.applyTheme(nightMode);
    applyListTheme(refreshListView, nightMode);
    ThemeHelper.applyThemeRecursive(headerLoadingView, nightMode);
    ThemeHelper.applyThemeRecursive(noticeView, nightMode);
  }

  /**
   * A reset happens when the subscribed channel count, their joined names in order, or the
   * selected channel name differ from what the title bar saved. Example: "A,B,C" becoming "A,C,B"
   * resets. Otherwise only the saved scroll position is restored.
   */
  private void reloadIfChannelsChanged() {
    String[] oldNames = titleBar.getSavedChannelNames();
    ArrayList<ChannelList.ChannelInfo> currentChannels = ChannelList.getSubscribedChannels();
    boolean reset = false;

    if (currentChannels.size() != oldNames.length) {
      reset = true;
    }
    else {
      String[] newNames = new String[currentChannels.size()];
      int i = 0;
      for (ChannelList.ChannelInfo c : currentChannels) {
        newNames[i++] = c.getName();
      }
      String newNamesStr = TextUtils.join(",", newNames);
      String oldNamesStr = TextUtils.join(",", oldNames);

      if (!newNamesStr.equals(oldNamesStr)) {
        reset = true;
      }
      else {
        String savedSelectedName = titleBar.getSavedSelectedName();
        String currentSelectedName = currentChannels.get(getFirstIndex()).getName();
        reset = !savedSelectedName.equals(currentSelectedName);
      }
    }

    if (reset) {
      newsRequestQueue.cancelAll();

      String savedSelectedName = titleBar.getSavedSelectedName();
      // Finds the saved channel in the new list; if it is gone the index equals the size and falls
      // back to 0.
      int pos = 0;
      for (ChannelList.ChannelInfo c : currentChannels) {
        if (c.getName().equals(savedSelectedName)) {
          break;
        }
        pos++;
      }
      if (pos == currentChannels.size()) {
        pos = 0;
      }

      Log.d("NewsList", "reload channel (" + pos + ") " + savedSelectedName);
      titleBar.resetSelection();
      // The tabs are rebuilt from the new subscriptions before one is selected.
      titleBar.initChannelBar();
      titleBar.selectChannel(pos);
      saveScrollPosition();
    }
    else {
      Log.d("NewsList", "need scroll to top" + scrollOffset);
      Log.d("NewsList", "need scroll to pos " + scrollPosition);
      ListView listView = this.refreshListView.getRefreshableView();
      // The saved row is used only if the list is long enough, otherwise it scrolls to the top.
      if (listView.getCount() > scrollPosition) {
        listView.setSelectionFromTop(scrollPosition, scrollOffset);
      }
      else {
        listView.setSelectionFromTop(0, 0);
      }
    }
  }
  
  int scrollPosition = 0;
  int scrollOffset = 0;

  /**
   * Checked on every start, so subscription changes made elsewhere take effect when the screen
   * comes back.
   */
  @Override
  public void onStart() {
    super.onStart();
    reloadIfChannelsChanged();
    titleBar.markChannelsSeen();
  }
  
}
