/*
 * Shows the user's consumption records as a paged list and parses each record string into a
 * two-part row. onLoadedNotify stamps a start time. onUpdateDateNotify logs the load time, handles
 * network errors and empty results, and sends funid 4013 RecordListResponse data to setData while
 * pageIndex is 0 and to appendData after that. pageIndex and totalPages are shared by those
 * methods and onItemClick, where a footer tap requests page pageIndex+1. The footer container
 * holds a spinner, an icon and a label, and setLoading, showNetError and hideFooter switch between
 * them.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.RecordListResponse;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;

public class ConsumptionRecordAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, ComponentCallback {
	ImageView moreIcon;
	
	ProgressBarExp progressBar;

	LinearLayout container;
	
	TextView moreText;

	Context context;

	/**
	 * Set only from the first page's response; appendData compares against it without rereading.
	 */
	int totalPages;

	/**
	 * Number of pages received so far; 0 means nothing is loaded yet, which sends the next
	 * response to setData.
	 */
	int pageIndex = 0;
	
	ListViewExt listViewExt = null;

	/**
	 * Parsed ConsumptionRecordItem rows; the local lists named records in setData and appendData
	 * hold raw strings instead.
	 */
	private ArrayList records;

	LayoutInflater inflater;

	BasePage controller;

	/**
	 * 上一次加载数据的时间
	 */
	private long lastLoadTime;

	TopView topView = null;

	/**
	 * Hides the menu, sets the top bar title, builds the footer with its spinner hidden and
	 * attaches it to the list.
	 */
	public ConsumptionRecordAdapter(Context context, ListViewExt listViewExt, TopView topView, BasePage controller) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.controller = controller;
		this.listViewExt = listViewExt;
		this.topView = topView;
	
		GGBookMini.getInstance().setMenuShown(false);
		topView.text1.setText("消费记录");
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		
		moreIcon = new ImageView(context);
		moreIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ask_more));
		progressBar = new ProgressBarExp(context);
		progressBar.setVisibility(View.GONE);
		moreText = new TextView(context);
		
		moreText.setHeight(ReaderSettings.moreTextHeight);
		moreText.setText(context.getResources().getString(R.string.moretext));
		moreText.setTextSize(ReaderSettings.moreTextSize);
		moreText.setTextColor(0xFF616161);
		moreText.setVisibility(View.VISIBLE);
		moreText.setGravity(Gravity.CENTER_VERTICAL);
		
		container.addView(progressBar);
		container.addView(moreIcon);
		container.addView(moreText);
		
		container.setBackgroundResource(R.drawable.listview_style_one_item_selector);
	
		listViewExt.getListView().addFooterView(container);
		
		// records is always null here, so this just creates the empty list.
		if (null == this.records) {
			this.records = new ArrayList();
		}
	}
	
	/**
	 * Hides the footer and its children. The progress bar also gets MATCH_PARENT width and
	 * zero height.
	 */
	public void hideFooter()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
	      progressBar.setLayoutParams(params);
          container.setVisibility(View.GONE);
          moreIcon.setVisibility(View.GONE);
          moreText.setVisibility(View.GONE);
	}

	/**
	 * 设置数据
	 * 
	 */
	public void setData(Object data) {
		// Handles the first page: it stores totalPages and advances pageIndex. It hides the footer
		// when no further page remains (totalPages 1 makes pageIndex 1 >= 1) and otherwise resets
		// the footer to its idle "more" look.
		if (data instanceof RecordListResponse) {
			RecordListResponse response = (RecordListResponse) data;
			ArrayList<String> records = (ArrayList<String>) response.getRecords();
			totalPages = response.getTotalPage();
			pageIndex++;
			if(pageIndex >= totalPages)
			{
				container.setVisibility(View.GONE);
				hideFooter();
			}
			else
			{
				moreText.setText(context.getResources().getString(R.string.moretext));
				setLoading(false);
			}
			GGBookMini.getInstance().setMenuShown(false);
			// A null record list returns before notifyDataSetChanged; the toast and hidden footer
			// appear only when rows already exist.
			if (records == null || records.equals("")) {
				if(this.records.size() > 0)
				{
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					container.setVisibility(View.GONE);

				}
				return;
			}

			for (int i = 0; i < records.size(); i++) {
				// Each record is split on single spaces. With more than three tokens, the first
				// three form the name and the rest, each followed by a space, form buyInfo: "a b c
				// d e" gives name "a b c" and buyInfo "d e ". Otherwise all tokens are joined with
				// no separator into the name, so "a b" gives "ab".
				String strArray[] = records.get(i).split(" ");
				String selectDate = "";
				String showRecord = "";
				int j = 0;
				if (strArray.length > 3) {
					selectDate = strArray[0] + " " + strArray[1] + " "
							+ strArray[2];
					for (j = 3; j < strArray.length; j++) {
						showRecord += strArray[j] + " ";
					}
					ConsumptionRecordItem item = new ConsumptionRecordItem(this);
					item.name = selectDate;
					item.buyInfo = showRecord;
					this.records.add(item);
				} else {
					for (j = 0; j < strArray.length; j++) {
						showRecord += strArray[j] + "" + "";
					}
					ConsumptionRecordItem item = new ConsumptionRecordItem(this);
					item.name = showRecord;
					item.buyInfo = "";
					this.records.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置等待
	 * 
	 * @param isWaiting
	 */
	public void setLoading(boolean isWaiting) {
		// true shows only the spinner and false shows the icon and label; both make the footer
		// container visible again.
		if (isWaiting) {
			container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the retry text in the footer. With more than six rows it also selects the row six from
	 * the end, so 10 rows selects index 4.
	 */
	public void showNetError() {
			container.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			String str = context.getResources().getString(R.string.netfail_refresh);
			moreText.setText(str);
			progressBar.setVisibility(View.GONE);
			
			if(null != records && records.size()>6 && null!=listViewExt && null!=listViewExt.getListView())
			{
				listViewExt.getListView().setSelection(records.size()-6);
			}
	}
	/**
	 * 追加数据
	 * 
	 */
	public void appendData(Object data) {    
		// Advances pageIndex for a later page and updates the footer as setData does, but keeps
		// totalPages from the first page. A null record list returns before notifyDataSetChanged
		// and shows no toast.
		if (data instanceof RecordListResponse) {
			pageIndex++;
			if(pageIndex >= totalPages)
			{
				container.setVisibility(View.GONE);
				hideFooter();
			}
			else
			{
			  moreText.setText(context.getResources().getString(R.string.moretext));
			  setLoading(false);
			}
			RecordListResponse response = (RecordListResponse) data;
			ArrayList<String> records = (ArrayList<String>) response.getRecords();
			if (null == records) {
				return;
			}
			for (int i = 0; i < records.size(); i++) {
				// Parses each record exactly as setData does.
				String strArray[] = records.get(i).split(" ");
				String selectDate = "";
				String showRecord = "";
				int j = 0;
				if (strArray.length > 3) {
					selectDate = strArray[0] + " " + strArray[1] + " "
							+ strArray[2];
					for (j = 3; j < strArray.length; j++) {
						showRecord += strArray[j] + " ";
					}
					ConsumptionRecordItem item = new ConsumptionRecordItem(this);
					item.name = selectDate;
					item.buyInfo = showRecord;
					this.records.add(item);
				} else {
					for (j = 0; j < strArray.length; j++) {
						showRecord += strArray[j] + "" + "";
					}
					ConsumptionRecordItem item = new ConsumptionRecordItem(this);
					item.name = showRecord;
					item.buyInfo = "";
					this.records.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public BasePage getController() {
		return null;
	}

	/**
	 * 获取元素数量
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return null == this.records ? 0 : this.records.size();
	}

	/**
	 * 获取元素
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public Object getItem(int index) {
		if (null == this.records || index > this.records.size()) {
			return null;
		}
		return this.records.get(index);
	}

	/**
	 * 获取元素ID
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public long getItemId(int index) {
		if (null == this.records || index > this.records.size()) {
			return -1;
		}
		return index;
	}

	/**
	 * 获取视图
	 * 
	 * @param index
	 * @param view
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// Reuses the holder in a recycled view's tag; otherwise it inflates the row layout inside
		// a new RelativeLayout. name and buyInfo are set only when they are non-null.
		ConsumptionRecordItem item = (ConsumptionRecordItem) getItem(index);
		ConsumptionViewHolder holder = null;
		if (null != view && null != view.getTag()) {
			holder = (ConsumptionViewHolder) view.getTag();
		} else {
			
			holder = new ConsumptionViewHolder(this);
			RelativeLayout ll = new RelativeLayout(context);
			RelativeLayout root = (RelativeLayout) inflater.inflate(
					R.layout.book_consumptionrecord_listview_item_layout, null);
			
			holder.nameView = (TextView) root.findViewById(R.id.name);
			holder.buyView = (TextView) root.findViewById(R.id.buy);

			ll.addView(root);
			view = ll;
			view.setTag(holder);
		}

		holder.position = index;
		if (null != item.name) {
			holder.nameView.setText(item.name);
		}
		if (null != item.buyInfo) {
			holder.buyView.setText(item.buyInfo);
		}

		return view;
	}

	/**
	 * 处理后退事件
	 * 
	 * @return
	 */
	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public void onChangeThemeNotify(String type) {
	}

	/**
	 * 处理条目选择事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// Only the footer reacts, since its position equals records.size() when the list has no
		// header rows. It shows the spinner and requests page pageIndex+1 of funid 4013, so after
		// two pages it asks for pn=3; taps on record rows do nothing.
		if (index == this.records.size()) {
			setLoading(true);
			String href = UrlHelper.buildAutoUrl(4013);
			href = UrlHelper.putQueryParam(href, "pn", pageIndex+1);
			controller.requestPage(href,4013, null);
		}
	}

	@Override
	public void onLoadedNotify(Object data) {
		// Start time that onUpdateDateNotify reads once.
		lastLoadTime = System.currentTimeMillis();
	}

	@Override
	public void onOperationResultNotify(Object data, byte flag) {
	}

	@Override
	public int onUpdateDateNotify(String url, Object data, byte flag) {
		// Logs the elapsed time once per load as network type ^ milliseconds, then clears
		// lastLoadTime so later responses are not timed.
		if(0 != this.lastLoadTime){
			long deltaTime = System.currentTimeMillis() - this.lastLoadTime;
			int type = NetTaskManager.getNetworkType();
			SettingsStore.getInstance().setTimeConsumeList("" + type + "^" + deltaTime);
			this.lastLoadTime = 0;
		}
		if (null == data) {
			return 0;
		}else if(flag == 2){//网络错误
			this.moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(context.getResources().getString(R.string.netfail_refresh));
			progressBar.setVisibility(View.GONE);
			return 0;
		}else if (data instanceof RecordListResponse) {
			RecordListResponse tempResponse = (RecordListResponse)data;
			// A response with records and a nonzero page count hides the empty tip and uses cache
			// type 2; any other response shows the "no records" tip with cache type 0.
			if( null != tempResponse.getRecords() && 0 != tempResponse.getTotalPage()){
				listViewExt.closeEmptyRecordTip();
				listViewExt.setCacheType(2);
			}else{
				listViewExt.showEmptyRecordTip();
				listViewExt.setNoRecordText("暂无消费记录");
				listViewExt.setCacheType(0);
			}
			// The funid query parameter of the response's href decides ownership; only 4013, the
			// id getFunid reports, is consumed and returns 1.
			int funid = UrlHelper.getIntParam(((RecordListResponse) data)
					.getHref(), "funid");
			if (funid == 4013) {
					if (0 == this.pageIndex){
						setData(data);
					}
						else
						appendData(data);
			   listViewExt.setListViewVisibility(View.VISIBLE);	
			   return 1;
			}
		}
		return 0;
	}

	@Override
	public void onUnloadedNotify(Object data) {

	}

	@Override
	public int getCacheType() {
		return 2;
	}

	/**
	 * 获取功能ID
	 * 
	 * @return
	 */
	@Override
	public int getFunid() {
		return 4013;
	}

	@Override
	public boolean recycle() {
		return false;
	}
}
