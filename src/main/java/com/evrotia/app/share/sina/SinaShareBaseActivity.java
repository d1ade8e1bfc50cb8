/*
 * Base for the Weibo share screen. It holds the text and image URL to share plus the edit and
 * preview views, which a subclass assigns before calling populateViews. populateViews creates the
 * agent and fills the views, submitShare posts the edited text through that agent, and activity
 * results are forwarded to it for the authorization flow.
 */
package com.evrotia.app.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrotia.app.data.CombiningRequestBuilder;
import com.evrotia.app.share.ShareAgent.ShareInfo;
import com.evrotia.app.share.ShareAgent.ShareListener;

/** 新浪微博分享Activity基类 */
public class SinaShareBaseActivity extends Activity {
	SinaWeiboShare agent;
	String text;
	String imageUrl;
	EditText contentEdit;
	ImageView previewImage;
	
	void populateViews() {
		// A new agent is created on each call; submitShare and onActivityResult use whichever one
		// was made last.
		agent = SinaWeiboAgent.create(this);
		contentEdit.setText(text);
		if (text != null) {
			contentEdit.setText(text);
			contentEdit.setSelection(text.length());
		} else {
			contentEdit.setText("");
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			CombiningRequestBuilder aq = new CombiningRequestBuilder(this);
			aq.id(previewImage).image(imageUrl);
		}
	}
	
	void submitShare(View submitButton) {
		ShareInfo info = new ShareInfo();
		info.text = contentEdit.getText().toString();
		// The image URL travels in the description field; an empty one makes the agent post text
		// only.
		info.description = imageUrl;
		agent.shareWithCallbacks(info, new ShareListener() {
			@Override
			public void onSuccess() {
				finish();
			}
			@Override
			public void onFailure(String error) {
			}
		});
	}
	
	/** 授权回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// agent is null until populateViews runs, so results arriving earlier are not forwarded.
		if (agent != null) {
			agent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void closeActivity() {
		finish();
	}
}
