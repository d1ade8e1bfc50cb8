/*
 * Shows the recommendation page: a list of books fed by BookRecomAdapter under a RecomBoard
 * header, with a spinner and a network-failure panel sharing the screen. onLoadedNotify fills an
 * empty list from the local cache for id 4460 when a cached copy exists, shows the spinner when
 * none does, and always asks the controller for a fresh copy of the same id. Results come back
 * through onUpdateDateNotify, which sends style 1 responses to the header board and style 0
 * responses to the list, then swaps the spinner for the list. startTime is shared by these two
 * callbacks so that one load time is stored per load.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jb.bookdb.BookRecord;
import com.jb.ggbook.cache.LocalCache;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.mini.view.RecomBoard;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.io.DataInputStream;

/**
 * 推荐视图
 */
public class BookRecomView extends FrameLayout implements ComponentCallback,
    ClickStartCallback {
  /* 最近读过的书籍 */
  BookRecord recentlyReadBookObj;

  Context context;
  BasePage controller;
  BookRecomAdapter recAdapter;
  LayoutInflater inflater;
  ListView listviewRec;
  private Bitmap searchIconBitmap;
  private Bitmap bagIconBitmap;
  LinearLayout progressbarView;
  LinearLayout ListViewShow;
  LinearLayout containerBox;

  /**
   * Added to containerBox in init; its retry button is wired to a RetryClickListener holding this
   * view.
   */
  NetFailShowView netFailShowView;
  BottomView bottomView = null;

  private RecomBoard recomBoard = null;

  private MainTopView topView = null;
  /**
   * Set when the page loads; nonzero means this load's time is still unrecorded. Whichever path
   * records it first, the cache read or a network result, resets it to 0, so later results store
   * nothing until the next onLoadedNotify.
   */
  private long startTime;

  /**
   * Builds an empty view without running init, so every view field stays null; BookSuperRecomView
   * uses this constructor and inflates its own layout instead.
   */
  public BookRecomView(Context context) {
    super(context);
  }

  public BookRecomView(Context context, final BasePage controller) {
    super(context);
    this.context = context;
    this.controller = controller;
    // init needs context and controller already set, since it passes them to the inflater, the
    // failure view, the RecomBoard and BookRecomAdapter.
    init();
  }

  /**
   * Selects tab 1 on the bottom bar; BookshelfView selects tab 0 on its own bar.
   */
  private void bottomViewInit(View bookView) {
    bottomView = (BottomView) bookView.findViewById(R.id.bottomview);
    bottomView.setTab(1);
  }

  private void init() {
    setLayoutParams(new android.widget.LinearLayout.LayoutParams(
        LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    inflater = LayoutInflater.from(context);
    // 加载书籍
    FrameLayout bookView = (FrameLayout) inflater.inflate(R.layout.book_recom,
        BookRecomView.this);
    // Inflating with this view as root attaches the layout and returns the root, so bookView is
    // this view itself and findViewById on bookView or on this finds the same children.
    listviewRec = (ListView) bookView.findViewById(R.id.listview);
    listviewRec.setOnScrollListener(new BookListScrollListener(this));
    topView = (MainTopView) findViewById(R.id.topview);
    progressbarView = (LinearLayout) bookView.findViewById(R.id.progressbarview);
    ListViewShow = (LinearLayout) bookView.findViewById(R.id.linear1);
    containerBox = (LinearLayout) bookView.findViewById(R.id.container);
    
    //网络失败显示界面
    netFailShowView = new NetFailShowView(context);
    containerBox.addView(netFailShowView);
    netFailShowView.setOnTryAgainClickListener(new RetryClickListener(this));
    
    // 栏目条
    recomBoard = new RecomBoard(getContext());
    recomBoard.setController(controller);
    // The header is added before setAdapter, which older platform versions require; it takes list
    // position 0, so positions passed to the item click listener count it.
    listviewRec.addHeaderView(recomBoard);
    // Starts with the spinner up and the list hidden until setListViewShow runs on a style 0
    // result.
    setProgressShow();
    listviewRec.setDividerHeight(0);
    // A transparent cache color hint keeps the list background from being painted over in a solid
    // color while it scrolls.
    listviewRec.setCacheColorHint(0);
    recAdapter = new BookRecomAdapter(context, this, controller);
    listviewRec.setAdapter(recAdapter);
    listviewRec.setOnItemClickListener(recAdapter);
    bottomViewInit(bookView);

  }

  @Override
  public int getCacheType() {
      return 2;
  }

  @Override
  public BasePage getController() {
    return controller;
  }

  /**
   * Returns true only if the spinner was showing. In that case it cancels every pending NetTaskManager
   * request, not just this page's.
   */
  public boolean closeOpringTip() {
    boolean closed = false;
    if (progressbarView.getVisibility() == VISIBLE) {
      closed = true;
      NetTaskManager.getInstance().cancelAll();
    }
    // The spinner is hidden even when it was not showing, so calling this while idle changes
    // nothing else.
    progressbarView.setVisibility(GONE);
    return closed;
  }

  @Override
  public int getFunid() {
    return 4460;
  }

  public BasePage getPageController() {
    return controller;
  }

  @Override
  public boolean handleBackKeyEvent() {
    //取消点击等待的Item
    boolean handle = false;
    if (closeOpringTip()) {
      // Clears the adapter's clickPending flag together with the spinner; when the spinner was not
      // showing, the flag is left alone and the back key is not consumed.
      recAdapter.clickPending = false;
      handle = true;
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
  public void onLoadedNotify(Object curState) {
    topView.LoadMsgCount();

    startTime = System.currentTimeMillis();    
    
    // Only an empty list triggers loading; returning to a page that already has items just
    // refreshes it below.
    if (recAdapter.getCount() <= 0) {
      DataInputStream dis = LocalCache.getInstance().read(4460);
      if (null != dis) {
        // Cached data is shown at once and its elapsed time is stored as network type, a caret,
        // then milliseconds, e.g. type 1 after 120 ms gives "1^120".
        controller.loadStream(4460, dis);
        //记录加载耗时
        if (startTime != 0) {
          long useTime =(System.currentTimeMillis() - startTime);
          int type = NetTaskManager.getNetworkType();
          SettingsStore.getInstance().setTimeRecomLoad(type +"^" +useTime);
          startTime = 0;
        }
        
      } else {
        // With no cache the spinner stays up until a network result arrives.
        showOpringTip();
      }

      // The request is made even after a cache hit, so a fresh response still reaches
      // onUpdateDateNotify after the cached one.
      String url = UrlHelper.buildAutoUrl(4460);
      controller.requestPage(url, 4460, null);

    }
    recAdapter.refreshDelayed(curState);

  }

  @Override
  public void onOperationResultNotify(Object result, byte resultCode) {
    if (result instanceof String) {
      String presult = result.toString();
      // Reads the integer bookids parameter from the result string and resets that book's item
      // progress to 0; e.g. a string carrying bookids=57 resets item 57.
      int bookid = UrlHelper.getIntParam(presult, "bookids");
      recAdapter.updateItemProgress(bookid, 0);
    }

  }

  @Override
  public void onStart() {
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes each touch that reaches this view, so it is not passed on to parent
    // views.
    return true;
  }

  @Override
  public void onUnloadedNotify(Object curState) {
    if(null != controller)
    {
    	// A null controller only skips this call; the board and adapter below are still notified.
    	controller.registerListener();
    }
    recomBoard.onUnloadedNotify(curState);
    recAdapter.refreshView(curState);
    // Leaving the page mid-load cancels its pending requests (registerListener).
    closeOpringTip();
  }

  @Override
  public int onUpdateDateNotify(String key, Object content, byte resultCode) {
	  
	  // ret decides the return value: 1 when the callback was handled here, 0 otherwise.
	  Boolean ret = false;
	  
	  // For resultCode 2 the load time is still recorded, the adapter gets the result, and
	  // ErrorTipRunnable is posted to the UI thread through GGBookMini.
	  if(resultCode == 2) 
	  {
		if(startTime !=0)
		{
			long useTime =(System.currentTimeMillis() - startTime);
			int type = NetTaskManager.getNetworkType();
			SettingsStore.getInstance().setTimeRecomLoad(type +"^" +useTime);
			startTime = 0;
		}  
		
		recAdapter.onTaskResult(key, content, resultCode);
		ret = true;	
	    
		GGBookMini.getInstance().runOnUiThread(new ErrorTipRunnable(this));
		
      }    
      else 
      {
    	  // Only Control objects of type 20009 are handled; any other content returns 0.
    	  if (null != content && content instanceof Control) {
  	        Control control = (Control) content;
  	        int type = control.getType();
  	        switch (type) {
  	          
  	        	case 20009: {
  		            RecListResponse recListResponse = (RecListResponse) control;
  		            int style = recListResponse.getStyle();
  		            
  		            // Any type 20009 response hides the network-failure container, whatever its
  		            // style.
  		            containerBox.setVisibility(GONE);
  		            // Style 1 data goes to the RecomBoard header; style 0 data fills the list and
  		            // reveals it. Other styles change nothing but still return 1.
  		            if (1 == style) {	
  			            recomBoard.LoadData(content, resultCode);
  		            }
  		            else if(0 == style) {
  		            	recAdapter.updateItems(content);
  			            setListViewShow();
  			            //记录加载耗时
  			            if (startTime != 0) {
  								long useTime =(System.currentTimeMillis() - startTime);
  								int netType = NetTaskManager.getNetworkType();
  								SettingsStore.getInstance().setTimeRecomLoad(netType +"^" +useTime);
  								startTime = 0;
  			            }
  		            }	
  		            ret = true;
  		          
  	        	}
  	         }
  	       }
      }      
      
      return ret ? 1 : 0;
  }

  
  @Override
  public boolean recycle() {
    // Clears the adapter's items; the method returns false.
    if (null != recAdapter) {
      recAdapter.clearItems();
    }
    boolean recycled = false;
    if (false) {
      System.gc();
      recycled = true;
    }
    return recycled;
  }

  /**
   * Hides the spinner and shows the list wrapper; setProgressShow does the reverse.
   */
  public void setListViewShow() {
    progressbarView.setVisibility(GONE);
    ListViewShow.setVisibility(VISIBLE);
  }

  public void setProgressShow() {
    progressbarView.setVisibility(VISIBLE);
    ListViewShow.setVisibility(GONE);

  }

  /**
   * Unlike setProgressShow, leaves the list's visibility unchanged.
   */
  public void showOpringTip() {
    progressbarView.setVisibility(VISIBLE);
  }
}
