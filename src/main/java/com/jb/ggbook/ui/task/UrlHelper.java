package com.jb.ggbook.ui.task;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.jb.bookdb.store.ImageCache;
import com.jb.ggbook.config.ConfigNotifier;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.parser.ErrorCodes;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Page URLs of the reader: every page is a URL whose query carries a funid. Values are stored
 * URL-encoded (UTF-8) and read back decoded. Store pages live on ReaderSettings.host under
 * ReaderSettings.storePath; local pages are "local://ggbook?funid=...".
 */
public class UrlHelper {

    /** Saved images older than this are dropped by checkExpiredEntries. */
    static final long IMAGE_EXPIRY_MS = 30L * 24 * 60 * 60 * 1000;

    private static String encode(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** Index of "key=" inside the query of url, or -1. */
    private static int indexOfParam(String url, String key) {
        if (null == url || null == key) {
            return -1;
        }
        int query = url.indexOf('?');
        if (-1 == query) {
            return -1;
        }
        String name = key + "=";
        int i = url.indexOf(name, query + 1);
        while (-1 != i) {
            char before = url.charAt(i - 1);
            if ('?' == before || '&' == before) {
                return i;
            }
            i = url.indexOf(name, i + 1);
        }
        return -1;
    }

    /** End of the value that starts at from: the next '&' or '#', or the end of url. */
    private static int endOfValue(String url, int from) {
        int end = from;
        while (end < url.length() && '&' != url.charAt(end) && '#' != url.charAt(end)) {
            ++end;
        }
        return end;
    }

    /** Decoded value of key, or "" when url has no such parameter. */
    public static String getQueryParam(String url, String key) {
        int i = indexOfParam(url, key);
        if (-1 == i) {
            return "";
        }
        int from = i + key.length() + 1;
        return decode(url.substring(from, endOfValue(url, from)));
    }

    /** Adds key=value at the end of the query, even when key is there already. */
    public static String appendParam(String url, String key, Object value) {
        int hash = url.indexOf('#');
        String fragment = -1 == hash ? "" : url.substring(hash);
        String base = -1 == hash ? url : url.substring(0, hash);
        char sep = -1 == base.indexOf('?') ? '?' : (base.endsWith("?") || base.endsWith("&") ? 0 : '&');
        return base + (0 == sep ? "" : String.valueOf(sep)) + key + "=" + encode(value) + fragment;
    }

    /** Sets key to value: replaces the value when key is present, else appends it. */
    public static String putQueryParam(String url, String key, Object value) {
        if (-1 == indexOfParam(url, key)) {
            return appendParam(url, key, value);
        }
        return replaceQueryParam(url, key, value);
    }

    /** Replaces the value of key; a url without key comes back unchanged. */
    public static String replaceQueryParam(String url, String key, Object value) {
        int i = indexOfParam(url, key);
        if (-1 == i) {
            return url;
        }
        int from = i + key.length() + 1;
        return url.substring(0, from) + encode(value) + url.substring(endOfValue(url, from));
    }

    /** Removes key and its value, with the separator that joined it. */
    public static String removeQueryParam(String url, String key) {
        int i = indexOfParam(url, key);
        if (-1 == i) {
            return url;
        }
        int end = endOfValue(url, i);
        if (end < url.length() && '&' == url.charAt(end)) {
            // Drop "key=value&", so the next parameter takes its place.
            return url.substring(0, i) + url.substring(end + 1);
        }
        // Last parameter: drop the '&' or '?' before it as well.
        return url.substring(0, i - 1) + url.substring(end);
    }

    /** Integer value of key, 0 when missing or not a number. */
    public static int getIntParam(String url, String key) {
        return (int) getLongParam(url, key);
    }

    public static int getIntQueryParam(String url, String key) {
        return getIntParam(url, key);
    }

    public static long getLongParam(String url, String key) {
        try {
            return Long.parseLong(getQueryParam(url, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static byte getByteParam(String url, String key) {
        return (byte) getIntParam(url, key);
    }

    /** Compares the values of key in both urls, as strings. */
    public static int compareParam(String url1, String url2, String key) {
        return getQueryParam(url1, key).compareTo(getQueryParam(url2, key));
    }

    /** Keys whose value is a placeholder "{...}", to be filled in before the url is sent. */
    public static List<String> extractPlaceholders(String url) {
        List<String> keys = new ArrayList<String>();
        int query = null == url ? -1 : url.indexOf('?');
        if (-1 == query) {
            return keys;
        }
        int end = url.indexOf('#');
        String[] pairs = url.substring(query + 1, -1 == end ? url.length() : end).split("&");
        for (int i = 0; i < pairs.length; ++i) {
            int eq = pairs[i].indexOf('=');
            String value = -1 == eq ? "" : decode(pairs[i].substring(eq + 1));
            if (value.startsWith("{") && value.endsWith("}")) {
                keys.add(pairs[i].substring(0, eq));
            }
        }
        return keys;
    }

    /** Sets name in a list of NameValuePair, replacing an earlier pair of the same name. */
    public static void addOrReplaceParam(List params, String name, Object value) {
        for (int i = 0; i < params.size(); ++i) {
            if (name.equals(((NameValuePair) params.get(i)).getName())) {
                params.remove(i);
                break;
            }
        }
        params.add(new BasicNameValuePair(name, String.valueOf(value)));
    }

    /** Last path segment of url, without query or fragment. */
    public static String getFragmentName(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (-1 != query) {
            end = query;
        }
        int hash = url.indexOf('#');
        if (-1 != hash && hash < end) {
            end = hash;
        }
        return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
    }

    /** Points url at another host, keeping its path and query. */
    public static String replaceHost(String url, String host) {
        int start = url.indexOf("://");
        start = -1 == start ? 0 : start + 3;
        int end = url.indexOf('/', start);
        return url.substring(0, start) + host + (-1 == end ? "" : url.substring(end));
    }

    public static String buildUrl(int funid) {
        return "http://" + ReaderSettings.host + ReaderSettings.storePath + "?funid=" + funid;
    }

    /** A store url that also carries the protocol version. */
    public static String buildAutoUrl(int funid) {
        return appendParam(buildUrl(funid), "pver", ReaderSettings.protocolVersion);
    }

    public static String buildLocalUrl(int funid) {
        return "local://ggbook?funid=" + funid;
    }

    public static String getLocalUrl(int funid) {
        return buildLocalUrl(funid);
    }

    /** Login of the saved user; type and auto travel as "lt" and "auto". */
    public static String buildLoginUrl(int type, int auto) {
        String url = putQueryParam(ReaderSettings.loginUrl, "uid", ReaderSettings.userId);
        url = putQueryParam(url, "pw", ReaderSettings.userPw);
        url = putQueryParam(url, "lt", Integer.valueOf(type));
        return putQueryParam(url, "auto", Integer.valueOf(auto));
    }

    public static NetRequest createHttpRequest(int funid) {
        return new NetRequest(buildAutoUrl(funid)).setUserData(Integer.valueOf(funid));
    }

    public static NetRequest createLocalRequest(int funid) {
        return new NetRequest(buildLocalUrl(funid)).setUserData(Integer.valueOf(funid));
    }

    public static NetRequest createRequest(int funid) {
        return createHttpRequest(funid);
    }

    public static NetRequest createRequest(String url) {
        return new NetRequest(url).setUserData(Integer.valueOf(getIntParam(url, "funid")));
    }

    /** Pages opened while reading online: 4009, 4010 and 4021. */
    public static boolean isSpecialCode(int funid) {
        return ErrorCodes.isSpecialCode(funid);
    }

    /** Requests that are retried rather than dropped: the reading pages and the recharge page. */
    public static boolean isNotCancelCode(int funid) {
        return ErrorCodes.isRecoverableCode(funid) || 4022 == funid;
    }

    /**
     * How going back treats a history entry: 1 for pages that are passed over (reading pages and
     * dialogs), 2 for the hub pages (bookshelf 4444, main page 4460, account 4012), 0 otherwise.
     */
    public static byte codeType(int funid) {
        if (ErrorCodes.isRecoverableCode(funid) || ErrorCodes.isMajorError(funid) || -1017 == funid) {
            return 1;
        }
        if (4444 == funid || 4460 == funid || 4012 == funid) {
            return 2;
        }
        return 0;
    }

    /**
     * Controller kind for PageManager: 4 online reading, 7 local reading, 3 account pages and
     * dialogs, 6 reporting requests, 2 and 5 recharge (easy recharge and pay page), 1 store pages.
     */
    public static byte codeCategory(String url, int funid) {
        if (ErrorCodes.isSpecialCode(funid)) {
            return 4;
        }
        if (-8 == funid) {
            return 7;
        }
        if (ErrorCodes.isMajorError(funid) || -1024 == funid || -1025 == funid || 4023 == funid) {
            return 3;
        }
        if (-1 == funid || 11 == funid || 26 == funid || 1000 == funid || 4476 == funid) {
            return 6;
        }
        if (4022 == funid) {
            return null != url && -1 != url.indexOf("easyrecharge") ? (byte) 2 : (byte) 5;
        }
        return 1;
    }

    /**
     * Parser type for a page's response (see ParserDispatcher): store pages are entry lists (1),
     * the usage statistics (26) come back as byte chunks (2).
     */
    public static byte getDefaultLevel(int funid) {
        switch (funid) {
        case -1:
            return 10;
        case 11:
            return 3;
        case 4476:
            return 15;
        case 26:
            return 2;
        default:
            return 1;
        }
    }

    /** Screen orientation of the reading pages: mode 1 landscape, any other portrait. */
    public static void applyMode(Activity activity, int mode) {
        FileUtils.setOrientation(activity, 1 == mode ? 1 : 0);
    }

    public static void resetMode(Activity activity) {
        FileUtils.switchToPortrait(activity);
    }

    public static void toggleMode(Activity activity) {
        ReaderSettings.screenOrientation = 1 == ReaderSettings.screenOrientation ? 0 : 1;
        applyMode(activity, ReaderSettings.screenOrientation);
    }

    /** Lays the reading pages out again, e.g. after a font size change. */
    public static void refreshPages() {
        ConfigNotifier.instance.onConfigChanged((byte) 6);
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        GGBookMini.getInstance().startActivity(intent);
    }

    public static void sendSms(String to, String content, Context context, PendingIntent sent) {
        SmsManager.getDefault().sendTextMessage(to, null, content, sent, null);
    }

    /** Sends the user id to the phone binding number. */
    public static void sendBindSms(Context context) {
        sendSms(ReaderSettings.phoneBindInfo, ReaderSettings.userId, context, null);
    }

    public static void handlePhoneBind(Context context) {
        sendBindSms(context);
    }

    /** The SIM's number, else the number the user gave. */
    public static String getPhoneNumber() {
        TelephonyManager tm = (TelephonyManager) GGBookMini.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            number = tm.getLine1Number();
        } catch (SecurityException e) {
        }
        return null == number || 0 == number.length() ? ReaderSettings.phoneNum : number;
    }

    /** Sends a request whose answer nobody waits for. */
    public static void runInBackground(String url) {
        com.jb.net.NetTaskManager.getInstance().enqueue(createRequest(url));
    }

    /** Drops saved images (String[] of Id, LastReadTime, Type, FilePath, SaveTime) past expiry. */
    public static void checkExpiredEntries() {
        List images = ImageCache.savedImages;
        if (null == images) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = images.size() - 1; i >= 0; --i) {
            String[] image = (String[]) images.get(i);
            long saved;
            try {
                saved = Long.parseLong(image[4]);
            } catch (Exception e) {
                continue;
            }
            if (now - saved > IMAGE_EXPIRY_MS) {
                if (null != image[3]) {
                    new File(image[3]).delete();
                }
                images.remove(i);
            }
        }
    }
}
