/*
 * Static hub holding the shared context, preferences, HTTP helper, statistics cache and the three
 * ad loaders, and a base class whose instance helpers the requesters use to build URLs and
 * parameters. initialize must run before anything reads these fields. It creates the preferences
 * first, because each loader's constructor fetches them, then builds and registers the loaders and
 * calls load() on each in registration order. buildParams derives a hash from the random id and
 * the optional encrypted report, and adds a device descriptor string.
 */
package com.evrotia.app.adcache;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.evrotia.app.common.DensityUtils;
import com.evrotia.app.data.AppHelper;
import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.entity.SettingsManager;
import com.evrotia.app.news.R;
import com.evrotia.common.config.ProductConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AdManager
{
    protected static Context appContext;

    /**
     * 通过 initialize() 函数初始化
     */
    protected static CombiningRequestBuilder httpHelper;

    protected static AdPreferences adPrefs;
    protected static AdStatCache adStatistics;

    private static StartupAdLoader bannerLoader;
    private static FocusImageAdLoader slideLoader;
    private static ContentTextLoader popupLoader;
    /**
     * Loaders registered by initialize, in the order load() is called on them.
     */
    private static Collection<AdLoader> loaders = new ArrayList<AdLoader>();

    public static ContentTextLoader getPopupLoader() {
        return popupLoader;
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        adPrefs = new AdPreferences(appContext);
        httpHelper = new CombiningRequestBuilder(appContext);
        adStatistics = new AdStatCache(adPrefs);

        bannerLoader = new StartupAdLoader(appContext);
        loaders.add(bannerLoader);

        slideLoader = new FocusImageAdLoader(appContext);
        loaders.add(slideLoader);

        popupLoader = new ContentTextLoader(appContext);
        loaders.add(popupLoader);

        // Only the banner loader has its initialized flag set here; the other two keep false.
        bannerLoader.initialized = true;

        for (AdLoader l: loaders) {
            l.load();
        }
    }

    public static AdPreferences getAdPrefs() {
        return adPrefs;
    }

    public static AdStatCache getAdStatistics() {
        return adStatistics;
    }

    public static StartupAdLoader getBannerLoader() {
        return bannerLoader;
    }

    public static FocusImageAdLoader getSlideLoader() {
        return slideLoader;
    }

    /**
     * Returns a whole number from 0 to 999999 as text; for example, a random value of 0.4321 gives
     * 432100.
     */
    protected String createRandomId()
    {
        // 生成一个随机数
        return String.valueOf((int)(Math.random() * 1000000));
    }

    protected Map<String, Object> buildParams(String randomId, boolean sendStat)
    {
        // 广告统计记录加密后的值（可选参数）
        String tda = "";
        if (sendStat) {
            String userData = getAdStatistics().buildReport();
            Log.i("adstat", userData);
            tda = AdUtils.encrypt(userData, randomId);
        }

        // 验证信息，MD5（tda+rd）
        String tamp = tda + randomId;
        // When sendStat is false, tda stays empty, so info is the MD5 of the random id alone.
        String info = AdUtils.md5(tamp);

        String vps = buildVps();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tda", tda);
        params.put("info", info);
        params.put("vps", vps);
        params.put("fmt", "1");

        return params;
    }

    private String buildVps()
    {
        String androidId = SettingsManager.getInstance(appContext).getDeviceId(appContext);
        Point screenSize = DensityUtils.getScreenSize(appContext);
        int version = AppHelper.getVersionCode(appContext);
        // Fields are joined with '#' in a fixed order, with the screen size written as
        // width_height, for example 1080_1920.
        String vps = "1" +
                "#" + ProductConfig.productId +
                "#" + ProductConfig.channelId +
                "#" + androidId +
                "#" + String.valueOf(10) +
                "#" + String.valueOf(screenSize.x) + "_" + String.valueOf(screenSize.y) +
                "#" + String.valueOf(version) +
                "#" + String.valueOf(0);

        return vps;
    }

    protected String getServerUrl() {
        return appContext.getResources().getString(R.string.ad_server_url);
    }

    protected String getAppId() {
        return appContext.getResources().getString(R.string.ad_app_id);
    }
}
