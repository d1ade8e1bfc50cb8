/*
 * A login screen for a one-time code. It shows the phone number taken from the controller's
 * request name and sends the typed code through the controller. On the reply it either stores the
 * user profile and opens the funid 4012 page, or opens an error page. The controller passed in
 * must be a UserAccountRequest, because the submit path casts it. The progress panel is shown
 * while a request is in flight and hidden again as soon as onUpdateDateNotify runs.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.response.LoginResponse;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.task.UserAccountRequest;
import com.jb.net.NetRequest;
import com.jb.util.FileUtils;

public class CodeLoginView extends LinearLayout implements View.OnClickListener,ComponentCallback {

	
	Context mContext;
    private ImageView topViewLeftButton;
    private TextView topViewLeftText;
    private TextView topViewTitle;
    private LinearLayout progressbarView;
    private EditText etCode;
    private Button btnCodeLogin;
	private BasePage mController;
	private String mPhone;
	public CodeLoginView(Context context,BasePage controller) {
		super(context);
		mContext=context;
		mController=controller;
		// Read before init so the phone label can be filled in; it comes from the phone query
		// parameter of the controller's request name.
		mPhone=UrlHelper.getQueryParam(controller.getRequestName(), "phone");
		init();
	}
	
	private void init(){

        View view = LayoutInflater.from(mContext).inflate(R.layout.code_login_layout, this);
        TextView tvPhone = (TextView) view.findViewById(R.id.code_login_phone);
        tvPhone.setText(mPhone);
        etCode = (EditText) view.findViewById(R.id.code_login_edit);
        btnCodeLogin = (Button) view.findViewById(R.id.code_login_button);
        btnCodeLogin.setOnClickListener(this);
        progressbarView = (LinearLayout)view.findViewById(R.id.progressbarview);
        // The progress panel starts hidden and is shown only after a code is submitted.
        progressbarView.setVisibility(View.GONE);
        topViewInit(view);
	}
	
	/**
	 * Copies profile fields into ReaderSettings, then persists them and navigates. saveUserInfo is
	 * called only after every field is assigned.
	 */
	private void loginSuccess(LoginResponse loginresponse) {
        // 存入User
        ReaderSettings.accessKey = loginresponse.getProfile().getSid();
        ReaderSettings.nickname = loginresponse.getProfile().getName();
        ReaderSettings.phone = loginresponse.getProfile().getMobile();
        ReaderSettings.password = loginresponse.getPassword();
        ReaderSettings.account = loginresponse.getAccount(); // the id the password change sends
        // A null or empty nickname keeps the previous displayName instead of blanking it.
        if (null != ReaderSettings.nickname && !ReaderSettings.nickname.equals("")) {
            ReaderSettings.displayName = ReaderSettings.nickname;
        }
        SettingsStore.getInstance().saveUserInfo();
        NetRequest request = UrlHelper.createHttpRequest(4012);
        PageManager.getInstance().open(request);
    }
	private void topViewInit(View view) {
       topViewLeftButton = (ImageView)view.findViewById(R.id.img1);
       topViewLeftText = (TextView)view.findViewById(R.id.text1);
       topViewTitle = (TextView)view.findViewById(R.id.title);
       topViewTitle.setTextColor(0xffffffff);
       topViewTitle.setText("");
       topViewTitle.setVisibility(View.VISIBLE);  
       topViewLeftButton.setOnClickListener(this);
       topViewLeftText.setOnClickListener(this);
       topViewLeftText.setVisibility(View.VISIBLE);
       topViewLeftText.setText("返回");
       topViewLeftText.setTextColor(0XFFFFFFFF);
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
	public void onChangeThemeNotify(String themeStyle) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the back arrow and its label dispatch the local URL for -3001.
		if (id == R.id.img1 || id == R.id.text1) {
			ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
		} else if (id == R.id.code_login_button) {
			// The keyboard is hidden before validation, so it closes even when the code turns out
			// empty.
			FileUtils.hideKeyboard(mController.getHost().getActivity());//隐藏键盘
			// Trimmed, so input of only spaces counts as empty and gets the toast instead of a
			// request.
			String code = etCode.getText().toString().trim();
			if (code.equals("")) {
				Toast.makeText(mContext, "亲，请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			} else if (code.equals("")) {
				NetRequest request = UrlHelper
						.createLocalRequest(-2090);
				PageManager.getInstance().openPage(request, getResources().getString(R.string.error_check_code_null));// 验证码无效
			} else {
				// Progress is shown before submit; onUpdateDateNotify hides it again when the
				// reply arrives.
				progressbarView.setVisibility(View.VISIBLE);
				// This cast relies on the controller given to the constructor being a
				// UserAccountRequest.
				NetRequest request = ((UserAccountRequest)mController).buildSmsLoginUrl(mPhone, code);
				((UserAccountRequest)mController).submit(request);
			}

		}
	}

	@Override
	public void onLoadedNotify(Object resp) {

	}

	@Override
	public void onOperationResultNotify(Object resp, byte result) {

	}

	@Override
	public void onUnloadedNotify(Object data) {

	}

	@Override
	public int onUpdateDateNotify(String key, Object response, byte state) {
		// Hidden first, so the panel clears on every reply, error or not.
		progressbarView.setVisibility(View.GONE);
		if (state == 2) {
            // State 2 only posts a network error toast to the UI thread; no response is read.
            GGBookMini.getInstance().runOnUiThread(new NetErrorToastRunnable(this));

        }else{
            // Only replies with key 12 are handled; other keys fall through and return 1.
            if (null != key && key.equals("12")) {
                LoginResponse loginresponse = (LoginResponse) response;
                String message = loginresponse.getMessage();
                // A message with no 200 anywhere in it counts as a failure. The text shown is the
                // message from its fifth character on, so abcdWrong code shows Wrong code.
                int index = message.indexOf("200");
                if (-1 == index){
                    String err = message.substring(4);
                    // The field is cleared so the next attempt starts empty.
                    etCode.setText("");
                    NetRequest request = UrlHelper
                            .createLocalRequest(-2090);// 验证码无效
                    PageManager.getInstance().openPage(request, err);
                    return 1;
                } else {
                    loginSuccess(loginresponse);
                }
            }
        }
		// Every path returns 1, including the failure path above.
		return 1; 
	}

	@Override
	public boolean recycle() {
		return false;
	}

}
