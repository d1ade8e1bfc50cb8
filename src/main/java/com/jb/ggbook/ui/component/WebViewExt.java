/*
 * Hosts a WebView page under a title bar with a back control. The constructor inflates
 * webview_layout and sets up the WebView with JavaScript, zoom, no cache, a JavaScript bridge and
 * PayWebClient. It then loads either the outx value from the controller's request name or the
 * given url. The back key steps back in WebView history except on listed pages, and the back
 * control dispatches the local -3001 url. updateCurrentAPN changes the preferred APN and registers
 * NetworkChangeReceiver, which dispatches the same url and unregisters itself once the mobile
 * network reports cmnet.
 */
package com.jb.ggbook.ui.component;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.epay.PayWebClient;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

public class WebViewExt extends FrameLayout implements View.OnClickListener,
		ComponentCallback {
	
	private BasePage controller;
	private Context context;
	WebView webView;
	private int m_funId;
	/**
	 * Assigned only by updateCurrentAPN and cleared by the receiver itself, so at most one
	 * registration stays live.
	 */
	WebViewExt.NetworkChangeReceiver mNChangeReceiver;
	/**
	 * Telephony provider URIs: the preferred-APN row that updateCurrentAPN writes, and the APN
	 * table it queries.
	 */
	public static final Uri CURRENT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_LIST_URI = Uri.parse("content://telephony/carriers");
	
	private LayoutInflater  inflater; 
	
	private ImageView topViewLeftButton;
	private TextView topViewLeftText;
	private ImageView topVIewRightButton;
	private TextView  topViewRightText;
	private TextView  topViewTitle;
	private Bitmap backIconBitmap;
	
	public WebViewExt(Context context, BasePage controller, int i, Object url) {
		super(context);
		this.controller = controller;
		this.context = context;
		m_funId = i;
		init(url);
	}

	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public int getFunid() {
		return m_funId;
	}
	
	@Override
	public boolean handleBackKeyEvent() {
		// Returning false leaves the back key to the caller.
		if (webView == null) {
			return false;
		}
		String url;
		if (webView.canGoBack()) {
			url = webView.getUrl();
			// History is used only when the current url contains none of these fragments; on those
			// pages false is returned, so back leaves the web view instead.
			if (-1 == url.indexOf("http://wappaygw.alipay.com")
					&& -1 == url.indexOf(ReaderSettings.blockedUrlPart)
					&& -1 == url.indexOf("validator.jsp")
					&& -1 == url.indexOf("cmcccard/req.jsp")
					&& -1 == url.indexOf("ggbook_android_pay_end.jsp")
					&& -1 == url.indexOf("main.jsp")
					&& -1 == url.indexOf("http://203.0.113.18:8080/bpss/index.jsp")
					) {
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The back icon and its label both trigger the same local -3001 action.
		if (viewId == R.id.img1 || viewId == R.id.text1) {
				ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
		}
	}

	@Override
	public void onChangeThemeNotify(String idname) {
		
	}

	@Override
	public void onLoadedNotify(Object source) {
		
	}

	@Override
	public void onOperationResultNotify(Object Source, byte result) {
		
	}

	@Override
	public void onUnloadedNotify(Object source) {
		
	}

	@Override
	public int onUpdateDateNotify(String key, Object subKey, byte notifyType) {
		if(notifyType == 2) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean recycle() {
		return false;
	}

	private void init(Object url){
		inflater = LayoutInflater.from(context);
		FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.webview_layout, this);
		WebView.enablePlatformNotifications();
		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.setHttpAuthUsernamePassword("10.0.0.172", "", "", "");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// Pages are always fetched from the network, never from WebView's cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocusFromTouch(); 
		// Page JavaScript reaches a WebViewHolder bound to this view through the global name
		// ggbookcontact.
		webView.addJavascriptInterface(new WebViewHolder(this), "ggbookcontact");
		
		webView.setOnTouchListener(new WebViewTouchListener(this));
		webView.setWebChromeClient(new WebViewChromeClient(this));
		
		// Navigation callbacks go to PayWebClient, built with the controller and this WebView.
		webView.setWebViewClient(new PayWebClient(controller, webView));
		// With no controller nothing is loaded. A request name containing outx supplies the page
		// url through its outx query value; otherwise url is loaded through toString, so it must
		// not be null then.
		if (controller != null) {
			String requestName = controller.getRequestName();
			if (null != requestName && -1 != requestName.indexOf("outx")) {
			        String dataUrl = UrlHelper.getQueryParam(requestName, "outx");
			        webView.loadUrl(dataUrl);
			} else {
				webView.loadUrl(url.toString());
			}
		}
		topViewInit(rootView);
	}
	
	private void topViewInit(View rootView){
		topViewLeftButton  = (ImageView) rootView.findViewById(R.id.img1);
		topViewLeftText = (TextView   )rootView.findViewById(R.id.text1);
		topVIewRightButton = (ImageView)rootView.findViewById(R.id.img2);
		topViewRightText   = (TextView )rootView.findViewById(R.id.text2);
		topViewTitle       = (TextView) rootView.findViewById(R.id.title);
		topViewTitle.setTextColor(-1);
		topViewTitle.setText("");
		topViewTitle.setVisibility(View.VISIBLE);
		topViewLeftButton.setOnClickListener(this);
		topViewLeftText.setOnClickListener(this);
		
		// Right-side controls are hidden, leaving only the left back control and the empty title.
		topVIewRightButton.setVisibility(View.INVISIBLE);
		topViewRightText.setVisibility(View.GONE);
		topViewLeftText.setVisibility(View.VISIBLE);
		topViewLeftText.setText("返回");
		topViewLeftText.setTextColor(-1);
		topViewRightText.setVisibility(View.GONE);
		
		topViewLeftButton.setBackgroundResource(R.drawable.back_button_selector);	
	}
	
	public class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();
			// Only connectivity broadcasts are acted on, and only while some network is active.
			if("android.net.conn.CONNECTIVITY_CHANGE".equals(action)){
				ConnectivityManager connectManager=(ConnectivityManager)GGBookMini.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			    	if(connectManager.getActiveNetworkInfo()!=null){
			    		NetworkInfo info=connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			    		// The mobile network's extra info holds the APN name; missing mobile info
			    		// gives null, which never equals cmnet.
			    		String NetType = info == null ? null : info.getExtraInfo();
			    		if("cmnet".equals(NetType)){
			    			// The null check makes this run once, because the field is cleared
			    			// after unregistering, so a later broadcast does nothing.
			    			if(mNChangeReceiver != null){
			    				GGBookMini.getInstance().setMenuShown(true);
								ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
								GGBookMini.getInstance().unregisterReceiver(mNChangeReceiver);
								mNChangeReceiver = null;
			    			}
			    		}
			    	}
			}
		}
	}
	
	 /**
	  * Makes the current APN row whose apn matches the lowercased apnFriendName the preferred APN,
	  * then watches connectivity; returns 1 on success, and 0 when no row matches or a
	  * SQLException occurs.
	  */
	 public int updateCurrentAPN(ContentResolver resolver, String apnFriendName) {
		    String id;
		    
		    /* query APN_ID */
		    Cursor apnCursor = null;
		    try {
			    // Only the first matching row's _id is used.
			    apnCursor = resolver.query(APN_LIST_URI, null, " apn = ? and current = 1", new String[]{apnFriendName.toLowerCase()}, null);
			    id = null;
			    if (apnCursor != null && apnCursor.moveToFirst()) {
			    	id = apnCursor.getString(apnCursor.getColumnIndex("_id"));
			    }
			    if (apnCursor != null) {
			    	apnCursor.close();
			    }
			    // With no matching APN, nothing is changed and no receiver is registered.
			    if(id == null) {
			    	return 0;
			    }
			    
			    /* update APN_ID to system */
			    ContentValues values = new ContentValues();
			    values.put("apn_id", id);
			    resolver.update(CURRENT_APN_URI, values, null, null);
			    
			    IntentFilter pIntentFilter = new IntentFilter(  
	                    "android.net.conn.CONNECTIVITY_CHANGE");  
	            // Any earlier receiver is unregistered before the new one replaces it, so repeated
	            // calls never leave two registered.
	            if (mNChangeReceiver != null) {
	            	GGBookMini.getInstance().unregisterReceiver(mNChangeReceiver);
	            }
	            mNChangeReceiver = new NetworkChangeReceiver();
	            GGBookMini.getInstance().registerReceiver(mNChangeReceiver, pIntentFilter);
			    
		    } catch (SQLException ex) {
		    	// A SQLException from the query or the update gives 0 and skips receiver
		    	// registration.
		    	if(apnCursor != null) {
			    	apnCursor.close();
		    	}
			    return 0;
		    } finally {
			    if(apnCursor != null) {
			    	apnCursor.close();
			    }
		    }
		    
		    
		    return 1;
		}

}
