/*
 * Shows the super-recommendation page under id 4454 as a BookRecomView subclass that reuses
 * BookRecomAdapter but builds its own layout, with a TopView bar and no RecomBoard. It calls the
 * parent's one-argument constructor, which runs none of the parent's setup, so it keeps its own
 * copies of the context, controller, adapter, view and timing fields and overrides setListViewShow
 * and setProgressShow to act on them; of the inherited fields only listviewRec is assigned.
 * onLoadedNotify seeds an empty list from the cache and requests fresh data, and
 * onUpdateDateNotify fills the list from style 0 responses.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.ggbook.cache.LocalCache;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.io.DataInputStream;

/**
 * 推荐视图
 */
public class BookSuperRecomView extends BookRecomView implements
    ComponentCallback {
  private TopView topView;
  Context context;
  BasePage controller;
  BookRecomAdapter recAdapter;
  private LayoutInflater inflater;
  LinearLayout progressbarView;
  private LinearLayout ListViewShow;
  LinearLayout containerBox;

  private NetFailShowView netFailShowView;
  private LinearLayout topViewLayout;
  /**
   * Set on each onLoadedNotify and cleared by the first onUpdateDateNotify that follows, whatever
   * that callback carries.
   */
  private long startTime;

  public BookSuperRecomView(Context context, final BasePage controller) {
    super(context);
    this.context = context;
    this.controller = controller;
    // init reads context and controller, so both are set first.
    init();
  }

  private void init() {
    inflater = LayoutInflater.from(context);
    // 加载书籍
    FrameLayout bookView = (FrameLayout) inflater.inflate(
        R.layout.book_super_recom, this);
    // Inflating with this view as root returns this view; the topview slot is emptied before a new
    // TopView set up for this page is added.
    topViewLayout = (LinearLayout)bookView.findViewById(R.id.topview);
    ListViewShow = (LinearLayout) bookView.findViewById(R.id.linear1);
    progressbarView = (LinearLayout) bookView.findViewById(R.id.progressbarview);
    topView = new TopView(context);
    topView.setBookSuperRecomShow();
    topViewLayout.removeAllViews();
    topViewLayout.addView(topView);
    
    containerBox = (LinearLayout) bookView.findViewById(R.id.container);
    
    //网络失败显示界面
    netFailShowView = new NetFailShowView(context);
    containerBox.addView(netFailShowView);
    netFailShowView.setOnTryAgainClickListener(new SuperRetryClickListener(this));
    // Assigns the inherited listviewRec field, the only parent field this class fills.
    listviewRec = (ListView) bookView.findViewById(R.id.listview);
    listviewRec.setDividerHeight(0);
    //隐藏的列表头
    LinearLayout header = new LinearLayout(context);
    TextView htext= new TextView(context);
    htext.setVisibility(View.GONE);
    header.addView(htext);
    header.setVisibility(View.GONE);
    // The hidden header, added before setAdapter, still takes list position 0, so item positions
    // carry the same one-header offset as in BookRecomView, where the RecomBoard is the header.
    listviewRec.addHeaderView(header);
    listviewRec.setCacheColorHint(0);
    recAdapter = new BookRecomAdapter(context, this, controller);
    listviewRec.setAdapter(recAdapter);

    listviewRec.setOnItemClickListener(recAdapter);
  }

  @Override
  public int getCacheType() {
      return 2;
  }

  @Override
  public int getFunid() {
    return 4454;
  }

  @Override
  public BasePage getController() {
    return controller;
  }

  @Override
  public boolean handleBackKeyEvent() {
    // Always returns false: unlike the parent, the back key is never consumed and no requests are
    // cancelled.
    return false;
  }

  @Override
  public void onChangeThemeNotify(String theme) {
  }


  @Override
  public void onLoadedNotify(Object curState) {
    startTime = System.currentTimeMillis(); 
    
    // Unlike the parent, a cache miss does not call showOpringTip, and a cache hit records no load
    // time.
    if (recAdapter.getCount() <= 0) {
      DataInputStream dis = LocalCache.getInstance().read(4454);
      if (null != dis) {
        controller.loadStream(4454, dis);
      }

      String url = UrlHelper.buildAutoUrl(4454);
      controller.requestPage(url, 4454, null);

    }
    recAdapter.refreshDelayed(curState);
  }

  @Override
  public void onOperationResultNotify(Object result, byte resultCode) {
    if (result instanceof String) {
      String presult = result.toString();
      int bookid = UrlHelper.getIntParam(presult, "bookids");
      recAdapter.updateItemProgress(bookid, 0);
    }

  }

  @Override
  public void onUnloadedNotify(Object curState) {
    // Only the adapter is refreshed; the parent's listener re-registration and spinner closing are
    // not repeated.
    recAdapter.refreshView(curState);

  }

  @Override
  public int onUpdateDateNotify(String key, Object content, byte resultCode) {
	  // The load time is recorded on the first callback after a load, whatever its result code or
	  // content, through setTimeSuperRecom as network type, a caret and milliseconds, e.g.
	  // "0^480".
	  if(startTime !=0)
	  {
		  long useTime =(System.currentTimeMillis() - startTime);
		  int type = NetTaskManager.getNetworkType();
		  SettingsStore.getInstance().setTimeSuperRecom(type +"^" +useTime);
		  startTime = 0;
	  } 
	  
	  Boolean ret = false;
	  
	  // resultCode 2 hands the result to the adapter, posts SuperErrorTipRunnable on the UI thread
	  // and returns 1.
	  if(resultCode == 2) 
	  {
		recAdapter.onTaskResult(key, content, resultCode);
		ret = true;	
	    
		GGBookMini.getInstance().runOnUiThread(new SuperErrorTipRunnable(this));
		
      }    
      else 
      {
    	 if (null != content && content instanceof Control) {
  	        Control control = (Control) content;
  	        int type = control.getType();
  	        switch (type) {
        	  
        	  case 20009: {
  		            RecListResponse recListResponse = (RecListResponse) control;
  		            int style = recListResponse.getStyle();
  		            // Only style 0 responses fill the list; other styles of type 20009 are dropped
  		            // but still return 1. The failure container is not hidden here, unlike in the
  		            // parent.
  		            if (0 == style) {
  		            	recAdapter.updateItems(content);
  			            setListViewShow();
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
    // Clears the adapter's items and always returns false.
    if (null != recAdapter) {
      recAdapter.clearItems();
    }
    return false;
  }
  
  @Override
  public void setListViewShow() {
      progressbarView.setVisibility(GONE);
      ListViewShow.setVisibility(VISIBLE);
  }
  
  @Override
  public void setProgressShow() {
      progressbarView.setVisibility(VISIBLE);
      ListViewShow.setVisibility(GONE);
  }
}
