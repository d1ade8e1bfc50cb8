/*
 * Shows a payment page: it inflates a fixed layout into itself, adds one button for each item of
 * the PageInfo it was given, lists that PageInfo's tip lines, and sets up a top bar whose back
 * control dispatches a local URL. Each pay button gets its own PayClickListener holding the item
 * id; that listener reads this page's context, controller and checkApn result to decide whether to
 * submit a pay request. The component callbacks keep no state: they return fixed values or do
 * nothing.
 */
package com.jb.epay;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ActionDispatcher;
import com.jb.ggbook.ui.component.tabitem.PageInfo;
import com.jb.ggbook.ui.component.tabitem.PageItem;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class CartoonBasePay extends RelativeLayout implements View.OnClickListener,
		ComponentCallback {

	/**
	 * Return codes of checkApn; PayClickListener only proceeds when the result equals CMWAP (1).
	 */
	private final static int WIFI = 0;
	private final static int CMWAP = 1;
	private final static int CMNET = 2;

	
	private LinearLayout tipLayout;
	private LinearLayout payButtonLayout;
	private LinearLayout progressBarLayout;
	private ImageView topViewLeftButton;
	private TextView topViewLeftText;
	private TextView topViewTitle;

	private LayoutInflater inflater;

	private int funid;
	/**
	 * Left package-visible so PayClickListener can submit requests through it.
	 */
	BasePage controller;

	/**
	 * Also read by PayClickListener to show its toasts.
	 */
	Context context;
	
	
	/**
	 * Stays null unless the constructor's last argument is a PageInfo; init reads it unchecked, so
	 * callers must pass one.
	 */
	private PageInfo cartoonBasePageInfo;
	

	
	public CartoonBasePay(Context context, BasePage controller, int funid,
			int cartoonBookId, Object cartoonBasePageInfo) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.funid = funid;
		if (cartoonBasePageInfo != null && cartoonBasePageInfo instanceof PageInfo) {
			this.cartoonBasePageInfo = (PageInfo) cartoonBasePageInfo;
		}
		// Runs after the fields are set, because init builds the buttons and tips from
		// cartoonBasePageInfo and hands this page to each listener.
		init();
	}
	
	
	// Classifies the active access point: cmwap, otherwise 3G or none counts as WIFI, the rest as CMNET.
	final int checkApn() {
		Context ctx = GGBookMini.getInstance();
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// No connection, or a connection without extra info, such as Wi-Fi, counts as WIFI.
		if (networkInfo == null || networkInfo.getExtraInfo() == null)
			return WIFI;

		String extraStr = networkInfo.getExtraInfo().toLowerCase();
		if (extraStr == null)
			return WIFI;

		// The extra info was lowercased above, so an extra info of "CMWAP" also yields CMWAP.
		if (extraStr.equals("cmwap"))
			return CMWAP;
		if (extraStr.equals("3gnet"))
			return WIFI;
		if (extraStr.equals("3gwap"))
			return WIFI;

		// Any other named access point, for example "cmnet", falls through to here.
		return CMNET;
	}

	/**
	 * Binds the top bar views inside the inflated layout, clears the title and routes clicks on
	 * both the image and the text label to onClick, which treats either one as back.
	 */
	private void topViewInit(View topViewLayout) {
		topViewLeftButton = (ImageView) topViewLayout.findViewById(R.id.img1);
		topViewLeftText = (TextView) topViewLayout.findViewById(R.id.text1);
		topViewTitle = (TextView) topViewLayout.findViewById(R.id.title);
		topViewTitle.setTextColor(Color.WHITE);
		topViewTitle.setText("");
		topViewTitle.setVisibility(View.VISIBLE);
		topViewLeftButton.setOnClickListener(this);
		topViewLeftText.setOnClickListener(this);
		topViewLeftText.setVisibility(View.VISIBLE);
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
		return controller;
	}
	
	@Override
	public int getFunid() {
		return funid;
	}

	/**
	 * Theme, load, operation and unload notifications are ignored; the page content is built once
	 * in init and never refreshed.
	 */
	@Override
	public void onChangeThemeNotify(String newSkin) {

	}

	@Override
	public void onLoadedNotify(Object cookieObj) {
	}

	@Override
	public void onOperationResultNotify(Object result, byte touchEventType) {
	}

	@Override
	public int onUpdateDateNotify(String aim, Object data, byte viewdirect) {
		return 0;
	}

	@Override
	public void onUnloadedNotify(Object cookieObj) {

	}

	@Override
	public boolean recycle() {
		return false;
	}

	public void init() {
		inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated layout directly to this RelativeLayout,
		// so rl_content is this view.
		View rl_content = inflater.inflate(R.layout.cartoon_base_pay_layout,
				this);

		progressBarLayout = (LinearLayout) rl_content
				.findViewById(R.id.progressbarview);
		progressBarLayout.setVisibility(View.GONE);

		payButtonLayout = (LinearLayout) rl_content
				.findViewById(R.id.pay_layout);
		
		// Buttons are added in list order; an empty item list leaves the pay area empty.
		List<PageItem> payItems = cartoonBasePageInfo.getItems();
		Iterator<PageItem> it = payItems.iterator();
		while (it.hasNext()) {
			PageItem pi = it.next();
			String itemId = pi.getId();
			String payTitle = pi.getTitle();

			// Full width, with the height taken from a dimension resource and a 5 pixel gap below
			// each button.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					context.getResources().getDimensionPixelSize(
							R.dimen.cartoon_base_button_height));
			lp.bottomMargin = 5;
			Button button = new Button(context);
			button.setText(payTitle);
			// Each button carries its item id both as its tag and in its own listener, so a tap
			// pays for exactly that item.
			button.setTag(itemId);
			button.setTextSize(17);
			button.setPadding(20, 0, 0, 0);
			button.setTextColor(context.getResources().getColor(
					R.color.alipay_black_font));

			button.setBackgroundResource(R.drawable.alipay_list_selector);

			button.setGravity(Gravity.CENTER_VERTICAL);
			button.setPadding(20, 0, 0, 0);
			button.setOnClickListener(new PayClickListener(this,itemId));
			payButtonLayout.addView(button, lp);
		}
		
		TextView tvBaseTip = (TextView)rl_content.findViewById(R.id.cartoon_base_tip);
		tvBaseTip.setText(cartoonBasePageInfo.getTip());
		
		tipLayout = (LinearLayout) rl_content
				.findViewById(R.id.tip_layout);
		// getTips must return an array; an empty one adds no tip views.
		String[] cartoonTips = cartoonBasePageInfo.getTips();	
		LinearLayout.LayoutParams tipLp = null;
		String tip = null;
		int size = cartoonTips.length;
		for (int i = 0; i < size; i++) {
			tip = cartoonTips[i];
			tipLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);	
			TextView tipView = new TextView(context);
			tipView.setText(tip);
			tipView.setTextColor(context.getApplicationContext().getResources().getColor(R.color.alipay_black_font));
			tipView.setGravity(Gravity.CENTER_VERTICAL);
			tipView.setTextSize(16.0f);
			tipLayout.addView(tipView,tipLp);
		}
		
		// The top bar is wired last, after all content views exist.
		topViewInit(rl_content);
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// An open menu is closed before any click is handled.
		if (GGBookMini.getInstance().isDrawing()) {
			GGBookMini.getInstance().setMenuShown(false);
		}
		int id = v.getId();
		// Only the top bar's image and text are handled here; the pay buttons have their own
		// listeners.
		if (id == R.id.img1 || id == R.id.text1) {
			ActionDispatcher.handleUrl(UrlHelper
					.buildLocalUrl(-3001));
		}
	}

}
