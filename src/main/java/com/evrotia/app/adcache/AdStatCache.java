/*
 * Keeps per-ad, per-day display and click counts in memory and persists them as a serialized list,
 * written as letters, in a string preference. The constructor loads the stored list. Every count
 * change and every merge ends in save, which first drops records more than seven days old and then
 * writes the whole list. buildReport turns the rows into a semicolon-joined text, and dumpToBytes
 * gives the raw serialized list. mergeFromBytes takes such bytes back and subtracts their today
 * counts from the matching today rows. All reading goes through readRecords, which admits only
 * ArrayList and AdRecord classes.
 */
package com.evrotia.app.adcache;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 展现与点击记录缓存,用于统计广告服务调用次数
 */
public class AdStatCache {

    /**
     * One counter row per ad and date, where the date is the yyyyMMdd text from AdUtils.today;
     * addCounts updates the first row matching both and appends a new row only when none matches.
     */
    public static class AdRecord implements Serializable {
        public int adId;
        public String date;
        public int displayCount;
        public int clickCount;
    }

    private AdPreferences prefs;
    private ArrayList<AdRecord> records;

    public AdStatCache(AdPreferences prefs) {
        this.prefs = prefs;
        records = new ArrayList<AdRecord>();
        load();
    }

    /**
     * An empty preference, an undecodable string or a rejected class leaves the list empty,
     * because the exceptions are only printed and result stays null.
     */
    private void load() {
        String encoded = prefs.getStat().getString(
                "");
        records.clear();
        if (!TextUtils.isEmpty(encoded)) {
            ArrayList<AdRecord> result = null;
            try {
                // fromHex reverses the letter encoding that Serializer.serializeToString produces
                // in save.
                result = (ArrayList<AdRecord>) readRecords(Serializer
                        .fromHex(encoded));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if(result != null){
                records.addAll(result);
            }
        }
    }

    /**
     * Expiry runs before writing, so rows older than a week are never stored; the preference
     * string is rewritten in full on each call.
     */
    public void save() {
        removeExpired();// 清理过期记录
        try {
            String encoded = Serializer.serializeToString(records);
            prefs.getStat().set(encoded);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives null when serialization fails; the bytes are in the same form that mergeFromBytes
     * reads back.
     */
    public byte[] dumpToBytes() {
        byte[] bytes = null;
        try {
            bytes = Serializer.serialize(records);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Empty or unreadable input returns with no change. Example: a today row for ad 7 holds 20
     * displays and 5 clicks; bytes carrying today's ad 7 with 12 and 3 leave it at 8 and 2.
     */
    public void mergeFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return;
        ArrayList<AdRecord> result = null;
        try {
            result = (ArrayList<AdRecord>) readRecords(bytes);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result == null || result.size() == 0)
            return;

        String ymd = AdUtils.today();

        // Keyed by adId, so if two today rows share an adId, only the later one survives into the
        // map.
        HashMap<Integer, AdRecord> serverRs = new HashMap<>(records.size());

        for (AdRecord item : records) {
            if (ymd.equals(item.date)) {
                serverRs.put(item.adId, item);
            }
        }

        // Today's records stay, less what the report carried; earlier days went out whole.
        ArrayList<AdRecord> finalRecords = new ArrayList<>(serverRs.values());
        for (AdRecord item : result) {
            // Rows from other days, and ads with no today row here, change nothing.
            if(item != null && ymd.equals(item.date)){ //跳过过期的与空的
                int adId = item.adId;
                AdRecord server = serverRs.get(adId);
                if(server != null){ //如果存在,减去服务器记录的值
                    server.displayCount -= item.displayCount;
                    server.clickCount -= item.clickCount;
                }
            }
        }
        // The pruned list replaces the old one and is written at once through save.
        records = finalRecords;
        save();
    }

    /**
     * 清理过期数据，只保存从今天算起的一周记录
     */
    public void removeExpired() {
        // The baseline is local midnight today, so daysSince counts calendar days from it.
        long today = AdUtils.todayMillis();
        ArrayList<AdRecord> invalids = new ArrayList<AdRecord>();
        for (AdRecord item : records) {
            int differDays = AdUtils.daysSince(item.date, today);
            // Example: a row dated 8 days back is removed, while one dated 7 days back is kept; an
            // unparsable date yields 0 and is kept.
            if (differDays > 7)
                invalids.add(item);
        }
        if (invalids.size() > 0) {
            for (AdRecord item : invalids) {
                records.remove(item);
            }
        }
    }

    /**
     * Reads the separate display counter in prefs rather than the rows; the "0" default can never
     * equal a yyyyMMdd date, so with no stored date the result is 0.
     */
    public int getTodayCount() {
        String ymd = AdUtils.today();
        if (ymd.equals(prefs.getLastDisplayYmd().getString("0")))
            return prefs.getDisplayCount().getInt(0);
        return 0;
    }

    public void recordDisplay(int adId) {
        addCounts(adId, 1, 0);
    }

    public void recordClick(int adId) {
        addCounts(adId, 0, 1);
    }

    public String buildReport() {
        ArrayList<String> arr = new ArrayList<String>();
        long today = AdUtils.todayMillis();
        for (AdRecord item : records) {
            // Rows with neither count above zero are left out, including rows brought to zero or
            // below by mergeFromBytes; an empty list gives "".
            if (item.displayCount > 0 || item.clickCount > 0) {
                int differDays = AdUtils.daysSince(item.date, today);
                arr.add(differDays + "_" + item.adId + "_" + item.displayCount
                        + "_" + item.clickCount); // n日前_adId_展现数_点击数,如2_123256_20_5为2天前的广告123256展现20次点击5次
            }
        }
        return AdUtils.join(";", arr);
    }

    /**
     * Every call writes the whole list through save, whether it updates a row or appends one.
     */
    private void addCounts(int adId, int display, int click) {
        String ymd = AdUtils.today();
        for (AdRecord item : records) {
            if (adId == item.adId && ymd.equals(item.date)) {
                item.displayCount += display;
                item.clickCount += click;
                save();
                return;
            }
        }
        AdRecord newItem = new AdRecord();
        newItem.adId = adId;
        newItem.date = ymd;
        newItem.displayCount = display;
        newItem.clickCount = click;
        records.add(newItem);
        save();
    }


    private static Object readRecords(byte[] bytes) throws IOException,
            ClassNotFoundException {
        if (bytes == null)
            return null;
        // resolveClass runs for each class named in the stream, so any name other than ArrayList
        // or AdRecord throws InvalidClassException before that class is resolved; callers catch it
        // as an IOException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name)
                        && !AdRecord.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return in.readObject();
        } finally {
            // The finally block closes the stream even when readObject throws.
            in.close();
        }
    }

    /**
     * Sums displays over every date still kept, not just today; the loaders compare this total
     * with an ad's times limit.
     */
    public int countDisplays(int adId) {
        int sumDisplayCount = 0;
        for (AdRecord item : records) {
            if (item.adId == adId) {
                sumDisplayCount += item.displayCount;
            }
        }
        return sumDisplayCount;
    }
}
