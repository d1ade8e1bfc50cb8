package com.evrotia.app.adcache;

import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import com.d.b.b_2;
import com.d.b.c_2;

/**
 * Requests an ad list for one ad type (funid 4). The URL rd and the form params share one random
 * id.
 */
public class AdListRequester extends AdManager
{
    public void request(boolean sendStats, int adType, AdResponseCallback callback) {
        String randomId = createRandomId();
        String url = buildListUrl(randomId, adType);
        Map<String, Object> params = buildParams(randomId, sendStats);

        // The stats snapshot is taken at send time. It goes to mergeFromBytes only when a JSON
        // body comes back, and it is null when sendStats is false.
        final byte[] dumpData = sendStats ? getAdStatistics().dumpToBytes() : null;

        b_2<JSONObject> jsonCallback = new b_2<JSONObject>() {
            @Override
            public void a(String url, JSONObject json, c_2 status) {
                super.a(url, json, status);

                AdResponse response = null;
                if (json != null) {
                    getAdStatistics().mergeFromBytes(dumpData);
                    try {
                        response = AdResponse.parse(json);
                        // The stored timestamp is sent as ts by the next request.
                        adPrefs.getDailyLimit().b(response.dailyTimes);
                        adPrefs.getLastServerTimestamp().b(response.serverTime);
                    }
                    catch (JSONException e) {
                        ACRA.getErrorReporter().a(e);
                        response = null;
                    }
                }

                if (callback != null) {
                    // Any value outside 200..299 is reported as failed, even if a response was
                    // parsed.
                    boolean isFailedRequest = (status.h() < 200 || status.h() >= 300);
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
        String ts = adPrefs.getLastServerTimestamp().b();

        // ts is empty until a server time has been stored, which gives "&ts=&rd=".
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
