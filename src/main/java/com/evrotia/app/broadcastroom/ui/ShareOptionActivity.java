/*
 * Offers a choice of share targets for a status text and picture path received from the caller,
 * and forwards both as extras to the chosen share activity. A single onClick serves all three
 * buttons and tells them apart by view id, while back only closes the screen.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrotia.app.broadcastroom.R;

public class ShareOptionActivity extends Activity implements View.OnClickListener {

    /**
     * Comes from the launching intent, and is null when that extra is missing.
     */
    private String status;
    private Button backButton;
    private Button sinaButton;
    private Button tencentButton;
    private String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getIntent().getStringExtra("status");
        picPath = getIntent().getStringExtra("pic");
        setContentView(R.layout.activity_share_option);
        backButton = (Button) findViewById(R.id.share_option_back);
        sinaButton = (Button) findViewById(R.id.share_option_sina);
        tencentButton = (Button) findViewById(R.id.share_option_tencent);
        backButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        tencentButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is filled before the branch. Back ignores it, and a share choice starts the
        // share screen on top of this one without closing it.
        Intent toNext = new Intent();
        toNext.putExtra("status", status);
        toNext.putExtra("pic", picPath);
        int id = v.getId();
        if (id == R.id.share_option_back) {
            finish();
        } else if (id == R.id.share_option_sina) {
            toNext.setClass(this, WeiboShareActivity.class);
            startActivity(toNext);
        } else if (id == R.id.share_option_tencent) {
            toNext.setClass(this, TencentShareActivity.class);
            startActivity(toNext);
        }
    }
}
