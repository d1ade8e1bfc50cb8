/*
 * Title bar that inflates main_topview into itself and keeps its title, account button, back
 * arrow, unread-count badge and 3G icon as public fields. By default it shows the account and 3G
 * controls. ShowBack switches to a back mode where the arrow and the title both navigate back.
 * Clicks are routed by comparing the clicked view to these fields.
 */
package com.jb.ggbook.mini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.ActionDispatcher;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

public class MainTopView  extends FrameLayout implements View.OnClickListener {
	public TextView tvTitle=null;
	public ImageView tvAccount=null;
	public ImageView ivBack=null;
	public TextView msgNum=null;
	public View icon_3g=null;
	public MainTopView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	public void LoadMsgCount()
	{
		String isReadList = SettingsStore.getInstance().getMsgIsRead();
		// The unread count starts from ReaderSettings.fontSize and subtracts one per
		// comma-separated entry in the stored read list; for example, a base of 12 with "a,b"
		// gives 10.
		int unReadCnt = ReaderSettings.fontSize;
		// 已读列表以逗号分隔
		if( isReadList.equals("") == false ) {
			String[] list = isReadList.split(",");
			unReadCnt -= list.length;
		}
		if( unReadCnt>0)
		{
			msgNum.setVisibility(View.VISIBLE);
			// Counts above 10 display as "10"; a count of zero or less hides the badge.
			msgNum.setText(unReadCnt > 10? "10":"" + unReadCnt);
		}
		else
		{
			msgNum.setVisibility(View.GONE);
		}
	}
	public void SetTitle(String title)
	{
		if( tvTitle!= null)
			tvTitle.setText(title);
	}
	public void ShowBack()
	{
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setOnClickListener(this);
		((RelativeLayout.LayoutParams)tvTitle.getLayoutParams()).leftMargin = 4;
		tvAccount.setVisibility(View.GONE);
		msgNum.setVisibility(View.GONE);
		icon_3g.setVisibility(View.GONE);
	}
	protected void init() {
		inflate(getContext(), R.layout.main_topview, this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAccount = (ImageView) findViewById(R.id.tvAccount);
		ivBack = (ImageView) findViewById(R.id.ivback);
		ivBack.setOnClickListener(this);
		
		tvAccount.setOnClickListener(this);
		msgNum = (TextView)findViewById(R.id.textnum1);
		msgNum.setVisibility(View.GONE);
		icon_3g = findViewById(R.id.icon_3g);
		icon_3g.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v == tvAccount) {
			NetRequest request = UrlHelper.createHttpRequest(4012);
			PageManager.getInstance().open(request);
			// Opening the account page bumps the stored BsLogin counter by one only when
			// ReaderSettings.autoTurn is set.
			if (ReaderSettings.autoTurn) {
				int isbs_login = SettingsStore.getInstance().getBsLogin();
				isbs_login += 1;
				SettingsStore.getInstance().setBsLogin(isbs_login);
			}
		} else if( v == ivBack || v== tvTitle){
			ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
		}else if(icon_3g== v){
			GGBookMini.getInstance().finish();
		}		
	}
}
