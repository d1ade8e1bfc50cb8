/*
 * Holds the library's process-wide settings in static fields: app credentials and signature,
 * payment and order values, service addresses, init flags and screen measurements. beginInit and
 * releaseInit guard a one-time initialization under the class lock. releaseInit also calls
 * resetState, which clears session values, drops the stored context and restores ImageLoader's
 * base margins. initScreenMetrics reads the display through the stored context, so setContext must
 * come before it, and again after any reset.
 */
package billing.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.license.NativeIdentify;
import app.payment.ui.ImageLoader;

/**
 * Configuration for the library, including application sign, contract info,
 * global objects, screen metrics, used extensively throught the library.
 */
public class SdkConfig {

    /**
     * Holds -1 until beginInit stores the caller's code; releaseInit puts -1 back.
     */
    public static int resultCode = -1;

    public static int screenDpi;
    public static int screenHeight;
    public static int screenWidth;
    /**
     * The global android application context.
     */
    private static Context appContext;
    /**
     * Set by the first beginInit and cleared only by releaseInit.
     */
    private static boolean initialized = false;


    private static String appId = "";

    private static String appKey = "";
    private static int payMode = 1;
    private static String merchantId = "";
    private static String channelId = "";
    private static String extraData = "";

	private static String versionName = "";
	private static Boolean initFinished = false;
	private static Boolean billFinished = false;
    private static String appSignature = "";
    private static boolean sdkReady = false;
    private static String orderInfo = "";
    private static boolean autoConfirm = true;
    private static String trustUrl="";
    private static String taacUrl="";
    private static String sdkUrl="";
    
    public static Boolean getBillFinished() {
		return billFinished;
	}

	/**
	 * Returns its argument unchanged, so the call can be used inline.
	 */
	public static String setAppSignature(String appSign) {
		SdkConfig.appSignature = appSign;
        return appSign;
	}

	public static void setContext(Context context)
	{
		appContext = context;
	}
	
	public static void setInitFinished(Boolean initFinished) {
		SdkConfig.initFinished = initFinished;
	}

	public static void setAppCredentials(String appId, String appKey) {
		SdkConfig.appId = appId;
		SdkConfig.appKey = appKey;
	}

	public static void setAutoConfirm(boolean autoConfirm) {
		SdkConfig.autoConfirm = autoConfirm;
	}
	
	/**
	 * The first caller wins: it stores resultCode and gets true, and every later call gets false
	 * without touching resultCode until releaseInit runs. Both methods are synchronized on the
	 * class, so two threads cannot both get true.
	 */
	public synchronized static boolean beginInit(int resultCode) {
		if (!initialized)
		{
			initialized=true;
			SdkConfig.resultCode=resultCode;
			return true;
		}
		
		return false;
	}

	public static Boolean getInitFinished() {
		return initFinished;
	}

    /**
     * Returns null when there is no active network; otherwise it returns the same fixed address
     * whichever network is active. NetworkHelper.createHttpClient only installs its custom trust
     * scheme for addresses starting with https.
     */
    public static String resolveTrustUrl(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            BillingLog.error("MMBillingSDk", "network not exists, pls check network");
            return null;
        }

        networkInfo.getExtraInfo();
        return "http://api.billing.example:8089/trust";
    }

    public static void setPayMode(int payMode) {
        SdkConfig.payMode = payMode;
    }

    public static void setOrderInfo(String orderInfo) {
        SdkConfig.orderInfo = orderInfo;
    }


	/**
	 * @return the appContext
	 */
	public static Context getContext()
	{
		return appContext;
	}

	/**
	 * Same network check and null result as resolveTrustUrl, with a different fixed address.
	 */
	public static String resolveTrusted3Url(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            BillingLog.error("MMBillingSDk", "network not exists, pls check network");
            return null;
        }

        networkInfo.getExtraInfo();
        return "http://api.billing.example:8089/trusted3";
    }

    public static void setTrustUrl(String trustUrl) {
        SdkConfig.trustUrl = trustUrl;
    }

	public static String getAppId() {
		return appId;
	}

	public static void setTaacUrl(String taacUrl) {
		SdkConfig.taacUrl = taacUrl;
	}

	/**
	 * @return the appKey
	 */
	public static String getAppKey()
	{
		return appKey;
	}

	public static void setSdkUrl(String sdkUrl) {
		SdkConfig.sdkUrl = sdkUrl;
	}

    public static String getAppSignature() {
        return appSignature;
    }

    public static void setExtraData (String extraData)
    {
        SdkConfig.extraData = extraData;
    }

    public static void setMerchantId(String merchantId) {
        SdkConfig.merchantId = merchantId;
    }

    public static boolean isSdkReady() {
        return sdkReady;
	}

    public static String getOrderInfo() {
        return orderInfo;
	}

	/**
     * @param channelId the channelId to set
     */
    public static void setChannelId(String channelId) {
        SdkConfig.channelId = channelId;
    }

    public static void setVersionName(String version) {
		SdkConfig.versionName = version;
	}

    public static boolean isAutoConfirm() {
        return autoConfirm;
    }

    public static String getTrustUrl() {
        return trustUrl;
    }

    public static String getTaacUrl()
    {
        return taacUrl;
    }

    public static String getSdkUrl()
	{
		return sdkUrl;
	}
    public static String getCopyrightUrl() {
        // The message appears only when the log threshold is DEBUG.
        BillingLog.log(BillingLog.DEBUG, "MMBillingSDk", "Copyright url-->" + "http://api.billing.example:8089/taac");
        return "http://api.billing.example:8089/taac";
    }

    public static String getServerHost() {
        // Host and port match those that NetworkHelper.createPaymentSession puts in its
        // PaymentConfig.
        return "api.billing.example";
    }

    public static String getServerPort() {
        return "8089";
    }

    public static String getCertificate() {
        // Returns one fixed string constant; nothing in this class parses or checks it.
        return "MIICZzCCAdKgAwIBAgIDNJv2MAsGCSqGSIb3DQEBBTAzMQswCQYDVQQGEwJDTjEkMCIGA1UEAwwbQ01DQSBhcHBsaWNhdGlvbiBzaWduaW5nIENBMB4XDTExMDMyNDAyMjExOFoXDTMxMDMyNDAyMjExOFowXjELMAkGA1UEBhMCQ04xMzAxBgNVBAMMKuS4reWbveenu+WKqOe7iOerr+W6lOeUqOeJiOadg+S/neaKpOWjsOaYjjEaMBgGA1UEBRMRMjAxMTAzMjQxMDI0MjIyMjUwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQDb7UlB5k4kdWACNBmHM+Dw9NSD0Q4o7CR3gTaciZQlXeoCCwuYSAWuhoI5ujQsM47eH12OlIn2IwKYObwa6iVY6CLVnEhPkqQfLXPNCoOI+fFdKqLO1YD0+RRj+4oUXi7vAVBEASeyhZesT8P6m2nPpiExlZjDqJYzX/MKYcIkvwIDAQABo2QwYjATBgNVHSUEDDAKBggrBgEFBQcDAzAfBgNVHSMEGDAWgBSXIbIlzOk/0qZTaEGW5ldxZ9uyjTALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDTw9zOSP/ZHrahKl9qApKmRNJZiMAsGCSqGSIb3DQEBBQOBgQB6KJgdTQoNXy4xErgbtiRXz7L+J05HM3K6ZFBUE4/cOFcEXiEuu2YekT+pAZcPm2A6iRdYSKo7LCMIDEZUXdMKzTzkxmk39wy05QAyS6QjW8AWp9A9ufvd741IOnjnRGfN4hzuxPjRHEG86T/+nkmYkVgl7gfLJ7mBpyRNKkzIDg==";
    }
    
    /**
     * Reset the initialized state and result code, then the session state.
     */
    public synchronized static void releaseInit() {
        initialized = false;
        resultCode = -1;
        // resetState also nulls the context, so setContext is needed before initScreenMetrics
        // after a release.
        SdkConfig.resetState();
    }

    public static String computeSign() {
        // The result depends on the app id, signature, taac and trust addresses, so those setters
        // must run first; after resetState the signature is empty again.
        return NativeIdentify.b(getAppId(), getAppSignature(), getTaacUrl(), getTrustUrl());
    }

    public static String getExtraData ()
    {
        return extraData;
    }

    /**
     * @return the payMode
     */
    public static int getPayMode() {
        return payMode;
    }

    /**
     * @return the merchantId
     */
    public static String getMerchantId() {
        return merchantId;
    }

    /**
     * @return the channelId
     */
    public static String getChannelId() {
        return channelId;
    }

	/**
	 * Clears the session values and restores the default layout values.
	 */
	public static void resetState() {
        // appId, appKey, orderInfo, versionName, autoConfirm, sdkReady and the three stored
        // addresses are left as they are.
        appContext = null;

        extraData = "";

		payMode = 1;
		channelId = "";
		merchantId = "";
		appSignature = "";

        initFinished = false;
		billFinished = false;

        // These are base values that initScreenMetrics scales in place, so they must be restored
        // before it runs again; without a reset, a scale of 150 turns innerMargin 10 into 15 and
        // then 22.
        ImageLoader.innerMargin = 10;
        ImageLoader.sideMargin = 10;
        ImageLoader.topMargin = 10;
        ImageLoader.bottomMargin = 20;
        ImageLoader.keyboardHeightPercent = 1.0f;
	}

    public static String getVersionName() {
        return versionName;
    }
    
	public static void initScreenMetrics() {
        ImageLoader.initPreloadList();

		// Needs appContext set by setContext; after resetState it is null and reading the window
		// service throws NullPointerException.
		DisplayMetrics dm = new DisplayMetrics();
        // Get current window metrics
		((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenDpi = dm.densityDpi;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		ImageLoader.screenWidth = screenWidth;
		
		// Horizontal orientation.
		if (appContext.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
		{
			// In landscape, the keyboard takes 39% and the info area 31% of display height, and
			// scale is width against 800 px as a percentage. For 1280x720 from the reset values,
			// keyboardHeight is 280, ImageLoader.screenHeight 223 and scale 160, turning
			// innerMargin 10 into 16 and bottomMargin 20 into 32.
			ImageLoader.keyboardHeightPercent = 39.0F;
			ImageLoader.keyboardHeight = (int) (ImageLoader.keyboardHeightPercent * screenHeight / 100);
			ImageLoader.infoHeightPercent = 31.0F;
			// ImageLoader.screenHeight receives the info-area height, not the full display height
			// held in SdkConfig.screenHeight.
			ImageLoader.screenHeight = (int) (ImageLoader.infoHeightPercent * screenHeight / 100);
			
			// Integer division truncates, so a width of 1000 gives scale 125 and 1010 gives 126.
			ImageLoader.scale = screenWidth * 100 / 800;
            ImageLoader.innerMargin = (int) (ImageLoader.scale * ImageLoader.innerMargin/100.0F);

			ImageLoader.sideMargin = (int) (ImageLoader.scale * ImageLoader.sideMargin/100.0F);
			ImageLoader.topMargin = (int) (ImageLoader.scale * ImageLoader.topMargin/100.0F);
			ImageLoader.bottomMargin = (int) (ImageLoader.scale * ImageLoader.bottomMargin/100.0F);
            ImageLoader.landscape = true;
		} else // dafault is portrait mode
		{
			// In portrait, the keyboard takes 42% and the info area 35%, with scale taken from
			// height. For 480x800, keyboardHeight is 336, ImageLoader.screenHeight 280 and scale
			// 100, so the margins stay as they were.
			ImageLoader.keyboardHeightPercent = 42.0F;
			ImageLoader.keyboardHeight = (int) (ImageLoader.keyboardHeightPercent * screenHeight / 100);
			ImageLoader.infoHeightPercent = 35.0F;
			ImageLoader.screenHeight = (int) (ImageLoader.infoHeightPercent * screenHeight / 100);
			
			ImageLoader.scale = screenHeight * 100 / 800;
            ImageLoader.innerMargin = (int) (ImageLoader.scale * ImageLoader.innerMargin/100.0F);

			ImageLoader.sideMargin = (int) (ImageLoader.scale * ImageLoader.sideMargin/100.0F);
			ImageLoader.topMargin = (int) (ImageLoader.scale * ImageLoader.topMargin/100.0F);
			ImageLoader.bottomMargin = (int) (ImageLoader.scale * ImageLoader.bottomMargin/100.0F);
            ImageLoader.landscape = false;
		}
	}
}
