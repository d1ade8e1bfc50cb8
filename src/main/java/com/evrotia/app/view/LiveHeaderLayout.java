/*
 * Fetches the current headline from a JSON endpoint and fills this header with it. loadData
 * requests the feed, and its callback hands the first object of array "b" to bindData. bindData
 * sets the title text and starts loading the image with a HeaderImageCallback, which later sizes
 * the image and attaches the link. The loading flag keeps at most one request in flight.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.news.R;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHeaderLayout extends RelativeLayout {

    ImageView headerImage;

    TextView titleText;

    public LiveHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static LiveHeaderLayout createHeader(Context context) {
        // Inflated with no parent, so the root element of live_title must be a LiveHeaderLayout or
        // the cast fails.
        return (LiveHeaderLayout) inflate(context, R.layout.live_title, null);
    }

    private boolean loading = false;
    private CombiningRequestBuilder loader = new CombiningRequestBuilder(this);

    public void loadData() {
        // Calls made while a request is pending are dropped; the callback clears the flag whatever
        // the result.
        if (!loading) {
            loading = true;
            loader.load(
                "http://news.example/now/information",
                JSONObject.class,
                new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
                        super.callback(url, jsonObject, status);
                        loading = false;
                        if (jsonObject != null) {
                            try {
                                JSONArray list = jsonObject.optJSONArray("b");
                                if (list != null) {
                                    // An empty array makes getJSONObject(0) throw, which lands in
                                    // the catch below, just like a missing key in bindData.
                                    bindData(list.getJSONObject(0));
                                }
                            } catch (JSONException ex) {
                                ACRA.getErrorReporter().handleException(ex);
                            }

                        }
                    }
                });

        }
    }

    /**
     * All three keys are read before the title is set, so a missing "s", "t" or "l" throws and
     * leaves the header unchanged.
     */
    private void bindData(JSONObject data) throws JSONException {
        final String image = data.getString("s");
        final String text = data.getString("t");
        final String link = data.getString("l");
        titleText.setText(text);
        ((CombiningRequestBuilder) loader.find(R.id.headerImage)).image(image,
                true,
                true,
                0,
                R.drawable.loading_image,
                new HeaderImageCallback(this, link));
    }

}
