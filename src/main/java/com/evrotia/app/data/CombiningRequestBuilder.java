/*
 * An AQuery builder that stamps each request URL with the app version, device id, channel and
 * night-mode flag, then merges concurrent requests for the same stamped URL into one network call.
 * A builder not bound to an activity records its first request per URL in a static map as a
 * PendingCallbacks. Later requests for that URL only add their callbacks and send nothing. When
 * the response arrives, the entry is removed and every collected callback gets the same result.
 */
package com.evrotia.app.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.evrotia.app.common.NewsApplicationBase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.acra.ACRA;

public class CombiningRequestBuilder extends com.androidquery.AbstractAQuery {

    /**
     * Shared by every builder; maps a stamped URL to the PendingCallbacks that collects callers
     * for the request in flight.
     */
    private static final HashMap<String, Object> pendingRequests = new HashMap<String, Object>(10);

    /**
     * True for activity- or view-bound builders; their first request for a URL is sent plainly and
     * not recorded for combining.
     */
    private final boolean activity;

    // Calls made through the base class also go through the combining logic
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public com.androidquery.AbstractAQuery ajax(String url, Class klass, long expire, com.androidquery.callback.AjaxCallback callback) {
        return loadWithExpire(url, klass, expire, callback);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public com.androidquery.AbstractAQuery ajax(String url, Class klass, com.androidquery.callback.AjaxCallback callback) {
        return load(url, klass, callback);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public com.androidquery.AbstractAQuery ajax(String url, Map params, Class klass, com.androidquery.callback.AjaxCallback callback) {
        return loadWithParams(url, params, klass, callback);
    }

    public CombiningRequestBuilder(Activity context) {
        super(context);
        activity = true;
    }

    public CombiningRequestBuilder(View view) {
        super(view);
        activity = true;
        // Targets the view with the library's defaults (its cache policy is set only by id or
        // reset), as find() and image() expect of a builder made for a view.
        id(view);
    }

    /**
     * Combining is enabled only when the context is not an Activity, such as an application or
     * service context.
     */
    public CombiningRequestBuilder(Context context) {
        super(context);
        activity = context instanceof Activity;
    }

    /**
     * 添加通用的参数
     */
    private static String addCommonParams(String url) {

        // If the URL contains '/Interface/', the values go in as path segments just before it.
        // With version 2.1, device abc, channel 7 and day mode, '/api/Interface/list' becomes
        // '/api/v/2.1/imei/abc/fid/7/isnight/0/Interface/list'. Otherwise they are appended as
        // query parameters, after '&' if a '?' is already present.
        String version = NewsApplicationBase.getAppVersionName();
        String imei = NewsApplicationBase.getAppDeviceId();
        String fid = NewsApplicationBase.getAppChannel();
        String isNightMode = ThemeHelper.isNightMode() ? "1" : "0";
        int index = url.indexOf("/Interface/");
        if (index != -1) {
            String prefix = "/v/" + version + "/imei/" + imei + "/fid/" + fid + "/isnight/" + isNightMode;
            url = url.substring(0, index) + prefix + url.substring(index);
        } else if (url.contains("?")) {
            url = url + "&v=" + version + "&imei=" + imei + "&fid=" + fid + "&isnight=" + isNightMode;
        } else {
            url = url + "?v=" + version + "&imei=" + imei + "&fid=" + fid + "&isnight=" + isNightMode;
        }
        return url;
    }

    /**
     * Returns the callback to send with the request, or null when the request joins one already
     * pending and must not be sent. A pending entry is joined even from an activity-bound builder.
     * If the stored value is not a PendingCallbacks, the cast fails, the error is reported and the
     * caller's own callback is returned, so that request goes out alone.
     */
    private <K> com.androidquery.callback.AjaxCallback<K> registerRequest(String url, com.androidquery.callback.AjaxCallback<K> callback) {
        Object pendingRequest = pendingRequests.get(url);
        if (pendingRequest == null) {
            if (activity) {
                return callback;
            } else {
                PendingCallbacks<K> aCallback = new PendingCallbacks<K>(callback);
                // Once more than ten URLs are pending, the whole map is emptied and reported.
                // Requests already sent still deliver to their own wrappers, but new requests for
                // those URLs no longer join them.
                if (pendingRequests.size() > 10) {
                    pendingRequests.clear();
                    ACRA.getErrorReporter().handleException(new Throwable("submittedRequest reaches max size:10"));
                }
                pendingRequests.put(url, aCallback);
                return aCallback;
            }
        } else {
            try {
                @SuppressWarnings("unchecked")
                PendingCallbacks<K> aCallback = (PendingCallbacks<K>) pendingRequest;
                aCallback.addCallback(callback);
            } catch (ClassCastException e) {
                ACRA.getErrorReporter().handleException(e);
                return callback;
            }
        }
        return null;
    }

    public <K> CombiningRequestBuilder load(String url, Class<K> klass, com.androidquery.callback.AjaxCallback<K> callback) {
        url = addCommonParams(url);
        // A null result means a request for this stamped URL is already in flight, so nothing is
        // sent and this builder is returned.
        callback = registerRequest(url, callback);
        return callback == null ? this : (CombiningRequestBuilder) super.ajax(url, klass, callback);
    }

    public <K> CombiningRequestBuilder loadWithExpire(String url, Class<K> klass, long expire, com.androidquery.callback.AjaxCallback<K> callback) {
        url = addCommonParams(url);
        callback = registerRequest(url, callback);
        return callback == null ? this : (CombiningRequestBuilder) super.ajax(url, klass, expire, callback);
    }

    public <K> CombiningRequestBuilder loadWithParams(String url, Map<String, ?> params, Class<K> klass, com.androidquery.callback.AjaxCallback<K> callback) {
        url = addCommonParams(url);
        callback = registerRequest(url, callback);
        return callback == null ? this : (CombiningRequestBuilder) super.ajax(url, params, klass, callback);
    }

    private final class PendingCallbacks<K> extends com.androidquery.callback.AjaxCallback<K> {

        private final LinkedList<com.androidquery.callback.AjaxCallback<K>> callbacks;

        PendingCallbacks(com.androidquery.callback.AjaxCallback<K> callback) {
            callbacks = new LinkedList<com.androidquery.callback.AjaxCallback<K>>();
            addCallback(callback);
        }

        void addCallback(com.androidquery.callback.AjaxCallback<K> callback) {
            callbacks.add(callback);
        }

        /**
         * Removing the entry before dispatch means a request made from inside a callback starts a
         * new call instead of joining this finished one; null callbacks are skipped.
         */
        @Override
        public void callback(String url, K response, com.androidquery.callback.AjaxStatus status) {
            pendingRequests.remove(url);
            for (com.androidquery.callback.AjaxCallback<K> callback : callbacks) {
                if (callback != null) {
                    callback.callback(url, response, status);
                }
            }
            Log.i(getClass().getName(), "Combined " + callbacks.size() + " requests for " + url);

        }
    }

}
