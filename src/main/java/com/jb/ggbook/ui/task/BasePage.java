/*
 * Acts as the base controller for one screen: it keeps the request that produced it and a stack of
 * views built from fun ids, and places those views in the host's page view or popup layout. When a
 * network request succeeds, the response stream goes through LocalCache and then to
 * BookRequestManager, with this page passed along. Parsed controls are routed to a popup layer, a
 * toast task or a parsed-data task. A small bit set marks display mode (bit 1), released state
 * (bit 2) and popup mode (bit 4); display, back handling and the callbacks all read it.
 */
package com.jb.ggbook.ui.task;

import android.view.View;

import com.jb.book.BookRequestManager;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.cache.LocalCache;
import com.jb.ggbook.config.ConfigChangeListener;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.parser.ParserListener;
import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.page.ToastPage;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderHost;
import com.jb.ggbook.ui.component.ComponentCallback;
import com.jb.ggbook.ui.component.ViewFactory;
import com.jb.net.NetListener;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;
import com.jb.net.task.BaseNetTask;
import com.widget.page.PageData;
import com.widget.page.PageView;
import com.jb.page.turn.SlidePageAnimation;
import com.jb.viewlib.PopupLayout;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePage
    implements NetListener, ParserListener, ConfigChangeListener
{
    /**
     * Request this page came from: its Integer user data gives funId, and its URL gives the title
     * and getRequestName; release recycles it and sets it to null.
     */
    protected NetRequest request = null;
    /**
     * Stack of views with the top one last; each entry is cast both to ComponentCallback and to
     * View, and release sets the list to null.
     */
    protected List pages = null;
    /**
     * Bit set read through setTopBarHeight(mask) and written through setFlags(value, mask).
     */
    private int flags = 0;
    protected ReaderHost host2 = null;
    protected int funId = 0;
    protected String title = null;
    protected Object cache = null;
    protected Object data = null;
    protected byte state;
    /**
     * URL of the last successful request whose user data was 4459.
     */
    String pageKey;

    /**
     * With a non-null request, funId comes from its user data, which must be an Integer or the
     * cast throws, and title comes from its "titl" query parameter; a null request leaves both at
     * their defaults.
     */
    public BasePage(ReaderHost host2, NetRequest request)
    {
        this.request = null;
        this.pages = null;
        this.flags = 0;
        this.host2 = null;
        this.funId = 0;
        this.title = null;
        this.cache = null;
        this.data = null;
        state = 0;
        this.host2 = host2;
        this.request = request;
        if (null != request)
        {
            this.funId = ((Integer)request.getUserData()).intValue();
            this.title = UrlHelper.getQueryParam(request.getUrl(), "titl");
        }
        this.pages = new ArrayList(1);
    }

    /**
     * Builds a view for funid through ViewFactory; if one is made, it goes on top of pages and
     * into the page view with a slide-animation region.
     */
    public void addPage(int funid, Object obj)
    {
        ComponentCallback view = ViewFactory.getInstance().createViewByType(host2.getActivity(), this, funid, obj);
        if(null != view)
        {
            PageView pv = host2.getPageView();
            pages.add(view);
            View v = (View)view;
            PageData pd = new PageData(host2.getActivity(), v);
            boolean isClear = true;
            int delFlag = 1;
            // Example: funid 4460 makes isClear false and delFlag 3, while any other funid makes
            // isClear true and delFlag 1.
            isClear = funid == 4460;
            isClear = !isClear;
            delFlag = isClear ? 1 : 3;
            pd.addRegion(null, new SlidePageAnimation(), 1);
            pv.addPage(pd, delFlag, isClear, false);
        }
    }

    // Returns the flag bits selected by the mask.
    protected int setTopBarHeight(int xx)
    {
        return flags & xx;
    }

    // Replaces the bits selected by key with those of value.
    protected void setFlags(int value, int key)
    {
        // Example: with flags 0b101, setFlags(2, 2) gives (0b101 & ~0b010) | (2 & 2) = 0b111.
        flags = flags & ~key | value & key;
    }

    /**
     * Adds to the page view only those views in pages that have no parent yet, so a view already
     * attached is not added twice. Its animation regions depend on the view's own funid and on the
     * current controller's funId.
     */
    private void layoutTextArea()
    {
        PageView pv = host2.getPageView();
        int count = pages.size();
        for(int i = 0; i < count; i++)
        {
            View v = (View)pages.get(i);
            if(null == v.getParent())
            {
                v.setVisibility(View.VISIBLE);
                BasePage currentPage = PageManager.getInstance().getCurrentController();
                int currentFunID = 0;
                if(currentPage != null)
                {
                    currentFunID = currentPage.funId;
                }
                PageData pd = new PageData(host2.getActivity(), v);
                int funid = ((ComponentCallback)v).getFunid();
                boolean needAdd = true;
                boolean isClear = true;
                needAdd = funid == 4460;
                isClear = currentFunID == 4444;
                boolean meInfo = currentFunID == 4444 && needAdd;
                boolean noBooks = false;
                if(meInfo)
                {
                    noBooks = true;
                    List books = BookStore.getInstance().getAllBooks();
                    if(null != books && 0 < books.size())
                    {
                        noBooks = false;
                    }
                }
                // isMe is true only when the current controller's funId is 4444 and the view's
                // funid is 0xfac (4012).
                boolean isMe = currentFunID == 4444 && funid == 0xfac;
                // A view with funid 4444 gets a region with argument 1, and one with funid 4460
                // gets a region with argument 0, so other views get no region.
                if(funid == 4444)
                {
                    pd.addRegion(null, new SlidePageAnimation(), 1);
                }
                if(needAdd)
                {
                    pd.addRegion(null, new SlidePageAnimation(), 0);
                }
                pv.addPage(pd, 1, true, isMe);
            }
        }

    }

    public String getTitle()
    {
        return title;
    }

    public ReaderHost getHost()
    {
        return host2;
    }

    /**
     * With two or more views stacked, the id of the top view is returned; with zero or one view,
     * the funId taken from the request is returned.
     */
    public int getFunId()
    {
        int id = funId;
        if(null != pages && pages.size() > 1)
        {
            ComponentCallback page = (ComponentCallback)pages.get(pages.size() - 1);
            id = page.getFunid();
        }
        return id;
    }

    public void onEnter()
    {
    }

    @Override
    public void onConfigChanged(byte x)
    {
    }

    /**
     * Hides and recycles every view, then drops pages and the request; setting bit 2 makes
     * onNetSuccessNotify and onParserDataSuccess ignore later results.
     */
    public void release()
    {
        if(null != pages)
        {
            int count = pages.size();
            for(int i = 0; i < count; i++)
            {
                ComponentCallback cb = (ComponentCallback)pages.get(i);
                ((View)cb).setVisibility(View.GONE);
                cb.recycle();
            }

            pages.clear();
            pages = null;
        }
        if(null != request)
        {
            request.recycle();
            request = null;
        }
        if(null != cache)
        {
            cache = null;
        }
        // Flag 2 marks the page as released.
        setFlags(2, 2);
        System.gc();
    }

    public abstract byte getType();

    /**
     * Without bit 4, the top view may consume the key first; otherwise two or more views slide the
     * page view back and return true, and a single view defers to PageManager.goBack. With bit 4,
     * it releases the popup's child controller and returns true only if the host reports
     * isBookmarked.
     */
    public boolean handleBack()
    {
        if(0 == setTopBarHeight(4))
        {
            int size = pages.size();
            if(size > 0)
            {
                ComponentCallback page = (ComponentCallback)pages.get(size - 1);
                if(page.handleBackKeyEvent())
                {
                    return true;
                }
            }

            PageView pv = host2.getPageView();
            // Example: with 3 views and none consuming the key, the page view slides and true is
            // returned; with 0 views the code falls through to false.
            if(size > 1)
            {
                pv.slide(0, false);
                System.gc();
                return true;
            }
            if(size == 1)
            {
                return PageManager.getInstance().goBack();
            }
        }
        else
        {
            PopupLayout popup = host2.getPopupLayout();
            releaseChild(popup);
            if(host2.isBookmarked())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the controller of the popup's first child, if there is one; that child must
     * implement ComponentCallback.
     */
    private void releaseChild(PopupLayout layout)
    {
        View v = layout.getChildAt(0);
        if(null != v)
        {
            ComponentCallback c = (ComponentCallback)v;
            c.getController().release();
        }
    }

    protected void showPages()
    {
        if(null != pages && 0 != pages.size())
        {
            // Flag 4 shows the first page in the popup layer instead of the page view.
            if(0 == setTopBarHeight(4))
            {

                layoutTextArea();
            }
            else
            {
                PopupLayout popup = host2.getPopupLayout();
                releaseChild(popup);

                // The old child's controller is released before its view is removed, and then only
                // the first entry of pages is shown.
                popup.removeAllViews();
                View view = (View)pages.get(0);
                popup.setVisibility(View.VISIBLE);
                popup.addView(view);
                popup.showChild(0, 13);
            }
        }
    }

    // Flag 1 selects onShowPage instead of showPages.
    public void display(NetRequest request)
    {
        if(0 == setTopBarHeight(1))
        {
            onShowPage();
        }
        else
        {
            showPages();
        }
    }

    public Object getData()
    {
        return data;
    }

    public int indexOfPage(ComponentCallback page){
    	// Returns -1 when pages is null or empty, which also covers the state after release.
    	return (pages==null ||pages.size()==0) ? -1 : pages.indexOf(page);
    }

    /**
     * Offers the update to views from the top of the stack down and returns 1 at the first view
     * that returns 1; returns 0 if none does or pages is null.
     */
    public int dispatchUpdate(String info, Object response, byte pageId)
    {
        if(null != pages)
        {
            for(int i = pages.size() - 1; i >= 0; i--)
            {
                ComponentCallback view = (ComponentCallback)pages.get(i);
                if(1 == view.onUpdateDateNotify(info, response, pageId))
                {
                    return 1;
                }
            }

        }
        return 0;
    }

    protected void onParsed(Control control)
    {
    }

    public void loadStream(int what, DataInputStream stream)
    {
        // UrlHelper turns the fun id into a level, and BookRequestManager handles the stream at
        // that level with this page passed in.
        byte level = UrlHelper.getDefaultLevel(what);
        BookRequestManager.getInstance().handleResponse(stream, level, this);
    }
    
    
    protected void onShowPage(){
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    /**
     * Notifies this page's own views, then every view of each controller in PageManager's cached
     * list.
     */
    public void notifyOperationResult(Object attach, byte result)
    {
        if(null != pages)
        {
            for(int i = 0; i < pages.size(); i++)
            {
                ComponentCallback view = (ComponentCallback)pages.get(i);
                view.onOperationResultNotify(attach, result);
            }

            // This local shadows the field, so the loop below walks the cached controllers and not
            // this page's views.
            List pages = PageManager.getInstance().getCachedControllers();
            int size = pages.size();
            for(int i = 0; i < size; i++)
            {
                BasePage page = (BasePage)pages.get(i);
                List cpages = page.getPages();
                int count = cpages.size();
                for(int j = 0; j < count; j++)
                {
                    ComponentCallback v = (ComponentCallback)cpages.get(j);
                    v.onOperationResultNotify(attach, result);
                }

            }

        }
    }

    public void requestPage(String url, int funID, List params)
    {
        // The new request is held in a local variable, so the request field stays unchanged.
        NetRequest request = new NetRequest(url);
        boolean retryble = UrlHelper.isNotCancelCode(funID);
        // The request carries funID as its Integer user data, which the constructor and
        // onNetSuccessNotify read back; UrlHelper.isNotCancelCode sets whether it may be retried.
        request.setUserData(Integer.valueOf(funID)).setParams(params).setRetryable(retryble).setListener(this);
        BookRequestManager.getInstance().decorateRequest(request);
    }

    public void setState(byte x)
    {
        state = x;
    }

    public void registerListener()
    {
        // Passes this page to NetTaskManager.cancelTasks.
        NetTaskManager.getInstance().cancelTasks(this);
    }

    public void submit(NetRequest request)
    {
        request.setListener(this);
        BookRequestManager.getInstance().decorateRequest(request);
    }

    public List getPages()
    {
        return pages;
    }

    public ComponentCallback getTopPage()
    {
        int size = null != pages ? pages.size() : 0;
        // Returns null when pages is null or empty.
        return null != pages && size > 0 ? (ComponentCallback)pages.get(size - 1) : null;
    }

    /**
     * True only when the stored request's URL equals name exactly; false when there is no request.
     */
    public boolean containsString(String name)
    {
        if(null == request)
        {
            return false;
        } else
        {
            return request.getUrl().equals(name);
        }
    }

    public String getRequestName()
    {
        return null != request ? request.getUrl() : null;
    }
    
	/**
	 * Nothing is posted when pages was released, no controller is current, or request is null.
	 * Otherwise, if the request's listener is the current controller, one UpdateNotifyTask is
	 * posted per view; with no views, a CallbackTask for the current controller is posted instead.
	 */
	@Override
	public void onNetResultNotify(byte result, NetRequest request)
	{
		if(null == pages)
		{
		    return;
		} else
		{
		    int size = pages.size();
		    BasePage cc = PageManager.getInstance().getCurrentController();
		    if(cc == null || request == null)
		    {
		        return;
		    }
		    for(int i = 0; i < size; i++)
		    {
		        ComponentCallback view = (ComponentCallback)pages.get(i);
		        if(cc.equals(request.getListener()))
		        {
		        	 GGBookMini.getInstance().runOnUiThread(new UpdateNotifyTask(BasePage.this, view, request, result));
		        }
		    }
		    if (size == 0)
	    	{
	    		GGBookMini.getInstance().runOnUiThread( new CallbackTask(BasePage.this, cc, request, result) );
	    	}
		}
	}

    @Override
    public void onNetStartNotify(BaseNetTask basenettask)
    {
    }

    /**
     * Ignores the response after release, when another controller is current and this page already
     * has views, or when the checks below fail. Otherwise the stream is cached under the Integer
     * user data (0 if it is absent) and then loaded.
     */
    @Override
    public void onNetSuccessNotify(BaseNetTask task)
    {
        if(2 == setTopBarHeight(2))
        {
        	return;
        }
        if(PageManager.getInstance().getCurrentController() != this && pages.size() > 0)
        {
        	return;
        }        
        // && binds tighter than ||, so this returns when there is no request, or when there are no
        // views and the request is cacheable.
        if(task.request == null || pages.size() <= 0 && task.request.isCacheable()){
            return;
        }
        Object o = task.request.getUserData();
        int id = 0;
        if(null != o && (o instanceof Integer))
        {
            id = ((Integer)o).intValue();
        }
        if(id == 4459)
        {
        	pageKey = task.request.getUrl();
        }
        // The stream that cacheStream returns replaces task.input, and loadStream reads that
        // stream.
        task.input = LocalCache.getInstance().cacheStream(id, task.input);
        loadStream(id, task.input);
    }

    @Override
    public void onNetFailNotify(BaseNetTask task, byte ret)
    {
    }

    // Posts the UI reaction for fail codes 1 and 2; returns whether the code was handled.
    boolean handleNetFail(byte code, NetRequest request)
    {
        boolean handled = false;
        if(code == 1)
        {
            GGBookMini.getInstance().runOnUiThread( new NetErrorToastTask(this) );
            handled = true;
        }
        else if(code == 2)
        {
            GGBookMini.getInstance().runOnUiThread( new RequestSubmitTask(this, request) );
            handled = true;
        }
        return handled;
    }
    
	/**
	 * Ignores null controls and any control that arrives after release. Types 30003, 30002 and
	 * 20008 reach onParsed on the calling thread, through a new PopupLayer unless this page
	 * already is one. Type 30001 is cast to ToastPage and shown through ResultToastTask, and any
	 * other type goes to ParsedDataTask on the activity's UI thread.
	 */
	@Override
	public void onParserDataSuccess(Control control)
	{
		int showPage = setTopBarHeight(2);
		if (null == control || 2 == showPage)
		{
		   return;
		} else
		{
		    int controlType = control.getType();
		    if(30003 == controlType || 30002 == controlType || 20008 == controlType)
		    {
		        if(!(this instanceof PopupLayer))
		        {
		            // A null request leaves the new layer's funId at 0 and its title null.
		            PopupLayer pl = new PopupLayer(host2, null);
		            pl.onParsed(control);
		        } else
		        {
		            onParsed(control);
		        }
		    } else
		    if(30001 == controlType)
		    {
		        ToastPage toast = (ToastPage)control;
		        host2.getActivity().runOnUiThread(new ResultToastTask(this, toast) );
		    } else
		    {
		    	host2.getActivity().runOnUiThread( new ParsedDataTask(this, control) );
		    }
		}
	}
	
	@Override
	public void onParserFailure(byte failureType)
    {
    }

	@Override
	public void onParserFinish()
    {
    }

	@Override
	public void onParserStart()
    {
    }
}
