package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.data.WordCountWatcher;
import com.evrotia.app.share.ShareAgent;
import com.evrotia.app.share.sina.SinaWeiboAgent;

/**
 * Edits the room's share text ("status") and sends it, with the screenshot ("pic"), through the
 * Sina Weibo agent, which authorizes first when needed.
 */
public class WeiboShareActivity extends Activity implements View.OnClickListener {
    protected ShareAgent agent;
    protected EditText contentEdit;
    protected String picPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupShare();
    }

    protected void setupShare() {
        setContentView(R.layout.activity_share);
        agent = SinaWeiboAgent.create(this);
        bind(R.id.weibo_content, R.id.weibo_length, R.id.weibo_send, R.id.cancle_sending_weibo);
    }

    protected void bind(int contentId, int lengthId, int sendId, int cancelId) {
        picPath = getIntent().getStringExtra("pic");
        contentEdit = (EditText) findViewById(contentId);
        contentEdit.addTextChangedListener(new WordCountWatcher(contentEdit, (TextView) findViewById(lengthId), 140));
        contentEdit.setText(getIntent().getStringExtra("status"));
        findViewById(sendId).setOnClickListener(this);
        findViewById(cancelId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weibo_send || v.getId() == R.id.tencent_weibo_send) {
            ShareAgent.ShareInfo info = new ShareAgent.ShareInfo();
            info.text = contentEdit.getText().toString();
            // As in the other agents, description carries the picture.
            info.description = picPath;
            agent.shareWithCallbacks(info, new ShareAgent.ShareListener() {
                @Override
                public void onSuccess() {
                    finish();
                }

                @Override
                public void onFailure(String message) {
                }
            });
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agent.onActivityResult(requestCode, resultCode, data);
    }
}
