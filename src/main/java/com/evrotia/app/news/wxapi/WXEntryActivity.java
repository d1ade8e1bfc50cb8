/*
 * Receives callbacks from the WeChat SDK. On creation and on each new intent, it builds an IWXAPI
 * through WechatAgentBase and passes the intent to it, and the SDK then calls onReq or onResp on
 * this activity. A request of type 3 is answered with a fixed text message, and any other request
 * opens the news list. A response shows a toast for error codes -4 and 0, and both callbacks
 * finish the activity.
 */
package com.evrotia.app.news.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evrotia.app.news.NewsListActivity_;
import com.evrotia.app.share.wechat.WechatAgentBase;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("WXEntryActivity", "onCreate");
        super.onCreate(savedInstanceState);

        IWXAPI api = WechatAgentBase.createApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this delivery instead of
        // the one that first launched the activity.
        setIntent(intent);

        IWXAPI api = WechatAgentBase.createApi(this);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("WXEntryActivity", "onReq: type=" + String.valueOf(req.getType()));
        // finish only marks the activity to close, so the reply and the startActivity calls below
        // still run after it.
        finish();

        switch (req.getType()) {
            case 3: {
                // 微信请求获取消息，回复一条文本消息
                WXTextObject textObj = new WXTextObject();
                textObj.text = "示例资讯";
                WXMediaMessage msg = new WXMediaMessage(textObj);
                msg.description = "示例资讯";
                GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
                // The current time in milliseconds, as a string, serves as the transaction id of
                // the reply.
                resp.transaction = String.valueOf(System.currentTimeMillis());
                resp.message = msg;
                IWXAPI api = WechatAgentBase.createApi(this);
                api.sendResp(resp);
                break;
            }
            // Type 4 and every other type open the same news list activity.
            case 4:
                startActivity(new Intent(this, NewsListActivity_.class));
                break;
            default:
                startActivity(new Intent(this, NewsListActivity_.class));
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXEntryActivity", "onResp: errCode=" + String.valueOf(resp.errCode));
        switch (resp.errCode) {
            case -4:
                Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
        }
        
        // Runs for every error code, including those that show no toast.
        finish();
    }
}
