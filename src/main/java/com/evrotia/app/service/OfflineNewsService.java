/*
 * Downloads news articles into a local greenDAO database for offline reading. It queues one list
 * request per channel, parses each list into News records, and fetches each record not yet stored
 * with content: first one page, then a second page when the JSON reports comments. Three atomic
 * counters shared by all callbacks decide when the run ends: items found, items released (saved,
 * already stored or failed), and channel pages answered. When every channel page has answered and
 * released equals found, the service posts a final notification, records the update time and stops
 * itself. Bound clients read these counters through DownloadBinder.
 */
package com.evrotia.app.service;

import de.greenrobot.dao.query.WhereCondition;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.common.ChannelList;
import com.evrotia.app.data.NotificationHelper;
import com.evrotia.app.db.DaoMaster;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.News;
import com.evrotia.app.db.NewsDao;
import com.evrotia.app.entity.NewsItem2;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.NewsAdapter;
import com.evrotia.app.news.NotifyActivity_;
import com.evrotia.app.request.RequestQueue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineNewsService extends Service
{
    /**
     * Returned by onBind, so every bound client shares this one binder. It reads the live counters
     * and the stalled flag, cancels the run, and sets the progress listener.
     */
    public class DownloadBinder extends Binder
    {
        public int getFinishedCount()
        {
            return OfflineNewsService.this.finishedCount.get();
        }

        public int getLoadedPages()
        {
            return OfflineNewsService.this.loadedPages.get();
        }

        public int getTotalCount()
        {
            return OfflineNewsService.this.totalCount.get();
        }

        /**
         * Set by waitForCompletion when two samples in a row see the same released count and at
         * most 5% of the found total is left.
         */
        public boolean isStalled()
        {
            return stalled;
        }

        /**
         * Counters are not cleared here; onStartCommand clears them when the next run starts.
         */
        public void resetDownload()
        {
            resetDownloader();
        }

        /**
         * Replaces any earlier listener rather than adding one; passing null stops the callbacks.
         */
        public void setListener(ChannelListener channelListener)
        {
            OfflineNewsService.this.listener = channelListener;
        }
    }

    /**
     * Gets a channel name each time a progress or completion notification is posted.
     */
    public static interface ChannelListener
    {
        public abstract void onChannelChanged(String channelName);
    }


    /**
     * A new queue is built in startDownload; it stays null until the first start, and onDestroy
     * checks for that.
     */
    private RequestQueue channelLoader;
    private IBinder binder;
    /**
     * Opened lazily by getNewsDao. saveNews uses it directly, which works because saveNewsItems
     * calls getNewsDao before it queues any download that leads to saveNews.
     */
    SQLiteDatabase database;
    /**
     * Counts released items, whether they were saved, found already stored, or dropped after a
     * failed or unparsable response.
     */
    private AtomicInteger finishedCount;
    private Object finishLock;
    private boolean running;
    private ChannelListener listener;
    /**
     * Maps article id to channel id for articles saved in this run. It keeps one entry per
     * article, so saving the same article under another channel overwrites the earlier channel.
     */
    private Map<Integer, Integer> releasedIds;
    /**
     * The released count from the previous waitForCompletion sample; zero means no sample has been
     * taken yet.
     */
    private int lastFinishedCount;
    private AtomicInteger loadedPages;
    /**
     * Grows as list responses arrive, so it is final only once loadedPages reaches the channel
     * count.
     */
    private AtomicInteger totalCount;
    NotificationManager notificationManager;
    private Notification notification;
    NewsDao newsDao;
    private Object dbLock;
    /**
     * Makes onOfflineComplete act once per run; resetCounters clears it.
     */
    private boolean offlineFinished;
    private boolean stalled;

    public OfflineNewsService()
    {
        finishedCount = new AtomicInteger(0);
        totalCount = new AtomicInteger(0);
        loadedPages = new AtomicInteger(0);
        binder = new DownloadBinder();
        offlineFinished = false;
        notification = null;
        dbLock = new Object();
        releasedIds = new HashMap<>();
        finishLock = new Object();
        running = false;
        lastFinishedCount = 0;
        stalled = false;
    }

    /**
     * Stops the service quietly, with no notification or toast, and does not set offlineFinished.
     */
    private void checkFinished()
    {
        if (isAllDone(totalCount.get(), finishedCount.get()))
        {
            stopDownloadService();
        }
    }

    /**
     * For example, article 123 in channel 4 gives .../id/123/t/4/st/0/p/0/... for page 0.
     */
    private String buildContentUrl(News news)
    {
        return String.format("http://news.example/id/%d/t/%d/st/0/p/%d/n/Interface/INewsContent.ashx", new Object[] {
                        news.getArticleId(), news.getChannelId(), Integer.valueOf(0)
                    });
    }

    /**
     * The same address without the page segment. handleNewsContent uses it for the second request.
     */
    private String buildTitleUrl(News news)
    {
        return String.format("http://news.example/id/%d/t/%d/st/0/n/1/Interface/INewsContent.ashx", new Object[] {
                        news.getArticleId(), news.getChannelId()
                    });
    }

    /**
     * Each path through the callback either releases the item here or passes it to
     * handleNewsContent, which releases it. Each queued item therefore adds exactly one to
     * finishedCount.
     */
    private void downloadNewsDetail(String url, final News news, final String channelName)
    {
        channelLoader.enqueue(url, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String requestUrl, JSONObject json, AjaxStatus status)
            {
                // A null result means the request returned nothing usable. The item is still
                // released so that finished can catch up with total.
                if (json == null)
                {
                    onNewsReleased(channelName);
                    checkFinished();
                    return;
                }
                try
                {
                    fillNews(json, news, true);
                    handleNewsContent(json, news, channelName);
                }
                catch (JSONException jsonException)
                {
                    Log.e("DownloadService", jsonException.getMessage());
                    onNewsReleased(channelName);
                    checkFinished();
                }
            }
        });
    }

    /**
     * The first check skips the lock once the DAO exists. The second check, inside the lock, keeps
     * two threads from each opening a helper and session.
     */
    private NewsDao getNewsDao()
    {
        if (newsDao == null)
        {
            synchronized (dbLock)
            {
                if (newsDao == null)
                {
                    DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "news", null);
                    database = helper.getReadableDatabase();
                    DaoMaster daoMaster = new DaoMaster(database);
                    DaoSession session = daoMaster.newSession();
                    newsDao = session.getNewsDao();
                }
            }
        }
        return newsDao;
    }

    /**
     * An article counts as stored only if its row has first-page content and a comment URL and
     * matches the channel. Rows holding only list data therefore get downloaded again. Returns the
     * first match, or null.
     */
    public static News findNews(NewsDao dao, int articleId, int channelId)
    {
        List<News> list = dao.queryBuilder().where(NewsDao.Properties.ArticleId.eq(Integer.valueOf(articleId)), new WhereCondition[] {
                            NewsDao.Properties.FirstPageContent.isNotNull(), NewsDao.Properties.CommentUrl.isNotNull(), NewsDao.Properties.ChannelId.eq(Integer.valueOf(channelId))
                        }).limit(1).list();
        if (list == null || list.size() == 0)
        {
            return null;
        } else
        {
            return list.get(0);
        }
    }

    /**
     * isFirst marks the first-page response. It sets the introduction from "su", the share URL and
     * the first-page content. isFirst false stores the page content as the rest content and leaves
     * every other field as it is.
     */
    public static void fillNews(JSONObject json, News news, boolean isFirst)
        throws JSONException
    {
        // "cu" is the comment URL and "i" the path the article's pictures are relative to, as
        // NewsItem2 reads them; findNews looks for the comment URL.
        news.setCommentUrl(NewsItem2.getCoverUrl(json));
        news.setHttpRelativePath(NewsItem2.getId(json));
        if (isFirst)
        {
            news.setIntroduction(json.getString("su"));
        }
        String content = NewsItem2.getContent(json);
        if (isFirst)
        {
            news.setShareUrl(NewsItem2.getShareUrl(json, news.getArticleId()));
            news.setFirstPageContent(content);
            String secondPageContent;
            // Null marks the rest content as pending a second request; an empty string means there
            // is nothing more to fetch.
            if (NewsItem2.hasComments(json))
            {
                secondPageContent = null;
            } else
            {
                secondPageContent = "";
            }
            news.setRestContent(secondPageContent);
            return;
        } else
        {
            news.setRestContent(content);
            return;
        }
    }

    /**
     * The item is saved before it is released, so a completion triggered by this release never
     * comes before the last write.
     */
    private void finishNews(News news, String channelName)
    {
        saveNews(news);
        onNewsReleased(channelName);
        checkFinished();
    }

    private void handleNewsContent(JSONObject json, final News news, final String channelName)
        throws JSONException
    {
        // With no comments flag the first page is the whole article, so it is saved now; otherwise
        // a second request fills the rest before saving.
        if (!NewsItem2.hasComments(json))
        {
            finishNews(news, channelName);
            return;
        }
        channelLoader.enqueue(buildTitleUrl(news), new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String requestUrl, JSONObject pageJson, AjaxStatus status)
            {
                if (pageJson == null)
                {
                    onNewsReleased(channelName);
                    checkFinished();
                    return;
                }
                try
                {
                    fillNews(pageJson, news, false);
                    finishNews(news, channelName);
                }
                catch (JSONException jsonException)
                {
                    Log.e("DownloadService", jsonException.getMessage());
                    onNewsReleased(channelName);
                    checkFinished();
                }
            }
        });
    }

    /**
     * Only the channel at index 0 gets this treatment. Its response also carries top-news items,
     * which are added to the total and processed under list id 0.
     */
    private void handleFirstPage(JSONObject json, String channelName, int listId)
    {
        if (listId == 0)
        {
            ArrayList<News> items = NewsAdapter.parseTopNews(json);
            totalCount.addAndGet(items.size());
            saveNewsItems(items, listId, channelName);
        }
    }

    /**
     * Stays false until every channel page has answered. For example, with 5 channels and 4
     * answered it is false whatever the counts are; with 5 answered and 120/120 it is true.
     */
    private boolean isAllDone(int total, int finish)
    {
        return loadedPages.get() < ChannelList.getChannels().size() ? false : total == finish;
    }

    public static boolean isNewsSaved(NewsDao dao, News news)
    {
        return findNews(dao, news.getArticleId(), news.getChannelId()) != null;
    }

    /**
     * Each response adds its items to the total before loadedPages grows. isAllDone can only pass
     * after the last increment, so it never sees every page answered with only part of the total
     * counted.
     */
    private void loadChannelPage(String url, final String channelName, final int channelId)
    {
        channelLoader.enqueue(url, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String requestUrl, JSONObject json, AjaxStatus status)
            {
                // A failed list still counts as an answered page with no items, so the run can
                // still reach completion.
                if (json == null)
                {
                    loadedPages.incrementAndGet();
                    checkFinished();
                    return;
                }
                ArrayList<News> items = NewsAdapter.parseNewsList(json);
                totalCount.addAndGet(items.size());
                saveNewsItems(items, channelId, channelName);
                handleFirstPage(json, channelName, channelId);
                loadedPages.incrementAndGet();
                int total = totalCount.get();
                // Needed because items released while pages were still missing did not trigger
                // completion in onNewsReleased. For example, when every item is already stored,
                // only this check sees the end.
                if (isAllDone(total, finishedCount.get()))
                {
                    onOfflineComplete(channelName, total);
                }
            }
        });
    }

    void notifyListener(String channelName)
    {
        if (listener != null)
        {
            listener.onChannelChanged(channelName);
        }
    }

    /**
     * The fixed notification id 2 makes each update replace the previous one.
     */
    private void notifyProgress(String channelName, int count, String message)
    {
        notifyListener(channelName);
        // The notification opens the progress screen (NotifyActivity_), which binds for the same counts.
        NotificationHelper.showNotification(this, 2, message, "离线下载", message, new Intent(this, NotifyActivity_.class));
    }

    /**
     * Incrementing and reading under finishLock gives each release a distinct count. Before every
     * page has answered it only counts. After that it completes the run when done, or posts
     * progress on every fifth release, e.g. "(35/120)".
     */
    private void onNewsReleased(String channelName)
    {
        synchronized (finishLock) {
            int finish = finishedCount.incrementAndGet();
            int total = totalCount.get();
            Log.d("download",
                    (new StringBuilder()).append("release one ").append(channelName).append(total).append('/').append(finish).toString());
            Log.d("notify", String.valueOf(finish));

            if (loadedPages.get() >= ChannelList.getChannels().size())
            {
                if (isAllDone(total, finish)) {
                    onOfflineComplete(channelName, total);
                } else if (finish % 5 == 0) {
                    notifyProgress(channelName, finish, (new StringBuilder()).append("正在使用WIFI下载离线资讯 ").append(channelName).append("(").append(finish).append("/").append(total).append(")").toString());
                }
            }
        }

    }

    /**
     * The unlocked check skips the lock after completion. The locked check makes it run once even
     * when a release callback and waitForCompletion arrive together.
     */
    private void onOfflineComplete(String channelName, int total) {
        if (offlineFinished) {
            return;
        }
        synchronized (this) {
            if (offlineFinished) {
                return;
            }
            SettingsManager.getInstance(getBaseContext()).setLastUpdate(new Date());
            notifyProgress(channelName, total, (new StringBuilder()).append("WIFI离线资讯同步完成 (").append(total).append("/").append(total).append(")").toString());
            showFinishedToast();
            stopDownloadService();
            offlineFinished = true;
        }
    }

    /**
     * Clearing running lets the next onStartCommand begin a new run.
     */
    private void resetDownloader()
    {
        channelLoader.stop();
        releasedIds.clear();
        stopSelf();
        running = false;
    }

    /**
     * Skips the write once onDestroy has closed the database, so late callbacks do not write. The
     * article is recorded in releasedIds unless the same article and channel are already there.
     */
    void saveNews(News news)
    {
        if (!database.isOpen())
        {
            return;
        } else
        {
            getNewsDao().insertOrReplace(news);
            if (!isDuplicate(news))
            {
                releasedIds.put(Integer.valueOf(news.getArticleId()), Integer.valueOf(news.getChannelId()));
                return;
            }
        }
    }

    // True when this article was already saved for the same channel during this run.
    private boolean isDuplicate(News news)
    {
        return releasedIds.containsKey(news.getArticleId())
                && releasedIds.get(Integer.valueOf(news.getArticleId())).intValue() == news.getChannelId();
    }

    /**
     * listId is the channel's position in ChannelList. An item already in the database is released
     * at once; a new one starts the detail download chain.
     */
    void saveNewsItems(ArrayList<News> items, int listId, String channelName)
    {
        NewsDao dao;
        for (News news : items)
        {
            news.setListId(listId);
            if (!isDuplicate(news))
            {
                dao = getNewsDao();
                if (isNewsSaved(dao, news))
                {
                    onNewsReleased(channelName);
                    checkFinished();
                } else
                {
                    String url = buildContentUrl(news);
                    downloadNewsDetail(url, news, channelName);
                }
            }
        }

    }

    void showFinishedToast()
    {
        Toast toast = Toast.makeText(this, "\u79BB\u7EBF\u8D44\u8BAF\u4E0B\u8F7D\u5B8C\u6210", Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * List ids follow ChannelList order from 0, so the first channel also gets the top-news
     * handling in handleFirstPage.
     */
    private void startDownload()
    {
        running = true;
        channelLoader = new RequestQueue(this);
        channelLoader.start();
        int listId = 0;
        for (ChannelList.ChannelInfo channelInfo : ChannelList.getChannels())
        {
            loadChannelPage(channelInfo.getUrl(), channelInfo.getName(), listId++);
        }
    }

    private void stopDownloadService()
    {
        Log.d("download", (new StringBuilder()).append("stop : ").append(totalCount.get()).append('/').append(finishedCount)
                .toString());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * Stops the queue first so no more requests are sent, then closes the database, which saveNews
     * checks before writing.
     */
    @Override
    public void onDestroy()
    {
        if (channelLoader != null)
        {
            channelLoader.stop();
        }
        if (database != null)
        {
            database.close();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A start request that arrives while a run is active does not begin a second run.
        if (running)
        {
            return super.onStartCommand(intent, flags, startId);
        } else
        {
            // Counters are reset before any request is queued, so no callback sees values from the
            // previous run.
            resetCounters();
            startDownload();
            waitForCompletion();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    private void resetCounters()
    {
        totalCount.set(0);
        loadedPages.set(0);
        finishedCount.set(0);
        offlineFinished = false;
    }

    // Treats the download as complete once progress has stopped with at most 5% of the items left.
    void waitForCompletion()
    {
        // Until every channel page has answered the total can still grow, so no sample is taken.
        if (loadedPages.get() < ChannelList.getChannels().size())
        {
            waitForCompletion();
            return;
        }

        int finish = finishedCount.get();
        int total = totalCount.get();
        // No sample has been stored yet, so the current count becomes the first one.
        if (lastFinishedCount == 0) {
            lastFinishedCount = finish;
            waitForCompletion();
        } else if (finish == lastFinishedCount && total - lastFinishedCount <= total * 0.05) {
            stalled = true;
            // A fixed channel name is passed; onOfflineComplete does nothing if a release already
            // finished the run.
            onOfflineComplete("头条", total);
        } else {
            lastFinishedCount = finish;
            waitForCompletion();
        }
    }
}
