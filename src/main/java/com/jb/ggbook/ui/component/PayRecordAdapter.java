/*
 * Backs a paged list of recharge records for funid 4014. onLoadedNotify resets the list and
 * requests page 1. Responses reach onUpdateDateNotify, which shows or hides the empty tip and
 * passes pages whose href carries funid 4014 to onPageData. onPageData counts pages itself instead
 * of reading a page number, and splits each record's text into a date-time name and a detail value
 * held in a StringPair. Tapping the footer row requests the next page, and the footer shows a
 * progress bar, a "more" prompt or a retry prompt.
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

/**
 * 充值记录. 
 */
public class PayRecordAdapter  extends BaseAdapter implements AdapterView.OnItemClickListener, ComponentCallback
{
	/**
	 * Holds one StringPair per displayed record.
	 */
	private ArrayList items = null;
	Context context;
	LayoutInflater inflater;
	/**
	 * Set when loading starts and zeroed once the first response has been timed; zero means there
	 * is nothing to time.
	 */
	private long lastLoadTime;
	/**
	 * Counts the responses received since the last onLoadedNotify; it is not a page number sent by
	 * the server.
	 */
	private int currentPage = 0;
	private int totalPages;

	ListViewExt listView = null;
	TopView topView = null;
	LinearLayout footerLayout;
	TextView moreText; 
	ImageView moreIcon;
	ProgressBarExp progressBar; 
	BasePage controller;	

	/**
	 * Builds the footer row (progress bar hidden, "more" icon and text) and attaches it after the
	 * items, so its position equals items.size().
	 */
	public PayRecordAdapter(Context context,
			ListViewExt listView,
			TopView topView,
			BasePage controller)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList();
		topView.text1.setText("充值记录");
		GGBookMini.getInstance().setEnabledState(false);
		this.listView = listView;
		this.controller = controller;
		currentPage = 0;
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER);
		moreIcon = new ImageView(context);
		moreIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ask_more));
		progressBar = new ProgressBarExp(context);
		progressBar.setVisibility(View.GONE); 
		moreText = new TextView(context);
		moreText.setHeight(ReaderSettings.itemHeight);
		moreText.setText(context.getResources().getString(R.string.moretext));
		moreText.setTextSize(ReaderSettings.moreTextSize);
		moreText.setTextColor(0xff616161);
		moreText.setVisibility(View.VISIBLE);
		moreText.setGravity(Gravity.CENTER_VERTICAL);
		footerLayout.addView(progressBar); 
		footerLayout.addView(moreIcon); 
		footerLayout.addView(moreText);
        footerLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
		listView.getListView().addFooterView(footerLayout); 
	}

	
	/**
	 * Hides the footer parts and gives the progress bar zero height.
	 */
	public void hideFooter()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		progressBar.setLayoutParams(params);
		footerLayout.setVisibility(View.GONE);
		moreIcon.setVisibility(View.GONE);
		moreText.setVisibility(View.GONE);
	}

	

	/**
	 * Each RecordListResponse advances currentPage by one, and once it reaches totalPages the
	 * footer hides, e.g. on the 3rd response of 3. Otherwise the "more" prompt returns and its
	 * text is reset, which replaces any retry text.
	 */
	public void onPageData(Object obj)
	{

		if(obj instanceof RecordListResponse){
			RecordListResponse response = (RecordListResponse)obj;
			totalPages = response.getTotalPage();

			currentPage ++;
			if(currentPage >= totalPages){
				footerLayout.setVisibility(View.GONE);
				hideFooter();
			}else{
				setLoadingState(false); 
				moreText.setText(context.getResources().getString(R.string.moretext));
			}
			
			ArrayList list = (ArrayList)response.getRecords();
			// With no records, a toast appears only if earlier pages exist, and the method returns
			// without notifying the list.
			if(list == null||list.equals("")){
				if(items.size()!=0){
					Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					footerLayout.setVisibility(View.GONE); 
				}
				return; 
			}
			
			for(int index = 0; index < list.size(); ++index){
				
				String record = (String)list.get(index);
				
				// The record text is split on single spaces. Tokens 0 and 1 form the date-time
				// name and the rest form the value, each token followed by a space, so "d t paid
				// 10" gives name "d t" and value "paid 10 ". A record with two tokens or fewer
				// adds no row.
				String str[] = record.split(" ");
				
				String dateAndTime = "";//日期和时间
				String consumeStr="";//消息详情
				
				//日期和时间组合
				int length = str.length;
				if(length >2)
				{
					dateAndTime = str[0] + " " + str[1];

					for(int i=2;i<length;i++)
					{
						consumeStr = consumeStr + str[i] + " ";
					}

					StringPair pair = new StringPair(this);//<datetime,consumecontent>
					pair.name = dateAndTime;
					pair.value = consumeStr;
					
					items.add(pair);
				}
				else
				{
					for(int i=0;i<length;i++){
						consumeStr += str[i];
					}
				}
			}
        }	
		notifyDataSetChanged();
	}



	/**
	 * true shows only the progress bar in the footer; false shows the "more" icon and text
	 * instead.
	 */
	public void setLoadingState(boolean isLoading)  
	{
		if(isLoading)
		{
			footerLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		}else
		{
			footerLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Turns the footer into a retry prompt. With more than six items it also moves the selection
	 * to items.size() - 6, e.g. 14 for 20 items, which keeps the list near its end.
	 */
	public void showNetFailure()
	{
		footerLayout.setVisibility(View.VISIBLE);
		moreIcon.setVisibility(View.VISIBLE);
		moreText.setVisibility(View.VISIBLE);
		String refresh = context.getResources().getString(R.string.netfail_refresh);    
		moreText.setText(refresh);
		progressBar.setVisibility(View.GONE);	
		if(null!=items&&items.size() > 6 && null!=listView && null != listView.getListView())
		{
			listView.getListView().setSelection(items.size()-6 );
		}
	}
	
	@Override
	public int getCacheType()
	{
		return 2;
		
	}

	@Override
	public BasePage getController()
	{
		return null;
	}

	@Override
	public int getCount()
	{
		return null==items?-1:items.size();
	}

	@Override
	public int getFunid()
	{
		// Matches the funid used in the page requests and checked against each response's href.
		return 4014;
	}

	@Override
	public Object getItem(int position)
	{
		return null != items &&  position<= items.size() ? items.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return null != items &&  position<= items.size() ? position:-1; 
	}

	/**
	 * Each row is the inflated item layout wrapped in a RelativeLayout. The holder sits on the
	 * wrapper, so recycled rows skip inflation.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		View view = convertView;
		StringPair item = (StringPair)this.getItem(position);
		TextViewHolder tag = null;
		if(null != convertView && null!=convertView.getTag())
		{
			tag = (TextViewHolder)convertView.getTag();
		}
		else
		{
			tag = new TextViewHolder(this);
			RelativeLayout rl = new RelativeLayout(context);
			RelativeLayout itemLayout = (RelativeLayout)inflater.inflate(R.layout.book_payrecord_listview_item_layout, null);
			tag.titleView = (TextView)itemLayout.findViewById(R.id.name);
			tag.subtitleView = (TextView)itemLayout.findViewById(R.id.buy);
			rl.addView(itemLayout);
			view = rl;
			view.setTag(tag);		
			
		}	
		tag.index = position;
		

		if (null != item.name)
		{
			tag.titleView.setText(item.name);
		}
		
		if (null != item.value)
		{
			tag.subtitleView.setText(item.value);
		}
		return view;
	}

	@Override
	public boolean handleBackKeyEvent()
	{
		return false;
	}

	@Override
	public void onChangeThemeNotify(String bgColor)
	{
	}

	@Override
	public boolean recycle()
	{
		
		return false;
	}

	@Override
	public void onOperationResultNotify(Object resp, byte result)  
	{
		
	}

	/**
	 * The first response after onLoadedNotify stores the network type and elapsed milliseconds as
	 * "type^ms" (type 1 and 350 ms give "1^350"). lastLoadTime is then zeroed, so later pages are
	 * not timed. updateType 2 shows the retry footer. Other updates go to onPageData only when the
	 * response href carries funid 4014, and the method returns 1 when it consumes one.
	 */
	@Override
	public int onUpdateDateNotify(String pagesonstraint, Object obj, byte updateType) 
	{
		if(lastLoadTime!=0){	
			long mseconds = System.currentTimeMillis() - lastLoadTime;
			int ntype = NetTaskManager.getNetworkType();	
			SettingsStore.getInstance().setTimeChargeList(ntype+"^"+mseconds);
			lastLoadTime = 0;
		}
		if(null == obj)
		{
			return 0; 
		}

		if(updateType==2)
		{
			//这里您一定要把加载加爱图去掉。 显示您的view 
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			moreText.setText(context.getResources().getString(R.string.netfail_refresh));
			progressBar.setVisibility(View.GONE);
		}else
		{

			if(obj instanceof RecordListResponse){
				RecordListResponse response = (RecordListResponse)obj;
				//如果没有返回有效数据
				if(response.getRecords() == null||response.getTotalPage()==0){
					listView.showEmptyRecordTip();
					listView.setNoRecordText("暂无充值记录");
					listView.setCacheType(0);
				}else{
					listView.closeEmptyRecordTip();
					listView.setCacheType(2);
				}
				
				if(UrlHelper.getIntParam(response.getHref(), "funid")==4014){
					onPageData(obj);
					listView.setListViewVisibility(View.VISIBLE);
					return 1;
				}else{
					return 0; 
				}
			}
		}
		return 0; 
	}

	/**
	 * Resets the page counter and the list before requesting page 1, and stamps the start time
	 * that onUpdateDateNotify measures against.
	 */
	@Override
	public void onLoadedNotify(Object resp)
	{
		lastLoadTime = System.currentTimeMillis();
		currentPage = 0; 
		items.clear();
		String url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4014), "pn", 1);
		controller.requestPage(url, 4014,null);
	}

	@Override
	public void onUnloadedNotify(Object data)
	{
		items.clear(); 
	}

	/**
	 * The footer sits at position items.size(). A tap there hides it once every page is loaded;
	 * otherwise it shows progress and requests page currentPage + 1.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id){
		if (position == items.size())
		{
			if(currentPage >= totalPages){
				footerLayout.setVisibility(View.GONE);
				hideFooter();
				return;
			}
			setLoadingState(true); 
			String url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4014), "pn", currentPage + 1);
			controller.requestPage(url, 4014,null);
		}
	}
}
