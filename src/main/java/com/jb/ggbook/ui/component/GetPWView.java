/*
 * A form that sends an SMS request for a phone number and reacts to the server's reply. The code
 * button hides the keyboard, checks the number, shows a progress bar and submits a request built
 * by the controller, which must be a UserAccountRequest. onUpdateDateNotify hides the progress
 * bar, then either posts a network-error task, opens the next page with the phone appended to its
 * URL, or opens a local message page. The back icon and its label both leave through a local URL.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.response.TextResponse;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.task.UserAccountRequest;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

public class GetPWView extends LinearLayout implements View.OnClickListener,
		ComponentCallback {
	Context mContext;
	private BasePage mController;	
	private ImageView topViewLeftButton;
	private TextView topViewLeftText;
	private TextView topViewTitle;
	private EditText etPhone;
	private Button btnGetCode;
	private LinearLayout progressbarView;
	
	/**
	 * Matches the whole string against one or more digits, so an empty string, a space or a sign
	 * fails.
	 */
	private boolean checkAllNum(String src) {
		return src.matches("\\d+");
	}
	
	public GetPWView(Context context, BasePage controller) {
		super(context);
		mContext = context;
		mController = controller;
		init();
	}
	
	private void init() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.get_pw_view, this);
		
		btnGetCode = (Button)view.findViewById(R.id.get_code_button);
		btnGetCode.setOnClickListener(this);
		etPhone = (EditText)view.findViewById(R.id.get_pw_phone);
		
		progressbarView = (LinearLayout) view
				.findViewById(R.id.progressbarview);
		progressbarView.setVisibility(View.GONE);
		
		topViewInit(view);
	}
	
	/**
	 * 初始化topView
	 */
	private void topViewInit(View v) {
		topViewLeftButton = (ImageView) v.findViewById(R.id.img1);
		topViewLeftText = (TextView) v.findViewById(R.id.text1);
		topViewTitle = (TextView) v.findViewById(R.id.title);
		topViewTitle.setTextColor(Color.WHITE); // 设置标题颜色
		topViewTitle.setText("");
		topViewTitle.setVisibility(View.VISIBLE); // 显示标题
		topViewLeftButton.setOnClickListener(this); // 设置左边图标的监听事件
		topViewLeftText.setOnClickListener(this); // 设置左边汉字的监听事件

		topViewLeftText.setVisibility(View.VISIBLE); // 显示返回
		topViewLeftText.setText("返回");
		topViewLeftText.setTextColor(Color.WHITE);

		topViewLeftButton.setBackgroundResource(R.drawable.back_button_selector);
	}
	
	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public BasePage getController() {
		return mController;
	}

	@Override
	public int getFunid() {
		return -1024;
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public void onChangeThemeNotify(String changedTag) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // The icon and the label share one back action.
        if (id == R.id.img1 || id == R.id.text1) {
                String back = UrlHelper.buildLocalUrl(-3001);
                ActionDispatcher.handleUrl(back);
        } else if (id == R.id.get_code_button) {
                FileUtils.hideKeyboard(mController.getHost().getActivity());
                String phone = etPhone.getText().toString().trim();
                int count = phone.length();
                // Needs exactly 11 digits after trimming: "12345678901" passes, while "123 4567
                // 8901" fails because inner spaces remain.
                if (checkAllNum(phone) && count == 11) {
                	// The progress bar stays visible until onUpdateDateNotify hides it on the next
                	// reply.
                	progressbarView.setVisibility(View.VISIBLE);
                    // This cast requires the controller given to the constructor to be a
                    // UserAccountRequest.
                    NetRequest netRequest = ((UserAccountRequest) mController)
                            .buildSmsUrl(phone, 19);
                    ((UserAccountRequest) mController).submit(netRequest);
                } else {
                    Toast.makeText(mContext, "亲，请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
        }
	}

	@Override
	public void onLoadedNotify(Object obj) {
	}

	@Override
	public void onOperationResultNotify(Object ex, byte eventCode) {

	}

	@Override
	public void onUnloadedNotify(Object target) {

	}

	@Override
	public int onUpdateDateNotify(String url, Object resp, byte code) {
		// Hidden on every reply before branching, so it also disappears on errors; the method
		// returns 1 on every path.
		progressbarView.setVisibility(View.GONE);
		 if (code == 2) {
	            GGBookMini.getInstance().runOnUiThread(new GetPWNetErrorTask(this));
		 } else if (url != null && url.equals("80002")) {
	                    // Only replies for url "80002" are read, and their response must then be a
	                    // TextResponse.
	                    TextResponse response = (TextResponse) resp;
	                    String text = response.getText();
	                    // Any occurrence of "200" anywhere in the text counts as success.
	                    if (-1 != text.indexOf("200")) {
	                        String phone = etPhone.getText().toString().trim();
	                        NetRequest netRequest = UrlHelper
	                                .createHttpRequest(-1025);
	                        // Appends &phone=<number> to the request URL, so phone 12345678901
	                        // gives ...&phone=12345678901.
	                        StringBuffer buffer = new StringBuffer(netRequest.getUrl());
	                        buffer.append('&');
	                        buffer.append("phone");
	                        buffer.append('=');
	                        buffer.append(phone);
	                        netRequest.setUrl(buffer.toString());
	                        PageManager.getInstance().open(netRequest);
	                    } else {
	                        // 取冒号之后的提示信息，并去掉最后一个字符
	                        int colon = text.indexOf(':');
	                        // For example "error:bad number." gives "bad number"; with no colon,
	                        // or a colon as the last character, the whole text is shown.
	                        String message = colon != -1 && colon < text.length() - 1 ? text.substring(colon + 1, text.length() - 1) : text;
	                        PageManager.getInstance().openPage(
	                        		UrlHelper.createLocalRequest(-2097), message);
	                    }
		}
		return 1;
	}
	@Override
	public boolean recycle() {
		return false;
	}

}
