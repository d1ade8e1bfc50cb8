/*
 * Hosts the in-app browser screen on top of BrowserBaseActivity by filling its inherited fields
 * and wiring its views. The url, title and doNotFinish extras are copied into fields before the
 * base onCreate runs, and they are read again whenever the intent is replaced. Each setContentView
 * overload re-binds the views and click listeners and then calls setupWebView. hideProgress is
 * overridden so that the base version runs later on the handler created with the activity.
 */
package com.evrotia.app.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class CourierBrowserActivity_ extends BrowserBaseActivity {
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * activity. It is used only to post the delayed hideProgress.
     */
    private Handler handler;

    public CourierBrowserActivity_() {
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so the inherited fields already hold the intent
        // values when the base onCreate runs.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        // setContentView is overridden below, so this call also binds every view and listener.
        setContentView(R.layout.browser);
    }
    
    /**
     * The saved state bundle is ignored, so after recreation the fields come only from the current
     * intent.
     */
    private void initFromBundle(Bundle savedInstanceState) {
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding after super.setContentView lets findViewById see the views that were just
        // inflated.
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

    /**
     * Because of erasure, this returns the object unchanged. The real type check is the (String)
     * cast at the call site, and a ClassCastException thrown there is caught by the caller.
     */
    private <T> T castExtra(java.lang.Object o) {
        return (T) o;
    }

    private void readIntentExtras() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        // getExtras returns null for an intent without extras, and in that case every field keeps
        // its current value.
        if (extras_ != null) {
            if (extras_.containsKey("url")) {
                Object arg_ = extras_.get("url");
                try {
                    // A null extra casts without error and sets url to null. A non-String value,
                    // such as an Integer, is logged and leaves url unchanged.
                    url = (String) (castExtra(arg_));
                } catch (ClassCastException e) {
                    Log.e("CourierBrowserActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("title")) {
                Object arg_ = extras_.get("title");
                try {
                    title = (String) (castExtra(arg_));
                } catch (ClassCastException e) {
                    Log.e("CourierBrowserActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            // The doNotFinish extra is stored in the loading field. A value that is not a Boolean
            // is logged and skipped.
            if (extras_.containsKey("doNotFinish")) {
                Object arg_ = extras_.get("doNotFinish");
                try {
                    loading = (Boolean) arg_;
                } catch (ClassCastException e) {
                    Log.e("CourierBrowserActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    /**
     * Re-reading the extras here means a replacement intent also updates url, title and loading.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    /**
     * Each id is cast to a fixed widget type, so a layout that uses a different class for one of
     * these ids throws here. The btnBack view is stored as logo, btnReload as settingsButton and
     * btnConfigNetwork as closeButton.
     */
    private void bindViews() {
        logo = ((ImageView) findViewById(R.id.btnBack));
        settingsButton = ((Button) findViewById(R.id.btnReload));
        webView = ((WebView) findViewById(R.id.webView));
        closeButton = ((Button) findViewById(R.id.btnConfigNetwork));
        titleText = ((TextView) findViewById(R.id.txtTitle));
        View view = findViewById(R.id.btnReload);
        // An id missing from the layout leaves only that button without a listener.
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg_) {
                    reload();
                }
            });
        }
        view = findViewById(R.id.btnConfigNetwork);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg_) {
                    openNetworkSettings(arg_);
                }
            });
        }
        view = findViewById(R.id.btnBack);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View arg_) {
                	closeBrowser();
                }
            });
        }
        // setupWebView runs after every field above has been assigned.
        setupWebView();
    }

    // Runs the base implementation on the main handler after a 1.2 second delay
    @Override
    public void hideProgress() {
        // Copied into a final local so the anonymous Runnable can capture it.
        final Handler handler_ = handler;
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                	// Qualified super calls the base method directly, which avoids posting this
                	// override again in a loop. A runtime failure is logged and not rethrown.
                	CourierBrowserActivity_.super.hideProgress();
                } catch (final RuntimeException e) {
                    Log.e("CourierBrowserActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        };
        // Each call posts its own runnable after 1200 ms, and earlier posts are not cancelled.
        handler_.postDelayed(r, 1200L);
    }

}
