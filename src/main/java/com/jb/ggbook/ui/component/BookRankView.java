/*
 * Builds a ranking screen of up to six swipeable tabs. Each tab is a ListViewFrame that wraps a
 * ListView backed by a RankListAdapter, and each tab is tied to a rank type (pty). init reads the
 * tab definitions, fills the pty and name fields by position, then registers the frames with the
 * slide container in a fixed order. When the shown screen changes, handleSlide requests page 1 for
 * an empty tab through controller.requestPage with funid 4002. Responses return through
 * onUpdateDateNotify, which routes them to a tab by the pty in the URL. startTime is shared by
 * these paths so that one load latency is stored per screen change or load.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jb.net.NetTaskManager;
import com.jb.net.NetRequest;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.protocol.model.RankTab;
import com.jb.ggbook.protocol.model.TextControl;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.componentpro.PageChangeCallback;
import com.jb.ggbook.ui.componentpro.SlideLayoutWithTitlePro;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.List;

/**
 * Acts as a page component whose notify methods are called by its BasePage controller. It also
 * receives slidePageChange from the slide container, because init registers it as the page-change
 * listener.
 */
public class BookRankView extends SlideLayoutWithTitleFrame implements ComponentCallback, PageChangeCallback {
	SlideLayoutWithTitlePro slide; // 左右滑屏内容

	ListViewFrame listViewFrameHost;
	ListViewFrame listViewFrameNewst;
	ListViewFrame listViewFrameBoy;
	ListViewFrame listViewFrameGirl;
	ListViewFrame listViewFrameExt1;
	ListViewFrame listViewFrameExt2;
	/**
	 * Static, so every instance shares one bottom bar and each new BookRankView replaces it.
	 */
	static BottomView bottomView;
	MainTopView mainTopView = null;

	BasePage controller;

	ListView rankListViewHotst;
	ListView rankListViewNewst;
	ListView rankListViewBoy;
	ListView rankListViewGirl;
	ListView rankListViewExt1;
	ListView rankListViewExt2;

	NetFailShowView netFailShowViewHotst;
	NetFailShowView netFailShowViewNewst;
	NetFailShowView netFailShowViewBoy;
	NetFailShowView netFailShowViewGirl;
	NetFailShowView netFailShowViewExt1;
	NetFailShowView netFailShowViewExt2;

	RankListAdapter rankAdapterHotst;
	RankListAdapter rankAdapterNewst;
	RankListAdapter rankAdapterBoy;
	RankListAdapter rankAdapterGirl;
	RankListAdapter rankAdapterExt1;
	RankListAdapter rankAdapterExt2;

	/**
	 * Rank type for the tab at each position, sent as the pty query parameter and compared with
	 * failed request URLs. A value of -1 means no tab filled that position, and handleSlide then
	 * sends no request.
	 */
	int pty1 = -1;
	int pty2 = -1;
	int pty3 = -1;
	int pty4 = -1;
	int pty5 = -1;
	int pty6 = -1;

	/**
	 * Tab titles by position, null until init fills them from the tab list or from the four
	 * defaults.
	 */
	private String tab1NameString = null;
	private String tab2NameString = null;
	private String tab3NameString = null;
	private String tab4NameString = null;
	private String tab5NameString = null;
	private String tab6NameString = null;

	/**
	 * Set when the page loads or the screen changes, and reset to 0 once a latency record is
	 * stored. Only the first response after each change is timed.
	 */
	private long startTime; // 延时统计

	Context context;

	/**
	 * controller and context must be assigned before init runs, because init passes both into
	 * every adapter and view it creates.
	 */
	public BookRankView(Context context, BasePage basePage) {
		super(context);
		this.controller = basePage;
		this.context = context;
		slide = this.getSlideView();


		mainTopView = new MainTopView(context, null);
		mainTopView.SetTitle("排行");
		this.addViewToBox(mainTopView);
		// The top bar spans the full width.
		mainTopView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;


		
		// Bottom tab bar with tab index 3 marked as current, placed in the frame's bottom box.
		bottomView=new BottomView(context);
		bottomView.setTab(3);
		this.addViewToBottomBox(bottomView);
		
		init();
	}

	private void init() {
		rankListViewHotst = new ListView(context);
		rankListViewNewst = new ListView(context);
		rankListViewBoy = new ListView(context);
		rankListViewGirl = new ListView(context);
		rankListViewExt1 = new ListView(context);
		rankListViewExt2 = new ListView(context);

		// Each of the six lists gets a transparent cache hint, no divider and no vertical
		// scrollbar, so their settings stay the same.
		rankListViewHotst.setCacheColorHint(0);
		rankListViewHotst.setDividerHeight(0);


		rankListViewHotst.setVerticalScrollBarEnabled(false);
		
		rankListViewNewst.setCacheColorHint(0);
		rankListViewNewst.setDividerHeight(0);
	
		rankListViewNewst.setVerticalScrollBarEnabled(false);
		
		rankListViewBoy.setCacheColorHint(0);
		rankListViewBoy.setDividerHeight(0);


		rankListViewBoy.setVerticalScrollBarEnabled(false);

		rankListViewGirl.setCacheColorHint(0);
		rankListViewGirl.setDividerHeight(0);
	
		rankListViewGirl.setVerticalScrollBarEnabled(false);
		
		rankListViewExt1.setCacheColorHint(0);
		rankListViewExt1.setDividerHeight(0);

		rankListViewExt1.setVerticalScrollBarEnabled(false);

		rankListViewExt2.setCacheColorHint(0);
		rankListViewExt2.setDividerHeight(0);

		rankListViewExt2.setVerticalScrollBarEnabled(false);
		

		listViewFrameHost = new ListViewFrame(context);
		listViewFrameNewst = new ListViewFrame(context);
		listViewFrameBoy = new ListViewFrame(context);
		listViewFrameGirl = new ListViewFrame(context);
		listViewFrameExt1 = new ListViewFrame(context);
		listViewFrameExt2 = new ListViewFrame(context);

		listViewFrameHost.addViewToBox(rankListViewHotst);
		listViewFrameNewst.addViewToBox(rankListViewNewst);
		listViewFrameBoy.addViewToBox(rankListViewBoy);
		listViewFrameGirl.addViewToBox(rankListViewGirl);
		listViewFrameExt1.addViewToBox(rankListViewExt1);
		listViewFrameExt2.addViewToBox(rankListViewExt2);

		// Each frame starts by showing progress until its first page arrives, when
		// onUpdateDateNotify hides the loading view.
		listViewFrameHost.setProgressBarVisibility(true);
		listViewFrameNewst.setProgressBarVisibility(true);
		listViewFrameBoy.setProgressBarVisibility(true);
		listViewFrameGirl.setProgressBarVisibility(true);
		listViewFrameExt1.setProgressBarVisibility(true);
		listViewFrameExt2.setProgressBarVisibility(true);

		// Uses the in-memory tab list and falls back to the stored tab list only when the
		// in-memory one is empty.
		List<RankTab> rankTabs = ReaderSettings.rankTabs;
		if (rankTabs.size() == 0) {
			rankTabs = SettingsStore.getInstance().getRankTabs();
		}

		// Only positions 0 to 5 are read. With eight tabs the last two are ignored. With three
		// tabs, pty4 to pty6 stay -1.
		for (int i = 0; i < rankTabs.size(); i++) {
			RankTab rankTab = rankTabs.get(i);
			if (i == 0) {
				pty1 = rankTab.getRankType();
				tab1NameString = rankTab.getName();
			} else if (i == 1) {
				pty2 = rankTab.getRankType();
				tab2NameString = rankTab.getName();
			} else if (i == 2) {
				pty3 = rankTab.getRankType();
				tab3NameString = rankTab.getName();
			} else if (i == 3) {
				pty4 = rankTab.getRankType();
				tab4NameString = rankTab.getName();
			} else if (i == 4) {
				pty5 = rankTab.getRankType();
				tab5NameString = rankTab.getName();
			} else if (i == 5) {
				pty6 = rankTab.getRankType();
				tab6NameString = rankTab.getName();
			}
		}

		// With no tabs, the first four adapters get rank types 1 to 4 directly, the same values
		// later assigned to pty1 to pty4 as defaults. The two extra adapters always take pty5 and
		// pty6, which are -1 unless five or six tabs exist.
		rankAdapterHotst = new RankListAdapter(context, controller, rankTabs.size() == 0 ? 1 : pty1, rankListViewHotst);
		rankListViewHotst.setOnItemClickListener(rankAdapterHotst);
		rankListViewHotst.setAdapter(rankAdapterHotst);
		netFailShowViewHotst = new NetFailShowView(context);
	
		// Each retry listener gets this view so it can act on its own tab.
		netFailShowViewHotst.setOnTryAgainClickListener(new RankRefreshListener(this));
		
		rankAdapterNewst = new RankListAdapter(context, controller, rankTabs.size() == 0 ? 2 : pty2, rankListViewNewst);
		rankListViewNewst.setOnItemClickListener(rankAdapterNewst);
		rankListViewNewst.setAdapter(rankAdapterNewst);
		netFailShowViewNewst = new NetFailShowView(context);

		netFailShowViewNewst.setOnTryAgainClickListener(new NewRankClickListener(this));
		
		rankAdapterBoy = new RankListAdapter(context, controller, rankTabs.size() == 0 ? 3 : pty3, rankListViewBoy);
		rankListViewBoy.setOnItemClickListener(rankAdapterBoy);
		rankListViewBoy.setAdapter(rankAdapterBoy);
		netFailShowViewBoy = new NetFailShowView(context);

		netFailShowViewBoy.setOnTryAgainClickListener(new BoyRankClickListener(this));

		rankAdapterGirl = new RankListAdapter(context, controller, rankTabs.size() == 0 ? 4 : pty4, rankListViewGirl);
		rankListViewGirl.setOnItemClickListener(rankAdapterGirl);
		rankListViewGirl.setAdapter(rankAdapterGirl);
		netFailShowViewGirl = new NetFailShowView(context);

		netFailShowViewGirl.setOnTryAgainClickListener(new GirlRankClickListener(this));

		rankAdapterExt1 = new RankListAdapter(context, controller, pty5, rankListViewExt1);
		rankListViewExt1.setOnItemClickListener(rankAdapterExt1);
		rankListViewExt1.setAdapter(rankAdapterExt1);
		netFailShowViewExt1 = new NetFailShowView(context);

		netFailShowViewExt1.setOnTryAgainClickListener(new Ext1RankClickListener(this));

		rankAdapterExt2 = new RankListAdapter(context, controller, pty6, rankListViewExt2);
		rankListViewExt2.setOnItemClickListener(rankAdapterExt2);
		rankListViewExt2.setAdapter(rankAdapterExt2);
		netFailShowViewExt2 = new NetFailShowView(context);

		netFailShowViewExt2.setOnTryAgainClickListener(new Ext2RankClickListener(this));
		
		// Screen count follows the tab count, capped at six. Zero tabs becomes four default
		// screens, and their names and pty1 to pty4 are only filled here, after the adapters were
		// built.
		int viewNum = rankTabs.size();
		if (viewNum > 6) {
			viewNum = 6;
		} else if (viewNum == 0) { // default
			viewNum = 4;
			tab1NameString = "最热";
			tab2NameString = "最新";
			tab3NameString = "男生";
			tab4NameString = "女生";
			pty1 = 1;
			pty2 = 2;
			pty3 = 3;
			pty4 = 4;
		}

		// The count is set before initAll, and the page-change listener is registered so swipes
		// reach slidePageChange.
		slide.setViewNum(viewNum); // 最多显示 viewNum 个左右滑屏内容

		slide.initAll();

		slide.setOnSlidePageChangeListener(this);

		// Frames are added in a fixed order, so screen index i always shows frame i. handleSlide
		// and onLoadedNotify rely on that mapping. Example: three tabs give screens Host, Newst
		// and Boy at indexes 0, 1 and 2.
		if (viewNum == 1) {
			slide.addComponent(tab1NameString, listViewFrameHost);
		} else if (viewNum == 2) {
			slide.addComponent(tab1NameString, listViewFrameHost); // 把最热页面内容放进滑动屏
			slide.addComponent(tab2NameString, listViewFrameNewst);
		} else if (viewNum == 3) {
			slide.addComponent(tab1NameString, listViewFrameHost);
			slide.addComponent(tab2NameString, listViewFrameNewst);
			slide.addComponent(tab3NameString, listViewFrameBoy);
		} else if (viewNum == 4) {
			slide.addComponent(tab1NameString, listViewFrameHost);
			slide.addComponent(tab2NameString, listViewFrameNewst);
			slide.addComponent(tab3NameString, listViewFrameBoy);
			slide.addComponent(tab4NameString, listViewFrameGirl);
		} else if (viewNum == 5) {
			slide.addComponent(tab1NameString, listViewFrameHost);
			slide.addComponent(tab2NameString, listViewFrameNewst);
			slide.addComponent(tab3NameString, listViewFrameBoy);
			slide.addComponent(tab4NameString, listViewFrameGirl);
			slide.addComponent(tab5NameString, listViewFrameExt1);
		} else if (viewNum == 6) {
			slide.addComponent(tab1NameString, listViewFrameHost);
			slide.addComponent(tab2NameString, listViewFrameNewst);
			slide.addComponent(tab3NameString, listViewFrameBoy);
			slide.addComponent(tab4NameString, listViewFrameGirl);
			slide.addComponent(tab5NameString, listViewFrameExt1);
			slide.addComponent(tab6NameString, listViewFrameExt2);
		}

		slide.listener();
	}

	@Override
	public int getCacheType() {
		return 2;
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public int getFunid() {
		// Same funid that handleSlide puts in its request URLs and that onUpdateDateNotify checks
		// on incoming BookList data.
		return 4002;
	}

	@Override
	public boolean handleBackKeyEvent() {

		return false;
	}

	/**
	 * Acts on the current screen index. If that tab's adapter is empty and its pty is set, it
	 * shows progress and requests page 1. Example: screen 2 with pty3 = 3 builds the 4002 URL with
	 * pty=3 and pn=1. A non-empty adapter is only told onRequestStarted(null) and redrawn. Screens
	 * 0 to 3 also raise a stored per-tab view counter; screens 4 and 5 do not.
	 */
	public void handleSlide() {
		if (slide.getCurrentScreen() == 0) { // 当屏幕移会“最热”视图时
			if (rankAdapterHotst.size() == 0) { // 热门  图书数量为0时
				if (-1 != pty1) {
					listViewFrameHost.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty1);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					// No result is returned here; the page data later arrives in
					// onUpdateDateNotify.
					controller.requestPage(url, 4002, null); // 更新图书库在 onUpdateDateNotify中
				}
			} else { // 热门 图书数量  大于0时
				rankAdapterHotst.onRequestStarted(null);
				rankAdapterHotst.notifyDataSetChanged();
			}
			// Read, increment and write of the stored counter for this tab.
			int num = SettingsStore.getInstance().getRankHot();
			num++;
			SettingsStore.getInstance().setRankHot(num);
		} else if (slide.getCurrentScreen() == 1) { // 当屏幕移会“最新”视图时
			if (rankAdapterNewst.size() == 0) {
				if (-1 != pty2) {
					listViewFrameNewst.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty2);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					controller.requestPage(url, 4002, null);
				}
			} else {
				rankAdapterNewst.onRequestStarted(null);
				rankAdapterNewst.notifyDataSetChanged();
			}
			int num = SettingsStore.getInstance().getRankNew();
			num++;
			SettingsStore.getInstance().setRankNew(num);
		} else if (slide.getCurrentScreen() == 2) { // 当屏幕移会“男生”视图时
			if (rankAdapterBoy.size() == 0) {
				if (-1 != pty3) {
					listViewFrameBoy.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty3);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					controller.requestPage(url, 4002, null);
				}
			} else {
				rankAdapterBoy.onRequestStarted(null);
				rankAdapterBoy.notifyDataSetChanged();
			}
			int num = SettingsStore.getInstance().getRankBoy();
			num++;
			SettingsStore.getInstance().setRankBoy(num);
		} else if (slide.getCurrentScreen() == 3) { // 当屏幕移会“女生”视图时
			if (rankAdapterGirl.size() == 0) {
				if (-1 != pty4) {
					listViewFrameGirl.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty4);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					controller.requestPage(url, 4002, null);
				}
			} else {
				rankAdapterGirl.onRequestStarted(null);
				rankAdapterGirl.notifyDataSetChanged();
			}
			int num = SettingsStore.getInstance().getRankGirl();
			num++;
			SettingsStore.getInstance().setRankGirl(num);
		} else if (slide.getCurrentScreen() == 4) { // 当屏幕移会第五个视图时
			if (rankAdapterExt1.size() == 0) {
				if (-1 != pty5) {
					listViewFrameExt1.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty5);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					controller.requestPage(url, 4002, null);
				}
			} else {
				rankAdapterExt1.onRequestStarted(null);
				rankAdapterExt1.notifyDataSetChanged();
			}
		} else if (slide.getCurrentScreen() == 5) { // 当屏幕移会第六个视图时
			if (rankAdapterExt2.size() == 0) {
				if (-1 != pty6) {
					listViewFrameExt2.setProgressBarVisibility(true);
					String url = UrlHelper.buildAutoUrl(4002);
					url = UrlHelper.putQueryParam(url, "pty", pty6);
					url = UrlHelper.putQueryParam(url, "pn", 1);
					controller.requestPage(url, 4002, null);
				}
			} else {
				rankAdapterExt2.onRequestStarted(null);
				rankAdapterExt2.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onChangeThemeNotify(String theme) {
	}

	/**
	 * Starts the latency clock and runs handleSlide for the current screen. For screens 0 to 3 it
	 * then passes obj to that adapter, so a non-empty adapter gets onRequestStarted twice, first
	 * with null and then with obj. Screens 4 and 5 get only the handleSlide step.
	 * showDefaultScreen runs last.
	 */
	@Override
	public void onLoadedNotify(Object obj) {
			mainTopView.LoadMsgCount();
			startTime = System.currentTimeMillis();
			handleSlide();
			if (slide.getCurrentScreen() == 0) {
				if (null != rankAdapterHotst) { // 如果打开的是 最热页面视图时
					rankAdapterHotst.onRequestStarted(obj);
					rankAdapterHotst.notifyDataSetChanged();
				}
			}
			if (slide.getCurrentScreen() == 1) {
				if (null != rankAdapterNewst) {
					rankAdapterNewst.onRequestStarted(obj);
					rankAdapterNewst.notifyDataSetChanged();
				}
			}
			if (slide.getCurrentScreen() == 2) {
				if (null != rankAdapterBoy) {
					rankAdapterBoy.onRequestStarted(obj);
					rankAdapterBoy.notifyDataSetChanged();
				}
			}
			if (slide.getCurrentScreen() == 3) {
				if (null != rankAdapterGirl) {
					rankAdapterGirl.onRequestStarted(obj);
					rankAdapterGirl.notifyDataSetChanged();
				}
			}
			if (null != slide) {
				slide.showDefaultScreen();
			}
	}

	@Override
	public void onOperationResultNotify(Object extra, byte errCode) {
	}

	/**
	 * Re-registers the controller's listener, then passes extra to onLoadError on the first four
	 * adapters and redraws them. The two extra tabs' adapters are not called.
	 */
	@Override
	public void onUnloadedNotify(Object extra) {
		if (null != controller) {
			controller.registerListener();
		}

		if (null != rankAdapterHotst) { // 当排行页面关闭时
			rankAdapterHotst.onLoadError(extra);
			rankAdapterHotst.notifyDataSetChanged();
		}
		if (null != rankAdapterNewst) {
			rankAdapterNewst.onLoadError(extra);
			rankAdapterNewst.notifyDataSetChanged();
		}
		if (null != rankAdapterBoy) {
			rankAdapterBoy.onLoadError(extra);
			rankAdapterBoy.notifyDataSetChanged();
		}

		if (null != rankAdapterGirl) {
			rankAdapterGirl.onLoadError(extra);
			rankAdapterGirl.notifyDataSetChanged();
		}
	}

	/**
	 * The return value is 1 when this page consumed the update and 0 otherwise. errCode 2 is the
	 * failure path, and all other codes are handled by the type of data.
	 */
	@Override
	public int onUpdateDateNotify(String href, Object data, byte errCode) {
			// Stays 0 for null data, for types other than BookList and TextControl, and for a
			// BookList with another funid or an unmatched rank type.
			int handled = 0;
			if (errCode == 2) { // 异常
				// Stores the text networkType^error^elapsedMs. Example: network type 1 failing 850
				// ms after the screen change gives "1^error^850". startTime is then cleared so
				// later failures are not recorded.
				if (startTime != 0) {
					long costTime = System.currentTimeMillis() - startTime;
					int networkStatus = NetTaskManager.getNetworkType();
					String switcher = networkStatus + "^" + "error" + "^"
							+ costTime;
					SettingsStore.getInstance().setTimeRankLoad(switcher);
					startTime = 0;
				}
				// The failed tab is found from the pty in the request URL, checked against pty1 to
				// pty6 in order, so only the first position with an equal value is updated. An
				// empty list gets the net-fail updater and a filled list gets the refresher. Each
				// is posted through runOnUiThread so the view changes run on the UI thread.
				if (null != data && data instanceof NetRequest) { // 如果异常
					String url = ((NetRequest) data).getUrl(); // 具体哪个视图列表发生异常
					int pty = UrlHelper.getIntParam(url, "pty");
					if (pty1 == pty) { // 最热 发生异常时
						if (rankAdapterHotst.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new HotRankNetFailUpdater(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new HotRankAdapterRefresher(this));
						}
					} else if (pty2 == pty) { // 最新 发生异常时
						if (rankAdapterNewst.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new NewRankNetFailUpdater(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new NewestRankRefreshTask(this));
						}
					} else if (pty3 == pty) { // 男生 发生异常时
						if (rankAdapterBoy.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new BoyRankNetFailTask(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new BoyRankRefreshTask(this));
						}
					} else if (pty4 == pty) { // 女生 发生异常时
						if (rankAdapterGirl.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new GirlRankNetFailUpdater(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new GirlRankAdapterRefresher(this));
						}
					} else if (pty5 == pty) { // 第五个视图 发生异常时
						if (rankAdapterExt1.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new Ext1RankNetFailUpdater(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new Ext1RankAdapterRefresher(this));
						}
					} else if (pty6 == pty) { // 第六个视图 发生异常时
						if (rankAdapterExt2.getCount() <= 0) {
							GGBookMini.getInstance().runOnUiThread(new Ext2RankNetFailUpdater(this));
						} else {
							GGBookMini.getInstance().runOnUiThread(new Ext2RankAdapterRefresher(this));
						}
					}
				}
				// A failure code counts as handled even when data is not a NetRequest or its pty
				// matches no tab.
				handled = 1;
			} else if (data == null) {
				handled = 0;
			} else if (data instanceof BookList) {
				BookList bookList = (BookList) data;
				// The rank type comes from the response's own href, and the page number decides
				// between replace and append. Tabs are matched by each adapter's rankId, not by
				// the pty fields.
				int pty = UrlHelper.getIntParam(bookList.getHref(), "pty");
				int pageNum = bookList.getCurrentPage();

				if (bookList.getFunId() == 4002) {
					if (rankAdapterHotst.rankId == pty) { // 如果是最热视图列表的数据，则更新列表内容
						// Page 1 replaces the list, hides the loading view, shows the list and
						// hides the failure view. Later pages only append. Example: a response
						// with pty=3 and page 2 is appended to the Boy adapter when its rankId is
						// 3.
						if (pageNum == 1) {
							rankAdapterHotst.replaceItems(data); // 第一页
							listViewFrameHost.setProgressBarLoadingVisibility(false);
							rankListViewHotst.setVisibility(VISIBLE);
							netFailShowViewHotst.setVisibility(GONE);
						} else {
							rankAdapterHotst.appendItems(data); // 第N页
						}
						handled = 1;
					} else if (rankAdapterNewst.rankId == pty) { // 如果是最新视图列表的数据，则更新列表内容
						if (pageNum == 1) {
							rankAdapterNewst.replaceItems(data);
							listViewFrameNewst.setProgressBarLoadingVisibility(false);
							rankListViewNewst.setVisibility(VISIBLE);
							netFailShowViewNewst.setVisibility(GONE);
						} else {
							rankAdapterNewst.appendItems(data);
						}
						handled = 1;
					} else if (rankAdapterBoy.rankId == pty) { // 如果是男生视图列表的数据，则更新列表内容
						if (pageNum == 1) {
							rankAdapterBoy.replaceItems(data);
							listViewFrameBoy.setProgressBarLoadingVisibility(false);
							rankListViewBoy.setVisibility(VISIBLE);
							netFailShowViewBoy.setVisibility(GONE);
						} else {
							rankAdapterBoy.appendItems(data);
						}
						handled = 1;
					} else if (rankAdapterGirl.rankId == pty) { // 如果是女生视图列表的数据，则更新列表内容
						if (pageNum == 1) {
							rankAdapterGirl.replaceItems(data);
							listViewFrameGirl.setProgressBarLoadingVisibility(false);
							rankListViewGirl.setVisibility(VISIBLE);
							netFailShowViewGirl.setVisibility(GONE);
						} else {
							rankAdapterGirl.appendItems(data);
						}
						handled = 1;
					} else if (rankAdapterExt1.rankId == pty) { // 第五个tab
						if (pageNum == 1) {
							rankAdapterExt1.replaceItems(data);
							listViewFrameExt1.setProgressBarLoadingVisibility(false);
							rankListViewExt1.setVisibility(VISIBLE);
							netFailShowViewExt1.setVisibility(GONE);
						} else {
							rankAdapterExt1.appendItems(data);
						}
						handled = 1;
					} else if (rankAdapterExt2.rankId == pty) { // 第六个tab
						if (pageNum == 1) {
							rankAdapterExt2.replaceItems(data);
							listViewFrameExt2.setProgressBarLoadingVisibility(false);
							rankListViewExt2.setVisibility(VISIBLE);
							netFailShowViewExt2.setVisibility(GONE);
						} else {
							rankAdapterExt2.appendItems(data);
						}
						handled = 1;
					}
					// Latency is stored for any 4002 BookList, even one that matched no tab, as
					// networkType^pty^elapsedMs. Example: "1^3^420".
					if (startTime != 0) {
						long costTime = System.currentTimeMillis() - startTime;
						int networkStatus = NetTaskManager.getNetworkType();
						String switcher = networkStatus + "^" + pty + "^"
								+ costTime;
						SettingsStore.getInstance().setTimeRankLoad(switcher);
						startTime = 0;
					}
				}
			} else if (data instanceof TextControl) {
				// 依次交给各排行列表处理，直到有列表处理为止
				handled = rankAdapterHotst.resolvePosition(href, data,
						errCode);
				// The chain stops at the first adapter that returns non-zero, and that value
				// becomes the result.
				if (0 == handled) {
					handled = rankAdapterNewst.resolvePosition(href,
							data, errCode);
					if (0 == handled) {
						handled = rankAdapterBoy.resolvePosition(href,
								data, errCode);
						if (0 == handled) {
							handled = rankAdapterGirl.resolvePosition(
									href, data, errCode);
							if (0 == handled) {
								handled = rankAdapterExt1.resolvePosition(
										href, data, errCode);
								if (0 == handled) {
									handled = rankAdapterExt2.resolvePosition(
											href, data, errCode);
								}
							}
						}
					}
				}
			}
			return handled;
	}

	/**
	 * Clears only the first four adapters; the two extra tabs keep their items. Always returns
	 * true.
	 */
	@Override
	public boolean recycle() {
		if (null != rankAdapterHotst) {
			rankAdapterHotst.clearAll();
		}
		if (null != rankAdapterNewst) {
			rankAdapterNewst.clearAll();
		}
		if (null != rankAdapterBoy) {
			rankAdapterBoy.clearAll();
		}
		if (null != rankAdapterGirl) {
			rankAdapterGirl.clearAll();
		}
		return true;
	}

	/**
	 * Restarts the latency clock at the swipe, so the next stored record measures from this
	 * change, then loads the new screen if it is empty.
	 */
	@Override
	public void slidePageChange() {
		startTime = System.currentTimeMillis();
		handleSlide();
	}

	@Override
	public void startPageChange() {
	}

}
