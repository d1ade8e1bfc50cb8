package com.evrotia.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrotia.app.news.R;

import java.util.ArrayList;
import java.util.Scanner;

/**
 * The news channels. All of them ship in res/raw/channels, one "name,url,subscribed" line each,
 * and a channel's list id is its line number from 0. The subscribed ones, in the user's order, are
 * saved as their comma-joined names; until the user saves, the channels marked 1 are subscribed.
 */
public final class ChannelList {

    private static final String PREFS = "ChannelPrefs";
    private static final String KEY_SUBSCRIBED = "subscribed";

    private static final ArrayList<ChannelInfo> allChannels = new ArrayList<ChannelInfo>();
    private static final ArrayList<ChannelInfo> subscribedChannels = new ArrayList<ChannelInfo>();

    public static synchronized void init(final Context context) {
        allChannels.clear();
        ArrayList<String> defaults = new ArrayList<String>();
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.channels), "UTF-8");
        while (scanner.hasNextLine()) {
            String[] fields = scanner.nextLine().trim().split(",");
            if (fields.length < 3) {
                continue;
            }
            allChannels.add(new ChannelInfo(fields[0], fields[1], allChannels.size()));
            if ("1".equals(fields[2])) {
                defaults.add(fields[0]);
            }
        }
        scanner.close();
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SUBSCRIBED, null);
        setSubscribed(saved == null ? TextUtils.join(",", defaults) : saved);
    }

    private static void setSubscribed(String names) {
        subscribedChannels.clear();
        for (String name : names.split(",")) {
            for (ChannelInfo channel : allChannels) {
                if (channel.getName().equals(name)) {
                    subscribedChannels.add(channel);
                }
            }
        }
    }

    /**
     * Subscribes the channels named in names (comma-joined, in display order) and keeps the choice
     * for the next start. Names of no known channel are left out.
     */
    public static synchronized void saveChannels(final Context context, final String names) {
        setSubscribed(names);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_SUBSCRIBED, names).commit();
    }

    /** The subscribed channel at position, or null when there is none. */
    public static synchronized ChannelInfo getChannel(final int position) {
        return position >= 0 && position < subscribedChannels.size() ? subscribedChannels.get(position) : null;
    }

    /** Every channel, in list id order. */
    public static synchronized ArrayList<ChannelInfo> getChannels() {
        return new ArrayList<ChannelInfo>(allChannels);
    }

    public static ArrayList<ChannelInfo> getAllChannels() {
        return getChannels();
    }

    public static synchronized ArrayList<ChannelInfo> getSubscribedChannels() {
        return new ArrayList<ChannelInfo>(subscribedChannels);
    }

    public static final class ChannelInfo {
        private final String name;
        private final String url;
        private final int listId;

        ChannelInfo(String name, String url, int listId) {
            this.name = name;
            this.url = url;
            this.listId = listId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public int getListId() {
            return listId;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ChannelInfo && ((ChannelInfo) o).listId == listId && ((ChannelInfo) o).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + listId;
        }
    }
}
