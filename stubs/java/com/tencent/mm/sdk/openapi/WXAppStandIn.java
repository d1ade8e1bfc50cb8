/*
 * Stand-in for the WeChat client that the WeChat Open SDK talks to (not the real client or SDK):
 * it is always "installed", at a version that supports the timeline. It accepts the messages that
 * a registered app sends, keeps them in sentRequests / sentResponses where a test can read them,
 * and answers each request as the client does: by starting the app's <package>.wxapi.WXEntryActivity
 * with the response, which handleIntent then hands to the activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WXAppStandIn implements IWXAPI {
    /** The client version reported to apps: the first that shares to the timeline. */
    public static final int SUPPORT_API = 0x21020001;
    public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    public static final List<BaseResp> sentResponses = new ArrayList<BaseResp>();
    private static final Set<String> registeredApps = new HashSet<String>();
    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    private final Context context;
    private final String appId;

    WXAppStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registeredApps.add(appId);
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registeredApps.contains(appId)) {
            return false;
        }
        sentRequests.add(req);
        String pkg = context.getPackageName();
        Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                .putExtra(EXTRA_ERR_CODE, 0).putExtra(EXTRA_TRANSACTION, req.transaction)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(answer);
        return true;
    }

    @Override
    public boolean sendResp(BaseResp resp) {
        return registeredApps.contains(appId) && sentResponses.add(resp);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean openWXApp() {
        return true;
    }
}
