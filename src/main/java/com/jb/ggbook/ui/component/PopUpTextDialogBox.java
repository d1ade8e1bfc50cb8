/*
 * Builds a reusable popup dialog view whose title, body, buttons and optional check rows are
 * chosen by the function id of the BasePage controller that opens it. An extra payload object
 * supplies message text, a request to retry, or a book to add. The three-argument constructor
 * inflates and fills the layout in init(). Button clicks reach onClick, which first runs
 * id-specific validation or actions, then dispatches local URL -3001, and finally routes to doOK
 * or doCancel. The password-change variant submits through the controller cast to
 * UserAccountRequest and gets the server reply in onUpdateDateNotify.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.model.StringPair;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.ggbook.ui.task.UserAccountRequest;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.response.LoginResponse;
import com.jb.ggbook.config.ConfigNotifier;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.net.task.HttpNetTask;
import com.jb.book.BookRequestManager;
import com.jb.util.FileUtils;
import com.jb.bookdb.BookStore;
import com.jb.bookdb.BookRecord;

import java.io.UnsupportedEncodingException;

/**
 * Acts both as a view and as a ComponentCallback for the page framework; most callback methods
 * return fixed defaults (false or 0) or do nothing.
 */
public class PopUpTextDialogBox extends LinearLayout implements ComponentCallback, View.OnClickListener{
	private TextView titleView = null;
	private TextView textView = null;
	private Button btnOk = null;
	private Button btnCancel = null;
	private LinearLayout linearCheck = null;
	private LinearLayout pwdView = null;
	EditText oldPwd = null;
	EditText newPwd = null;
	EditText reNewPwd = null;
	private RelativeLayout linearCheck2 = null;
	/**
	 * Decoded once in init and swapped into both check images to show the on and off states.
	 */
	public Bitmap isCheckImg = null;
	public Bitmap unCheckImg = null;
	ImageView isCheck = null;
	ImageView isCheck2 = null;
	private TextView textViewIsCheck = null;
	private TextView textViewIsCheck2 = null;
	/**
	 * Toggled only by the first check image; read on OK by the shortcut dialog (-2051) and the
	 * bookshelf delete dialog (-2096).
	 */
	public boolean isCheckChoose = false;//判断选过没有，默认是没选过的，false--没选过，true--选过
	 /**
	  * Preloaded from SettingsStore for the -2041 dialog and written back there when OK is
	  * pressed.
	  */
	 public boolean isCheckChoose2 = false;//判断选过没有，默认是没选过的，false--没选过，true--选过
	private LinearLayout layBg = null ;
	/**
	 * Filled in onClick from the controller request's exitType query parameter just before doOK
	 * reads it, so it is only meaningful for -2050.
	 */
	private String exitType;
	
	BasePage controller;
	/**
	 * Expected type depends on the function id: its toString() for message dialogs, a StringPair
	 * for update and add-to-shelf, and a NetRequest for retry and unbind.
	 */
	private Object data;
	Context context;
	private LinearLayout box;
	LayoutInflater inflater = null;
	/**
	 * Stores context, controller and payload before init(), which reads all three; the
	 * wrap-content height set here is replaced inside init.
	 */
	public PopUpTextDialogBox(Context context, BasePage controller,
			Object data) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.data = data;
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		init();
	}
	/**
	 * Leaves every view field null because init() is not called, so setters that dereference views
	 * work only with the three-argument constructor.
	 */
	public PopUpTextDialogBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	private void init(){
		isCheckImg = BitmapFactory.decodeResource(context.getResources(),R.drawable.ischeck);
		unCheckImg = BitmapFactory.decodeResource(context.getResources(),R.drawable.uncheck);
		
		// Fills the parent in both directions and centers children, so the dialog box sits in the
		// middle of its host.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setGravity(Gravity.CENTER);
		setLayoutParams(layout);
		inflater = LayoutInflater.from(context);
	     View ambView = inflater.inflate(R.layout.popup_text_dialog, this);
	     layBg = (LinearLayout)ambView.findViewById(R.id.bglayout);
	     // In landscape the background box gets FrameLayout params of DisplayScaler.screenWidth by
	     // wrap-content, centered, instead of its layout width.
	     if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) DisplayScaler.screenWidth,  LayoutParams.WRAP_CONTENT);
				param.gravity = Gravity.CENTER;
				layBg.setLayoutParams(param);
			}
	     titleView = (TextView)ambView.findViewById(R.id.title);
	     textView = (TextView)ambView.findViewById(R.id.text);
	     textView.setTextColor(context.getResources().getColor(R.color.text_black));
	     box = (LinearLayout)ambView.findViewById(R.id.container);
	     btnOk = (Button)ambView.findViewById(R.id.button_ok);
	     btnCancel = (Button)ambView.findViewById(R.id.button_cancel);
	     linearCheck = (LinearLayout)ambView.findViewById(R.id.linearCheck);
	     // Both check rows start hidden; only the -2096, -2094 and -2051 branches show the first
	     // row, and only -2041 shows the second.
	     linearCheck.setVisibility(View.GONE);
	     isCheck = (ImageView)ambView.findViewById(R.id.ischeck);
	     textViewIsCheck = (TextView)ambView.findViewById(R.id.checkText);
	     
	     linearCheck2 = (RelativeLayout)ambView.findViewById(R.id.linearCheck2);
	     linearCheck2.setVisibility(View.GONE);
	     isCheck2 = (ImageView)ambView.findViewById(R.id.ischeck2);
	     textViewIsCheck2 = (TextView)ambView.findViewById(R.id.checkText2);
	     
	     //书架编辑时对于checkBox的设置
	     if(this.isCheckChoose){
	    	 isCheckChoose = true;
	        isCheck.setImageBitmap(isCheckImg);
	     }else {
	    	 isCheckChoose = false;
	        isCheck.setImageBitmap(unCheckImg);
	     }
	     // Each tap flips the flag and redraws the tapped image, so the flag always mirrors what
	     // the user sees.
	     isCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckChoose = !isCheckChoose;
		        ImageView view = (ImageView)v;
		        if(isCheckChoose){
		        	view.setImageBitmap(isCheckImg);
		        } else{
		        	view.setImageBitmap(unCheckImg);
		        }
			}
		});
	     isCheck2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCheckChoose2 = !isCheckChoose2;
		        ImageView view = (ImageView)v;
		        if(isCheckChoose2){
		        	view.setImageBitmap(isCheckImg);
		        } else{
		        	view.setImageBitmap(unCheckImg);
		        }
			}
		});
	     
	     // Runs before the switch while pwdView is still null, so here it only makes the message
	     // text visible; the -2019 branch hides it again.
	     setTextViewShow();
	     // Button size comes from the popButtonW and popButtonH dimensions with weight 1; the
	     // params are applied only to single-button dialogs below.
	     LinearLayout.LayoutParams dialogButtonLayout = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.popButtonW), context.getResources().getDimensionPixelOffset(R.dimen.popButtonH));
	     dialogButtonLayout.weight = 1;
	     boolean needCenterButton = false;
	     View divider = findViewById(R.id.divider);
		switch (controller.getFunId()) {
		case -2018:
			titleView.setText(R.string.tip_title);
			textView.setText(R.string.no_net);
			btnOk.setText(R.string.check_setting);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2020:
			titleView.setText("网络繁忙");
			textView.setText(R.string.net_business);
			btnOk.setText(R.string.renet);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2097:
			titleView.setText(R.string.tip_title);
			// -2097, -2090 and -2082 all show data.toString() with one OK button, so the payload
			// must be non-null for them.
			textView.setText(data.toString());
			btnOk.setText(R.string.sure);
			btnCancel.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			needCenterButton = true;
			break;
			
		case -2090:
			titleView.setText(R.string.tip_title);
			textView.setText(data.toString());
			btnOk.setText(R.string.sure);
			btnCancel.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			needCenterButton = true;
			break;
			
		case -2041:
			  if (data != null && data instanceof StringPair) {
				StringPair pair = (StringPair)data;
				textView.setGravity(Gravity.LEFT);
				textView.setText(pair.first.replaceAll("\r", ""));
				textView.setVisibility(View.GONE);
				   // Carriage returns are removed and the text is split on newlines; each line
				   // becomes one inflated row in the cleared container.
				   String[] itemValue = pair.first.replaceAll("\r", "").split("\n");
				   titleView.setText("检查更新");
				   titleView.setGravity(Gravity.LEFT);
					ViewGroup groups = (ViewGroup)PopUpTextDialogBox.this.findViewById(R.id.container);
					groups.removeAllViews();
					View view;
					for(int i=0; i<itemValue.length; i++){
						view = inflater.inflate(R.layout.updatetipitem, null);
						TextView titleIds = (TextView)view.findViewById(R.id.titletid);
						TextView content = (TextView)view.findViewById(R.id.content);
						String valueStr = itemValue[i];
						// The first line is shown as a plain black heading without its number
						// label.
						if( 0 == i){
							titleIds.setVisibility(View.GONE);
							content.setVisibility(View.VISIBLE);
							content.setTextColor(Color.BLACK);
						}else{
							valueStr = valueStr.trim();
							// Strips a leading list marker from later lines. Assuming isNumeric
							// accepts '1': "1.Fix crash" becomes ".Fix crash" after the first
							// check, the second check sees 'F' and does nothing, and the final
							// strip yields "Fix crash".
							if(valueStr.length()>=2){   //处理下除去“1.”这样的字符，长度大于2，除去第一个判断，第二个判断，然后判断后面的
								Boolean  isTitle = false;
								if(ReaderSettings.isNumeric(valueStr.charAt(0)+"")){
									valueStr = valueStr.substring(1, valueStr.length());
									isTitle = true;
								}
								if(valueStr.length() > 1 && ReaderSettings.isNumeric(valueStr.charAt(1)+"")){
									valueStr = valueStr.substring(1, valueStr.length());
									isTitle = true;
								}
								if(isTitle)
									valueStr = valueStr.substring(1, valueStr.length());
						    }
							
						}
						
						// Row i gets the label "i.", so the second line of the text is labelled
						// "1."; the label of row 0 is hidden.
						titleIds.setText(i+".");
						content.setText(valueStr);
						groups.addView(view);
					}
				linearCheck2.setVisibility(View.VISIBLE);
				//记录上次的选择
				this.isCheckChoose2 = SettingsStore.getInstance().isCheckForUpdate();
		        if(isCheckChoose2)
		        	isCheck2.setImageBitmap(isCheckImg);
		        else
		        	isCheck2.setImageBitmap(unCheckImg);
			}
			
			// Runs even when data is not a StringPair, so the title always ends as tip_update,
			// replacing the text set inside the branch.
			titleView.setText(R.string.tip_update);
			btnOk.setText(R.string.update_now);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2051:
			titleView.setText("温馨提示");
			textView.setText("确定要创建快捷方式?");
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			// Shows the first check row with "do not show again" text; its flag is saved by
			// setAddShortcut when OK is pressed.
			isCheck.setVisibility(View.VISIBLE);
			textViewIsCheck.setVisibility(View.VISIBLE);
			this.textViewIsCheck.setText("此消息不再提示");
			this.linearCheck.setVisibility(View.VISIBLE);
			break;
			
		case -2050:
			titleView.setText(R.string.tip_title);
			textView.setText(R.string.question_exit);
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2042:
			titleView.setText(R.string.question_logout);
			textView.setText(R.string.sure_logout);
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;

		case -2092:
			titleView.setText(R.string.tip_title);
			textView.setText("确认删除书籍？");
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2089:
			titleView.setText(R.string.tip_title);
			textView.setText(R.string.deleteAllLastreadRecord);
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
			
		case -2082:
			titleView.setText(R.string.tip_title);
			textView.setText(data.toString());
			btnOk.setText(R.string.sure);
			btnCancel.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			needCenterButton = true;
			break;

		case -2045:
			titleView.setText(R.string.tip_title);
			textView.setText(R.string.bind_success);
			btnOk.setText(R.string.sure);

			btnCancel.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			needCenterButton = true;
			break;
		case -2095:
			titleView.setText("解除绑定");
			textView.setText("确定要解除绑定?");
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
		case -2096:
			linearCheck.setVisibility(View.VISIBLE);
			// The first check row offers to delete the local file too; on OK its flag is passed to
			// the bookshelf adapter's selectAll.
			setCheckText("同时删除本地文件");
			textView.setText("确认是否删除书籍？");
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
		case -2094:
			linearCheck.setVisibility(View.VISIBLE);
			setCheckText("同时删除本地文件");
			UrlHelper.getQueryParam(this.controller.getRequestName(), "bookname");
			// Text size is scaled by DisplayScaler.scale, so 18 becomes 27 at scale 1.5.
			textView.setTextSize(18 * DisplayScaler.scale);
			textView.setText("确认是否删除书籍？");
			textView.setTextColor(context.getResources().getColor(R.color.text_black));
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
		case -2091:
			setCheckText("同时删除本地文件");
			// The book name is the bookname query parameter of the controller's request name,
			// inserted between the title brackets.
			String bookName = UrlHelper.getQueryParam(this.controller.getRequestName(), "bookname");
			textView.setTextSize(18 * DisplayScaler.scale);
			textView.setText("确认删除《" + bookName + "》？");
			textView.setTextColor(context.getResources().getColor(R.color.text_black));
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			linearCheck.setVisibility(View.GONE);
			break;
		case -2093:
			linearCheck.setVisibility(View.GONE);
			setCheckText("同时删除本地文件");
			bookName = UrlHelper.getQueryParam(this.controller.getRequestName(), "bookname");
			textView.setTextColor(context.getResources().getColor(R.color.text_black));
			textView.setText("离线书籍《" + bookName + "》不存在，确认删除？");
			btnOk.setText(R.string.sure);
			btnCancel.setText(R.string.cancel);
			break;
		case -2043:
			titleView.setText(R.string.tip_title);
			textView.setText(R.string.add_to_bs);
			btnOk.setText(R.string.add_to_bs_btn);
			btnCancel.setText(R.string.cancel);
			break;
		case -2019:
			// Replaces the message with the inflated password form; no button labels are set for
			// this id.
			setModifyViewShow();
			break;
		}
		// Single-button dialogs hide Cancel and the divider, so OK gets a fixed size and equal
		// horizontal padding instead.
		if (needCenterButton) {
			btnOk.setLayoutParams(dialogButtonLayout);
			int padding = context.getResources().getDimensionPixelOffset(R.dimen.pop_onebutton_padding);
			btnOk.setPadding(padding, 0, padding, 0);
		}		

	     //注册点击事件监听器
	     btnOk.setOnClickListener(this);
	     // Both buttons share this view's onClick, which tells them apart by view id.
	     btnCancel.setOnClickListener(this);
	}
	//设置文字
	public void setTextViewStr(String str){
		if(null != textView){
			textView.setText(str);
		}
	}
	//将文字输入框显示出来
	public void setTextViewShow(){
		if(null != pwdView){
		  pwdView.setVisibility(View.GONE);
		}
		textView.setVisibility(View.VISIBLE);
	}
	//设置checkBox工具文本的内容
	public void setCheckText(String str){
		textViewIsCheck.setText(str);
	}
	
	public void setButtonOkName(String str){
		btnOk.setText(str);
	}
	
	public void setButtonCancelName(String str){
		btnCancel.setText(str);
	}
	/**
	 * These listeners are created by field initializers before the constructor body runs, so they
	 * already exist when init() reaches setModifyViewShow for -2019.
	 */
	private OnFocusChangeListener oldPWfFocusChangeListener = new OldPwdFocusListener(this);
	private OnFocusChangeListener newPWFocusChangeListener = new NewPwdFocusListener(this);
	private OnFocusChangeListener confirmNewPWFocusChangeListener = new ConfirmPwdFocusListener(this);
	
	 /**
	 * 修改密码弹出的框.
	 */
	public void setModifyViewShow(){  
		 // Inflates the form into the container and keeps the three fields for onClick; focus
		 // listeners are attached now and cleared on cancel.
		 titleView.setText("修改密码");
		  View view = inflater.inflate(R.layout.modify_pw_layout, null);//把指定的xml转化为View
		  ViewGroup group = (ViewGroup)findViewById(R.id.container);
		  pwdView = (LinearLayout)view.findViewById(R.id.pwd_in);
		  oldPwd = (EditText)view.findViewById(R.id.oldpwd_edit);
		  newPwd = (EditText)view.findViewById(R.id.newpwd_edit);
		  reNewPwd = (EditText)view.findViewById(R.id.newpwd_editcheck);
		   //注册文本输入框的监听器
		  oldPwd.setOnFocusChangeListener(oldPWfFocusChangeListener);
		  newPwd.setOnFocusChangeListener(newPWFocusChangeListener);
		  reNewPwd.setOnFocusChangeListener(confirmNewPWFocusChangeListener);
		  
		  group.addView(view);
		  pwdView.setVisibility(View.VISIBLE);
		  textView.setVisibility(View.GONE);
		 }
	
	/**
	 * 判断字符个数（包含汉字）不能超过长度50
	 */
    final boolean checkPW(String sm){
    	// Counts GBK bytes: re-decoding the GBK bytes as ISO8859_1 gives one char per byte, so
    	// "ab" plus one Chinese character counts as 4. Only lengths 1 to 50 pass; an empty string
    	// gives false.
    	boolean flag = false;
    	try{
            int chineseLength = (new String(sm.getBytes("GBK"), "ISO8859_1"))
                      .length();
            if (0 < chineseLength && chineseLength <= 50) {
            	flag = true;
            }
    	}catch (UnsupportedEncodingException e){
    		e.printStackTrace();
    	}
    	return flag;
    }
 //密码须为6-30位字母或数字
    final boolean checkPasswordLength(String psw){
    	// matches() checks the whole string: "abc12" (5 chars) fails, "abc123" passes, and any
    	// space or symbol fails.
    	String pattern = "[A-Za-z0-9]{6,30}";
    	return psw.matches(pattern);
    	
    }
    @Override
	public boolean handleBackKeyEvent() {
		// Fixed defaults for the ComponentCallback contract; this dialog neither consumes the back
		// key nor reports a function id or cache type.
		return false;
	}
	@Override
	public int getFunid() {
		return 0;
	}
	@Override
	public void onLoadedNotify(Object data) {
		
	}
	@Override
	public void onUnloadedNotify(Object data) {
	
	}
	@Override
	public boolean recycle() {
		return false;
	}
	@Override
	public BasePage getController() {
		return controller;
	}
	@Override
	public int getCacheType() {
		return 0;
	}
	@Override
	public void onChangeThemeNotify(String themeDir) {
	}
	
	/** Called when OK button was clicked */
	private void doOK() {
		// Runs only after onClick has done its id-specific work and dispatched -3001; -2019 and
		// -2043 always return earlier and never get here.
		switch (controller.getFunId()) {
		case -2096:
			// Applies the delete-local-file choice only when the current page has function id 4444
			// and a BookshelfView on top.
			BasePage current = PageManager.getInstance().getCurrentController();
			if(null != current && 4444 == current.getFunId()){
				ComponentCallback topPage = current.getTopPage();
				if(topPage instanceof BookshelfView){
					BookshelfAdapter adapter = (BookshelfAdapter)((BookshelfView)topPage).getAdapter();
					if(null != adapter){
						adapter.selectAll(isCheckChoose);
					}
				}
			}
			break;
			
		case -2095:
			// An unbind payload that is a NetRequest is passed to
			// BookRequestManager.decorateRequest.
			if(data !=null & data instanceof NetRequest) {
				NetRequest bookRequest = (NetRequest)data;
				BookRequestManager.getInstance().decorateRequest(bookRequest);
			}
			break;
			
		case -2089:
			BasePage page = PageManager.getInstance().getCurrentController();
			break;
			
		case -2050:
			// Exit
			int type = 0;
			try {
				if ((exitType != null) && !exitType.equals(""))
				type = Integer.parseInt(exitType);
			} catch (Exception e) {
				// 解析失败时使用默认退出方式
			} finally {
				// In finally, so the exit type is stored and the app finishes whether or not
				// parsing succeeded.
				SettingsStore.getInstance().setExitType(type);
				GGBookMini.getInstance().finish();
			}
			break;
		case -2042:
			// Clears the login state, then opens local request -1015 through PageManager.
			logout();
			NetRequest request = UrlHelper.createLocalRequest(-1015);
			PageManager.getInstance().open(request);
			break;
		case -2020:
			// The stored request gets a zero retry count and is sent again on a new HttpNetTask.
			if (this.data instanceof NetRequest) {
				NetRequest retryRequest = (NetRequest) this.data;
				retryRequest.setCancelled(true);
				retryRequest.setRetryCount(0);
				new HttpNetTask(retryRequest).start();
			}
			break;
		case -2018:
			// Opens the system wireless settings screen from the application instance.
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			GGBookMini.getInstance().startActivity(intent);
			break;
		}
	}
	
	/** Called when Cancel button was clicked */
	private void doCancel() {
		controller.getFunId();
	}
	
	/**
	 * Clears the in-memory account and token; the password is cleared only when loginType is "0",
	 * and the QQ open id only when QQ login was active.
	 */
	private void logout() {
		ReaderSettings.account = "";
		if(ReaderSettings.loginType.equals("0"))
			ReaderSettings.password = "";
		ReaderSettings.sessionToken = "";
		if(SettingsStore.getInstance().isQqLogin()){
			ReaderSettings.qqOpenId = "";
		}
		SettingsStore.getInstance().setPhoneLogin(false);
		SettingsStore.getInstance().setQqLogin(false);
		// User info is saved after the flags are reset, then the stored QQ open id is blanked and
		// listeners are told through ConfigNotifier with code 10.
		SettingsStore.getInstance().saveUserInfo();
		SettingsStore.getInstance().setQqOpenId("");
		
		ConfigNotifier.instance.onConfigChanged((byte) 10);
	}
	
	@Override
	public void onClick(View v) {
		// Id-specific handling runs first; branches that return skip both the -3001 dispatch and
		// doOK or doCancel below.
		int funId = controller.getFunId();
			if(-2050 == funId){
				// Read here because doOK needs it and does not look at the request itself.
				exitType = UrlHelper.getQueryParam(controller.getRequestName(), "exitType");
			}else if(-2019 == funId){
				int key = v.getId();
				 // Cancel detaches the focus listeners, hides the keyboard and dispatches -3001
				 // itself before returning.
				 if (key == R.id.button_cancel) {
					 if(null != oldPwd){
						    oldPwd.setOnFocusChangeListener(null);
					    }
					    if(null != newPwd){
					    	newPwd.setOnFocusChangeListener(null);
					    }
					    if(null != reNewPwd){
					    	reNewPwd.setOnFocusChangeListener(null);
					    }
					 FileUtils.hideKeyboard((Activity) context);  //cancel时，键盘关闭
					 ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
					 return ;
				 }
				String oldPw = oldPwd.getText().toString();
				String oldPwToString = oldPw.trim();
			    String newPw = newPwd.getText().toString();
			    String newPwToString = newPw.trim();
			    String newPw2 = reNewPwd.getText().toString();
			    String newPw2ToString = newPw2.trim();
			    // Checks run in order and stop at the first failure: empty old password, old
			    // password not equal to ReaderSettings.password, empty or over-long new password,
			    // bad length or characters, mismatch.
			    if(oldPwToString.equals("")){
					Toast.makeText(context, "旧密码不能为空", Toast.LENGTH_SHORT).show();
					return ;
				  }else if( !oldPwToString.equals(ReaderSettings.password) ){
						Toast.makeText(context, "旧密码错误，请输入正确的旧密码", Toast.LENGTH_SHORT).show();
						return ;
				}else if(!checkPW(newPwToString)||newPwToString.equals("")||newPw2ToString.equals("")){
						Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}else if(!checkPasswordLength(newPwToString)){
						Toast.makeText(context, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
						return ;
					}else if(!newPwToString.equals(newPw2ToString)&&!newPw2ToString.equals("")){
						Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
						return;
					}else if(newPwToString.equals(newPw2ToString)&&!newPw2ToString.equals("")){
						FileUtils.hideKeyboard((Activity) context);  //当点击确定键盘也收起
						// A network type of -1 stops the submit with a toast and leaves the dialog
						// open.
						if(-1 == NetTaskManager.getNetworkType()){
							Toast.makeText(context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
							return ;
						}
						// Requires the controller to be a UserAccountRequest; the server reply
						// comes back through onUpdateDateNotify.
						NetRequest changePW = ((UserAccountRequest)controller)
						.buildChangePasswordUrl(ReaderSettings.account, oldPwToString, newPwToString);
						((UserAccountRequest)controller).submit(changePW);
						return;
					}
			}else if(-2051 == funId){
				// Creates the shortcut and stores the "do not show again" flag; then the shared
				// dispatch and doOK run.
				if (v.getId() == R.id.button_ok) {
					GGBookMini.getInstance().createShortcut();
					SettingsStore.getInstance().setAddShortcut(isCheckChoose);
				}
			}else if(-2043 == funId){
				if (v.getId() == R.id.button_ok) {
					// first is the book title and second its path; the stored path is "ggbooknet/"
					// plus the title.
					if(this.data instanceof StringPair) {
						StringPair message = (StringPair) this.data;
						String title = message.first;
						String bookPath = message.second;
						String filePath = "ggbooknet/" + title;
						
						BookStore bs = BookStore.getInstance();
						BookRecord book = bs.getBookByPath(filePath);
						// A new path is added to the store; an existing record has its type set to
						// 6.
						if (book == null) {
							bs.addBookByPath(title+"", bookPath);
						} else {
							bs.updateBookType(book.id, 6);
						}
						Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();
						
						// Refreshes the bookshelf when page 4444 is current, or disables the add
						// button when page -1013 shows a BookIntroductionPageView.
						BasePage current = PageManager.getInstance().getCurrentController();
						int funId2 = null != current ? current.getFunId() : 0;
						if(null != current && 4444 == funId2){
							ComponentCallback topPage = current.getTopPage();
							if(topPage instanceof BookshelfView){
								BookshelfView bookshelfView = (BookshelfView)topPage;
								BookshelfAdapter adapter=(BookshelfAdapter)bookshelfView.getAdapter();
								adapter.importBooks(null);
							}
						}else if(null != current && -1013 == funId2){
							ComponentCallback topPage = current.getTopPage();
							if(topPage instanceof BookIntroductionPageView){
								BookIntroductionPageView introdcutionView = ((BookIntroductionPageView)topPage);
								introdcutionView.getBookIntroductionView().addbtnCanNotClick();
							}
						}
					}
				}
				// This branch always returns after dispatching -3001, so it never reaches doOK.
				String url = UrlHelper.buildLocalUrl(-3001);
				ActionDispatcher.handleUrl(url);
				ActionDispatcher.handleUrl(url);
				return;
			}else if(-2041 == funId){
				// On OK the StringPair's second value is the update URL; the first held the notes
				// shown in init.
				if (v.getId() == R.id.button_ok && this.data instanceof StringPair) {
					String url = ((StringPair) this.data).second;
					// 是否安装了已知的应用市场
					boolean isMarket = false;
					// Probes a fixed list of nine package names in order and stops at the first
					// one installed.
					if(isExistMarket("com.mappn.gfan")){
						isMarket = true;
					}else if(isExistMarket("com.hiapk.marketpho")){
						isMarket = true;
					}else if(isExistMarket("com.tencent.android.qqdownloader")){
						 isMarket = true;
					}else if(isExistMarket("com.wandoujia.phoenix2")){
						 isMarket = true;
					}else if(isExistMarket("com.eoemobile.netmarket")) {
						 isMarket = true;
					}else if(isExistMarket("com.evrotia.market")) {
						 isMarket = true;
					}else if(isExistMarket("com.qihoo.appstore")) {
						 isMarket = true;
					}else if(isExistMarket("com.nduoa.nmarket")) {
						 isMarket = true;
					}else if(isExistMarket("com.yingyonghui.market")){
						 isMarket = true;
					}
					// The check-for-update choice is saved before either intent is started.
					SettingsStore.getInstance().setCheckForUpdate(isCheckChoose2);
						// 如果有市场的时候
						if(isMarket){
							Intent apkcenter = new Intent(Intent.ACTION_VIEW);
							apkcenter.setData(Uri.parse("market://details?id="+GGBookMini.getInstance().getPackageName()));
							GGBookMini.getInstance().startActivity(apkcenter);
						}else{
							//得到安装包的下载地址
							String outer = UrlHelper.getQueryParam(url, "outx");
							Intent apkcenter = new Intent();
							apkcenter.setAction("android.intent.action.VIEW");
							apkcenter.setData(Uri.parse(outer));
							GGBookMini.getInstance().startActivity(apkcenter);
						}
				}
			}
		// Every path that does not return above dispatches -3001, then the pressed button picks
		// doCancel or doOK.
		ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
		int key = v.getId();
		if (key == R.id.button_cancel) {
			doCancel();
		}else if(key == R.id.button_ok){
			doOK();
		}
	}
	@Override
	public int onUpdateDateNotify(String requester, Object data, byte dataType) {
		// Only replies tagged "9" are handled; a message containing "100" anywhere counts as
		// success.
		if (requester.equals("9")) {
			LoginResponse response=(LoginResponse)data;
			String respose = response.getMessage();
			if(-1 != respose.indexOf("100")){
				// Shows the message from index 4 on, so the reply must have at least four
				// characters. On success the new password from the response is stored and saved
				// before -3001 is dispatched.
				String responseFormat = respose.substring(4);
				ReaderSettings.password = response.getPassword();
				SettingsStore.getInstance().saveUserInfo();//将password保存
				ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
				 Toast.makeText(context, responseFormat, Toast.LENGTH_SHORT).show();
			}else{
				String responseFormat = respose.substring(4);
				Toast.makeText(context, responseFormat, Toast.LENGTH_SHORT).show();
					
			}
		}
		return 0;
	}
	@Override
	public void onOperationResultNotify(Object Data, byte state) {
		
	}
	
    /**
     * Returns true when getPackageInfo finds the package with flags 0; NameNotFoundException is
     * logged and gives false.
     */
    public boolean isExistMarket(String address) {
		// 是否安装了指定包名的应用
		PackageManager ps = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = ps.getPackageInfo(address, 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = null;
			e.printStackTrace();
		}

		if (pi != null) {
			return true;
		} else {
			return false;
		}

	}
}
