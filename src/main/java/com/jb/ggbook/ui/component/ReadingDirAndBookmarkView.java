/*
 * Builds a vertical screen that shows a book's chapter list: a TopView title above a ListViewFrame
 * whose ListView is driven by a ChapterListAdapter. The book id, name, primary key and a type flag
 * are parsed from the controller's request URL by initParam, once at construction and again on
 * every load notification. The adapter is created once, with the key chosen at construction.
 * onLoadedNotify stamps a start time, shows the list and asks the adapter to load.
 * onUpdateDateNotify stores the elapsed time once and, for String results, may register the book
 * locally before refreshing the visible range; onUnloadedNotify resets the adapter.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.api.response.DirList;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

public class ReadingDirAndBookmarkView extends LinearLayout implements View.OnClickListener, ComponentCallback{
	
	private BasePage controller;
	private Context context;
	
	private ChapterListAdapter bookDirListViewAdapter;
	
	private ListView listViewDir;
	private NetFailShowView netFailShowViewDir;
	private ListViewFrame dirView;
	private TopView topView;
	
	private String bookId;
	private String bookName;
	private String primaryKey;
	/**
	 * Set when a load starts and reset to 0 once the latency is stored, so 0 means there is no
	 * pending measurement.
	 */
	private long startTime;
	/**
	 * Stays -1 unless the URL's "from" is 4009 (type 1) or -8 (type 0); other values leave
	 * whatever an earlier parse set.
	 */
	private int type = -1;
    public int leftMargin=0;// 左边界
    public int dirHeightMargin=0;// 目录界面下边距离下导航的距离
    private int funid;
    private int cacheType;
	
	public ReadingDirAndBookmarkView(Context context, BasePage controller, int funid, int cacheType) {
		super(context);
		setOrientation(VERTICAL);
		this.controller = controller;
		this.context = context;
	    this.funid = funid;
	    this.cacheType = cacheType;
		initParam(controller);
		init();
	}
	
	public String getBookId() {
		return bookId;
	}

	/**
	 * primaryKey is overwritten on every call, but bookId and bookName change only for "from" 4009
	 * or -8, so other sources keep the previous values (null on the first call).
	 */
	private void initParam(BasePage usePage) {

		controller = usePage;
		String url = controller.getRequestName();
		int from = UrlHelper.getIntQueryParam(url, "from");
		UrlHelper.getIntQueryParam(url, "p");
		primaryKey = UrlHelper.getQueryParam(url, "bpky");
		if (from == 4009) {
			type = 1;
			bookId = UrlHelper.getQueryParam(url, "readbookid");
			bookName = UrlHelper.getQueryParam(url, "readbookname");
		} else if (from == -8) {
			type = 0;
			bookId = UrlHelper.getQueryParam(url, "readbookid");
			// Any failure here, such as a non-numeric "bpky" or a failed book lookup, is
			// printed and bookName falls back to "目录".
			try {
				String name = BookStore.getInstance().getBook(Integer.parseInt(primaryKey)).bookName;
				if (name != null && !name.equals("")) {
					bookName = name;
				}else{
					bookName = "目录";
				}
			} catch (Exception e) {
				e.printStackTrace();
				bookName = "目录";
			}
			
		}
	}


	
	private void init() {
		
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
	    dirView = new ListViewFrame(context);
        listViewDir = new ListView(context);
        dirView.addViewToBox(listViewDir);
        
        // Integer.parseInt throws on null or non-numeric text, so the URL must carry a numeric
        // readbookid when type is 1, or a numeric bpky otherwise, or construction fails.
        if(1 == type)
        	bookDirListViewAdapter = new ChapterListAdapter(context, dirView, listViewDir, Integer.parseInt(bookId), bookName, type);
        else
        	bookDirListViewAdapter = new ChapterListAdapter(context, dirView, listViewDir, Integer.parseInt(primaryKey), bookName, type);
        listViewDir.setAdapter(bookDirListViewAdapter);
        listViewDir.setOnItemClickListener(bookDirListViewAdapter);
        listViewDir.setCacheColorHint(Color.TRANSPARENT);
        listViewDir.setDividerHeight(0); 
        listViewDir.setFastScrollEnabled(true);
        listViewDir.setVerticalScrollBarEnabled(false);
        netFailShowViewDir = new NetFailShowView(context);
        netFailShowViewDir.setOnTryAgainClickListener(new ReadingDirListener(this));
        
        topView = new TopView(context);
        // When setBookIntro returns false, the title text falls back to "目录".
        if (false == topView.setBookIntro(bookName)){
        	topView.text1.setText("目录");
        }
        addView(topView);
        addView(dirView);

        dirView.setProgressBarLoadingVisibility(false);
	}
	
	
	/**
	 * Hides the spinner and the list, and returns false so the back press is not reported as
	 * consumed.
	 */
	public boolean handleBackKeyEvent(){
        dirView.setProgressBarLoadingVisibility(false);
		listViewDir.setVisibility(View.GONE);
		return false;
	}


	@Override
	public int getCacheType() {
		return cacheType;
	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	public BasePage getController() {
		return controller;
	}

	@Override
	public int getFunid() {
		return funid;
	}

	@Override
	public void onChangeThemeNotify(String theme) {
		
	}

	@Override
	public void onLoadedNotify(Object params) {
		startTime = System.currentTimeMillis();
		// The URL is parsed again so the title and ids follow the current request; the adapter
		// keeps the key it was built with.
		initParam(controller);
		if (false == topView.setBookIntro(bookName)){
        	topView.text1.setText("目录");
        }
		// A missing readbookid falls back to the primary key, and that value is later passed to
		// addBookByPath.
		if(null == bookId || bookId.equals(""))
			bookId = primaryKey;
		if(type == 1 || type != 0)
			;
		listViewDir.setVisibility(View.VISIBLE);
		netFailShowViewDir.setVisibility(View.GONE);
	    bookDirListViewAdapter.load(params);
		listViewDir.invalidate();
		bookDirListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void onOperationResultNotify(Object obj, byte type) {
		
	}

	@Override
	public void onUnloadedNotify(Object params) {
		bookDirListViewAdapter.reset(params);
	}

	@Override
	public int onUpdateDateNotify(String url, Object params, byte type) {
		int returnCode = 0;
		// Stored as "<networkType>^<millis>"; for example, network type 1 and 850 ms gives
		// "1^850". Because startTime is then zeroed, only the first update after a load is timed.
		if (startTime != 0) {
			long time = System.currentTimeMillis() - startTime;
			int netType = NetTaskManager.getNetworkType();
			SettingsStore.getInstance().setTimeComments(
					netType + "^" + time);
			startTime = 0;
		}

		// Returns 1 for type 2 and for String results, and 0 for null, DirList and anything
		// else.
		if (type == 2) {
			returnCode = 1;
		} else if (null == params) {
			returnCode = 0;
		} else if (params instanceof DirList) {
			returnCode = 0;
		} else if (params instanceof String) {
			// This "type" is the byte parameter, which hides the field. At -1 the book is added by
			// path, a positive key gets its book type set to 6, and the adapter reloads its
			// visible range.
			if (type == -1) {
				int bookKey = BookStore.getInstance().addBookByPath(bookId, bookName);
				if(0 < bookKey){
					BookStore.getInstance().updateBookType(bookKey, 6);
				}
				bookDirListViewAdapter.loadVisibleRange();
			} 
			returnCode = 1;
		}
		return returnCode;
		
	}

	@Override
	public boolean recycle() {
		// Reports whether the adapter is still loading more items.
		return bookDirListViewAdapter.isLoadingMore();
	}
	
}
