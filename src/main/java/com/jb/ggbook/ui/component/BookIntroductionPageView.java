/*
 * A book page with two swipeable tabs, an introduction and a chapter directory, that takes
 * lifecycle and data notifications from the page framework and routes them to the right child. The
 * constructor stores controller, data and context and takes the slide view, then init builds the
 * top tab bar, a BookIntroductionView and a directory ListView backed by ChapterListAdapter, and
 * registers the two as screens 0 and 1. onUpdateDateNotify dispatches by which and by data type:
 * network request results keyed by a funid query parameter, book lists that carry comment counts
 * or list data for the intro, and a String with which -1 that marks the book as bought and stores
 * it in BookStore. onLoadedNotify may send an auto-login request, resets the slide and loads both
 * children; onUnloadedNotify resets them.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.jb.bookdb.BookStore;
import com.jb.net.NetRequest;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.componentpro.PageChangeCallback;
import com.jb.ggbook.ui.componentpro.SlideLayoutWithTitlePro;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;

import java.util.List;

public class BookIntroductionPageView extends SlideLayoutWithTitleFrame
		implements ComponentCallback, ClickStartCallback, PageChangeCallback {

	BookIntroductionView bookIntroductionView;// 书籍详情view
	private Object data = null;// 要显示的书籍详情
	private ChapterListAdapter bookDirListViewAdapter;// 目录ListView适配器
	private ListView bookDirectoryListView;// 目录ListView
	private ListViewFrame bookDirFrame;// 目录ListView的布局控件
	private TopView topView;// 标签
	BasePage controller;// 模式管理器
	NetFailShowView netFailShowViewComments;// 评论ListView的失败。
	private long startTime;

	/**
	 * Resolved from data in init and handleSlide, -1 when data is neither model; matched against
	 * list items to find this book's comment count.
	 */
	int bookid;
	Context context;

	/******基元方法*******/ 
	public BitmapDrawable getBookCover(){
		return bookIntroductionView.getBookCover();
	}
	public BookIntroductionView getBookIntroductionView() {
		return bookIntroductionView;
	}
	// 获取当前页的模式标签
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
		return -1013;
	}
	@Override
	public boolean handleBackKeyEvent() {
		boolean handle = false;
		// On the intro screen the back key goes to the intro view; on the directory screen the
		// list is hidden and false is returned, so the key counts as unhandled.
		if (slide.getCurrentScreen() == 0) {
			handle = bookIntroductionView.handleBackKeyEvent();
		}else{
			bookDirectoryListView.setVisibility(View.GONE);
		}
		return handle;
	}
	@Override
	public void onChangeThemeNotify(String theme) {
		
	}

	@Override
	public void onClick() {
		
	}

	@Override
	public void onOperationResultNotify(Object data, byte which) {
		this.bookIntroductionView.onOperationResultNotify(data, which);
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public int onUpdateDateNotify(String methodName , Object data, byte which) {
		int handle = 0;
		// which 2 carries a NetRequest; its URL's funid picks which task is posted to the UI
		// thread, and 1 is returned for every which-2 call whatever the funid.
		if (which == 2){
			if (null != data&&data instanceof NetRequest){
				NetRequest request=(NetRequest) data;
				int funid = UrlHelper.getIntParam(request.getUrl(), "funid");
				if (4009 == funid) {
					GGBookMini.getInstance().runOnUiThread(new NetErrorTask(this));
				}else if(4031 == funid){
					GGBookMini.getInstance().runOnUiThread(new HideProgressTask2(this));
				}
			}
			handle = 1;
		} else if (data == null) {
			bookDirFrame.setNoRecordView(true);
		} else if (data instanceof BookList) {// 判断是不是目录list
			// The loading bar is hidden for every BookList, whichever funid it came from.
			bookDirFrame.setProgressBarLoadingVisibility(false);
			BookList bookList=(BookList) data;
			String funidUrl=bookList.getHref();
			int funid=UrlHelper.getIntParam(funidUrl, "funid");
			BookList bookListRef = (BookList) data;
			List<BookDetail> list = bookListRef.getItems();
			int count = list.size();
			if(funid==4031){//更新评论按钮、更新View
				for (int i = 0; i < count; i++) {
					BookDetail s = list.get(i);
					// Only the item whose id equals bookid sets the tab count; with bookid 123,
					// other books' counts are ignored.
					if(bookid == s.getBookId()){
						setComNumShow(s.getCommentCount());
					}
				}
				bookIntroductionView.updateBook(data);
			}
			if (funid == 4015) {
				bookIntroductionView.setListViewData(data);
			}
			handle = 0;
		} else if (data instanceof String&&((byte)-1 == which)) {
				
				if (this.data instanceof BookDetail) {
					BookDetail book = (BookDetail) this.data;
					book.setIsBuy(1);
					int document = BookStore.getInstance().addBookByPath(
							book.getBookId() + "", book.getBookName());
					// The type is set to 6 only when the store returns a positive document id.
					if (0 < document) {
						BookStore.getInstance().updateBookType(document, 6);
					}
				} else if (this.data instanceof ChapterInfo) {
					ChapterInfo book = (ChapterInfo) this.data;
					book.setIsBuy(1);
					int document = BookStore.getInstance().addBookByPath(
							book.getId() + "", book.getBookName());
					if (0 < bookid) {
						BookStore.getInstance().updateBookType(document, 6);
					}
				}
			// After either model branch the buy button is disabled and the visible chapter rows
			// reload to reflect the purchase.
			bookIntroductionView.buybtnCanNotClick();
			bookDirListViewAdapter.loadVisibleRange();
			handle=1;
		}
		return handle;
	}
	
	@Override
	public boolean recycle() {
		boolean handle = false;
		handle = bookIntroductionView.recycle();
		boolean bookDirLoading = false;
		if (null != bookDirListViewAdapter) {
			bookDirLoading = bookDirListViewAdapter.isLoadingMore();
		}
		boolean topViewLoading = false;
		// True while the intro view or the directory adapter still reports work in progress.
		handle = (handle||bookDirLoading||topViewLoading);
		return handle;
	}
	@Override
	public void onLoadedNotify(Object data) {
		// Login runs before the children get data; the menu is hidden and the slide returns to its
		// default screen first.
		autoLogin();
		GGBookMini.getInstance().setMenuShown(false);
		if(null != slide){
			slide.showDefaultScreen();
		}
		this.bookDirListViewAdapter.load(data);
		this.bookIntroductionView.onLoadedNotify(data);
	}
	@Override
	public void onUnloadedNotify(Object data) {
		this.bookIntroductionView.onUnloadedNotify(data);
		this.bookDirListViewAdapter.reset(data);
	    GGBookMini.getInstance().setInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
	}
	/*****次级方法*****/  
	public void setComNumShow(int rCount){
		// Zero leaves tab 3's text unchanged; otherwise spaces pad by digit count: 5 gives "  5
		// ", 42 and 420 give " 42 " and " 420 ", 1234 gives "1234", and 123456 gives " 10W+ ".
		int count = rCount;
		if(count!=0){
			if(count<=9){
				setTabTopText(3, "  "+count+"  ");
			}else if(count<=99){
				setTabTopText(3, " "+count+" ");
			}else if(count<=999){
				setTabTopText(3, " "+count+" ");
			}else if(count<=9999){
				setTabTopText(3, ""+count+"");
			}else if(count<=99999){
				setTabTopText(3, ""+count+"");
			}else if(count>99999){
				setTabTopText(3, " 10W+ ");
			}
		}
	}
	private void init() {
		String bookName = null;
		if (data instanceof BookDetail) {
			BookDetail book = (BookDetail) data;
			bookName=book.getBookName();
			bookid = book.getBookId();
			if (null != book.getExtra()) {
				book.getExtra().getExtra();
			}
		} else if (data instanceof ChapterInfo) {
			ChapterInfo book = (ChapterInfo) data;
			bookName=book.getBookName();
			bookid = book.getId();
			if (null != book.getExtra()){
				book.getExtra().getName();
			}
		} else {
			// Neither model type gives no book id, so -1 is passed on to the chapter adapter.
			bookid=-1;
		}
		
		// The tab bar is built first because the intro view takes it as a constructor argument.
		topView = new TopView(context);
		addViewToBox(topView);

		bookIntroductionView = new BookIntroductionView(context, this,controller,topView,data);
		
		
		bookDirFrame = new ListViewFrame(context);
		bookDirectoryListView = new ListView(context);
		// A zero cache colour hint is transparent, which avoids the solid fill ListView draws
		// while scrolling.
		bookDirectoryListView.setCacheColorHint(0);
		bookDirectoryListView.setDividerHeight(0);
		bookDirectoryListView.setFastScrollEnabled(true);
		bookDirectoryListView.setVerticalScrollBarEnabled(false);
		bookDirListViewAdapter = new ChapterListAdapter(context,
				bookDirFrame, bookDirectoryListView, bookid, bookName,
				1);
		bookDirectoryListView.setAdapter(bookDirListViewAdapter);
		// The adapter is also the item click listener, so row taps are handled where the chapter
		// data lives.
		bookDirectoryListView.setOnItemClickListener(bookDirListViewAdapter);
		bookDirFrame.addViewToBox(bookDirectoryListView);
		bookDirFrame.setViewPager(getViewPager());
		
		netFailShowViewComments = new NetFailShowView(context);
		netFailShowViewComments.setOnTryAgainClickListener(new IntroClickListener(this));
		
		
		// Two screens are declared and initAll runs before components are added; add order makes
		// the intro screen 0 and the directory screen 1, matching the getCurrentScreen checks.
		slide.setViewNum(2);
		slide.initAll();
		slide.setOnSlidePageChangeListener(this);
		slide.addComponent("\u7b80\u4ecb", bookIntroductionView);
		slide.addComponent("\u76ee\u5f55", bookDirFrame);
		slide.listener(); 
		// The directory shows its progress bar until a BookList arrives and onUpdateDateNotify
		// hides it.
		bookDirFrame.setProgressBarVisibility(true);
	}
	private SlideLayoutWithTitlePro slide;
	/******构造器*******/
	public BookIntroductionPageView(Context context, BasePage controller,
			Object data) {
		super(context);
		this.controller = controller;
		this.data = data;
		this.context = context;
		// slide must be set before init, which configures it and adds the screens.
		slide = getSlideView();
		init();
	}
	@Override
	public void startPageChange() {
		GGBookMini.getInstance().setMenuShown(false);
	}
	@Override
	public void slidePageChange() {
		handleSlide();
	}
	public void  handleSlide(){
		// bookid is refreshed from data on every page change, then the intro view is redrawn only
		// when it is the visible screen.
		if(this.data instanceof BookDetail){
			bookid = ((BookDetail)data).getBookId();
		}else if(this.data instanceof ChapterInfo){
			bookid = ((ChapterInfo)data).getId();
		}
		if (slide.getCurrentScreen() == 0) {
			bookIntroductionView.invalidate();
		}else if (slide.getCurrentScreen() == 1) {
		}
	}

	protected void autoLogin() {// 自动登录
		// Only with a null or empty token: request 4476 gets imei and mac query parameters and is
		// opened through PageManager.
		if (ReaderSettings.loginToken == null
				|| ReaderSettings.loginToken.length() == 0) {
			String mac = SettingsStore.getMacAddress();
			String imei =  SettingsStore.getImei();
			NetRequest request = UrlHelper.createHttpRequest(4476);
			String url = request.getUrl();
			url = UrlHelper.putQueryParam(url, "imei", (Object) imei);
			url = UrlHelper.putQueryParam(url, "mac", (Object) mac);
			request.setUrl(url);
			PageManager.getInstance().open(request);
		}
	}
}
