/*
 * Shows a list of news rows and keeps the rows' read state and duplicate guard in step with a
 * greenDAO database. Static helpers parse server JSON into News objects and write them into
 * per-list tables. Instance methods bind each row's title, subtitle, icon and thumbnail. A static
 * set of read keys, filled by loadReadKeys and extended on click, decides which rows are drawn
 * dimmed. The add, insert, remove and clear calls all pass through a per-adapter key set, so a
 * news item with a given channel and article pair appears at most once.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.app.common.ChannelList;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.LastUpdate;
import com.evrotia.app.db.News;
import com.evrotia.app.db.NewsDao;
import com.evrotia.app.db.ReadItem;
import com.evrotia.app.db.ReadItemDao;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.data.ThemeHelper;
import com.evrotia.app.view.DarkAdaptedImage;
import com.evrotia.app.view.ChannelTitleBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends ArrayAdapter<News> implements AdapterView.OnItemClickListener {
  /**
   * Parses the "ti" field of every JSON entry; the pattern has minute precision and no seconds or
   * zone.
   */
  public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");

  /**
   * Shared by every adapter instance, so a click in one list dims the same story in any other
   * list; holds keys built the same way as getNewsKey.
   */
  private static final HashSet<Long> readKeys = new HashSet<>(200);

  private static int thumbSize;
  private final CombiningRequestBuilder thumbnailLoader;
  private final ContextSettingsManager settings;
  private ChannelTitleBar titleBar;
  /**
   * Per instance, so each adapter keeps its own duplicate guard.
   */
  private final HashSet<Long> shownKeys = new HashSet<>(200);

  /**
   * Overridden so callers using the plain ArrayAdapter API still go through the duplicate guard.
   */
  @Override
  public void add(News object) {
    addNews(object);
  }

  @Override
  public void insert(News object, int index) {
    insertNews(object, index);
  }

  @Override
  public void remove(News object) {
    removeNews(object);
  }

  /**
   * The layout resource is 0 because getView inflates its own layout. With notify-on-change turned
   * off, callers must call notifyDataSetChanged themselves after adding or removing items.
   */
  public NewsAdapter(Activity context, List<News> items) {
    super(context, 0, items);
    thumbnailLoader = new CombiningRequestBuilder(context);
    setNotifyOnChange(false);

    settings = SettingsManager.getInstance(context.getApplicationContext());
    thumbSize = Math.round(DensityUtils.dipToPx(context, 60.0F));
    // Constructing an adapter resets its own guard, then seeds it with the initial
    // items.
    shownKeys.clear();
    // We assume there is no duplicates in items
    for (News i: items) {
      // Without seeding, the first addNews of an item already in the initial list would show it
      // twice.
      shownKeys.add(getNewsKey(i));
    }
  }

  /**
   * Keeps only the 200 newest read records, by id, both in memory and in the table.
   */
  public static void loadReadKeys(Context context) {
    DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
    List<ReadItem> items = session.queryBuilder(ReadItem.class)
            .orderDesc(ReadItemDao.Properties.Id).limit(200).list();
    // With no stored records, the in-memory set is left as it is rather than cleared.
    if (items != null && items.size() > 0) {
      // Discard old records
      session.queryBuilder(ReadItem.class)
              .where(ReadItemDao.Properties.Id.lt(items.get(items.size() - 1).getId()))
              .buildDelete().executeDeleteWithoutDetachingEntities();

      // Rebuilds the set from scratch. For example, with ids 1 to 250 stored, ids 51 to 250 are
      // kept and ids 1 to 50 are deleted.
      readKeys.clear();
      for (ReadItem ri: items) {
        readKeys.add((((long) ri.getChannelId()) << 32) | ri.getArticleId());
      }
    }
  }

  /**
   * Any failure stops the loop: the result is null if "p" is missing, or else holds the entries
   * parsed before the bad one.
   */
  public static ArrayList<News> parseTopNews(JSONObject response) {
    ArrayList<News> items = null;
    try {
      JSONArray data = response.getJSONArray("p");
      items = new ArrayList<>(data.length());
      for (int i = 0; i < data.length(); ++i) {
        JSONObject j = data.getJSONObject(i);
        News n = new News();
        n.setChannelId(j.getInt("tid"));
        n.setArticleId(j.getInt("id"));
        n.setTitle(j.getString("t"));
        n.setSource(j.getString("s"));
        n.setTime(DATE_FORMAT.parse(j.getString("ti")));
        items.add(n);
      }
    } catch (Exception e) {
      ACRA.getErrorReporter().handleException(e);
    }
    return items;
  }

  /**
   * Unlike parseTopNews, a bad entry is reported and skipped, so the list can be shorter than the
   * array. It is null only when "d" itself is missing.
   */
  public static ArrayList<News> parseNewsList(JSONObject response) {
    ArrayList<News> items = null;
    try {
      JSONArray data = response.getJSONArray("d");
      items = new ArrayList<>(data.length());
      for (int i = 0; i < data.length(); ++i) {
        try {
          JSONObject j = data.getJSONObject(i);
          items.add(parseListNews(j));
        } catch (JSONException e) {
          ACRA.getErrorReporter().handleException(e);
        } catch (Exception e) {
          ACRA.getErrorReporter().handleException(e);
        }
      }
    } catch (Exception e) {
      ACRA.getErrorReporter().handleException(e);
    }
    return items;
  }

  private static News parseNews(JSONObject j) throws JSONException,
          ParseException {
    News n = new News();
    n.setChannelId(j.getInt("tid"));
    n.setTitle(j.getString("t"));
    n.setImageUrl(j.getString("i"));
    // Missing "sp" gives 0, and a missing "nc" flag means comments are allowed.
    n.setSpecialId(Integer.valueOf(j.optInt("sp")));
    n.setTime(DATE_FORMAT.parse(j.getString("ti")));
    n.setShareUrl(j.optString("sh"));
    n.setAllowComment(Boolean.valueOf(!j.optBoolean("nc")));
    String id = j.getString("id");
    // A numeric id is an article; any other id is kept as a URL, which later picks the special
    // icon and SpecialActivity_ on click.
    if (TextUtils.isDigitsOnly(id)) {
      n.setArticleId(Integer.parseInt(id));
    } else {
      n.setUrl(id);
    }
    return n;
  }

  public static News parseNewsDetail(JSONObject j) throws JSONException,
          ParseException {
    News n = parseNews(j);
    n.setSource(j.getString("s"));
    n.setIntroduction(j.getString("su"));
    n.setVideoUrl(j.getString("vu"));
    return n;
  }

  private static News parseListNews(JSONObject j) throws JSONException,
          ParseException {
    News n = parseNews(j);
    n.setSubTitle(j.getString("s"));
    // "y" only marks that a video exists, so getView shows the video icon; it is not a playable
    // URL.
    n.setVideoUrl(j.optInt("hv") == 1 ? "y" : null);
    return n;
  }

  /**
   * Replaces the stored contents of one list. The newest old row is found before inserting, and
   * afterwards every row of this list with an id up to that row's id is deleted.
   */
  static void saveNewsList(Context context, ArrayList<News> items, int list) {
    DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);

    // Find the last old news before we overwrite the records
    de.greenrobot.dao.query.QueryBuilder<News> qb =
            session.queryBuilder(News.class).where(NewsDao.Properties.ListId.eq(Integer.valueOf(list)));
    News oldestKeep = qb.orderDesc(NewsDao.Properties.Id).limit(1).unique();

    // Load list into DB
    for (News n: items) {
      n.setListId(list);
      session.insert(n);
    }

    // Records when this list was last refreshed, one row per list id.
    LastUpdate lc = new LastUpdate((long) list, new Date());
    session.insertOrReplace(lc);

    // Discard old records
    if (oldestKeep != null) {
      de.greenrobot.dao.query.QueryBuilder<News> r = session.queryBuilder(News.class);
      r.where(NewsDao.Properties.ListId.eq(Integer.valueOf(list)), NewsDao.Properties.Id
              .le(oldestKeep.getId()));
      r.buildDelete().executeDeleteWithoutDetachingEntities();
    }
  }

  /**
   * Unlike saveNewsList, this upserts rows in place and deletes nothing.
   */
  static void updateNewsList(Context context, ArrayList<News> items, int p) {
    DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
    for (News n: items) {
      n.setListId(p);
      session.insertOrReplace(n);
    }
  }

  /**
   * Channel id in the high 32 bits, article id in the low bits; channel 3 and article 17 give 3 <<
   * 32 | 17 = 12884901905.
   */
  public static long getNewsKey(News news) {
    return(((long) news.getChannelId()) << 32) | news.getArticleId();
  }

  @Override
  public long getItemId(int position) {
    return getItem(position).getId();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row may still carry another item's thumbnail, so loadThumbnail clears it only in
    // this case.
    final boolean reused = (convertView != null);
    final boolean nightMode = settings.isNightMode();

    if (!reused) {
      convertView = View.inflate(getContext(), R.layout.newslist_item, null);
    }

    News item = getItem(position);
    boolean isRead = readKeys.contains((((long) item.getChannelId()) << 32)
            | item.getArticleId());
    bindTitle(convertView, item, isRead, nightMode);

    // 如果是 专题 或者 有 视频 在新闻标题前面加一个图标
    ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
    imageView.setVisibility(View.VISIBLE);
    // A URL takes precedence over a video, so an item with both gets the special icon.
    if (!TextUtils.isEmpty(item.getUrl())) {
      imageView.setImageResource(R.drawable.special_icon);
    } else if (!TextUtils.isEmpty(item.getVideoUrl())) {
      imageView.setImageResource(R.drawable.video_ico);
    } else {
      imageView.setVisibility(View.GONE);
    }

    bindSubtitle(convertView, item, isRead, nightMode);

    loadThumbnail(position, convertView, parent, reused, item, nightMode);

    // Runs after all binding so the theme pass sees the final views.
    ThemeHelper.applyThemeRecursive(convertView, nightMode);

    return convertView;
  }

  private void loadThumbnail(final int position, final View convertView,
                             final ViewGroup parent, final boolean reused, final News item,
                             final boolean nightMode) {
    final DarkAdaptedImage iv =
            (DarkAdaptedImage) convertView.findViewById(R.id.imageView);
    // Drops the bitmap and tag left from the row's previous item.
    if (reused) {
      iv.setImageBitmap(null);
      iv.setTag(null);
    }

    String imageUrl = item.getImageUrl();
    if (TextUtils.isEmpty(imageUrl) || settings.isSoundEnabled()) {
      // Hide the image if there's no URL at all or in sound mode
      iv.setVisibility(View.GONE);
      return;
    }

    // The tag holds the URL once a load has succeeded, so a matching tag means the picture is
    // already shown and no new request is made.
    if (!imageUrl.equals(iv.getTag())) {
      // While loading, the tag holds the position so the callback can tell whether the row still
      // belongs to this item.
      iv.setTag(position);
      // When delayed, the tag is the position, not the URL, so the next bind of this row tries to
      // load again.
      if (thumbnailLoader.shouldDelay(position, convertView, parent, imageUrl)) {
        // Clear the image while loading is delayed
        iv.setImageBitmap(null);
      } else {
        com.androidquery.callback.BitmapAjaxCallback callback = new com.androidquery.callback.BitmapAjaxCallback() {
          // If row position 5 is recycled for position 12 before its image arrives, the tag is now
          // 12 and the image for 5 is dropped.
          @Override
          protected void callback(String url, ImageView view, Bitmap bitmap,
                           com.androidquery.callback.AjaxStatus status) {
            // Ignore load finished if the view is now reused by another
            // item
            if (view != null && view.getTag() != null
                    && view.getTag().equals(position)) {
              if (bitmap != null) {
                iv.setTag(url);
                super.callback(url, view, bitmap, status);
              } else {
                // Clearing the tag on a failed load lets the next bind retry.
                iv.setTag(null);
              }
            }
          }
        };
        callback.animation(R.anim.fade_in);
        callback.fallback(0);
        callback.memCache(true);
        callback.fileCache(true);
        callback.url(imageUrl);
        ((CombiningRequestBuilder) thumbnailLoader.id(iv)).image(callback);
      }
      iv.setVisibility(View.VISIBLE);
    }

  }

  private void bindSubtitle(final View convertView, final News item,
                            final boolean isRead, final boolean nightMode) {
    final String subtitle = item.getSubTitle();
    TextView subtitleTv =
            (TextView) convertView.findViewById(R.id.introductionTxt);
    // An empty subtitle only blanks the text; the colour left from an earlier item stays.
    if (TextUtils.isEmpty(subtitle)) {
      subtitleTv.setText("");
    } else {
      subtitleTv.setText(subtitle);
      int color;
      if (!nightMode) {
        color = isRead ? ThemeHelper.dimShadowColor : ThemeHelper.maskColor;
      } else {
        color =
                isRead ? ThemeHelper.grayAlphaColor : ThemeHelper.grayColor;
      }
      subtitleTv.setTextColor(color);
    }
  }

  private void bindTitle(final View convertView, final News item, final boolean isRead, final boolean nightMode) {
    TextView titleTv =
            (TextView) convertView.findViewById(R.id.titleTxt);
    titleTv.setText(item.getTitle());
    int color;
    if (!nightMode) {
      color = isRead ? ThemeHelper.shadowColor : ThemeHelper.pureBlackColor;
    } else {
      color = isRead ? ThemeHelper.borderAlphaColor : ThemeHelper.borderColor;
    }
    titleTv.setTextColor(color);
  }

  private String getChannelName() {
    // Null when no title bar is set, in which case onItemClick sends no channel name.
    return titleBar == null ? null : ChannelList.getChannel(titleBar.getSelectedIndex()).getName();
  }

  public void setTitleBar(ChannelTitleBar titleBar) {
    this.titleBar = titleBar;
  }

  /**
   * Positions here count the ListView's header views, and l.getAdapter() is indexed the same way,
   * so the item fetched matches the clicked row.
   */
  @Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The l includes header. If the click is on header, we should ignore it.
		int headerNum = ((ListView)l).getHeaderViewsCount();
		if (position >= headerNum) {
			Context context = getContext();
			News n = (News)l.getAdapter().getItem(position);
			if (n != null) {
				if (TextUtils.isEmpty(n.getUrl())) {
					// Dims the clicked row at once, using the same read colours that bindTitle and
					// bindSubtitle use, without waiting for a rebind.
					boolean nightMode = ThemeHelper.isNightMode();
		      ((TextView) v.findViewById(R.id.titleTxt)).setTextColor(nightMode ? ThemeHelper.borderAlphaColor : ThemeHelper.shadowColor);
		      ((TextView) v.findViewById(R.id.introductionTxt)).setTextColor(nightMode ? ThemeHelper.grayAlphaColor : ThemeHelper.dimShadowColor);
					readKeys.add((((long) n.getChannelId()) << 32) | n.getArticleId());

					DaoSession session = NewsApplicationBase.getDaoSessionFrom(context);
					de.greenrobot.dao.query.QueryBuilder<ReadItem> qb =
							session.queryBuilder(ReadItem.class);
					qb.where(ReadItemDao.Properties.ChannelId.eq(Integer.valueOf(n.getChannelId())),
							ReadItemDao.Properties.ArticleId.eq(Integer.valueOf(n.getArticleId())));
					// Stores each channel and article pair once, so repeated clicks add no rows;
					// loadReadKeys later trims the table.
					if (qb.unique() == null) {
						ReadItem readItem = new ReadItem();
						readItem.setArticleId(Integer.valueOf(n.getArticleId()));
						readItem.setChannelId(Integer.valueOf(n.getChannelId()));
						session.insert(readItem);
					}

					Intent intent = new Intent(context, ContentActivity_.class);
					intent.putExtra("channelId", n.getChannelId());
					intent.putExtra("newsId", n.getArticleId());
	        // The "position" extra carries the list id, not the row index.
	        intent.putExtra("position", n.getListId());
					String channelName = getChannelName();
					if (!TextUtils.isEmpty(channelName)) {
						intent.putExtra("channelName", channelName);
					}
					context.startActivity(intent);

				} else {
					Intent intent = new Intent(context, SpecialActivity_.class);
					intent.putExtra("special_url", n.getUrl());
					context.startActivity(intent);
				}
			}
		}
	}

  @Override
  public void clear() {
    // The key set is cleared with the items so that previously shown news can be added again.
    synchronized(shownKeys) {
      shownKeys.clear();
    }
    super.clear();
  }

  // Guard against duplicate adds

  private boolean tryAddKey(News object) {
    // The check and the add happen under one lock, so two threads cannot both admit the same key.
    synchronized(shownKeys) {
      long key = getNewsKey(object);
      boolean result = !shownKeys.contains(key);
      if (result) {
        shownKeys.add(key);
      }
      return result;
    }
  }

  public void addNews(News object) {
    if (tryAddKey(object)) {
      super.add(object);
    }
  }

  public void insertNews(News object, int index) {
    if (tryAddKey(object)) {
      super.insert(object, index);
    }
  }

  public void removeNews(News object) {
    synchronized(shownKeys) {
      long key = getNewsKey(object);
      // Freeing the key lets the same news be added again later.
      shownKeys.remove(key);
    }
    super.remove(object);
  }
}
