/*
 * Requests ads for a set of positions from the ad server and hands the parsed AdPositionResponse
 * to a callback. It follows the same steps as the list request. URL and parameters share one
 * random id, and an optional statistics report comes with a byte snapshot that is merged back only
 * when JSON arrives. After a successful parse, the daily limit and the server time are stored. The
 * URL carries a comma-joined position list instead of an ad type and has no fmt field.
 */
package com.evrotia.app.adcache;

import java.util.ArrayList;
import java.util.Map;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class AdPositionRequester extends AdManager
{
    public void request(boolean sendStats, int[] positions, AdPositionCallback callback) {
        String randomId = createRandomId();
        String url = buildPositionUrl(randomId, positions);
        Map<String, Object> params = buildParams(randomId, sendStats);

        final byte[] dumpData = sendStats ? getAdStatistics().dumpToBytes() : null;

        AjaxCallback<JSONObject> jsonCallback = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);

                AdPositionResponse response = null;
                if (json != null) {
                    // Merging happens before parsing, so a JSON body that then fails to parse
                    // still merges the snapshot.
                    getAdStatistics().mergeFromBytes(dumpData);
                    try {
                        response = AdPositionResponse.parse(json);
                        adPrefs.getDailyLimit().set(response.dailyTimes);
                        adPrefs.getLastServerTimestamp().set(response.serverTime);
                    }
                    catch (JSONException e) {
                        ACRA.getErrorReporter().handleException(e);
                        response = null;
                    }
                }

                if (callback != null) {
                    // Any code outside 200 to 299 counts as failed, whether or not parsing
                    // produced a response.
                    boolean isFailedRequest = (status.getCode() < 200 || status.getCode() >= 300);
                    callback.onResult(response, isFailedRequest);
                }
            }
        };

        httpHelper.loadWithParams(url, params, JSONObject.class, jsonCallback);
    }

    private String buildPositionUrl(String randomId, int[] positions)
    {
        String serverUrl = getServerUrl();

        // 应用ID
        String appId = getAppId();

        // 系统服务器时间，默认置空
        String ts = adPrefs.getLastServerTimestamp().get();

        String posList = joinPositions(positions);
        String url = serverUrl +
                "funid=" + "5" +
                "&pos=" + AdUtils.urlEncode(posList) +
                "&pid=" + AdUtils.urlEncode(appId) +
                "&gps=" + "0_0" +
                "&n=" + "10" +
                "&advs=" + "0" +
                "&ts=" + ts +
                "&rd=" + randomId;

        return url;
    }

    /**
     * Positions {3, 7} give "3,7", which the URL then encodes; a null or empty array sends "0".
     */
    private static String joinPositions(int[] positions) {
        if (positions == null || positions.length == 0) {
            return "0";
        }
        ArrayList<String> positionList = new ArrayList<String>(positions.length);
        for (int p : positions) {
            positionList.add(String.valueOf(p));
        }

        return AdUtils.join(",", positionList);
    }

    public interface  AdPositionCallback {
        void onResult(AdPositionResponse response, boolean isFailedRequest);
    }
}
