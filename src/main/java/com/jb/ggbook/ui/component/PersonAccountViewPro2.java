/*
 * Builds the account screen as a vertical LinearLayout: the constructor inflates the layout and
 * binds four function entries of types 1, 2, 5 and 9 to reusable row holders by index. When the
 * page loads, onLoadedNotify either auto-logs in or requests user info. The answer comes back
 * through onUpdateDateNotify, which records the load time and fills name, balance, score, renew
 * state and server links via setUserInfoData. funItemList and holderList are paired by index, and
 * modifyXudingState relies on that pairing. onClick routes row taps by the item's type, and the
 * phone-bind and recharge buttons by view id.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.page.ToastPage;
import com.jb.ggbook.api.response.UserInfoResponse;
import com.jb.ggbook.api.response.model.Link;
import com.jb.ggbook.api.response.model.UserInfo;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.RechargePayTask;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetListener;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.net.task.BaseNetTask;

import java.util.ArrayList;

public class PersonAccountViewPro2 extends LinearLayout implements View.OnClickListener, NetListener, ComponentCallback
{
	/**
	 * Page that owns this view; RequestData sends the user-info request through it, and getFunid
	 * reads its function id.
	 */
	private BasePage controller;
	private Context context;
	/**
	 * Type codes matched against FunItem.type in onClick and modifyXudingState; initData assigns
	 * the same literal values 1, 2, 5 and 9.
	 */
	public final int chongzhijiluId = 1;
	public final int xiaofeijiluId = 2;
	public final int quxiaoxudingId = 5;
	public final int xiaoxizhongxinId = 9;
	private LayoutInflater inflater = null;
	private TextView userId = null;
	private TextView userScore;
	private TextView phoneBindText = null;
	private TextView phoneNumText = null;
	private ImageView bindPhoneImg = null;
	private LinearLayout phoneBind = null;

	private TextView balanceId = null;
	private Button chongZhi = null;
	LinearLayout progressbarView = null;
	private LinearLayout linkLL;
	private LinearLayout groupApp;
	private RelativeLayout qqGroup;
	private TextView qqbindText;
	private LinearLayout linearLayout;
	/**
	 * One holder per inflated row, filled in initView; index i here pairs with index i in
	 * funItemList.
	 */
	ArrayList<FunItemHolder> holderList = null;
	private LinearLayout group1 = null;
	private LinearLayout group2 = null;
	private LinearLayout group3 = null;
	ArrayList<FunItem> funItemList = null;
	private String personitem1 = null;
	private String personitem2 = null;
	private String personitem5 = null;
	private String personitem9 = null;

	private String phoneBindString = null;
	private Drawable quxiaoXudingIcon = null;
	private Drawable quxiaoXudingUnableIcon = null;
	/**
	 * Unread message count: msgTotalCount minus the entries in the stored read list, never below
	 * 0.
	 */
	int msgCount = 0;
	private String qqNickName;
	boolean isBindQQ;
	boolean isThisPage;
	public String mAccessToken;
	public String mOpenId;
	public String mAppid = "YOUR_QQ_APP_ID";

	public PersonAccountViewPro2(Context context, BasePage contro)
	{
		super(context);
		this.context = context;
		this.controller = contro;
		initView();

	}

	/**
	 * Must run after initView has loaded the personitem strings and created funItemList, as
	 * initView does. Entries are added in fixed order, so indices 0 to 3 hold types 1, 2, 5 and 9.
	 */
	private void initData()
	{

		FunItem rechargeRecordItem = new FunItem(this);
		rechargeRecordItem.type = 1;
		rechargeRecordItem.title = personitem1;
		rechargeRecordItem.icon = context.getResources().getDrawable(R.drawable.personicon_chongzhijilu);
		FunItem consumptionRecordItem = new FunItem(this);
		consumptionRecordItem.type = 2;
		consumptionRecordItem.title = personitem2;
		consumptionRecordItem.icon = context.getResources().getDrawable(R.drawable.personicon_xiaofeijilu);
		FunItem unsubscribeItem = new FunItem(this);
		unsubscribeItem.type = 5;
		unsubscribeItem.title = personitem5;
		unsubscribeItem.icon = context.getResources().getDrawable(R.drawable.personicon_quxiaoxuding);
		FunItem messageCenterItem = new FunItem(this);
		messageCenterItem.type = 9;
		messageCenterItem.title = personitem9;
		messageCenterItem.icon = context.getResources().getDrawable(R.drawable.personicon_xiaoxizhongxin);
		funItemList.add(rechargeRecordItem);
		funItemList.add(consumptionRecordItem);
		funItemList.add(unsubscribeItem);
		funItemList.add(messageCenterItem);
	}

	/**
	 * Asks the controller for request kind 4012, then recomputes msgCount from the comma-separated
	 * read list and posts a badge refresh.
	 */
	protected void RequestData()
	{
		String path = UrlHelper.buildUrl(4012);
		controller.requestPage(path, 4012, null);
		String msgstr = SettingsStore.getInstance().getMsgIsRead();
		// An empty read list means nothing has been read, so every message counts as unread.
		if (msgstr.equals(""))
		{
			msgCount = ReaderSettings.msgTotalCount;
		}
		else
		{
			// Each comma-separated entry counts as one read message: a total of 5 with "a,b" gives
			// 5 - 2 = 3.
			String[] str = msgstr.split(",");
			msgCount = ReaderSettings.msgTotalCount - str.length;
		}
		// More read entries than the total would give a negative count, so it is clamped to 0.
		if (msgCount < 0)
		{

			msgCount = 0;
		}
		showMsgCount();

	}

	/**
	 * Builds a horizontally centred box holding one single-line text link; the link's target is
	 * stored as the text view's tag for the click listener.
	 */
	public LinearLayout addLinkItem(Link item)
	{
		LinearLayout boxLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_HORIZONTAL;
		boxLayout.setLayoutParams(lp1);

		ImageView itemImage = new ImageView(context);
		itemImage.setBackgroundResource(R.drawable.book_dir_hand);

		TextView itemText = new TextView(context);
		itemText.setText(item.getText());
		itemText.setTextColor(0xFF00A0E9);
		itemText.setSingleLine();
		itemText.setBackgroundResource(R.drawable.link_selector);
		itemText.setTag(item.getTarget());

		String css = item.getStyle();
		{

			// Font size defaults to 16 scaled by DisplayScaler.scale. A style string that parses
			// as an integer replaces it: "18" gives 18, while "18px" throws and the default stays.
			float fontSize = DisplayScaler.scale * 16;
			try
			{
				if (null != css && !css.equals(""))
				{
					fontSize = Integer.parseInt(css);
				}
			}
			catch (Exception e)
			{

			}
			itemText.setTextSize(fontSize);
		}

		itemText.setOnClickListener(new ItemTagClickListener(this));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, 6, 0);
		itemImage.setLayoutParams(lp2);
		itemImage.setPadding(0, 0, 4, 0);
		itemText.setPadding(3, 0, 3, 0);
		boxLayout.addView(itemText);
		boxLayout.setPadding(0, 5, 0, 10);
		return boxLayout;
	}

	/**
	 * Opens request kind 4476 with the device's IMEI and MAC added as query parameters;
	 * onLoadedNotify calls it when no user token is present.
	 */
	protected void autoLogin()
	{
		String mac = SettingsStore.getMacAddress();
		String imei = SettingsStore.getImei();
		NetRequest request = UrlHelper.createRequest(4476);

		String url = request.getUrl();
		url = UrlHelper.putQueryParam(url, "imei", imei);
		url = UrlHelper.putQueryParam(url, "mac", mac);

		request.setUrl(url);

		PageManager.getInstance().open(request);
	}

	@Override
	public boolean handleBackKeyEvent()
	{
		return false;
	}

	@Override
	public BasePage getController()
	{
		return (BasePage) controller;
	}

	@Override
	public int getFunid()
	{
		return controller.getFunId();
	}

	@Override
	public boolean recycle()
	{
		return false;
	}

	@Override
	public int getCacheType()
	{
		return 0;
	}

	@Override
	public void onUnloadedNotify(Object view)
	{
	}

	@Override
	public void onChangeThemeNotify(String theme)
	{
	}

	/**
	 * Runs each time the view is shown: stamps startTime for the load-time record, re-enables the
	 * recharge button that onClick disables, and shows the spinner until a response hides it.
	 */
	@Override
	public void onLoadedNotify(Object view)
	{
		this.startTime = System.currentTimeMillis();
		chongZhi.setClickable(true);
		progressbarView.setVisibility(View.VISIBLE);
		// A null or empty token means no session, so auto-login runs instead of the user-info
		// request.
		if (ReaderSettings.userToken == null || ReaderSettings.userToken.length() == 0)
		{
			autoLogin();
		}
		else
		{
			GGBookMini.getInstance().runOnUiThread(new RequestDataTask(this));

		}
	}

	/**
	 * Inflates the layout into this view, creates the function rows and binds them to the items.
	 * It is called from the constructor, so msgCount is still 0 at that point.
	 */
	public void initView()
	{
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
		    LinearLayout.LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		personitem1 = context.getResources().getString(R.string.personitem1);
		personitem2 = context.getResources().getString(R.string.personitem2);

		personitem5 = context.getResources().getString(R.string.personitem5);
		personitem9 = context.getResources().getString(R.string.personitem9);

		phoneBindString = context.getResources().getString(R.string.phonebind);

		quxiaoXudingIcon = context.getResources().getDrawable(R.drawable.personicon_quxiaoxuding);
		quxiaoXudingUnableIcon = context.getResources().getDrawable(R.drawable.personicon_quxiaoxuding_unable);

		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.person_account_view_pro2, this);
		MainTopView topViewObj = (MainTopView) findViewById(R.id.topview);
		topViewObj.SetTitle("账户");
		topViewObj.ShowBack();
		userId = (TextView) view.findViewById(R.id.username);
		userScore = (TextView) view.findViewById(R.id.jinfenvalue);
		phoneBind = (LinearLayout) view.findViewById(R.id.phonebind);
		phoneBindText = (TextView) view.findViewById(R.id.phonebindtext);
		phoneNumText = (TextView) view.findViewById(R.id.phonenum);

		bindPhoneImg = (ImageView) view.findViewById(R.id.phonebindicon);

		balanceId = (TextView) view.findViewById(R.id.yuevalue);
		chongZhi = (Button) view.findViewById(R.id.chongzhibutton);
		linkLL = (LinearLayout) view.findViewById(R.id.link);
		progressbarView = (LinearLayout) view.findViewById(R.id.progressbarview);
		Link item = new Link();
		// A blank placeholder link fills the link row until setUserInfoData clears the row and
		// adds the server's links.
		item.setText("   ");
		linkLL.addView(addLinkItem(item));
		linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		holderList = new ArrayList<FunItemHolder>();
		funItemList = new ArrayList<FunItem>();

		group1 = (LinearLayout) view.findViewById(R.id.group1);
		group2 = (LinearLayout) view.findViewById(R.id.group2);
		group3 = (LinearLayout) view.findViewById(R.id.group3);
		group1.removeAllViews();
		group2.removeAllViews();
		group3.removeAllViews();

		// One row is inflated per slot; the holder keeps the inner itemfun1 layout, while the
		// outer container is what gets added to a group.
		int num = 4;
		for (int i = 0; i < num; i++)
		{
			RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.personcenterfunitem_layout, null);
			RelativeLayout itemfun0 = (RelativeLayout) container.findViewById(R.id.itemfun1);
			ImageView imageView = (ImageView) container.findViewById(R.id.funicon1);
			TextView titleView = (TextView) container.findViewById(R.id.funtext1);
			TextView textNum = (TextView) container.findViewById(R.id.textnum1);

			FunItemHolder holder = new FunItemHolder(this);
			holder.container = itemfun0;
			holder.iconView = imageView;
			holder.titleView = titleView;
			holder.badgeView = textNum;
			holderList.add(holder);
			// Rows are bucketed by index: 0 to 3 go into group1, 4 to 7 into group2, and 8 and up
			// into group3.
			if (i < 4)
			{
				group1.addView(container);
			}
			else if (i < 8)
			{
				group2.addView(container);
			}
			else
			{
				group3.addView(container);

			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 makes the rows in a group share its space equally.
			lp.weight = 1.0f;
			container.setLayoutParams(lp);
		}
		initData();

		int dataLength = funItemList.size();
		int i;
		// i is declared outside the loop so the following while can continue from the first holder
		// that received no item.
		for (i = 0; i < dataLength; i++)
		{
			if (i < holderList.size())
			{
				FunItemHolder holder = holderList.get(i);
				FunItem item2 = funItemList.get(i);
				holder.iconView.setBackgroundDrawable(item2.icon);
				holder.titleView.setText(item2.title);
				holder.position = i;
				holder.container.setOnClickListener(this);
				holder.container.setTag(holder);
				// Only the type 9 entry gets a badge; with msgCount at 0 during construction, it
				// starts hidden.
				if (item2.type == 9)
				{
					holder.badgeView.setVisibility(View.VISIBLE);
					// Counts above 9 display "9", counts from 1 to 9 display the number, and 0
					// or less hides the badge.
					if (msgCount > 9)
					{
						holder.badgeView.setVisibility(View.VISIBLE);
						holder.badgeView.setText("9");
					}
					else
					{
						if (msgCount <= 0)
						{
							holder.badgeView.setVisibility(View.GONE);
							holder.badgeView.setText("0");
						}
						else
						{
							holder.badgeView.setVisibility(View.VISIBLE);
							holder.badgeView.setText(msgCount + "");
						}

					}

				}
				else
				{
					holder.badgeView.setVisibility(View.GONE);
				}

			}
		}
		while (i < holderList.size())
		{
			FunItemHolder holder = holderList.get(i);
			holder.container.setVisibility(View.GONE);
			holder.badgeView.setVisibility(View.GONE);
			// 隐藏多余的功能项
			i++;
		}

		if (SettingsStore.getInstance().isPhoneBound())
		{
			phoneBind.setVisibility(View.GONE);
			phoneNumText.setText(phoneBindString + ":");
		}

		phoneBind.setOnClickListener(this);
		chongZhi.setOnClickListener(this);
		userId.setText(ReaderSettings.userName);
		phoneBind.setVisibility(View.GONE);
	}

	/**
	 * Row taps are resolved through the FunItemHolder tag: its position indexes funItemList, and
	 * the item's type picks the request to open. Clicks on the phone-bind area and the recharge
	 * button are told apart by view id.
	 */
	@Override
	public void onClick(View target)
	{
		int id = target.getId();

		Object obj = target.getTag();
		if (null != obj && obj instanceof FunItemHolder)
		{
			FunItemHolder holder = (FunItemHolder) obj;
			// Guards against a holder whose position has no item, such as a row hidden by
			// initView.
			if (holder.position < funItemList.size())
			{

				FunItem item = funItemList.get(holder.position);
				if (null != item)
				{
					if (chongzhijiluId == item.type)
					{
						NetRequest request = UrlHelper.createRequest(4014);
						String url = request.getUrl();
						// Both record lists open at page 1 through the pn query parameter.
						url = UrlHelper.putQueryParam(url, "pn", 1);
						request.setUrl(url);
						PageManager.getInstance().open(request);
						// Usage counters in SettingsStore are incremented only when statistics are
						// enabled.
						if (ReaderSettings.statEnabled)
						{
							int touch = SettingsStore.getInstance().getAccountChargeList() + 1;
							SettingsStore.getInstance().setAccountChargeList(touch);
						}
					}
					else if (xiaofeijiluId == item.type)
					{
						NetRequest request = UrlHelper.createRequest(4013);
						String url = request.getUrl();
						url = UrlHelper.putQueryParam(url, "pn", 1);
						request.setUrl(url);
						PageManager.getInstance().open(request);
						if (ReaderSettings.statEnabled)
						{
							int touch = SettingsStore.getInstance().getAccountConsumeList() + 1;
							SettingsStore.getInstance().setAccountConsumeList(touch);
						}
					}
					else if (quxiaoxudingId == item.type)
					{
						String path = UrlHelper.buildUrl(4023);
						path = UrlHelper.putQueryParam(path, "auto", "2");
						NetRequest request = new NetRequest(path);
						request.setKind((byte) 4023);
						PageManager.getInstance().open(request);
						// This counter is incremented on every tap, unlike the stat counter below,
						// which also needs statEnabled.
						int touch = SettingsStore.getInstance().getCancelAutoBuy() + 1;
						SettingsStore.getInstance().setCancelAutoBuy(touch);
						if (ReaderSettings.statEnabled)
						{
							int touch2 = SettingsStore.getInstance().getAccountCancelRenew() + 1;
							SettingsStore.getInstance().setAccountCancelRenew(touch2);
						}
					}
					else if (xiaoxizhongxinId == item.type)
					{
						NetRequest request = UrlHelper.createRequest(4457);
						String url = request.getUrl();
						url = UrlHelper.putQueryParam(url, "pn", 1);
						request.setUrl(url);
						PageManager.getInstance().open(request);
					}
				}
			}

		}
		if (R.id.phonebind == id)
		{
			// Phone binding starts only when binding info is present; the stat counter counts the
			// tap either way.
			if (null != ReaderSettings.phoneBindInfo)
			{
				UrlHelper.handlePhoneBind((Context) GGBookMini.getInstance());
			}

			if (ReaderSettings.statEnabled)
			{
				int touch = SettingsStore.getInstance().getAccountBindPhone() + 1;
				SettingsStore.getInstance().setAccountBindPhone(touch);
			}
		}
		else if (R.id.chongzhibutton == id)
		{
			progressbarView.setVisibility(View.GONE);
			// A network type of -1 shows the network error toast and returns, leaving the button
			// clickable.
			if (-1 == NetTaskManager.getNetworkType())
			{
				Toast.makeText(context, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				// The recharge button is made unclickable before the recharge request is sent. The
				// request is marked retryable.
				chongZhi.setClickable(false);
				RechargePayTask.rechargeStartTime = System.currentTimeMillis();
				GGBookMini.getInstance().prepareRecharge();
				NetRequest request = UrlHelper.createRequest(4022);
				request.setRetryable(true);
				PageManager.getInstance().open(request);
			}
		}

	}

	/**
	 * Posts MsgBadgeUpdateTask to the UI thread through GGBookMini; RequestData calls this after
	 * updating msgCount.
	 */
	public void showMsgCount()
	{
		GGBookMini.getInstance().runOnUiThread(new MsgBadgeUpdateTask(this));
	}

	/**
	 * Stamped in onLoadedNotify; 0 means the load time for this showing has already been recorded.
	 */
	private long startTime;

	@Override
	public void onNetStartNotify(BaseNetTask task)
	{

	}

	@Override
	public void onNetSuccessNotify(BaseNetTask task)
	{
		// A successful task posts HideSpinnerTask and a failed one posts HideLoadingTask, both
		// through GGBookMini.runOnUiThread.
		GGBookMini.getInstance().runOnUiThread(new HideSpinnerTask(this));

	}

	@Override
	public void onNetFailNotify(BaseNetTask task, byte resultCode)
	{

		GGBookMini.getInstance().runOnUiThread(new HideLoadingTask(this));
	}

	@Override
	public void onNetResultNotify(byte resultCode, NetRequest netRequest)
	{

	}

	/**
	 * Result code 3 repeats RequestData. Any other code first records the load time once, then
	 * hides the progress view for code 2 or a NetRequest payload, or fills the screen from a
	 * UserInfoResponse. Returns 1 only when user info was applied.
	 */
	@Override
	public int onUpdateDateNotify(String key, Object data, byte resultCode)
	{
		int nRet = 0;
		if (resultCode == 3)
		{
			RequestData();
		}
		else
		{
			if (startTime != 0)
			{
				long endTime = System.currentTimeMillis();
				long timeLong = endTime - startTime;
				int nn = NetTaskManager.getNetworkType();
				// Stored as network type and elapsed milliseconds joined by "^": type 1 after 850
				// ms gives "1^850".
				String netTime = nn + "^" + timeLong;
				SettingsStore.getInstance().setTimeAccountLoad(netTime);
				// Clearing startTime keeps later updates from overwriting the first measurement.
				startTime = 0;
			}
			if (resultCode == 2 || data instanceof NetRequest)
			{
				// HideProgressTask runs after a 50 ms delay through View.postDelayed.
				postDelayed(new HideProgressTask(this), 50);
			}

			else if (null != data)
			{
				if (data instanceof UserInfoResponse)
				{
					UserInfoResponse userInfo = (UserInfoResponse) data;
					setUserInfoData(userInfo);
					nRet = 1;
				}

			}
		}
		return nRet;
	}

	/**
	 * Hides the spinner and fills name, balance, renew state, score and links from the response;
	 * the QQ-bound flag is kept in isBindQQ.
	 */
	public void setUserInfoData(UserInfoResponse mUserInfoResponse)
	{
		UserInfo mUserInfo = mUserInfoResponse.getUserInfo();
		progressbarView.setVisibility(View.GONE);
		String tmpId = ReaderSettings.userName;

		// The locally stored user name wins, and the server's name is used only when it is null or
		// empty. If both are empty, the label keeps its current text.
		if ((tmpId == null) || tmpId.equals(""))
		{
			tmpId = mUserInfo.getUserName();
		}
		if (!tmpId.equals(""))
		{
			userId.setText(tmpId);
		}

		phoneBind.setVisibility(View.GONE);

		balanceId.setText(mUserInfo.getBalance() + "谷粒");

		// An auto-renew value of 0 disables the type 5 row; any other value enables it.
		if (mUserInfo.getAutoRenew() == 0)
		{
			modifyXudingState(false);
		}
		else
		{
			modifyXudingState(true);
		}

		isBindQQ = mUserInfo.isQqBound();
		userScore.setText(mUserInfo.getScore() + "");
		ArrayList<Link> linkList = (ArrayList<Link>) mUserInfo.getLinks();
		// A null link list leaves the current row, including the placeholder, untouched; null
		// entries inside the list are skipped.
		if (null != linkList)
		{
			Link item = null;
			linkLL.removeAllViews();
			linkLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < linkList.size(); i++)
			{
				item = (Link) linkList.get(i);
				if (null != item)
				{
					linkLL.addView(addLinkItem(item));
				}
			}
		}
	}

	/**
	 * A result from a ToastPage disables the type 5 row.
	 */
	@Override
	public void onOperationResultNotify(Object object, byte flag)
	{
		if (object instanceof ToastPage)
		{
			modifyXudingState(false);
		}
	}

	/**
	 * Finds the first type 5 item and updates the holder at the same index. true makes the row
	 * clickable with the normal icon; false makes it unclickable with the disabled icon.
	 */
	public void modifyXudingState(boolean flag)
	{
		int length = funItemList.size();
		for (int i = 0; i < length; i++)
		{
			FunItem item = funItemList.get(i);
			if (null == item)
				continue;
			else if (item.type == this.quxiaoxudingId)
			{

				FunItemHolder holder2 = (FunItemHolder) holderList.get(i);

				if (flag)
				{
					holder2.container.setClickable(true);
					holder2.iconView.setBackgroundDrawable(quxiaoXudingIcon);

				}
				else
				{

					holder2.container.setClickable(false);
					holder2.iconView.setBackgroundDrawable(quxiaoXudingUnableIcon);

				}
				break;
			}
		}
	}

}
