/*
 * Focus-image carousel shown above the news list: a ViewPager of slides with an underline page
 * indicator. Slides come from the JSON parser or the local database. loadFromDb builds the adapter
 * once, saveSlides stores fresh slides (without ads) and replaces the adapter's list, and
 * insertAdSlide appends an ad slide. Touch interception decides, per gesture, whether horizontal
 * swipes belong to the carousel; while they do, it disables the host's sliding menu and list, and
 * it restores them afterwards. Clicks open an ad, an article or a special page depending on the
 * slide.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.adcache.FocusImageAdLoader;
import com.evrotia.app.adcache.SlideShowAd;
import com.evrotia.app.adcache.AdPositionResponse.AdPositionItem;
import com.evrotia.app.adapter.SlideShowAdapter;
import com.evrotia.app.common.NetworkUtils;
import com.evrotia.app.common.NewsApplicationBase;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.SlideShow;
import com.evrotia.app.db.SlideShowDao;
import com.evrotia.app.view.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 焦点图组件
 */
public class SlideShowView extends RelativeLayout
        implements View.OnClickListener {

    ViewPager viewPager;


    UnderlinePageIndicator pageIndicator;

    private SlideShowAdapter adapter;

    private final NewsListActivity host;

    /**
     * Set on each ACTION_DOWN; the large starting values only matter before the first down.
     */
    private float downX = Float.MAX_VALUE;
    private float downY = Float.MAX_VALUE;
    /**
     * 0 is an ordinary gesture, 1 is a gesture that started on the last slide, and 2 means the
     * direction is already decided for this gesture, so further moves are ignored.
     */
    private int touchState = 0;
    /**
     * Minimum distance, taken from ViewConfiguration, before a move counts as a horizontal swipe.
     */
    private float touchSlop;

    /**
     * Holds the getSlideKey values of slides passed to applySlides after the adapter exists;
     * isShown looks them up.
     */
    private HashSet<Long> shownKeys = new HashSet<Long>();

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor there is no NewsListActivity, so host is null and touchSlop is left
        // unset.
        if (isInEditMode()) {
            host = null;
            return;
        }
        // The context must be a NewsListActivity; any other context fails this cast.
        host = (NewsListActivity) context;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }


    public static ArrayList<SlideShow> parseSlideShows(JSONObject jsonResponse) {
        ArrayList<SlideShow> result = null;
        try {
            // Articles are read from array p; if that array is missing, null is returned instead
            // of a list.
            JSONArray jsonArticles = jsonResponse.getJSONArray("p");
            result = new ArrayList<SlideShow>(jsonArticles.length());
            for (int i = 0; i < jsonArticles.length(); i++) {
                // A bad entry, such as a non-numeric id or tid, is logged and skipped, so the list
                // can be shorter than the array.
                try {
                    JSONObject jsonArticle = jsonArticles.getJSONObject(i);
                    SlideShow slideShow = new SlideShow();
                    slideShow.setArticleId(Integer.parseInt(jsonArticle
                            .getString("id")));
                    slideShow.setChannelId(Integer.parseInt(jsonArticle
                            .getString("tid")));
                    slideShow.setImageUrl(jsonArticle.getString("i"));
                    slideShow.setTitle(jsonArticle.getString("t"));
                    slideShow.setUrl(jsonArticle.getString("su"));
                    result.add(slideShow);
                } catch (Exception e) {
                    // 捕获单篇文章解析错误
                    Log.e(NewsContentBaseActivity.class.getName(),
                            String.valueOf(jsonResponse), e);
                }
            }
        } catch (JSONException e) {
            Log.e(NewsContentBaseActivity.class.getName(),
                    String.valueOf(jsonResponse), e);
        }
        return result;
    }

    void adjustHeight() {
        // 根据屏幕宽度按宽高比计算组件高度
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        final ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = metrics.widthPixels;
        // The integer steps give about width*280/480; for example, width 1080 gives
        // 1080000/480=2250, then 2250*280=630000, then /1000=630 pixels high.
        params.height = metrics.widthPixels * 1000 / 480 * 280 / 1000;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                // VISIBLE falls through to the INVISIBLE case: becoming visible reloads the slides
                // from the database and also clears the padding.
                loadFromDb();
            case View.INVISIBLE:
                setPadding(0, 0, 0, 0);
                break;
            case View.GONE:
                // GONE also shifts the content up through a negative top padding.
                setPadding(0, -1000, 0, 0);
                break;
        }
        super.setVisibility(visibility);
    }

    public static long getSlideKey(SlideShow slide) {
        // The channel id fills the upper 32 bits and the article id the lower ones; for example,
        // channel 3 and article 5 give 3*2^32+5 = 12884901893.
        return ((long) slide.getChannelId()) << 32 | slide.getArticleId();
    }

    public boolean isShown(long slideKey) {
        return shownKeys.contains(slideKey);
    }

    void loadFromDb() {
        DaoSession daoSession = NewsApplicationBase
                .getDaoSessionFrom(getContext());
        de.greenrobot.dao.query.QueryBuilder<SlideShow> queryBuilder = daoSession.queryBuilder(SlideShow.class);
        // Stored slides are read ordered by ascending id.
        List<SlideShow> slideShows = queryBuilder.orderAsc(SlideShowDao.Properties.Id).list();
        showSlides(slideShows);
    }

    void showSlides(List<SlideShow> slideShows) {
        // Only acts before an adapter exists; later lists go through applySlides or refreshSlides.
        // With Wi-Fi, one neighbouring page is kept off screen; otherwise 0 is requested.
        if (adapter == null) {
            if (NetworkUtils.isWifiConnected(getContext())) {
                viewPager.setOffscreenPageLimit(1);
            } else {
                viewPager.setOffscreenPageLimit(0);
            }
            if (slideShows != null && slideShows.size() != 0) {
                applySlides(slideShows);
            } else {
                // 没有数据时隐藏焦点图组件
                setVisibility(View.GONE);
            }
        }
    }

    void applySlides(List<SlideShow> slideShows) {
        // The first call creates the adapter and binds the indicator; later calls record each
        // slide's key in shownKeys and replace the adapter's slides.
        if (adapter == null) {
            adapter = new SlideShowAdapter(slideShows, host, this);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setFadeEnabled(false);
        } else {
            for (SlideShow slideShow : slideShows) {
                shownKeys.add(getSlideKey(slideShow));
            }
            adapter.setSlides(slideShows);
        }
    }

    void saveSlides(List<SlideShow> slideShows) {
        if (slideShows == null) {
            return;
        }
        DaoSession daoSession = NewsApplicationBase
                .getDaoSessionFrom(getContext());
        // The stored set is replaced completely and ad slides are skipped, so a reload from the
        // database brings back articles only.
        daoSession.deleteAll(SlideShow.class);
        for (SlideShow slide : slideShows) {
            if(slide instanceof SlideShowAd) continue;
            daoSession.insert(slide);
        }
        // The full list, ads included, goes to the adapter; this needs applySlides to have created
        // it first.
        refreshSlides(slideShows);
    }

    protected void refreshSlides(List<SlideShow> slideShows) {
        adapter.setSlides(slideShows);
    }

    public void onClick(View view) {
        // Each slide view carries its SlideShow as its tag.
        SlideShow slide = (SlideShow) view.getTag();
        if (slide instanceof SlideShowAd) {
            SlideShowAd slideShowAd = (SlideShowAd) slide;
            int adId = slideShowAd.getAdInfo().getAdId();
            FocusImageAdLoader loader = AdManager.getSlideLoader();
            loader.showAd(getContext(), adId);
        } else {
            // A slide without a URL opens the article by channel and id; a slide with a URL opens
            // that URL as a special page.
            if (TextUtils.isEmpty(slide.getUrl())) {
                Intent intent = new Intent(getContext(), ContentActivity_.class);
                intent.putExtra("channelId", slide.getChannelId());
                intent.putExtra("newsId", slide.getArticleId());
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), SpecialActivity_.class);
                intent.putExtra("special_url", slide.getUrl());
                getContext().startActivity(intent);
            }
            // Re-enables the sliding menu and the list, which ACTION_DOWN or a horizontal move had
            // disabled.
            resetTouch();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                // 当前为最后一页时记为状态 1
                touchState = isLastPage() ? 1 : 0;
                // Every touch disables the host's sliding menu until the gesture ends or is
                // resolved by resetTouch.
                host.getSlidingMenu().setSlidingEnabled(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 2) {
                    break;
                }
                float diffX = ev.getX() - downX;
                float absDiffX = Math.abs(diffX);
                float diffY = Math.abs(ev.getY() - downY);

                // A move counts as horizontal when it passes the slop and is at least 1.4 times
                // the vertical distance; for example, dx 30 and dy 20 with slop 16 give 30>16 and
                // 30>=28, so it is horizontal.
                if (absDiffX > touchSlop && absDiffX >= 1.4 * diffY) {

                    if (touchState == 1 && diffX < 0) {
                        // 最后一页继续左滑时恢复列表的触摸
                        resetTouch();
                    } else {
                        // 横向滑动焦点图时禁用列表
                        ListView listView = host.refreshListView
                                .getRefreshableView();
                        listView.setEnabled(false);
                        host.refreshListView
                                .setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
                    }
                    // Either way the decision is final for this gesture; later moves are ignored
                    // until the next down.
                    touchState = 2;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture and restore the menu, the list
                // and pull-to-refresh.
                touchState = 0;
                resetTouch();
                break;
        }
        // The carousel never claims the gesture itself; it only toggles the surrounding views and
        // leaves the decision to the default logic.
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isLastPage() {
        // Needs an adapter; for example, with 4 slides, item 3 is the last.
        return viewPager.getCurrentItem() + 1 == adapter.getCount();
    }

    private void resetTouch() {
        host.getSlidingMenu().setSlidingEnabled(true);
        ListView listView = host.refreshListView.getRefreshableView();
        listView.setEnabled(true);
        // Pull-to-refresh is set back to pull-from-start only, whatever mode it had before.
        host.refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Shared by all instances: the first available ad position is fetched once and then reused.
     */
    private static AdPositionItem adPosition = null;

    public void insertAdSlide(ArrayList<SlideShow> result, boolean isDarkTheme) {
        // Nothing is added to a null or empty list, or when no network is available.
        if (result == null || result.size() <= 0
                || !NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }
        if (adPosition == null) {
            FocusImageAdLoader loader = AdManager.getSlideLoader();
            adPosition = loader.nextAd();
        }
        if (adPosition != null) {
            // At most one ad slide is added: a list that already holds one is left unchanged, and
            // otherwise the ad goes at the end.
            for (SlideShow ss : result) {
                if (ss instanceof SlideShowAd) {
                    return;
                }
            }
            SlideShowAd ssa = new SlideShowAd(adPosition);
            result.add(ssa);
        }
    }
}
