package com.evrotia.app.broadcastroom.ui;

import android.view.View;
import android.widget.ImageView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.share.tencentweibo.TencentWeiboAgent;

/**
 * The Tencent Weibo form of WeiboShareActivity: the same text and screenshot, sent through the
 * Tencent Weibo agent; the screenshot can be left out.
 */
public class TencentShareActivity extends WeiboShareActivity {

    @Override
    protected void setupShare() {
        setContentView(R.layout.activity_tencent_share);
        agent = new TencentWeiboAgent() {
            {
                activity = TencentShareActivity.this;
            }
        };
        bind(R.id.tencent_weibo_content, R.id.tencent_weibo_length, R.id.tencent_weibo_send,
                R.id.cancle_sending_tencent_weibo);
        final ImageView shot = (ImageView) findViewById(R.id.tencent_screen_shot);
        if (picPath != null) {
            shot.setImageURI(android.net.Uri.fromFile(new java.io.File(picPath)));
        }
        findViewById(R.id.tencent_delete_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picPath = null;
                shot.setVisibility(View.GONE);
                v.setVisibility(View.GONE);
            }
        });
    }
}
