/*
 * Shows the bookshelf: a ListView of BookshelfAdapter rows under a header whose text opens the
 * super-recommendation page, plus a top bar and a bottom tab bar. The adapter also serves as
 * scroll and long-click listener and owns an edit mode that gates clicks, the back key and touch
 * interception by the page view. Each onLoadedNotify opens a request for id 4476 carrying the
 * device IMEI and MAC, reloads the adapter and refreshes the message count. Later results reach
 * the adapter through onUpdateDateNotify unless resultCode is 2.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.widget.page.PageView;
import com.widget.page.TouchInterceptor;

public class BookshelfView extends FrameLayout implements View.OnClickListener,ComponentCallback,ClickStartCallback, TouchInterceptor {
    private ListView bookShelf;
    private BookshelfAdapter adapter;
    private LayoutInflater inflater;
    public MainTopView topView;
    private TextView superRecomTV;
    Context context;
    private BasePage controller;
    public BookshelfView(Context context, final BasePage controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        init();
  }

    private void init() {
        inflater = LayoutInflater.from(context);
        // Inflating with this view as root returns this view, so the later findViewById calls on
        // this see the same children.
        FrameLayout bookshelfView = (FrameLayout) inflater.inflate(R.layout.bookshelf_layout2, BookshelfView.this);
    bookShelf = (ListView) bookshelfView.findViewById(R.id.bookShelf);
    bookShelf.setDivider(null);
    adapter = new BookshelfAdapter(GGBookMini.getInstance(), controller, this);
    LinearLayout listViewTop = (LinearLayout) inflater.inflate(R.layout.bookshelf_listview_top, null);
    superRecomTV = (TextView)listViewTop.findViewById(R.id.super_recom_tv);
    // The header is added before setAdapter, so it sits at list position 0 ahead of the shelf
    // rows.
    bookShelf.addHeaderView(listViewTop);
    bookShelf.setAdapter(adapter);

    bookShelf.setOnScrollListener(adapter);
    bookShelf.setOnItemLongClickListener(adapter);
    topView = (MainTopView) findViewById(R.id.topview);
    topView.SetTitle("书架");
    // A null or empty configured text falls back to the built-in slogan.
    if(null != ReaderSettings.superRecomText && !ReaderSettings.superRecomText.equals("")) {
      superRecomTV.setText(ReaderSettings.superRecomText);
    }else {
      superRecomTV.setText("精彩书籍，不看绝对后悔");
    }

    superRecomTV.setOnClickListener(this);
    BottomView bottomView = (BottomView) findViewById(R.id.bottomview);
    bottomView.setTab(0);
  }

  @Override
  public void onChangeThemeNotify(String theme) {
  }

    /**
     * Reports whether the header text view was found in the inflated header layout.
     */
    public boolean hasSuperRecomTv() {
        if (null != superRecomTV) {
            return true;
        } else {
            return false;
        }
    }

  @Override
  public BasePage getController() {
    return controller;
  }

  @Override
  public void onClick() {
  }

  @Override
  public void onClick(View v) {
    // While the adapter is in edit mode every click here is ignored.
    if (adapter != null && adapter.isEditMode()){
      return;
    }

    int id = v.getId();
    if (id == R.id.go_to_bc_rl) {
      go2BC();
      // With autoTurn set, each tap raises the stored BsBc count by one, e.g. 3 becomes 4.
      if (ReaderSettings.autoTurn) {
        int i = SettingsStore.getInstance().getBsBc() + 1;
        SettingsStore.getInstance().setBsBc(i);
      }
    }  else if (id == R.id.super_recom_tv) {
      if(GGBookMini.getInstance().isDrawing()){
        GGBookMini.getInstance().setMenuShown(false);
      }
      // Id 4454 is the one BookSuperRecomView reports from getFunid, so this opens that page.
      NetRequest request = UrlHelper.createHttpRequest(4454);
     
      PageManager.getInstance().open(request);
    }
  }
  
  /**
   * Moves to the recommendation page: if the current page already has a neighbor at 1, the page
   * view slides to it; otherwise a new request for 4460, the id BookRecomView reports, is opened.
   */
  private void go2BC() {
	    PageView page = GGBookMini.getInstance().getPageView();
	    PageView pageView = page;
	    if (page.getCurrentPage().getNeighbor(1) != null) {
	      pageView.slide(1, false);
	    } else {
	      NetRequest request = UrlHelper.createHttpRequest(4460);
	     
	      PageManager.getInstance().open(request);
	    }
	  }


  @Override
  public void onLoadedNotify(Object curState) {
    String mac = SettingsStore.getMacAddress();
    String imei = SettingsStore.getImei();
    NetRequest request = UrlHelper.createHttpRequest(4476);
    
    
    // Adds imei and then mac as query parameters to the request URL before opening it; this
    // happens on every load.
    String url = UrlHelper.putQueryParam(
        UrlHelper.putQueryParam(request.getUrl(), "imei", imei), "mac", mac);
    request.setUrl(url);
    PageManager.getInstance().open(request);
    
    if (adapter != null) {
      adapter.reload(curState);
    }
    topView.LoadMsgCount();
  }

  @Override
  public void onOperationResultNotify(Object result, byte resultCode) {
    if (adapter != null) {
      adapter.markDirty(result, resultCode);
    }
  }

  @Override
  public void onUnloadedNotify(Object curState) {
    if (adapter != null) {
      adapter.onImportDone(curState);
    }
  }

  @Override
  public int onUpdateDateNotify(String key, Object content, byte resultCode) {
      int ret = 0;
      // resultCode 2 returns 1 and, for a NetRequest whose URL funid parameter is 4459, posts
      // NoNetTipRunnable on the UI thread; every other result goes to the adapter and returns 0.
      if (resultCode == 2) {
          ret = 1;
          if (null != content && content instanceof NetRequest) {
              NetRequest response = (NetRequest)content;
              int funid = UrlHelper.getIntParam(response.getUrl(), "funid");
              if (funid == 4459) {
                  GGBookMini.getInstance().runOnUiThread(new NoNetTipRunnable(this));
              }    
          }
        } else {
            if (adapter != null) {
                adapter.onCallback(key, content, resultCode);
            }          
        }
      return ret;
  }

  @Override
  public int getCacheType() {
      return 0;
  }

    @Override
    public boolean handleBackKeyEvent() {
        boolean handle = false;
        if (adapter != null) {

            // Back is consumed only when exitEditMode reports that it left edit mode.
            if(adapter.exitEditMode()) {
                handle = true;
            }

        }
        return handle;
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean recycle() {
        if (adapter != null) {
            // Clears the adapter and returns false.
            adapter.clearAll();
        }
        return false;
    }

    @Override
    public int getFunid() {
        return 4444;
    }

    public Adapter getAdapter() {
        return adapter;
    }

	/**
	 * The page view may intercept touches unless the adapter is in edit mode; a null adapter
	 * allows it.
	 */
	@Override
	public boolean canbeIntercept(MotionEvent event) {
		return adapter == null || !adapter.isEditMode();
	}

   
}
