/*
 * Shows one news article identified by article id and channel: resetState first looks it up in the
 * local database, and when nothing is stored it requests the article JSON, renders it with
 * bindNews and writes it back with saveNews. Article HTML is split into text and image blocks,
 * which become text views, image views and progress wheels in bodyLayout; the rest of the article
 * goes into relatedLayout, which stays hidden until showRelated. bindNews also fills the header,
 * shows one ad line and loads the comment list. Per-article state such as plainText,
 * firstImageUrl, viewPagerImages and imageViews is rebuilt on every load. Sharing, the image
 * viewer and the VIEW_IMAGE broadcast receiver then read that state.
 */
package com.evrotia.app.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.adcache.AdPositionResponse.AdPositionItem;
import com.evrotia.app.adcache.ContentTextLoader;
import com.evrotia.app.adapter.CommentAdapter;
import com.evrotia.app.common.ActivityHelper;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.ImageUrlHelper;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.News;
import com.evrotia.app.db.NewsDao;
import com.evrotia.app.entity.ContentBlock;
import com.evrotia.app.entity.NewsLinkSpan;
import com.evrotia.app.entity.ThemeSpan;
import com.evrotia.app.entity.ViewPagerImageList;
import com.evrotia.app.service.OfflineNewsService;
import com.evrotia.app.share.ShareAgent.ShareInfo;
import com.evrotia.app.share.ShareLauncher;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.LifecycleListener;
import com.evrotia.app.data.NetworkCallback;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.data.ViewUtils;
import com.evrotia.app.data.UrlHandler;
import com.evrotia.app.view.DarkAdaptedImage;
import com.evrotia.app.view.DarkAdaptedText;
import com.evrotia.app.view.NightModeListener;
import com.evrotia.app.view.ProgressWheel;
import com.evrotia.app.view.RoundedImageView;
import com.evrotia.app.view.ViewStubHelper;
import com.evrotia.app.widgets.ChannelHeaderView;
import com.evrotia.app.widgets.CommentItemView;
import com.evrotia.app.widgets.ListenableScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容页面
 */
public class NewsContentBaseActivity extends NewsBaseActivity2 implements
    SharedPreferences.OnSharedPreferenceChangeListener, ListenableScrollView.OnScrollListener {

  /**
   * Skips leading whitespace, including blank lines, and captures the rest of that first line;
   * share() keeps only group 1, so "\n  Hello\nWorld" becomes "Hello".
   */
  private static final Pattern urlPattern = Pattern.compile("\\s*(.+?)$", Pattern.MULTILINE);

  /**
   * Formats the article time as year/month/day hour:minute in bindNews; being static, one
   * formatter is shared by all instances.
   */
  private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

  /** 文章id */
  int ADD_REPLY_PLACEHOLDER;
  /**
   * Paired with ADD_REPLY_PLACEHOLDER in every request URL, in the database lookup and in link
   * spans; together they identify one stored News row.
   */
  int channelId;
  /**
   * Only read in resetState, where it becomes the header's channel name, or null when empty.
   */
  String articleUrl;
  /**
   * Comment URL of the current article, set in bindNews; loadComments appends "&s=3" to it and the
   * static newsListener receives it.
   */
  String linkUrl;
  /**
   * -1 means no list position was given, so parseNews keeps the list id from parseNewsDetail;
   * fetchNews still sends the value as its p segment.
   */
  int requestedPosition = -1;

  /**
   * resetState passes articleUrl to this header as its channel name.
   */
  ChannelHeaderView commentList;

  TextView titleView;
  TextView timeView;
  TextView sourceView;
  DarkAdaptedText adView;
  TextView introView;

  ImageView videoCover;
  TextView videoLabel;

  // 新闻内容
  ViewGroup contentLayout;
  /**
   * Holds the first page of the article; only its TextView children are restyled when the text
   * size preference changes.
   */
  LinearLayout bodyLayout;
  // 后续内容
  LinearLayout relatedLayout;
  /**
   * Visible unless the rest content is exactly an empty string; showRelated hides it.
   */
  View moreButton;

  ViewStub commentStub;

  TextView commentTitleView;

  View commentDivider;

  LinearLayout commentLayout;

  /**
   * Recreated in resetState and cleared in bindNews; loadComments feeds it the raw response string
   * and builds views from it by position.
   */
  private CommentAdapter commentAdapter;

  /**
   * Kept INVISIBLE from resetState until bindNews has content, and reports scroll events to
   * onScrolled.
   */
  ListenableScrollView scrollView;

  BaseContentToolBar commentView;

  View loadingView;

  ActivityHelper commonStub;

  /**
   * Registered in initViews and unregistered in onDestroy; it holds a reference back to this
   * activity.
   */
  private ViewImageReceiver receiver;

  /**
   * Carries every ajax and image request of this activity and supplies the cached placeholder
   * bitmap.
   */
  private CombiningRequestBuilder requestLoader = new CombiningRequestBuilder(this);

  /** 1dp 对应的像素 */
  private int density;
  /** 10dp 对应的像素 */
  private int padding;
  /** 屏幕宽度的 7.5% */
  private int imageMargin;
  /**
   * Style resource chosen by applyTextSize and applied to each new text view; resetState replaces
   * this starting attribute value before any text view is built.
   */
  private int textAppearance = android.R.attr.textAppearanceSmall;

  /**
   * Text of the first HTML block rendered since the last reset; share() falls back to it when the
   * article has no introduction.
   */
  private String plainText = null;
  /**
   * Share URL of the article; share() does nothing while it is null.
   */
  private String newsUrl;

  /**
   * Captions and large image URLs in page order, handed to the image viewer; resetState clears it
   * and bindNews sets its title.
   */
  private ViewPagerImageList viewPagerImages = new ViewPagerImageList();

  /**
   * Display URL of the first image added since the reset; share() sends it as the description.
   */
  private String firstImageUrl;

  /**
   * Article being shown and saved. bindNews only adopts its argument while this is null, so after
   * a database hit or a refresh it keeps the earlier object until saveNews(json, true) replaces it
   * with a freshly parsed one.
   */
  private News currentNews;

  /**
   * Shown in an image view whose download returns no bitmap.
   */
  private Bitmap placeholderBitmap;

  private int screenWidth;

  /**
   * Set by loadNextComments and cleared only in resetState and refresh, so the rest of the article
   * is requested at most once per load; also passed to the image viewer.
   */
  private boolean isLoadingMore;

  /**
   * ThemeSpans for links built in setHtmlText, notified on night mode changes; cleared in
   * bindNews.
   */
  private ArrayList<NightModeListener> darkAdaptedViews = new ArrayList<NightModeListener>();

  /**
   * Image views keyed by their display URL after stripSuffix, looked up by scrollToImage.
   */
  private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

  /**
   * Static, so every instance shares one pair of listeners until setListeners replaces them.
   */
  private static UrlHandler newsListener;
  private static LifecycleListener newsCallback;

  /**
   * Created on each share() call and kept so onActivityResult can forward results to it.
   */
  private ShareLauncher shareHelper;

  /**
   * Reset to true in resetState; while true, an image click passes the rest-content URL to the
   * image viewer.
   */
  private boolean hasNewsId = true;

  /**
   * 注册两个静态监听：第一个在新闻内容显示时收到评论链接，第二个由 notifyListener() 通知。
   */
  public static void setListeners(UrlHandler un, LifecycleListener ul) {
    // Either argument may be null; bindNews and notifyListener check before calling.
    newsListener = un;
    newsCallback = ul;
  }

  /**
   * With no network it shows a toast; on Wi-Fi it starts playback at once; on any other connection
   * it asks first because of data use. The view passed in must carry the video URL as its tag.
   */
  void playVideo(final View view) {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      Toast.makeText(this, "联网失败，请检查您的网络设置", Toast.LENGTH_SHORT).show();
      return;
    }

    if (NetworkUtils.isWifiConnected(this)) {
      startVideo(view);
    } else {
      new AlertDialog.Builder(this)
          .setTitle("视频播放")
          .setMessage("使用2G/3G网络观看视频，将耗费较多流量，继续观看吗？")
          .setIcon(android.R.drawable.ic_dialog_info)
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              startVideo(view);
            }
          })
          .setNegativeButton("取消", null).show();
    }
  }

  /**
   * Calls onStart on the static lifecycle listener when one is registered.
   */
  public void notifyListener() {
    if (newsCallback != null)
      newsCallback.onStart();
  }

  /**
   * bindNews puts the video URL on videoCover's tag, which this reads back as the videoUrl extra.
   */
  private void startVideo(View view) {
    Intent intent = new Intent(this, VideoActivity.class);
    intent.putExtra("videoUrl", (String) view.getTag());
    startActivity(intent);
  }

  /**
   * Needs the view fields already bound, since resetState touches them; it registers the receiver,
   * caches screen metrics and then loads the article.
   */
  void initViews() {
    receiver = new ViewImageReceiver();
    receiver.activity = this;
    registerReceiver(receiver, new IntentFilter(ViewImageReceiver.ACTION_VIEW_IMAGE));

    // 计算 dp 与机型宽度
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // Rounds the density factor to whole pixels per dp, e.g. 2.75 gives 3; captions use it as
    // their top padding.
    density = (int) (metrics.density + 0.5f);
    screenWidth = metrics.widthPixels;
    float dpi = metrics.density;
    // 10dp rounded to pixels, e.g. 10 × 2.75 + 0.5 = 28 px.
    padding = (int) (10 * dpi + 0.5f);
    // 7.5% of the screen width, used as the top margin of each image, e.g. 1080 px gives 81.
    imageMargin = Math.round(screenWidth * 0.075F);

    placeholderBitmap = requestLoader.getCachedImage(R.drawable.loading_image);

    // Runs after the metrics above because the text views and images built while loading depend on
    // them.
    resetState();

    ViewStubHelper.inflateIfNeeded(commentStub, false);
  }

  /**
   * Clears per-article state and starts loading; initViews and onNewIntent share it, so anything
   * an article leaves behind has to be reset here.
   */
  private void resetState() {
    plainText = null;
    commentList.setChannelName(TextUtils.isEmpty(articleUrl) ? null : articleUrl);

    // 为了不显示旧内容，隐藏主要内容区
    scrollView.setVisibility(View.INVISIBLE);
    scrollView.setScrollListener(this);

    // A new adapter per article keeps earlier comments from showing.
    commentAdapter = new CommentAdapter(this, 3, null);

    adView.setVisibility(View.GONE);
    viewPagerImages.clearImages();

    hasNewsId = true;
    firstImageUrl = null;
    newsUrl = null;
    isLoadingMore = false;

    // The text size must be set before loadNewsFromDb builds any text view.
    applyTextSize();

    helper.reset();
    // Last step: it either renders straight from the database or starts a network fetch.
    loadNewsFromDb();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Stores the new intent before resetState so later getIntent calls see it.
    setIntent(intent);
    resetState();
  }

  @Override
  protected void onDestroy() {
    // receiver is null only if initViews never ran.
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    super.onDestroy();
  }

  @Override
  public void onScrolled(ScrollView scrollView, int x, int y, int oldX, int oldY) {
    // Treats the last child's bottom as the content end; once scrollY exceeds half of it, e.g.
    // past 2000 for a bottom of 4000, the rest of the article is requested.
    View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
    // 如果底部离当前位置的距离达到一半的高度时，显示下一页内容
    if ((!isLoadingMore) && (scrollView.getScrollY() * 2) > view.getBottom()) {
      loadNextComments();
    }
  }

  /**
   * Loads the rest of the article. An empty rest content means there is nothing more. A null one
   * means it was never fetched, so the page is requested, appended to relatedLayout and merged
   * into the stored row. Stored rest content was already rendered by bindNews, so only the flag is
   * set.
   */
  private void loadNextComments() {
    if ("".equals(currentNews.getRestContent())) {
      return;
    }
    if (isLoadingMore) {
      return;
    }

    // Set before the request so further scroll events don't start a second one.
    isLoadingMore = true;
    if (currentNews.getRestContent() == null) {
      String url = String.format("http://api.news.example/id/%d/t/%d/st/0/n/1/Interface/INewsContent.ashx",
          ADD_REPLY_PLACEHOLDER, channelId);
      final NewsContentBaseActivity activity = this;
      requestLoader.ajax(url, JSONObject.class, new NetworkCallback(this) {

        @Override
        protected void onSuccess(String url, Object response) throws Exception {
          handleResponse(url, (JSONObject) response);
        }

        protected void handleResponse(String url, JSONObject json) throws Exception {
          com.evrotia.app.entity.NewsItem2 content = new com.evrotia.app.entity.NewsItem2(json, ADD_REPLY_PLACEHOLDER, true);
          // Appends to relatedLayout without clearing it.
          addBodyContent(relatedLayout, content, content.getRestContent());
          // reset false keeps currentNews and merges the new fields into it.
          saveNews(json, false);
        }

        @Override
        protected void onRequestDone(String url) {
          // Runs when the request finishes, whatever its result.
          activity.dismissProgress();
        }
      });
    }
  }

  /**
   * Only updates the field; onSharedPreferenceChanged re-applies it to views already built.
   */
  private void applyTextSize() {
    // Any mode other than LOW or HIGH uses the medium appearance.
    switch (currentUser.getDisplayMode()) {
      case LOW:
        textAppearance = android.R.style.TextAppearance_Small;
        break;
      case HIGH:
        textAppearance = android.R.style.TextAppearance_Large;
        break;
      default:
        textAppearance = android.R.style.TextAppearance_Medium;
        break;
    }
  }

  /**
   * Looks up the stored article by id and channel; showNews falls back to the network when the
   * lookup returns null.
   */
  void loadNewsFromDb() {
    NewsDao newsDao = getNewsDao();
    currentNews = OfflineNewsService.findNews(newsDao, ADD_REPLY_PLACEHOLDER, channelId);
    showNews(currentNews);
  }

  private NewsDao getNewsDao() {
    DaoSession daoSession = ((NewsApplicationBase) getApplication()).getSession();
    return daoSession.getNewsDao();
  }

  /**
   * Parses the JSON into currentNews. If its list id isn't -1, it rewrites each stored row for
   * this article and channel: the row's id is copied so insertOrReplace overwrites it, the stored
   * subtitle is kept, and with reset false the stored share URL, video URL and first-page content
   * are kept too. With no matching row nothing is written; failures are logged and ignored.
   */
  void saveNews(JSONObject json, boolean reset) {
    try {
      parseNews(json, reset);

      if (currentNews.getListId() != -1) {
        NewsDao newsDao = getNewsDao();
        List<News> newsList = newsDao.queryBuilder()
            .where(NewsDao.Properties.ArticleId.eq(ADD_REPLY_PLACEHOLDER),
                NewsDao.Properties.ChannelId.eq(channelId))
            .list();
        if (newsList != null && newsList.size() > 0) {
          for (News news : newsList) {
            currentNews.setId(news.getId());
            currentNews.setSubTitle(news.getSubTitle());
            if (!reset) {
              currentNews.setShareUrl(news.getShareUrl());
              currentNews.setVideoUrl(news.getVideoUrl());
              currentNews.setFirstPageContent(news.getFirstPageContent());
            }
            newsDao.insertOrReplace(currentNews);
          }
        }
      }
    } catch (Exception e) {
      Log.e("saveNews", "Failed to save news", e);
    }
  }

  /**
   * With reset it builds a new currentNews from the detail JSON and stamps the list position (when
   * given), article id and channel id; either way fillNews then copies further fields from the
   * JSON.
   */
  private void parseNews(JSONObject json, boolean reset) throws JSONException, ParseException {
    if (reset) {
      currentNews = NewsAdapter.parseNewsDetail(json);
      if (requestedPosition != -1) {
        currentNews.setListId(requestedPosition);
      }
      currentNews.setArticleId(ADD_REPLY_PLACEHOLDER);
      currentNews.setChannelId(channelId);
    }
    OfflineNewsService.fillNews(json, currentNews, reset);
  }

  void showNews(News news) {
    if (news == null) {
      // 如果本地未找到，重新抓取
      fetchNews();
    } else {
      bindNews(news);
    }
  }

  /**
   * On success it renders first and saves afterwards, so bindNews still sees currentNews as it was
   * before the save; on error the error view is shown.
   */
  private void fetchNews() {
    String url = String.format("http://api.news.example/id/%d/t/%d/st/0/p/%d/n/Interface/INewsContent.ashx",
        ADD_REPLY_PLACEHOLDER, channelId, requestedPosition);
    final NewsContentBaseActivity activity = this;
    requestLoader.ajax(url, JSONObject.class, new NetworkCallback(this) {

      {
        // 30 × 1000 ms, i.e. 30 seconds, set in the callback's initializer before the request
        // runs.
        timeout(30 * 1000);
      }

      @Override
      public void onSuccess(String url, Object response) throws Exception {
        handleResponse(url, (JSONObject) response);
      }

      public void handleResponse(String url, JSONObject json) throws Exception {
        com.evrotia.app.entity.NewsItem2 newsContent = new com.evrotia.app.entity.NewsItem2(json, ADD_REPLY_PLACEHOLDER, false);
        activity.bindNews(newsContent);
        activity.saveNews(json, true);
      }

      @Override
      public void showErrorStatus(com.androidquery.callback.AjaxStatus errorStatus, String url) {
        activity.showErrorView();
      }
    });
  }

  /**
   * Rebuilds the page from one News: it clears both layouts, the comments and the image and span
   * registries, fills the header, renders the first page and rest content, then loads the ad and
   * comments, and finally reports the comment URL.
   */
  private void bindNews(News newsContent) {
    if (currentNews == null) {
      currentNews = newsContent;
    }

    // Clearing first stops a re-render from duplicating views or keeping stale image keys.
    bodyLayout.removeAllViews();
    relatedLayout.removeAllViews();
    commentAdapter.clear();
    imageViews.clear();
    darkAdaptedViews.clear();

    newsUrl = newsContent.getShareUrl();
    linkUrl = newsContent.getCommentUrl();
    titleView.setText(newsContent.getTitle());
    viewPagerImages.setTitle(newsContent.getTitle());
    timeView.setText(dateFormat.format(newsContent.getTime()));

    String source = newsContent.getSource();
    if (TextUtils.isEmpty(source)) {
      sourceView.setVisibility(View.INVISIBLE);
    } else {
      sourceView.setText("来源：" + source);
      sourceView.setVisibility(View.VISIBLE);
    }

    String introduction = newsContent.getIntroduction();
    if (TextUtils.isEmpty(introduction)) {
      introView.setVisibility(View.GONE);
    } else {
      introView.setText("导读：" + introduction);
      introView.setVisibility(View.VISIBLE);
    }

    String videoUrl = newsContent.getVideoUrl();
    if (TextUtils.isEmpty(videoUrl)) {
      videoCover.setVisibility(View.GONE);
      videoLabel.setVisibility(View.GONE);
    } else {
      // startVideo reads this tag as the video URL.
      videoCover.setTag(videoUrl);
      videoCover.setVisibility(View.VISIBLE);
      videoLabel.setVisibility(View.VISIBLE);
    }

    addBodyContent(bodyLayout, newsContent, newsContent.getFirstPageContent());
    addBodyContent(relatedLayout, newsContent, newsContent.getRestContent());

    // Only an exact empty string hides the button; null, meaning the rest has not been fetched,
    // still shows it.
    moreButton.setVisibility("".equals(newsContent.getRestContent()) ? View.GONE : View.VISIBLE);
    // Rest content stays hidden until showRelated, even when it was rendered above.
    relatedLayout.setVisibility(View.GONE);
    // Shown only now, after resetState hid it, so old content never appears.
    scrollView.setVisibility(View.VISIBLE);

    commentView.setVisibility(View.VISIBLE);

    loadAd();

    loadComments();

    if (newsListener != null) {
      newsListener.onUrl(linkUrl);
    }
  }

  /**
   * With comments disabled it hides the comment UI. Otherwise it requests linkUrl plus "&s=3" as a
   * string and rebuilds commentLayout on HTTP 200.
   */
  private void loadComments() {
    if (!currentNews.getAllowComment()) {
      commentTitleView.setVisibility(View.GONE);
      commentLayout.setVisibility(View.GONE);
      commentView.hideCommentButton();
    } else {
      // 加载评论
      commentLayout.setVisibility(View.VISIBLE);
      commentView.showCommentButton();
      final NewsContentBaseActivity activity = this;
      requestLoader.ajax(linkUrl + "&s=3", String.class, new com.androidquery.callback.AjaxCallback<String>() {
        private final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        @Override
        public void callback(String url, String object, com.androidquery.callback.AjaxStatus status) {
          // Runs for every response, before the status check.
          dismissProgress();
          Log.w(getClass().getName(), url + ":" + status.getMessage());
          if (status.getCode() == 200) {
            commentTitleView.setVisibility(View.VISIBLE);
            commentDivider.setVisibility(View.VISIBLE);
            commentAdapter.loadComments(object);

            commentLayout.removeAllViews();
            int count = commentAdapter.getCount();
            // Builds item, divider, item, and so on: n comments give n − 1 dividers, e.g. 3
            // comments make 5 child views.
            if (count > 0) {
              CommentItemView childView = (CommentItemView) commentAdapter.getView(0, null, commentLayout);
              commentLayout.addView(childView);
              for (int i = 1; i < count; i++) {
                DarkAdaptedImage divider = new DarkAdaptedImage(activity);
                divider.setScaleType(ImageView.ScaleType.FIT_XY);
                divider.setDayNightSrc(R.drawable.divider, R.drawable.divider_night);

                childView = (CommentItemView) commentAdapter.getView(i, null, commentLayout);
                commentLayout.addView(divider, layoutParams);
                commentLayout.addView(childView);
              }
            } else {
              TextView mEmptyView = new TextView(activity);
              mEmptyView.setText("还没有评论，快来第一个评论吧!");
              commentLayout.addView(mEmptyView);
            }
            // The toolbar count comes from the adapter's total, not from the number of views
            // built.
            commentView.setCommentCount(commentAdapter.getTotal());
          } else {
            // On any other status, the title and divider are hidden and commentLayout keeps its
            // current children.
            commentTitleView.setVisibility(View.GONE);
            commentDivider.setVisibility(View.GONE);
            Log.w(getClass().getName(), url + ":" + status.getMessage());
          }
        }
      });
    }
  }

  /**
   * Hides the more button, starts loading the rest unless a load already began, and shows
   * relatedLayout at once; content fetched later is appended to it.
   */
  void showRelated() {
    moreButton.setVisibility(View.GONE);
    if (!isLoadingMore) {
      helper.reset();
      loadNextComments();
    }
    relatedLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the next popup ad as one link in adView when it has text; any exception leaves adView as
   * it was. bindNews and every non-empty addBodyContent call this, so each call may take a new ad.
   */
  private void loadAd() {
    try {
      ContentTextLoader loader = AdManager.getPopupLoader();

      AdPositionItem ad = loader.nextAd();
      if (ad != null && !TextUtils.isEmpty(ad.getText())) {
        adView.setVisibility(View.VISIBLE);
        String html = buildAdHtml(ad);
        setHtmlText(html, adView);
      }
    } catch (Exception e) {
      // ignore.
    }
  }

  /**
   * Appends adId to the ad's target with "&" when it already has a query and "?" otherwise, e.g.
   * "page?a=1" with id 7 gives "page?a=1&adId=7".
   */
  private String buildAdHtml(AdPositionItem ad) {
    return "<a href='" + ad.getOptData() + (ad.getOptData().contains("?") ? "&adId=" : "?adId=") + ad.getAdId() + "'>" + ad.getText() + "</a>";
  }

  /**
   * Null or empty HTML adds nothing. HTML without "img" in any case becomes a single text block;
   * otherwise ContentBlock splits it, and each image block adds the image followed by its caption
   * as centered plain text.
   */
  private void addBodyContent(LinearLayout layout, News newsContent, String html) {
    if (!TextUtils.isEmpty(html)) {
      if (!html.toLowerCase().contains("img")) {
        addTextBlock(layout, html, false);
      } else {
        String httpRelativePath = newsContent.getHttpRelativePath();
        ArrayList<ContentBlock> bodyContent = ContentBlock.parseContent(html, httpRelativePath);
        for (ContentBlock block : bodyContent) {
          if (block.isImage()) {
            addImage(layout, block.getImageUrl(), block.getText(), newsContent);
            addTextBlock(layout, block.getText(), true);
          } else {
            addTextBlock(layout, block.getText(), false);
          }
        }
      }
      // Runs once per non-empty call, after the blocks are added.
      loadAd();

      showContent();
    }
  }

  /**
   * Only the first loaded image becomes the video cover's background, and only while the cover is
   * visible; later images find a background already set.
   */
  private void setBackgroundImage(Bitmap bitmap) {
    if (isVideoVisible() && bitmap != null && videoCover.getBackground() == null) {
      ViewUtils.setBackgroundDrawableCompat(this, videoCover, new BitmapDrawable(getResources(), bitmap));
    }
  }

  private boolean isVideoVisible() {
    return videoCover.getVisibility() == View.VISIBLE;
  }

  /**
   * Centered blocks are image captions shown as plain text; the others are parsed as HTML with
   * clickable links.
   */
  private void addTextBlock(LinearLayout layout, String text, boolean isCenter) {
    if (!TextUtils.isEmpty(text)) {
      DarkAdaptedText textView = createTextView(isCenter);
      if (isCenter) {
        textView.setText(text);
      } else {
        setHtmlText(text, textView);
      }
      addTextView(layout, textView);
    }
  }

  private void addTextView(LinearLayout layout, DarkAdaptedText textView) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layout.addView(textView, layoutParams);
  }

  /**
   * Captions get 1dp top padding and no bottom padding so they sit under their image; body text
   * gets 10dp on every side. Line spacing is 1.5× and the current textAppearance is applied.
   */
  private DarkAdaptedText createTextView(boolean isCenter) {
    int topPadding = isCenter ? density : padding;
    int bottomPadding = isCenter ? 0 : padding;
    DarkAdaptedText textView = new DarkAdaptedText(NewsContentBaseActivity.this);
    textView.setLineSpacing(0F, 1.5F);
    textView.setTextAppearance(this, textAppearance);
    textView.setPadding(padding, topPadding, padding, bottomPadding);
    textView.setDayNightColors(ThemeHelper.overlayColor, ThemeHelper.secondaryTextColor);

    if (isCenter) {
      textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }
    return textView;
  }

  /**
   * Adds a spinning 75dp wheel below the image, 10dp under it, and returns it so the image
   * callback can stop and hide it.
   */
  private ProgressWheel addProgressWheel(LinearLayout layout) {
    ProgressWheel progress = new ProgressWheel(NewsContentBaseActivity.this);

    progress.setTextColor(Color.parseColor("#222222"));
    progress.setTextSize((int) DensityUtils.dipToPx(NewsContentBaseActivity.this, 14));
    progress.setRimColor(Color.parseColor("#44000000"));
    progress.setBarColor(Color.parseColor("#339BB9"));
    progress.setBarWidth((int) DensityUtils.dipToPx(NewsContentBaseActivity.this, 4));
    progress.setRimWidth((int) DensityUtils.dipToPx(NewsContentBaseActivity.this, 4));

    progress.setBarLength(60);
    progress.setSpinSpeed(8);
    progress.setDelayMillis(50);

    progress.setVisibility(View.VISIBLE);
    progress.startSpinning();

    LinearLayout.LayoutParams progressParam = new LinearLayout.LayoutParams(
        (int) DensityUtils.dipToPx(this, 75),
        (int) DensityUtils.dipToPx(this, 75));

    progressParam.gravity = Gravity.CENTER;
    progressParam.setMargins(0, padding, 0, 0);

    layout.addView(progress, progressParam);

    return progress;
  }

  /**
   * Fills imageList with the caption and display URL of each image block without building views;
   * null HTML or HTML without "img" adds nothing.
   */
  public static void collectImages(Context context, ViewPagerImageList imageList, String contentHtml, String relativePath) {
    if (contentHtml != null
        && contentHtml.toLowerCase().contains("img")) {
      ArrayList<ContentBlock> blockList = ContentBlock.parseContent(contentHtml, relativePath);
      for (ContentBlock block : blockList) {
        if (block.isImage()) {
          String imageUrl = block.getImageUrl();
          imageUrl = ImageUrlHelper.getImageUrl(context, imageUrl);
          imageList.addImage(block.getText(), imageUrl);
        }
      }
    }
  }

  /**
   * Registers each image twice: the large URL goes to viewPagerImages for the viewer, and the
   * display URL keys imageViews for scrollToImage. The view is added even when its bitmap won't be
   * downloaded.
   */
  private void addImage(LinearLayout layout, String imageUrl, String imageText, News newsContent) {
    if (TextUtils.isEmpty(imageUrl)) {
      return;
    }
    viewPagerImages.addImage(imageText, ImageUrlHelper.getLargeImageUrl(imageUrl));

    final NewsContentBaseActivity activity = this;
    final String url = ImageUrlHelper.getImageUrl(this, imageUrl);
    // Only the first image since the reset is kept for sharing.
    if (firstImageUrl == null) {
      firstImageUrl = url;
    }

    RoundedImageView image = new RoundedImageView(this);
    // 禁用圆角
    image.setCornerRadius(0);
    image.setBorderWidth(2);
    image.setBorderColor(getResources().getColor(R.color.news_image_border));
    image.setScaleType(ImageView.ScaleType.FIT_XY);
    image.setAdjustViewBounds(true);
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String restContentUrl = null;
        // Without a news id the viewer gets a null rest-content URL.
        if (hasNewsId) {
          restContentUrl = String
              .format("http://api.news.example/id/%d/t/%d/st/0/n/1/Interface/INewsContent.ashx",
                  ADD_REPLY_PLACEHOLDER, channelId);
        }
        // Opens the viewer on this image, with every image collected so far and whether loading
        // the rest has started.
        new ImageContentActivity_.IntentBuilder(activity)
            .withChannelId(channelId)
            .withNewsId(ADD_REPLY_PLACEHOLDER)
            .withTargetImage(url)
            .withKnownImages(viewPagerImages)
            .withRestContentLoaded(isLoadingMore)
            .withRestContentUrl(restContentUrl)
            .start();
      }
    });

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    params.setMargins(0, imageMargin, 0, 0);
    layout.addView(image, params);

    // The key is the display URL after stripSuffix, so a VIEW_IMAGE broadcast has to send that
    // same form.
    imageViews.put(ViewPagerImageList.stripSuffix(url), image);

    // 非 Wi-Fi 且受图片设置限制时不加载图片
    if (!currentUser.isSoundEnabled() || NetworkUtils.isWifiConnected(this)) {
      // Reached only when isSoundEnabled is false or Wi-Fi is connected; otherwise no request is
      // made and the view gets no bitmap.
      final ProgressWheel progressWheel = addProgressWheel(layout);

      // Hidden while loading so only the wheel shows; the callback makes it visible again whatever
      // the result.
      image.setVisibility(View.GONE);
      // Memory and file caching are off for these requests, so every render downloads the image
      // again; the fallback drawable is set for failed loads.
      requestLoader.id(image).image(
          new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView view, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
              progressWheel.stopSpinning();
              progressWheel.setVisibility(View.GONE);
              view.setVisibility(View.VISIBLE);
              if (bitmap != null) {
                view.setImageBitmap(bitmap);
                view.setAdjustViewBounds(true);
                // Sizes the view to the bitmap times this scale, e.g. a 400×300 bitmap on a 1080
                // px screen gets 2.0 and becomes 800×600.
                float scale = computeImageScale(bitmap.getWidth());
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (int) (bitmap.getWidth() * scale);
                lp.height = (int) (bitmap.getHeight() * scale);
                setBackgroundImage(bitmap);
              } else {
                view.setImageBitmap(placeholderBitmap);
              }
            }
          }
              .url(url)
              .fallback(R.drawable.newslist_headline_fallback)
              .memCache(false)
              .fileCache(false)
          );
    }
  }

  // 根据机型的宽度，设置图片放大比例，屏幕尺寸越大，缩放倍数必须更加大
  private float getBaseScale() {
    // A screen exactly 480 px wide gives 1.5, wider screens 2.0 and narrower ones 1.2.
    return (screenWidth == 480) ? 1.5F : ((screenWidth > 480) ? 2.0F : 1.2F);
  }

  /**
   * When the base scale would make the image at least as wide as the screen, the image is fitted
   * to 90% of the width instead: a 600 px bitmap on a 1080 px screen would reach 1200 px, so the
   * scale becomes 1080 / 600 × 0.9 = 1.62, i.e. 972 px.
   */
  private float computeImageScale(float bitmapWidth) {
    float scale = getBaseScale();
    // 针对超宽图，手工设置缩放比例
    return ((scale * bitmapWidth) >= screenWidth) ? (screenWidth / bitmapWidth) * 0.9F : scale;
  }

  /**
   * Each ideographic space becomes two &nbsp; before parsing, since Html.fromHtml collapses
   * ordinary whitespace. The text is then rebuilt with no spans, and each former URLSpan range
   * gets a NewsLinkSpan carrying the article and channel ids, plus a ThemeSpan registered for
   * night mode.
   */
  private void setHtmlText(String html, TextView textView) {
    textView.setText(Html.fromHtml(html
        .replace("\u3000", "&nbsp;&nbsp;")));
    textView.setMovementMethod(LinkMovementMethod.getInstance());

    CharSequence text = textView.getText();
    // Only the first block rendered since the reset sets plainText.
    if (plainText == null) {
      plainText = text.toString();
    }

    if (text instanceof Spannable) {
      int end = text.length();
      Spannable sp = (Spannable) textView.getText();
      URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
      SpannableStringBuilder style = new SpannableStringBuilder(text);
      style.clearSpans(); // should clear old spans
      for (URLSpan url : urls) {
        NewsLinkSpan l = new NewsLinkSpan(this, url.getURL(), ADD_REPLY_PLACEHOLDER, channelId);
        style.setSpan(l, sp.getSpanStart(url), sp.getSpanEnd(url),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        darkAdaptedViews.add(new ThemeSpan(style, sp.getSpanStart(url), sp
            .getSpanEnd(url), textView));
      }
      textView.setText(style);
    }
  }

  /**
   * Fetches the article again from the network without the database lookup, and clears
   * isLoadingMore so the rest can be requested again.
   */
  @Override
  void refresh() {
    helper.reset();

    fetchNews();

    isLoadingMore = false;
  }

  /**
   * Keys the superclass handles go to it; any other key is treated as a text size change and
   * re-applied to TextView children of bodyLayout only.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (handlesPreferenceKey(key)) {
      super.onSharedPreferenceChanged(sharedPreferences, key);
    } else {
      applyTextSize();

      for (int i = bodyLayout.getChildCount() - 1; i > -1; i--) {
        View view = bodyLayout.getChildAt(i);
        if (view instanceof TextView) {
          TextView textView = (TextView) view;
          textView.setTextAppearance(this, textAppearance);
        }
      }
    }
  }

  /**
   * The footer is the introduction or, failing that, plainText, cut to its first line and then to
   * 30 characters plus "...", so a 45-character line keeps its first 30. An empty footer stays
   * empty because the pattern needs at least one character.
   */
  protected void share(View v) {
    if (newsUrl == null) {
      return;
    }

    shareHelper = new ShareLauncher();
    ShareInfo info = new ShareInfo();

    info.title = titleView.getText().toString();
    info.subtitle = newsUrl;
    info.text = "《" + info.title + "》 " + info.subtitle + " 分享自@示例新闻 客户端";

    info.type = 1;
    info.footer = currentNews.getIntroduction();

    if (TextUtils.isEmpty(info.footer)) {
      info.footer = (plainText != null ? plainText : "");
    }

    Matcher matcher = urlPattern.matcher(info.footer);
    if (matcher.find()) {
      info.footer = matcher.group(1);
    }
    if (info.footer.length() > 30) {
      info.footer = info.footer.substring(0, 30) + "...";
    }
    info.description = firstImageUrl;
    shareHelper.showShareDialog(this, info);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // shareHelper is null until share() has run once.
    if (shareHelper != null) {
      shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRetry() {
    refresh();
  }

  /**
   * True while the title is hidden or has no text.
   */
  @Override
  public boolean isTitleEmpty() {
    return titleView.getVisibility() != View.VISIBLE || TextUtils.isEmpty(titleView.getText());
  }

  private void applyNightModeToViews(boolean night) {
    applyNightModeToList(darkAdaptedViews, night);
  }

  /**
   * Notifies each registered span; a null or empty list does nothing.
   */
  private void applyNightModeToList(ArrayList<NightModeListener> listeners, boolean night) {
    if (listeners == null || listeners.size() == 0) {
      return;
    }

    for (NightModeListener darkAdapted : listeners) {
      darkAdapted.onNightModeChanged(night);
    }
  }

  public void onPageShow() {
  }

  public void onPageHide() {
  }

  /**
   * The superclass updates its views first, then the link spans are switched.
   */
  @Override
  public void onNightModeChanged(boolean night) {
    super.onNightModeChanged(night);
    applyNightModeToViews(night);
  }

  /**
   * Adds the parent layout's top to the image bounds, then scrolls so the image's center sits
   * mid-view: top 1200, bottom 1800 and a 1000 px tall scroll view give 1500 − 500 = 1000. An
   * unknown or null key returns; a parent other than the two layouts leaves both bounds at 0.
   */
  private void scrollToImage(String imageKey) {
    ImageView image = imageViews.get(imageKey);
    if (image == null) {
      return;
    }

    int top = 0;
    int bottom = 0;
    ViewParent parent = image.getParent();
    if (parent == bodyLayout) {
      top = image.getTop() + bodyLayout.getTop();
      bottom = image.getBottom() + bodyLayout.getTop();
    } else if (parent == relatedLayout) {
      top = image.getTop() + relatedLayout.getTop();
      bottom = image.getBottom() + relatedLayout.getTop();
    }
    final int middle = (top + bottom) / 2 - scrollView.getHeight() / 2;
    scrollView.scrollTo(0, middle);
  }

  /**
   * Passes VIEW_IMAGE broadcasts to the activity that registered it; other actions are ignored,
   * and nothing happens before activity is set.
   */
  public static class ViewImageReceiver extends BroadcastReceiver {

    public static String ACTION_VIEW_IMAGE = "com.evrotia.app.news.actions.VIEW_IMAGE";

    public static String EXTRA_IMAGE_KEY = "imageKey";

    /**
     * Assigned directly by initViews right after construction.
     */
    private NewsContentBaseActivity activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && ACTION_VIEW_IMAGE.equals(intent.getAction())) {
        String imageKey = intent.getStringExtra(EXTRA_IMAGE_KEY);
        if (activity != null) {
          activity.scrollToImage(imageKey);
        }
      }
    }

  }

}
