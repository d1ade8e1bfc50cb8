/*
 * Runs the startup work when the app launches and then hands off to the news list. startSplash
 * calls proceed in both branches. Only when auto update is off does showAd follow. proceed
 * prepares the startup helper, loads settings, starts the news download when needed, starts the
 * version-check service, loads the read keys, and then opens the news list and finishes. showAd
 * takes the next banner ad, loads its image, records the display, and clears adShowing after a
 * delay.
 */
package com.evrotia.app.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.app.adcache.AdManager;
import com.evrotia.app.adcache.AdResponse;
import com.evrotia.app.adcache.StartupAdLoader;
import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.common.StartupHelper;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.ContextSettingsManager;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.service.VersionCheckService_;

public class SplashActivity extends Activity {

    StartupHelper startupHelper;
    ImageView adImage;

    ContextSettingsManager appSettings;
    
    private AdResponse.AdResponseItem adData;
    private boolean adShowing = false;

    /**
     * Static, so any activity can start the check. The service receives the screen size and
     * whether the user asked for the check by hand.
     */
    public static void startVersionCheck(Activity activity, boolean isManual) {
        Intent intent = new Intent(activity, VersionCheckService_.class);
        intent.putExtra("Screen", screenSize(activity));
        intent.putExtra("isManual", isManual);
        activity.startService(intent);
    }

    // 获取屏幕大小
    private static String screenSize(Activity activity) {
        Point size = DensityUtils.getScreenSize(activity);
        // A screen measuring 720 by 1280 gives "720*1280".
        return size.x + "*" + size.y;
    }

    void startSplash() {
    	ContextSettingsManager setting = ContextSettingsManager.create(this);
    	
    	if (setting.isAutoUpdate()) {    		
	        proceed();    	
    	} else {
    		proceed();
    		showAd();
    	}
    }
    
    private void showAd() {
    	// Set before the lookup and cleared again at once when no ad is available.
    	this.adShowing = true;
    	StartupAdLoader loader = AdManager.getBannerLoader();
    	adData = loader.nextAd();
    	SplashActivity activity = this;
    	
    	if (adData == null) {
    		this.adShowing = false;
    		adImage.setVisibility(View.GONE);
    	} else {
    		CombiningRequestBuilder requestBuilder = new CombiningRequestBuilder(this);
    		((CombiningRequestBuilder) requestBuilder.id(R.id.adImage))
    			.image(adData.getPicUrl());
    		
    		// A delay of zero or less falls back to 3000 ms. For example, a delay of -1 gives
    		// 3000.
    		int delay = adData.getDelay();
    		if (delay <= 0)
    			delay = 3000;
    		// The display is recorded as soon as the image request is made, not when the ad is
    		// hidden.
    		loader.recordDisplay(adData.getAdId());
    		
    		Handler handler = new Handler();
    		// After the delay, hideAd clears adShowing. A RuntimeException is logged instead of
    		// being thrown on the main thread.
    		handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						activity.hideAd();
					} catch (final RuntimeException e) {
						Log.e("WelcomeActivity", "A runtime exception was thrown while executing code in a runnable", e);
					}
				}            	
            }, delay);
    		
    		
    	}
    }
    
    protected void onAdClicked() {
    	// A click does nothing when no ad was loaded.
    	if (adData != null) {
    		AdManager.getBannerLoader().showAd(this, adData.getAdId());
    	}
    }
    
    protected void hideAd() {
    	this.adShowing = false;
    }
    
    void proceed() {
    	startupHelper.prepare();
        // appSettings must be assigned here, before startDownloadIfNeeded and startDownloadService
        // read it.
        appSettings = SettingsManager.getInstance(getApplicationContext());
        startDownloadIfNeeded();
        startVersionCheck(this, false);
        NewsAdapter.loadReadKeys(this);
        finishSplashStep();
    }
    
    void finishSplashStep() {
    	finishSplash();
    } 
    
    private void finishSplash() {
        AppHelper.openNewsList(this);
        finish();
    }

    private void startDownloadIfNeeded() {
        boolean shouldDownload = appSettings.shouldDownloadNews(getBaseContext());
        if (shouldDownload) {
            startDownloadService();
        }
    }

    void startDownloadService() {
        // The service is started only when it is not already running. Only then is the start
        // broadcast sent.
        if (!appSettings.isDownloadServiceRunning(getApplicationContext())) {
            appSettings.startDownloadService(getBaseContext());
            Intent intent = new Intent("com.evrotia.app.service.download.start");
            sendBroadcast(intent);
        }
    }
}
