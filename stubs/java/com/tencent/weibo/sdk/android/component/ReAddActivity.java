/*
 * Stand-in for the Tencent Weibo SDK's post screen (com.tencent.weibo.sdk.android.component.ReAddActivity)
 * and the service it posts to (not the real service): with an account signed in, it accepts the
 * post in the extras "content" and "pic_url" and keeps it, with the account's "openid", in posts
 * where a test can read it. Without one it refuses the post.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ReAddActivity extends Activity {
    public static final List<Bundle> posts = new ArrayList<Bundle>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String openId = Util.getSharePersistent(this, "OPEN_ID");
        if (TextUtils.isEmpty(Util.getSharePersistent(this, "ACCESS_TOKEN")) || extras == null
                || TextUtils.isEmpty(extras.getString("content"))) {
            Toast.makeText(this, "发表失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        } else {
            Bundle post = new Bundle(extras);
            post.putString("openid", openId);
            posts.add(post);
            Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        }
        finish();
    }
}
