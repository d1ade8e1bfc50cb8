/*
 * A list adapter of TopicItem entries, held in an array that appendItems grows from JSON. Entries
 * that fail to parse are skipped, and afterwards the first item marked top is moved to index 0.
 * Rows bind through recycled SpecialItemView views. attachHeader adds a shared header view to the
 * inner ListView of a pull-to-refresh list, caching the header height and the header in static
 * fields.
 */
package com.evrotia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evrotia.app.entity.TopicItem;
import com.evrotia.app.news.R;
import com.evrotia.app.view.SpecialHeaderView;
import com.evrotia.app.view.SpecialItemView;
import com.evrotia.app.view.SpecialsItemView;

import java.text.ParseException;
import java.util.Arrays;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;

public class SpecialsAdapter2 extends BaseAdapter {

    /**
     * Static fields, so the header height and header view are shared by every instance. The header
     * is inflated again whenever the caller's context differs from the one it was built with.
     */
    protected static int headerHeight = -1;
    protected static SpecialHeaderView headerView;
    protected TopicItem[] items;
    protected Context context;
    private int channel;

    public SpecialsAdapter2(Context context) {
        // Starts as an empty array, not null, so getCount and getView work before any load.
        items = new TopicItem[0];
        this.context = context;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int itemCount() {
        return getCount();
    }

    public void clearItems() {
        items = new TopicItem[0];
    }

    public void appendItems(JSONArray specialList) throws JSONException, ParseException {
        if (specialList.length() == 0) {
            return;
        }

        final int len = items.length;
        // Sized for every incoming entry, then trimmed below when some of them fail to parse.
        TopicItem[] newItems = new TopicItem[len + specialList.length()];
        int added = 0;

        for (int i = 0; i < specialList.length(); i++) {
            try {
                TopicItem special = new TopicItem(specialList.getJSONObject(i));
                newItems[len + added++] = special;
            } catch (JSONException e) {
                // A failing entry is reported through ACRA and skipped, and the loop continues.
                // Example: 4 entries with one failure give added = 3, so the array is trimmed to
                // len + 3.
                ACRA.getErrorReporter().handleException(e);
            }
        }
        if (added < specialList.length()) {
            newItems = Arrays.copyOf(newItems, len + added);
        }

        // New items were written from offset len onward, and the existing items now fill indexes 0
        // to len - 1.
        System.arraycopy(this.items, 0, newItems, 0, len);
        this.items = newItems;
        moveTopItemToFront();
    }

    protected void moveTopItemToFront() {
        if (items == null || items.length == 0) return;
        // The top item moves to index 0, items before it shift back by one, and items after it
        // keep their places. Example: [a, b, T, c] becomes [T, a, b, c].
        if (!items[0].isTop()) {
            //置顶item不在第一个的列表，移动顶部item到第一个。且其他项目向后平移
            int topItemIndex = findTopIndex();
            if (topItemIndex != -1) {
                TopicItem[] newItems = new TopicItem[items.length];
                for (int i = 0; i < items.length; i++) {
                    if (i == topItemIndex) {
                        newItems[0] = items[i];
                    } else if (i > topItemIndex) {
                        newItems[i] = items[i];
                    } else {
                        newItems[i + 1] = items[i];
                    }
                }
                items = newItems;
            }
        }
    }

    private int findTopIndex() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].isTop()) return i;
        }
        // -1 means no item is marked top, and moveTopItemToFront then leaves the order as it is.
        return -1;
    }


    public TopicItem findItemById(long id) {
        for (int i = 0; i < items.length; i++) {
            // Returns the first item whose id matches, or null when none does.
            if (items[i].getId() == id) {
                return items[i];
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return items[position].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialItemView itemView;
        if (convertView == null) {
            itemView = SpecialsItemView.create(this.context);
        } else {
            itemView = (SpecialItemView) convertView;
        }
        itemView.bind(items[position]);

        return itemView;
    }

    public void attachHeader(PullToRefreshListView refreshListView) {
        // The static height is read from resources only once, while it is still -1.
        if (headerHeight == -1) {
            headerHeight = (int) context.getResources().getDimension(R.dimen.special_title_height);
        }
        // The header is rebuilt and added whenever the cached one was inflated with a different
        // context.
        if (headerView == null || headerView.getContext() != context) {
            headerView = SpecialHeaderView.inflate(this, context);
            refreshListView.getRefreshableView().addHeaderView(headerView);
        }
        // Adds the header again when the inner list reports at most one header view.
        if (refreshListView.getRefreshableView().getHeaderViewsCount() <= 1) {
            refreshListView.getRefreshableView().addHeaderView(headerView);
        }
    }

    /**
     * On an empty list, index 0 throws ArrayIndexOutOfBoundsException.
     */
    public TopicItem getFirstItem() {
        return items[0];
    }
}
