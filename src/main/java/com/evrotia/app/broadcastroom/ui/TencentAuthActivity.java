/*
 * Obtains an access token from an authorization page shown in a WebView and saves it with the
 * SDK's Util.saveSharePersistent. Without a network, onCreate shows dialog 4. Otherwise it reads
 * APP_KEY and REDIRECT_URI from the SDK config, builds the authorize URL with a random state and
 * calls showAuthPage. Every URL that contains access_token goes to handleRedirect, which checks
 * the state, stores the returned fields, sets RESULT_OK and finishes. Dialog 4 retries once the
 * network is back, and otherwise shows itself again through reconnectHandler.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotia.app.broadcastroom.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * 交接腾迅OAuth2.0认证页面
 */
public class TencentAuthActivity extends Activity {

    /**
     * Stays null when onCreate finds no network, because showAuthPage is never reached. The retry
     * button uses that to choose between reloading the page and recreating the activity.
     */
    private WebView webView;
    private String redirectUri = null;
    private String appKey = null;
    /**
     * Both onPageFinished and shouldOverrideUrlLoading may see the same token URL, so this flag
     * stops a second save once handleRedirect has stored the token.
     */
    private boolean tokenReceived = false;
    /**
     * Random value sent as the state parameter; handleRedirect drops any redirect whose state pair
     * differs from it.
     */
    private String authState;
    Dialog dialog;
    String authUrl;
    private ProgressBar loadingBar;
    int retryCount = 0;
    // 收到消息100时再次弹出网络异常对话框
    Handler reconnectHandler = new Handler() {

        // Runs on the main thread. Posting 100 from the retry button defers showDialog(4) until
        // after that button's click callback has returned.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    showDialog(4);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a network only dialog 4 is shown: no layout is set and no URL is built.
        if (!com.tencent.weibo.sdk.android.api.util.Util.isNetworkAvailable(this)) {
            showDialog(4);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            String dmString = dm.widthPixels + "x" + dm.heightPixels;
            com.tencent.weibo.sdk.android.api.util.BackGroundSelector.setPix(dmString);

            try {
                // 获取AppKey
                appKey = com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("APP_KEY");
                redirectUri = com.tencent.weibo.sdk.android.api.util.Util.getConfig().getProperty("REDIRECT_URI");
                // Missing values only raise a toast, and the flow still goes on to build the URL.
                if (appKey == null || "".equals(appKey) || redirectUri == null
                        || "".equals(redirectUri)) {
                    Toast.makeText(this, "请在配置文件中填写相应的信息", Toast.LENGTH_SHORT)
                            .show();
                }
                Log.d("redirectUri", redirectUri);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Window features must be requested before any content view is set, which is why
                // this comes before showAuthPage.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // nextInt(Integer.MAX_VALUE - 111) yields 0 to Integer.MAX_VALUE - 112, so adding
                // 111 gives a state from 111 to Integer.MAX_VALUE - 1.
                int statedNum = new SecureRandom().nextInt(Integer.MAX_VALUE - 111) + 111;
                authState = String.valueOf(statedNum);
                // response_type=token asks for the token in the URL fragment after #, which is the
                // part handleRedirect reads.
                authUrl = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id="
                        + appKey
                        + "&response_type=token&redirect_uri="
                        + redirectUri
                        + "&state=" + authState;
                showAuthPage();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    public void showAuthPage(){
        setContentView(R.layout.activity_tencent_auth);
        loadingBar = (ProgressBar) findViewById(R.id.tencent_auth_loading);
        webView = (WebView) findViewById(R.id.tencent_auth);
        WebSettings webSettings = webView.getSettings();
        webView.setVerticalScrollBarEnabled(false);
        // 设置运行javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webView.loadUrl(authUrl);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("newProgress", newProgress + "..");
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // 等待网页加载完毕后获取access_token
                Log.d("backurl", url);
                if (url.indexOf("access_token") != -1 && !tokenReceived) {
                    handleRedirect(url);
                }
                loadingBar.setVisibility(View.GONE);
            }

            // Returning false lets the WebView load the URL itself, so the redirect page still
            // loads after the token is read.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.indexOf("access_token") != -1 && !tokenReceived) {
                    handleRedirect(url);
                }
                return false;
            }
        });
    }

    ;

    public void handleRedirect(String url) {
        // Takes the text after the first #, then splits it on & into key=value pairs.
        String str = url.split("#")[1];
        // 分割
        String[] accessTokens = str.split("&");
        for (String param : accessTokens) {
            // Only a state pair that does not match authState aborts; a fragment with no state
            // pair at all is accepted.
            if (param.startsWith("state=") && !param.substring(6).equals(authState)) {
                return;
            }
        }
        // Values are taken by position, not by key, so the pairs must arrive in this order: token,
        // expiry, openid, openkey, refresh token, client id, name, nick. Example: access_token=abc
        // at index 0 gives abc.
        String accessToken = accessTokens[0].split("=")[1];
        String expiresIn = accessTokens[1].split("=")[1];
        String openid = accessTokens[2].split("=")[1];
        String openkey = accessTokens[3].split("=")[1];
        String refreshToken = accessTokens[4].split("=")[1];
        String clientId = accessTokens[5].split("=")[1];
        String name = accessTokens[6].split("=")[1];
        String nick = accessTokens[7].split("=")[1];

        Context context = getApplicationContext();
        // 如果accessToken不是空的说明已经授权取得accesstoken，保存到本地
        if (null != accessToken && !"".equals(accessToken)) {
            try {
                // 分别保存内容
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "ACCESS_TOKEN",
                        accessToken);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "EXPIRES_IN",
                        expiresIn);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "OPEN_ID",
                        openid);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "OPEN_KEY",
                        openkey);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "REFRESH_TOKEN",
                        refreshToken);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "NAME",
                        name);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "NICK",
                        URLEncoder.encode(nick, "UTF-8"));
                // CLIENT_ID is saved from the configured appKey, not from the clientId parsed from
                // the fragment.
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context, "CLIENT_ID",
                        appKey);
                com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(context,
                        "AUTHORIZETIME",
                        String.valueOf(System
                                .currentTimeMillis() / 1000L));

                Toast.makeText(this, "授权成功！", Toast.LENGTH_LONG).show();
                // setResult comes before finish so the caller receives RESULT_OK. tokenReceived is
                // set afterwards to block WebView callbacks that still arrive before the activity
                // is gone.
                setResult(RESULT_OK);
                finish();
                tokenReceived = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提示对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this for an id: id 3 builds a progress dialog with a loading message,
        // and id 4 builds the reconnect question.
        switch (id) {
            case 3:
                dialog = new ProgressDialog(TencentAuthActivity.this);
                ((ProgressDialog) dialog).setMessage("加载中...");
                break;
            case 4:
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(TencentAuthActivity.this);
                builder.setTitle("网络连接异常，是否重新连接？");
                builder.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                // On yes with a network, an existing WebView reloads authUrl. If
                                // none was created, recreate runs onCreate again so the normal
                                // setup path is taken.
                                if (com.tencent.weibo.sdk.android.api.util.Util.isNetworkAvailable(TencentAuthActivity.this)) {
                                    if (webView != null) {
                                        webView.loadUrl(authUrl);
                                    } else {
                                        TencentAuthActivity.this.recreate();
                                    }
                                } else {
                                    Message toNext = Message.obtain();
                                    toNext.what = 100;
                                    reconnectHandler.sendMessage(toNext);
                                }
                            }
                        });
                builder.setNegativeButton("否",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                TencentAuthActivity.this.finish();
                            }
                        });
                dialog = builder.create();
                break;
        }
        return dialog;

    }
}
