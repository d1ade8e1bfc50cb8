/*
 * Requests the ad list for one ad type from the ad server and hands the parsed response to a
 * callback. The URL carries the type, the app id, the last server timestamp and a random id. The
 * parameters built by AdManager carry the same random id, plus an encrypted statistics report when
 * sendStats is set. A successful parse stores the daily display limit and the server time in
 * preferences, and that stored timestamp goes into the ts field of the next request.
 */
package com.evrotia.app.adcache;

import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class AdListRequester extends AdManager
{
    public void request(boolean sendStats, int adType, AdResponseCallback callback) {
        String randomId = createRandomId();
        String url = buildListUrl(randomId, adType);
        Map<String, Object> params = buildParams(randomId, sendStats);

        // Snapshot of the statistics taken when the report is built; it is passed to
        // mergeFromBytes only when a JSON body arrives.
        final byte[] dumpData = sendStats ? getAdStatistics().dumpToBytes() : null;

        AjaxCallback<JSONObject> jsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);

                AdResponse response = null;
                if (json != null) {
                    getAdStatistics().mergeFromBytes(dumpData);
                    try {
                        response = AdResponse.parse(json);
                        adPrefs.getDailyLimit().set(response.dailyTimes);
                        adPrefs.getLastServerTimestamp().set(response.serverTime);
                    }
                    catch (JSONException e) {
                        ACRA.getErrorReporter().handleException(e);
                        response = null;
                    }
                }

                if (callback != null) {
                    // Failure is judged by the HTTP code alone, so a 200 whose JSON fails to parse
                    // gives a null response with isFailedRequest false, while a 404 gives true.
                    boolean isFailedRequest = (status.getCode() < 200 || status.getCode() >= 300);
                    callback.onResult(response, isFailedRequest);
                }
            }
        };

        httpHelper.loadWithParams(url, params, JSONObject.class, jsonCallback);
    }

    private String buildListUrl(String randomId, int adType)
    {
        String serverUrl = getServerUrl();

        // 应用ID
        String appId = getAppId();

        // 系统服务器时间，默认置空
        String ts = adPrefs.getLastServerTimestamp().get();

        String url = serverUrl +
                "funid=" + "4" +
                "&type=" + String.valueOf(adType) +
                "&pid=" + AdUtils.urlEncode(appId) +
                "&gps=" + "0_0" +
                "&n=" + "10" +
                "&advs=" + "0" +
                "&ts=" + ts +
                "&rd=" + randomId +
                "&fmt=" + "1";

        return url;
    }

    public interface  AdResponseCallback {
        void onResult(AdResponse response, boolean isFailedRequest);
    }
}
