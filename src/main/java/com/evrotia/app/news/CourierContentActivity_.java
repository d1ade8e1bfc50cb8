/*
 * Opens a news item inside ContentBaseActivity by copying newsId, position, channelId and
 * channelName from the intent into inherited fields, and it does this before the base onCreate
 * runs. It then inflates the newscontent layout. Every setContentView overload assigns viewPager
 * and calls initialize, so initialize always sees the pager. A replaced intent re-reads the
 * extras.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public final class CourierContentActivity_ extends ContentBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newscontent);
    }
    
    /**
     * The saved bundle is unused, and the fields are restored only from the intent extras.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        bindViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
    }

    private void readIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // Without extras, every field keeps whatever value it already had.
        if (extras_ != null) {
            if (extras_.containsKey("newsId")) {
                Object arg_ = extras_.get("newsId");
                try {
                    // The extra must have been stored as an Integer. A Long or String value under
                    // this key fails the cast, is logged, and leaves newsId unchanged.
                    newsId = (Integer) arg_;
                } catch (ClassCastException e) {
                    Log.e("CourierContentActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("position")) {
                Object arg_ = extras_.get("position");
                try {
                    position = (Integer) arg_;
                } catch (ClassCastException e) {
                    Log.e("CourierContentActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("channelId")) {
                Object arg_ = extras_.get("channelId");
                try {
                    channelId = (Integer) arg_;
                } catch (ClassCastException e) {
                    Log.e("CourierContentActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("channelName")) {
                Object arg_ = extras_.get("channelName");
                try {
                    // castExtra is erased, so the (String) cast here is what can throw. The
                    // exception is then caught and logged.
                    channelName = (String) (castExtra(arg_));
                } catch (ClassCastException e) {
                    Log.e("CourierContentActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after super.setIntent makes the fields follow the newer intent.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void bindViews() {
        viewPager = ((ViewPager) findViewById(R.id.viewPager));
        // initialize runs on every setContentView call, always after viewPager has been looked up.
        initialize();
    }

    private <T> T castExtra(Object o) {
        return (T) o;
    }

}
