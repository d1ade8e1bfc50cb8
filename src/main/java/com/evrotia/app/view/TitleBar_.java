/*
 * Binds a channel title bar to its layout and moves several superclass actions onto a Handler.
 * onFinishInflate runs bindViews once, which looks up the child views into the superclass fields,
 * attaches click handlers and then calls initChannelBar. scrollToSelected, hideChannelPopup,
 * showChannelMenu and dismissChannelPopup return at once and run the superclass version later,
 * after 0, 1800, 1200 and 200 ms respectively.
 */
package com.evrotia.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.app.news.R;

public final class TitleBar_ extends ChannelTitleBar {
    private Context context;
    
    public TitleBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext();
    }
    
    private void initContext() {
        context = this.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }
    
    private boolean initialized = false;
    
    private void bindViews(){
        titleLabel = (TextView)findViewById(R.id.tvChannel);
        titleText = (TextView)findViewById(R.id.tvLogo);
        arrowImage = (ImageView)findViewById(R.id.customTitle);
        subscribeButton = findViewById(R.id.subscribeButton);
        moreTipsImage = (ImageView)findViewById(R.id.ivMore);
        {
            View view = findViewById(R.id.ivMore);
            // Each listener is attached only when the layout has that id, so a layout without one
            // of these views still binds.
            if(view != null){
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        notifyRefresh();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.customTitle);
            if(view != null){
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        toggleChannelPopup();
                    }
                });
            }
        }
        {
            View view = findViewById(R.id.tvChannel);
            if(view != null){
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        openChannelPopup();
                    }
                });
            }
        }
        initChannelBar();
    }
    
    @Override
    public void onFinishInflate() {
        // Guards against looking up views and adding listeners twice if onFinishInflate is called
        // again.
        if (!initialized ) {
            initialized = true;
            bindViews();
        }
        super.onFinishInflate();
    }
    

    /**
     * The Handler is created when the view is constructed, so deferred calls run on the looper of
     * the constructing thread.
     */
    private Handler handler = new Handler();
    
    @Override
    public void scrollToSelected() {
        // Posted without a delay, so the superclass scroll runs on a later pass of the message
        // loop, after the current work on this thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    TitleBar_.super.scrollToSelected();
                } catch (java.lang.RuntimeException ex) {
                    Log.e("TitleBar_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        });
    }
    
    @Override
    public void hideChannelPopup() {
        // Each call queues another run and earlier ones are not cancelled, so the superclass hide
        // happens 1800 ms after every call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TitleBar_.super.hideChannelPopup();
                } catch (java.lang.RuntimeException ex) {
                    Log.e("TitleBar_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        }, 1800);
    }
    
    @Override
    public void showChannelMenu(final boolean isFirstTime) {
        // isFirstTime is captured as final so that the runnable can pass it on 1200 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TitleBar_.super.showChannelMenu(isFirstTime);
                } catch (java.lang.RuntimeException ex) {
                    Log.e("TitleBar_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        }, 1200);
    }
    
    @Override
    public void dismissChannelPopup() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    TitleBar_.super.dismissChannelPopup();
                } catch (java.lang.RuntimeException ex) {
                    Log.e("TitleBar_", "A runtime exception was thrown while executing code in a runnable", ex);
                }
            }
        }, 200);
    }
}
