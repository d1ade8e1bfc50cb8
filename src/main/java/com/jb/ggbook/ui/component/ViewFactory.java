/*
 * Builds the page views, each returned as a ComponentCallback. createViewByType maps a numeric
 * page type to one private factory method. Each factory assembles a list or custom view, its top
 * and bottom bars and an adapter, and wires that adapter as the item click listener. Several
 * factories first record a setDeep string in SettingsStore. The fee dialog and protocol views have
 * their own public entry points. Most creation runs while holding the singleton's monitor; the
 * synchronized blocks nested inside createViewByType simply re-enter that lock.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jb.alipay.AlipayView;
import com.jb.epay.CartoonBasePay;
import com.jb.ggbook.api.response.FeeListResponse;
import com.jb.ggbook.api.response.model.PayOption;
import com.jb.ggbook.page.CommonPage;
import com.jb.ggbook.page.PopupPage;
import com.jb.ggbook.config.SystemSettingActivity;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.MainTopView;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.List;

public class ViewFactory {
    /**
     * Records this page's setDeep value in SettingsStore before building, as the other
     * setDeep-recording factories do.
     */
    private ComponentCallback createBookshelfView(Activity activity, BasePage controller) {
    	SettingsStore.getInstance().setDeep("1.1");
        return new BookshelfView(activity, controller);
    }

    /**
     * The list, its top view and its adapter are all built with the Application context, not the
     * Activity. 0xFFF3F3F3 is an opaque light grey.
     */
    private ComponentCallback createBookshelfListView(Activity activity, BasePage controller, int id) {
        Application application = activity.getApplication();
        ListViewExt listView = new ListViewExt(application, controller, id, 0);
        listView.setBackgroundColor(0xFFF3F3F3);
        
        TopView topView = new TopView(application);
        topView.setBachShow("消息中心");
        listView.addViewToBox(topView);
        
        
        // One adapter object serves as both the data source and the click listener, so taps are
        // handled with the same item data it displays.
        MessageCenterAdapter adapter = new MessageCenterAdapter(application, listView, controller);
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }
    
    private ComponentCallback createBookRecomView(Activity activity, BasePage controller) {
    	SettingsStore.getInstance().setDeep("2.1");
        return new BookRecomView(activity.getApplication(), controller);
    }

    private ComponentCallback createBookListView(Activity activity, BasePage controller, int id) {
        ListViewExt listView = new ListViewExt(activity, controller, id, 0);
        
        TopView topView = new TopView(activity);
        topView.setBookListShow();
        listView.addViewToBox(topView);
        
        PayRecordAdapter adapter = new PayRecordAdapter(activity, listView, topView, controller);
        listView.removeAllViewOutBottomBox();
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }
    
    private ComponentCallback createWebView(Activity activity, BasePage controller, int id, Object container) {
      return    new WebViewExt(activity, controller, id, container);
    }

    /**
     * Three setDeep values are recorded in this fixed order before the view is created.
     */
    private ComponentCallback createBookIntroductionView(Activity activity,
            BasePage controller, Object container) {
    	SettingsStore.getInstance().setDeep("3.1");
    	SettingsStore.getInstance().setDeep("3.2");
    	SettingsStore.getInstance().setDeep("3.3");
        return new BookIntroductionPageView(activity, controller, container );
    }
    
    private ComponentCallback createBookSuperRecomView(Activity activity, BasePage controller) {
    	SettingsStore.getInstance().setDeep("2.7");
        return new BookSuperRecomView(activity.getApplication(), controller);
    }
    
    private ComponentCallback createBookNewsView(Activity activity, BasePage controller, int id) {
        ListViewExt listView = new ListViewExt(activity, controller, id, 0);
        
        TopView topView = new TopView(activity);
        topView.setBookListShow();
        listView.addViewToBox(topView);
        
        ConsumptionRecordAdapter adapter = new ConsumptionRecordAdapter(activity, listView, topView, controller);
        listView.removeAllViewOutBottomBox();
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }

    /**
     * The introduction header exists only when a container is supplied, and it is added before
     * setAdapter. The adapter receives introductionView, which is null when there is no container.
     */
    private static ComponentCallback createTopicView(Activity activity, BasePage controller, int id, Object container) 
    {
    	ListViewExt listView = new ListViewExt(activity, controller, id, 2);
        TopicIntroductionView introductionView = null;
        if(container!=null)
        {
            introductionView = new TopicIntroductionView(activity, controller, container);
            listView.getListView().addHeaderView(introductionView);
        }
        
        TopView topView = new TopView(activity);
        topView.setBookListShow();
        topView.text1.setText("专题书籍");
        topView.title.setVisibility(View.INVISIBLE);
        listView.addViewToBox(topView);
        
        CategoryListAdapter adapter = new CategoryListAdapter(activity, listView, topView, controller,introductionView);
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }
    
    private ComponentCallback createBookRankView(Activity activity, BasePage controller) {
    	SettingsStore.getInstance().setDeep("2.2");
        return new BookRankView(activity.getApplication(), controller);
    }
    
    /**
     * Uses MainListView, so every load notification also refreshes mainTopView's message count.
     * The bottom bar is set to tab 2, and the adapter gets that bottom view.
     */
    private ComponentCallback createCategoryView(Activity activity, BasePage controller, int id) {
    	SettingsStore.getInstance().setDeep("2.3");
        Application application = activity.getApplication();
        
        MainTopView mainTopView = new MainTopView(application, null);
        
        ListViewExt listView = new MainListView(this, application, controller, id, 2, mainTopView);
        listView.setBackgroundColor(0xFFF3F3F3);
        
        mainTopView.SetTitle("分类");
        listView.addViewToBox(mainTopView);
        
        BottomView bottomView = new BottomView(application);
        bottomView.setTab(2);
        listView.addViewToBottomBox(bottomView);
        
        BookCategoryAdapter adapter = new BookCategoryAdapter(application, listView, controller, bottomView);
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }
    
    private ComponentCallback createAlipayView(Activity activity, BasePage controller, int id, Object container){
        AlipayView alipaybox = null;
        
        synchronized (this){
            // Re-enters the monitor already held when called through createViewByType. The class's
            // own monitor use makes this reentrant, so it never deadlocks.
            alipaybox = new AlipayView(activity, controller, 0, id, container);
        }
        return alipaybox;
    }
    
    /**
     * Created on the first getInstance call and reused afterwards. All synchronized blocks lock
     * this one object.
     */
    protected static ViewFactory instance = null;
    public static ViewFactory getInstance() {
        if (null == instance) {
            instance = new ViewFactory();
        }
        return instance;
    }

    
    private ComponentCallback createPersonAccountView(Activity activity, BasePage controller) {
    	SettingsStore.getInstance().setDeep("2.5");
		return new PersonAccountViewPro2(activity, controller);
    }
    
    private ComponentCallback createOneBackListView(Activity activity, BasePage controller, int id) {
        ListViewExt listView = new ListViewExt(activity, controller, id, 2);
        
        TopView topView = new TopView(activity);
        topView.setOneBackShow();
        listView.addViewToBox(topView);
        
        RankListAdapter2 adapter = new RankListAdapter2(activity, listView, topView, controller);
        listView.removeAllViewOutBottomBox();
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }

    private ComponentCallback createCartoonPayView(Activity activity, BasePage controller,
            int id, Object container) {
    	CartoonBasePay alipaybox = null;
        synchronized (this) {
        	alipaybox = new CartoonBasePay(activity, controller, 0, id, container);
        }
        return alipaybox;
    }
    
    private ComponentCallback createStartPageView(Activity activity, BasePage controller) {
        synchronized (this) {
                StartPageView startPageView = new StartPageView(activity, controller);
                // The start page fills its parent in both dimensions.
                startPageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                return startPageView;
        }
    }
    
    private ComponentCallback createGetPWView(Activity activity, BasePage controller, int id) {
        synchronized (this) {
            return new GetPWView(activity, controller);
        }
    }
    
    private ComponentCallback createCodeLoginView(Activity activity, BasePage controller, int id) {
        synchronized (this) {
            return new CodeLoginView(activity, controller);
        }
    }
    
    private ComponentCallback createSearchBookView(Activity activity, BasePage controller, int id) {
        synchronized (this) {
        	SettingsStore.getInstance().setDeep("2.6");
            return new SearchBookView(activity, controller, id, 2);
        }
    }
    
    private ComponentCallback createReadingDirView(Activity activity, BasePage controller, int id) {
        synchronized (this) {
            return new ReadingDirAndBookmarkView(activity, controller, id, 0);
        }
    }
    
    /**
     * Search-result list with a light grey background and a fixed top-view title. Clicks go to the
     * BookListAdapter.
     */
    private ComponentCallback createSearchResultView(Activity activity, BasePage controller, int id) {
        ListViewExt listView = new ListViewExt(activity, controller, id, 0);
        listView.setBackgroundColor(0xFFF3F3F3);
        
        TopView topView = new TopView(activity);
        //搜索结果
        topView.setSearchResultShow();
        topView.text1.setText("搜索结果");
        listView.addViewToBox(topView);
        
        BookListAdapter adapter = new BookListAdapter(activity, listView, controller);
        listView.getListView().setOnItemClickListener(adapter);
        listView.getListView().setAdapter(adapter);
        return listView;
    }
    
    public ComponentCallback createFeeListDialog(Activity activity, FeeListResponse feeList, BasePage controller) {
        synchronized (this) {
            // Gives the calling thread a Looper if it has none, since the views inflated and built
            // below can need one.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            
            LayoutInflater factory = activity.getLayoutInflater();
            Resources resources = activity.getResources();
            FeeListDialogView dialogView = (FeeListDialogView) factory.inflate(R.layout.fee_list_dialog, null);

            // 设置listview
            ListView listView = (ListView) dialogView.findViewById(R.id.feeList);
            FeeAdapter feeListAdapter = new FeeAdapter(activity, feeList);

            listView.setAdapter(feeListAdapter);

            // A cache color hint of 0 (transparent) keeps the list background from being drawn
            // opaque while scrolling.
            listView.setCacheColorHint(0);

            //这个地方是item点击的监听消息
            listView.setOnItemClickListener(feeListAdapter);
            // Draws a 1-pixel divider in the devideLineColor resource between fee options.
            listView.setDivider(new ColorDrawable(resources.getColor(R.color.devideLineColor)));
            listView.setDividerHeight(1);

            List<PayOption> options = feeList.getFeeList();
            int size = options.size();
            
            // With more than 3 options the list height is fixed at screenScale*250, so a scale of
            // 1.5 gives 375 px. The list is then scrolled to the option whose selected flag is 1,
            // and the last such option wins. With 3 or fewer options the inflated height is kept
            // and no selection is set.
            if(size > 3){
            	ViewGroup.LayoutParams params =  listView.getLayoutParams();
            	params.height = (int) (ReaderSettings.screenScale *250);
            	for (int i = 0; i < size; i++) {
    				PayOption payOption = options.get(i);
    				if (payOption.getSelected() == 1) {
    					listView.setSelection(i);
    				}
    			}
            }
            
            // init runs only after the list is fully wired, so the dialog receives a populated fee
            // list.
            dialogView.init(controller);

            return dialogView;
        }
}
    
    /**
     * Always builds a ProtocolPageView. For type 30002 the page view's top bar is hidden and it is
     * wrapped in a PopUpViewDialogBox, which is returned instead. That type requires commonPage to
     * be a PopupPage, or the cast throws.
     */
    public ComponentCallback createProtocolView(Activity activity, CommonPage commonPage, BasePage controller){
        ComponentCallback protocolView = null;
        
        synchronized (this) {
            ProtocolView protocolview = new ProtocolView(activity, commonPage, controller);
            LayoutInflater factory = activity.getLayoutInflater();
            ProtocolPageView protocolpageview = (ProtocolPageView) factory.inflate(R.layout.protocol_layout, null);
            protocolpageview.init(controller, protocolview, commonPage);
            protocolView = protocolpageview;
            
            int type = commonPage.getType();
            if(30002 == type){
                if(protocolpageview != null){
                    protocolpageview.setTopViewGone();
                }
                PopupPage popupPage = (PopupPage)commonPage;
                PopUpViewDialogBox protocolDialog = (PopUpViewDialogBox) factory.inflate(R.layout.protocol_dialog, null);
                protocolDialog.init(controller, protocolpageview, popupPage);
                protocolView = protocolDialog;
            }
        }
        
        return protocolView;
    }
    
    /**
     * The type also serves as the view id for factories that take one. Types not listed return
     * null. -2080 and -2060 share the web view.
     */
    public ComponentCallback createViewByType(Activity activity, BasePage controller,
            int type, Object container) {
        ComponentCallback view = null;

        synchronized (this) {

            switch (type) {
                case 4014:
                    view = createBookListView(activity, controller, type);
                    break;
                case 4003:
                    view = createCategoryView(activity, controller, type);
                    break;
                case 4004:
                    view = createOneBackListView(activity, controller, type);
                    break;
                case 4006:
                    view = createTopicView(activity, controller, type, container);
                    break;
                case 4002:
                    view = createBookRankView(activity, controller);
                    break;
                case 4460:
                    view = createBookRecomView(activity, controller);
                    break;
                case 4013:
                    view = createBookNewsView(activity, controller, type);
                    break;
                case 4012:
                    view = createPersonAccountView(activity, controller);
                    break;
                case 4024:
                    view = createSearchResultView(activity, controller, type);
                    break;
                case 4444:
                    view = createBookshelfView(activity, controller);
                    break;
                case 4457:
                    view = createBookshelfListView(activity, controller, type);
                    break;
                case -1013:
                    view = createBookIntroductionView(activity, controller, container);
                    break;
                case -1017:
                	view = createReadingDirView(activity, controller, type);
                	break;
                case -1080:
                	view = createSearchBookView(activity, controller, type);
                	break;
                case -1023:
                	// The settings view is constructed directly here rather than through a factory
                	// method.
                	view = new SystemSettingActivity(activity, controller, type);
                	break;
                case -1024:
                	view = createGetPWView(activity, controller, type);
                     break;
                case -1025:
                	view = createCodeLoginView(activity, controller, type);
                     break;
                case -1090:
                	view = createAlipayView(activity, controller, type, container);
                	break;
                case -1012:
                	view = createStartPageView(activity, controller);
                	break;
                case -1091:
                	 view = createCartoonPayView(activity, controller, type, container);
                	break;
                case -2080:
                case -2060:
                	view = createWebView(activity,controller, type, container);
                	break;
                case 4454:
                     view = createBookSuperRecomView(activity, controller);
                	break;
                case -2031:
                case -1015:
                     // These two types build no view and return null. They only trigger the
                     // device-info report.
                     reportDeviceInfo();
                     break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Unlike the other public builders, this one does not take the factory's lock.
     */
    public ComponentCallback createPopUpTextDialog(Activity activity, BasePage controller, Object container){
        PopUpTextDialogBox dialogBox = null;

        dialogBox = new PopUpTextDialogBox(activity, controller, container);

        return dialogBox;
    }

	/**
	 * Runs only while there is no userId, meaning it is null or empty. It opens a 4476 request
	 * carrying the device's IMEI and MAC address as query parameters.
	 */
	protected void reportDeviceInfo() {
		if( ReaderSettings.userId == null || ReaderSettings.userId.length()==0)
		{
			//MacAddr
			String macAddr = SettingsStore.getMacAddress();
			String imei = SettingsStore.getImei();
			NetRequest netRequest = UrlHelper.createHttpRequest(4476);
			String url = netRequest.getUrl();
			url = UrlHelper.putQueryParam(url, "imei", imei);
			url = UrlHelper.putQueryParam(url, "mac", macAddr);
			netRequest.setUrl(url);
			PageManager.getInstance().open(netRequest);
		}
	

	}
}
