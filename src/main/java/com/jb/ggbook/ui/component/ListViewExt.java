/*
 * A vertical container wraps a ListView with a top box and a bottom box for extra views, and a
 * middle frame that stacks the list, an empty-record tip and a loading view. It acts as a
 * ComponentCallback for a BasePage: load, unload, update and recycle calls go to whatever adapter
 * the list holds, after any HeaderViewListAdapter around it is unwrapped. When an update arrives
 * with op 2 and the adapter has no rows, it switches to a network-failure view, whose retry button
 * gets an EmptyStateChecker built around this component. Visibility of the list, tip, spinner and
 * failure view is set by the public setters and by tasks posted through GGBookMini's
 * runOnUiThread.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.net.NetRequest;

public class ListViewExt extends LinearLayout implements ComponentCallback{
	private int cacheType;
	private int fid;
	/**
	 * Set by showNetFail to the URL of the NetRequest that failed; any other failure source leaves
	 * the previous value in place.
	 */
	String url;
	ListView listView;
	/**
	 * Reassigned on every load, unload and update notification to the list's current adapter,
	 * unwrapped from any HeaderViewListAdapter. It therefore reflects the latest call rather than
	 * one fixed adapter.
	 */
	Adapter adapter;
	LinearLayout progressBarView;
	/**
	 * Built in init but not added to the frame there; showNetFail adds it when it is not yet a
	 * child, and setListViewVisibility(VISIBLE) hides it again.
	 */
	NetFailShowView netFailShowView;
	BasePage controller;
	Context context;
	FrameLayout frameLayout;
	private LinearLayout topLinear;
	private LinearLayout bottomLinear;
	/**
	 * 提示“此页无记录”
	 */
	private TextView noRecordText;
	
	/**
	 * Inflated with no parent and layered above the list in the frame; it stays INVISIBLE until
	 * showEmptyRecordTip is called.
	 */
	private View emptyRecordViewTip;
	/**
	 * 
	 * @param context
	 * @param controller
	 * @param fid
	 * @param cacheType 缓存类型
	 */
	public ListViewExt(Context context,BasePage controller,int fid,int cacheType) {
		super(context);
		this.context = context;
		this.controller = controller;
		this.fid = fid;
		this.cacheType = cacheType;
		// init runs after the fields are set because it builds every child view from the stored
		// context.
		init();
	}

	private void init(){
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFF3F3F3);
		
		// A FrameLayout draws its children in the order they are added, so the progress view
		// (added last) sits above the empty tip, which sits above the list.
		frameLayout = new FrameLayout(context);
		LinearLayout.LayoutParams frame_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		frameLayout.setLayoutParams(frame_params);
		
		progressBarView = new LinearLayout(context);
		progressBarView.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams progress_params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progress_params.gravity = Gravity.CENTER;
		progressBarView.setLayoutParams(progress_params);
		LayoutInflater inflater = LayoutInflater.from(context);
		// If the progress layout fails to inflate, the stack trace is printed and progressBarView
		// stays an empty container, so construction still succeeds.
		try {
			inflater.inflate(R.layout.progressbar_layout, progressBarView);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listView = new ListView(context);
		listView.setLayoutParams(listParams);
		// A cache colour hint of 0 stops the list painting a solid colour behind its rows while
		// scrolling. Dividers and the scroll bar are also switched off.
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		
		emptyRecordViewTip = LayoutInflater.from(context).inflate(R.layout.empty_record_layout, null);
		emptyRecordViewTip.setVisibility(View.INVISIBLE);
		noRecordText = (TextView) emptyRecordViewTip.findViewById(R.id.text_norecord);
		netFailShowView = new NetFailShowView(context);
		netFailShowView.setOnTryAgainClickListener(new EmptyStateChecker(this));
		
		frameLayout.addView(listView,listParams);
		frameLayout.addView(emptyRecordViewTip);
		frameLayout.addView(progressBarView,progress_params);
		// Starting state: spinner shown, list and tip hidden, until a caller switches with
		// setListViewVisibility or showEmptyRecordTip.
		progressBarView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		
		topLinear = new LinearLayout(context);
		topLinear.setOrientation(VERTICAL);
		// topLinear and bottomLinear share these params: full width, height of their content and
		// weight 0, so each takes only the space its added views need.
		LinearLayout.LayoutParams empty_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		empty_params.weight = 0;
		topLinear.setLayoutParams(empty_params);
		
		bottomLinear = new LinearLayout(context);
		bottomLinear.setLayoutParams(empty_params);
		bottomLinear.setOrientation(VERTICAL);
		
		// The frame's earlier params are replaced with weight 1, so it takes all the height left
		// between the two boxes. For example, 800 px of height with a 100 px top box and an empty
		// bottom box leaves 700 px for the list.
		LinearLayout.LayoutParams noempty_params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		noempty_params.weight = 1;
		frameLayout.setLayoutParams(noempty_params);
		
		// The order of these calls fixes the vertical order: top box, list frame, bottom box.
		addView(topLinear);
		addView(frameLayout);
		addView(bottomLinear);
	}
	
	/**
	 * Views added here stack vertically in the bottom box, below the list frame.
	 */
	public void addViewToBottomBox(View view){
		if(null != bottomLinear){
			bottomLinear.addView(view);
		}
	}
	
	/**
	 * Views added here go into the top box, above the list frame.
	 */
	public void addViewToBox(View view){
		if(null != topLinear){
			topLinear.addView(view);
		}
	}
	
	/**
	 * Hides only the tip. After showEmptyRecordTip the list stays GONE until
	 * setListViewVisibility(VISIBLE) is called.
	 */
	public void closeEmptyRecordTip(){
		emptyRecordViewTip.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public int getCacheType() {
		return cacheType;
	}

	@Override
	public BasePage getController() {
		return controller;
	}
	@Override
	public int getFunid() {
		return fid;
	}
	public ListView getListView(){
		return listView;
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public void onChangeThemeNotify(String theme) {
	}

	@Override
	public void onLoadedNotify(Object param) {
		// ListView returns a HeaderViewListAdapter once headers or footers are added, so it is
		// unwrapped to reach the adapter that was set. The call is forwarded only when that
		// adapter itself implements ComponentCallback.
		adapter = listView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if(adapter instanceof ComponentCallback){
			((ComponentCallback) adapter).onLoadedNotify(param);
		}
	}

	@Override
	public void onOperationResultNotify(Object in, byte op) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this layout, so it is not passed on to
		// views beneath it.
		return true;
	}

	@Override
	public void onUnloadedNotify(Object param) {
		// Unwraps and forwards the same way as onLoadedNotify.
		adapter = listView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if(adapter instanceof ComponentCallback){
			((ComponentCallback) adapter).onUnloadedNotify(param);
		}
	}

	@Override
	public int onUpdateDateNotify(String resName, Object resSrc, byte op) {
		adapter = listView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// With op 2, an adapter with no rows gets the network-failure view, and one with rows gets
		// a task posted to the UI thread, with a different task class for each adapter type.
		// BookCategoryAdapter has only the empty branch. These checks run before the adapter sees
		// the update, so the count is the one from before this notification.
		if (op == 2) {
			if (adapter instanceof BookCategoryAdapter) {
				if (((BookCategoryAdapter) adapter).getCount() <= 0) {
					showNetFail(resSrc);
				}
			}else if (adapter instanceof RankListAdapter2) {
				final RankListAdapter2 rankListAdapter = ((RankListAdapter2) adapter);
				
				if(rankListAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListReloadTask(this));
				}
			}else if(adapter instanceof BookListAdapter){
				final BookListAdapter resultAdapter = (BookListAdapter) adapter;
				
				if(resultAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListRefreshTask(this));
				}
			}else if(adapter instanceof CategoryListAdapter){
				CategoryListAdapter categoryListAdapter = (CategoryListAdapter) adapter;
				
				if(categoryListAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListLoadTask(this));
				}
				
			}else if(adapter instanceof ConsumptionRecordAdapter){
				final ConsumptionRecordAdapter consumptionRecordAdapter = (ConsumptionRecordAdapter) adapter;
				
				if(consumptionRecordAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListRetryTask(this));
				}
				
			}else if(adapter instanceof PayRecordAdapter){
				final PayRecordAdapter payRecordAdapter = (PayRecordAdapter) adapter;
				if(payRecordAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListUpdateTask(this));
				}
			}else if(adapter instanceof MessageCenterAdapter){
				final MessageCenterAdapter messageCenterAdapter = (MessageCenterAdapter) adapter;
				
				if(messageCenterAdapter.getCount() <= 0){
					showNetFail(resSrc);
				}else{
					GGBookMini.getInstance().runOnUiThread(new ListSyncTask(this));
				}
				
			}
		}
				
		// Each of the seven listed adapter types then receives the same notification, and the
		// method returns 1. Any other adapter, or none, returns 0 and nothing is forwarded.
		// Example: a BookListAdapter with 0 rows and op 2 first shows the failure view, then
		// receives the update, and 1 is returned.
		if(adapter instanceof BookCategoryAdapter){
			
			((BookCategoryAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof RankListAdapter2){
			
			((RankListAdapter2) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof BookListAdapter){
			
			((BookListAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof CategoryListAdapter){
			
			((CategoryListAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof ConsumptionRecordAdapter){
			
			((ConsumptionRecordAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof PayRecordAdapter){
			
			((PayRecordAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else if(adapter instanceof MessageCenterAdapter){
			
			((MessageCenterAdapter) adapter).onUpdateDateNotify(resName, resSrc, op);
			return 1;
			
		}else
			
			return 0;
	}

	@Override
	public boolean recycle() {
		// Uses a local variable, so unlike the notify methods it leaves the adapter field
		// unchanged. It returns false when no ComponentCallback adapter is found.
		ListAdapter adapter = listView.getAdapter();
		if(adapter instanceof HeaderViewListAdapter){
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if(adapter instanceof ComponentCallback){
			return ((ComponentCallback) adapter).recycle();
		}
		return false;
	}
	
	public void removeAllViewOutBottomBox(){
		if(null != bottomLinear){
			bottomLinear.removeAllViews();
		}
	}
	
	public void removeAllViewOutBox(View view){
		if(null != topLinear){
			topLinear.removeAllViews();
		}
	}
	
	public void removeViewOutBottomBox(View view){
		if(null != bottomLinear){
			bottomLinear.removeView(view);
		}
	}
	
	public void removeViewOutBox(View view){
		if(null != topLinear){
			topLinear.removeView(view);
		}
	}
	
	public void setCacheType(int cacheType) {
		this.cacheType = cacheType;
	}

	/**
	 * GONE and INVISIBLE are applied to both spinner and list. VISIBLE shows the list and hides
	 * the spinner and the failure view. Any other value changes nothing, and the empty-record tip
	 * is not touched here.
	 */
	public void setListViewVisibility(int visibility){
		if(visibility == android.view.View.GONE){
			progressBarView.setVisibility(android.view.View.GONE);
			listView.setVisibility(android.view.View.GONE);
		}else if(visibility == android.view.View.INVISIBLE){
			progressBarView.setVisibility(android.view.View.INVISIBLE);		
			listView.setVisibility(android.view.View.INVISIBLE);
		}else if(visibility == android.view.View.VISIBLE){
			listView.setVisibility(android.view.View.VISIBLE);
			progressBarView.setVisibility(android.view.View.INVISIBLE);
			netFailShowView.setVisibility(android.view.View.GONE);
		}
	}
	
	public void setNoRecordText(String txt){
		noRecordText.setText(txt);
	}
	
	/**
	 * false uses GONE, whereas setListViewVisibility hides the spinner with INVISIBLE; in a
	 * FrameLayout neither one draws over the list.
	 */
	public void setProgressViewShowOrGone(boolean flag){
		if(flag){
			progressBarView.setVisibility(android.view.View.VISIBLE);
		}else{
			progressBarView.setVisibility(android.view.View.GONE);
		}
	}
	
	/**
	 * The list becomes GONE rather than INVISIBLE, and the spinner's visibility is left as it was.
	 */
	public void showEmptyRecordTip(){
		listView.setVisibility(View.GONE);
		emptyRecordViewTip.setVisibility(View.VISIBLE);
	}
	
	public int showNetFail(Object in){
		// Scans the frame's children by identity to see whether the failure view was already
		// added. If it was not, adding it is posted to the UI thread; showing it is posted on
		// every call.
		boolean has = false;
		for (int i = 0; i < frameLayout.getChildCount(); i++) {
			if(netFailShowView == frameLayout.getChildAt(i)){
				has = true;
				break;
			}
		}
		if(!has){
			GGBookMini.getInstance().runOnUiThread(new AddNetFailViewTask(this));
		}
		GGBookMini.getInstance().runOnUiThread(new ShowNetFailTask(this));
		// Only a NetRequest source updates url; null or other objects keep the previous URL. The
		// method returns 1 on every path.
		if(null != in && in instanceof NetRequest){
			NetRequest req = (NetRequest) in;
			url = req.getUrl();
		}
		return 1;
	}
}
