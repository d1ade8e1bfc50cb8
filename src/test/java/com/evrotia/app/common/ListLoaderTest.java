/*
 * Checks the staleness flag that ListLoader passes to its callback. A list id with no LastUpdate
 * row is expired, a row stamped now is fresh, and a row three hours old is expired again. The
 * loader used is the one AdController.getInstance returns. Fetch times are written straight into
 * the LAST_UPDATE table through the DAO session before each check.
 */
package com.evrotia.app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evrotia.app.db.LastUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rule the news list's refresh rests on: a list is stale with no fetch time or an old one. */
@RunWith(RobolectricTestRunner.class)
public class ListLoaderTest {

    /**
     * Starts a load and waits up to 50 rounds of 20 ms, about 1 s, for the callback. Each round
     * idles the main looper so that a result posted there is delivered. Exactly one answer must
     * arrive.
     */
    private static boolean expired(ListLoader loader, int listId) throws InterruptedException {
        final List<Boolean> answers = new ArrayList<Boolean>();
        loader.loadList(listId, new ListLoader.Callback() {
            @Override
            public void onLoadResult(int id, boolean isExpired, JSONObject data) {
                answers.add(isExpired);
            }

            @Override
            public void onRefreshDone() {
            }
        });
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void listIsStaleUntilFetchedAndAgainAfterTheCacheTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ListLoader loader = AdController.getInstance(context);
        assertEquals(true, expired(loader, 3));

        NewsApplicationBase.getDaoSessionFrom(context).insertOrReplace(new LastUpdate(3L, new Date()));
        assertEquals(false, expired(loader, 3));

        // Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
        long threeHoursAgo = System.currentTimeMillis() - 3 * 60 * 60 * 1000;
        NewsApplicationBase.getDaoSessionFrom(context).insertOrReplace(new LastUpdate(4L, new Date(threeHoursAgo)));
        assertEquals(true, expired(loader, 4));

        loader.setListId(4);
        assertEquals(false, expired(loader, 4));
    }
}
