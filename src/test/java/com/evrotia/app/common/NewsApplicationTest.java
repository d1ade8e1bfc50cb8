/*
 * Boots the app as the manifest declares it and checks what onCreate leaves behind: the app
 * channel name, the loaded channel list with four subscribed channels, the ad preferences, and a
 * database holding all six tables. It then writes one News row and reads it back by its list id.
 * Every string column is compared, along with the numeric and date columns, so two columns stored
 * in each other's places would show up as a failed comparison.
 */
package com.evrotia.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.db.DaoSession;
import com.evrotia.app.db.News;
import com.evrotia.app.db.NewsDao;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boots the manifest's Application (NewsApplication_) and checks what its onCreate leaves. */
@RunWith(RobolectricTestRunner.class)
public class NewsApplicationTest {

    @Test
    public void onCreateOpensTheDatabaseLoadsTheChannelsAndReadsTheAppChannel() {
        NewsApplicationBase app = (NewsApplicationBase) RuntimeEnvironment.getApplication();
        assertEquals(NewsApplication_.class, app.getClass());

        assertEquals("official", NewsApplicationBase.getAppChannel());
        assertEquals("头条", ChannelList.getChannel(0).getName());
        assertEquals(4, ChannelList.getSubscribedChannels().size());
        assertNotNull(AdManager.getAdPrefs());

        DaoSession session = NewsApplicationBase.getDaoSessionFrom(app);
        SQLiteDatabase db = session.getDatabase();
        // Counts the matching rows in sqlite_master rather than listing them, so a single missing
        // table drops the count to 5 and fails the comparison with 6.
        Cursor tables = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name IN "
                + "('NEWS', 'SLIDE_SHOW', 'LIVE', 'WEATHER', 'LAST_UPDATE', 'READ_ITEM')", null);
        tables.moveToFirst();
        assertEquals(6, tables.getInt(0));
        tables.close();

        // A stored article comes back whole, every column in its place.
        session.insert(new News(3, 7, null, "title", "image", "url", 2, "sub", "intro", "first", "path",
                "comment", "rest", "video", "source", "share", 5, new Date(1500), true));
        // The row is found by list id 2. Its channel id 3, article id 7, special id 5 and time are
        // then compared one by one.
        News stored = session.getNewsDao().queryBuilder().where(NewsDao.Properties.ListId.eq(2)).unique();
        // The twelve strings are joined with "|" in getter order, so any value read back from the
        // wrong column changes the joined text.
        assertEquals("title|image|url|sub|intro|first|path|comment|rest|video|source|share",
                String.join("|", stored.getTitle(), stored.getImageUrl(), stored.getUrl(), stored.getSubTitle(),
                        stored.getIntroduction(), stored.getFirstPageContent(), stored.getHttpRelativePath(),
                        stored.getCommentUrl(), stored.getRestContent(), stored.getVideoUrl(), stored.getSource(),
                        stored.getShareUrl()));
        assertEquals(3, stored.getChannelId());
        assertEquals(7, stored.getArticleId());
        assertEquals(Integer.valueOf(5), stored.getSpecialId());
        assertEquals(new Date(1500), stored.getTime());
    }
}
