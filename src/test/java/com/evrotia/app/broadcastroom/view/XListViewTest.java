/*
 * Checks XListView's pull gestures on a two-item list inside a plain Activity: dragging down calls
 * onRefresh once and not again until stopRefresh(), and dragging up calls onLoadMore only after
 * setPullLoadEnable(true). A listener records each call in calls, and drag() feeds a down, two
 * moves and an up straight into onTouchEvent, then idles the main looper.
 */
package com.evrotia.app.broadcastroom.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {

    /**
     * Filled by the listener in call order, so assertions compare whole sequences such as refresh,
     * refresh.
     */
    private final List<String> calls = new ArrayList<>();

    private XListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setRefreshLoadListener(new XListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("load");
            }
        });
        // Setting the list as content and idling lay it out, so the drags act on a list with a
        // size.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Drags the finger from y0 to y1 and lets go. */
    private static void drag(XListView list, float y0, float y1) {
        // Event times rise 0, 10, 20, 30 ms, and the middle move sits halfway; a drag from 100 to
        // 700 passes 400 on its way to 700.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (y0 + y1) / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, y1, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullingDownRefreshesOnceUntilStopped() {
        XListView list = list();
        drag(list, 100, 700);
        // The second pull comes while the first refresh is still running, so it adds nothing.
        drag(list, 100, 700);
        assertEquals(Arrays.asList("refresh"), calls);

        list.stopRefresh();
        // After stopRefresh the same pull refreshes again.
        drag(list, 100, 700);
        assertEquals(Arrays.asList("refresh", "refresh"), calls);
    }

    @Test
    public void pullingUpLoadsMoreOnlyWhenEnabled() {
        XListView list = list();
        // With load-more off, pulling up records nothing.
        drag(list, 700, 100);
        assertEquals(0, calls.size());

        list.setPullLoadEnable(true);
        // The same pull after setPullLoadEnable(true) records one load.
        drag(list, 700, 100);
        assertEquals(Arrays.asList("load"), calls);
    }
}
