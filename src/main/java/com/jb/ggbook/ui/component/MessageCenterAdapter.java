/*
 * Backs a paged message list. Pages arrive through onUpdateDateNotify into onPageData, which
 * builds a MessageItem for each message, marks it read or unread from the id list kept in
 * SettingsStore, and starts a cover download for each image id. Finished downloads come back
 * through onDownloadEvent and are applied on the UI thread by CoverUpdateTask, and
 * onUnloadedNotify stops listening and recycles those bitmaps. A footer row switches between a
 * "more" prompt, a progress row and a retry prompt, and tapping it requests the next page.
 * Clicking a row opens its link and records its id as read, both in memory and in the stored
 * comma-separated text.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.MessageListResponse;
import com.jb.ggbook.api.response.model.Message2;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;

/**
 * Acts as adapter, row click listener, download listener and page callback at once. The items list
 * is shared by the paging path and onDownloadEvent, so additions and the download scan lock on it.
 */
public class MessageCenterAdapter  extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, DownloadListener2, ComponentCallback
{
	private LayoutInflater inflater = null;
	private ArrayList items = null;
	private View headView = null; 

	/**
	 * Row stripes cycle through these three colours by position modulo 3, and colorRead replaces
	 * the stripe once a message is read.
	 */
	private final int colorStripe1 = 0xff3DABDC;
	private final int colorStripe2 = 0xffDC843D;
	private final int colorStripe3 = 0xff94DB3D;
	private final int colorRead = 0xff9D9D9E;
	private Context context;
	private ListViewExt listView;
	private BasePage controller;	

	/**
	 * currentPage and totalPages are copied from each response, and loading blocks a second
	 * next-page request while one is running.
	 */
	private int currentPage = 0;
	private int totalPages = 0;
	private boolean loading = false;
	LinearLayout footerLayout;
	TextView moreText; 
	ImageView moreIcon;
	ProgressBarExp progressBar; 
	LinearLayout progressLayout;
	private Drawable unreadIcon = null;
	private Drawable readIcon = null;
	/**
	 * readIdsText mirrors readIds as the persisted comma-terminated string, e.g. "12,40,", so the
	 * two must be changed together.
	 */
	private String readIdsText = ""; 
	private ArrayList readIds = null; 

	public MessageCenterAdapter(Context context,  ListViewExt list, BasePage controller)
	{
		this.context = context;
		listView = list;
		this.controller = controller;
		items = new ArrayList();
		inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.msgcenter_headview, null);
		footerLayout = new LinearLayout(context);
		footerLayout.setOrientation(LinearLayout.HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER);
		createProgressLayout(context);
		moreIcon = new ImageView(context);
		moreIcon.setBackgroundDrawable(ReaderSettings.bgDrawable); 
		moreText = new TextView(context);
		moreText.setHeight(ReaderSettings.itemHeight);
		moreText.setText(context.getResources().getString(R.string.moretext));
		moreText.setTextSize(ReaderSettings.moreTextSize);
		moreText.setTextColor(0xff616161);
		moreText.setVisibility(View.VISIBLE);
		moreText.setGravity(Gravity.CENTER_VERTICAL);
		// createProgressLayout also sets the progressBar field, so after this second call the
		// field refers to the bar inside the layout added to the footer.
		progressLayout = createProgressLayout(context);
        footerLayout.addView(progressLayout); 
		footerLayout.addView(moreIcon); 
		footerLayout.addView(moreText);
        footerLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
		// The footer sits after the items and no header is added, so its list position equals
		// getCount(), which onItemClick relies on.
		list.getListView().addFooterView(footerLayout); 
		
		unreadIcon = context.getResources().getDrawable(R.drawable.msg_unread);
		readIcon = context.getResources().getDrawable(R.drawable.msg_read); 
		// String.split drops trailing empty pieces, so "12,40," yields ["12","40"], and the loop
		// below skips duplicates when copying into readIds.
		readIdsText = SettingsStore.getInstance().getMsgIsRead(); 
		readIds = new ArrayList(); 
		String[] ids = readIdsText.split(","); 
		for(int i = 0; i < ids.length; i++)
		{
			if(!readIds.contains(ids[i]))
				readIds.add(ids[i]);
		}
	}
	
	/**
	 * Builds a hidden progress row holding a bar and a label, and as a side effect replaces the
	 * progressBar field with the new bar.
	 */
	private LinearLayout createProgressLayout(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		progressBar = new ProgressBarExp(context); 
		TextView t1 = new TextView(context);
		t1.setText(R.string.progressbar_text);
		t1.setTextSize(16);
		t1.setTextColor(context.getResources().getColor(R.color.text_gray));
		layout.addView(progressBar);
		layout.addView(t1);
		layout.setVisibility(View.GONE);
		return layout;
	}
	
	/**
	 * Before recycling each downloaded cover bitmap, resets that item's cover to unreadIcon and
	 * notifies, so no row is left drawing a recycled bitmap. The read and unread icons are skipped
	 * because every row shares them.
	 */
	private void recycleBitmaps()
	{
		int size = items.size(); 
		for(int i = 0; i < size; i++)
		{
			Drawable drawable = ((MessageItem)items.get(i)).cover; 
			if(drawable!=unreadIcon && drawable!=readIcon && (null != drawable) &&
				(drawable instanceof BitmapDrawable))
			{
				((MessageItem)items.get(i)).cover = unreadIcon;
				this.notifyDataSetChanged(); 
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap(); 
				bitmap.recycle(); 
			}
		}
	}
	/**
	 * Collapses the footer by giving the progress bar zero height and hiding every footer part;
	 * setLoadingState(true) restores the bar's size.
	 */
	public void hideFooter()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,0);
		progressBar.setLayoutParams(params);
		footerLayout.setVisibility(View.GONE);
		moreIcon.setVisibility(View.GONE);
		moreText.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		loading = false;
	}

	

	/**
	 * A currentPage of 1 or lower replaces the list, and later pages append to it. The footer
	 * keeps its "more" prompt while currentPage < totalPages (page 2 of 3, for example) and is
	 * hidden on page 3 of 3.
	 */
	public void onPageData(MessageListResponse response)
	{
		currentPage = response.getCurrentPage(); 
		totalPages = response.getTotalPage();
		
		if(currentPage <= 1)
			synchronized(items){ items.clear(); }
		if(currentPage < totalPages)
			setLoadingState(false);
		else
			hideFooter();
		ArrayList messageList = (ArrayList)response.getMessages();
		if(null != messageList)
		{
			// Each item's read state comes from readIds: message id 40 is read if the stored
			// string "40" is present.
			for(int i = 0; i < messageList.size(); i++){
				Message2 message = (Message2)messageList.get(i);
				MessageItem item = new MessageItem(this);
				item.itemId = message.getMessageId(); 
				if(readIds.contains(item.itemId+"")) 
				{
					item.readState = 1;
					item.cover = readIcon;
				}else
				{
					item.readState = 0;
					item.cover = unreadIcon;
				}
				item.title = message.getTitle();
				item.time = message.getSubmitTime();
				item.linkUrl = message.getLink();
				item.coverUrl = message.getImgId();
				if(null!=item.coverUrl)
				{
					// The download is keyed by the message id, and onDownloadEvent matches the
					// result back to an item by its cover URL.
					ImageDownloadManager.getInstance().requestDownload(String.valueOf(item.itemId), item.coverUrl, this); 
				}
				// Additions take the lock because onDownloadEvent scans this same list under it.
				synchronized(items){ items.add(item); }
			}
		}		
		// drop stored read ids that no longer belong to a loaded message
		ArrayList tmpList = new ArrayList(); 
		// Collects each stored id, trimmed, that matches no loaded item, scanning every item for
		// every id.
		for(int i = 0; i < readIds.size(); i++)
		{
			String id = (String)readIds.get(i);
			id = id.trim();
			boolean existed = false; 
			for(int j = 0; j < items.size(); j++)
			{
				MessageItem msgItem = (MessageItem)items.get(j); 
				if((msgItem.itemId+"").equals(id))
				{
					existed = true; 
					break; 
				}
			}
			if(!existed)
			{
				tmpList.add(id); 
			}
		}
		// Ids are dropped only once the last page is loaded, so ids of unloaded pages are kept.
		// The rebuilt text keeps the trailing-comma form the constructor and onClick
		// expect: ["12","40"] becomes "12,40,".
		if(tmpList.size()>0 && currentPage >= totalPages)
		{
			readIds.removeAll(tmpList); 
			this.readIdsText = "";
			for(int i = 0; i < readIds.size(); i++)
			{
				this.readIdsText += ((String)readIds.get(i)) + ",";
				SettingsStore.getInstance().setMsgIsRead(readIdsText); 
			}
		}
		
		// Shows the empty-list tip only when the first page brings no items.
		if (1 == currentPage && getCount() == 0){
			listView.showEmptyRecordTip();
			listView.setNoRecordText("暂无充值记录");
		}
		
		this.notifyDataSetChanged();
	}

	/**
	 * true swaps the "more" prompt for the progress row and sets loading, and false does the
	 * reverse. The bar's layout params are reset because hideFooter shrinks it to zero height.
	 */
	public void setLoadingState(boolean isLoading)
	{
		if(isLoading)
		{
			footerLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.GONE);
			moreIcon.setVisibility(View.GONE);
			progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			progressLayout.setVisibility(View.VISIBLE);
			loading = true;
		}
		else
		{
			footerLayout.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			loading = false;
		}
	}
	
	/**
	 * While the footer is visible it becomes a retry prompt and loading is cleared; otherwise a
	 * toast is shown. In both cases the list's own progress view is hidden.
	 */
	public void showNetFailure()
	{
		if(footerLayout.getVisibility() == View.VISIBLE)
		{
			footerLayout.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
			String refresh = context.getResources().getString(R.string.netfail_refresh);    
			moreText.setText(refresh);
			progressLayout.setVisibility(View.GONE);
			loading = false;
		}
		else 
			Toast.makeText(context, context.getString(R.string.no_net_tip), Toast.LENGTH_LONG).show();  
		listView.setProgressViewShowOrGone(false); 
	}
	
	@Override
	public int getCacheType()
	{
		return 0;
	}

	@Override
	public BasePage getController()
	{
		return null;
	}

	@Override
	public int getCount()
	{
		return null != items?items.size():0;
	}

	@Override
	public int getFunid()
	{
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for any position outside the items, including the footer's position
		// getCount().
		return null != items && position>=0 && position < items.size() ?items.get(position):null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	

	/**
	 * Reuses the holder of a recycled row or inflates a new one. tag.position is set again on
	 * every bind, so onClick finds the item now shown and not the one the view first held.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		MessageItem item = (MessageItem)this.getItem(position);
		MessageViewHolder tag = null;
		if(null != convertView && null!=convertView.getTag())
		{
			tag = (MessageViewHolder)convertView.getTag();
		}
		else
		{
			tag = new MessageViewHolder(this);
			view = inflater.inflate(R.layout.msgcenter_item_layout, null);
			tag.coverView = (ImageView)view.findViewById(R.id.msgcover);
			tag.stripeView = (ImageView)view.findViewById(R.id.headcolor);
			tag.titleView = (TextView)view.findViewById(R.id.title);
			tag.timeView = (TextView)view.findViewById(R.id.time);
			tag.triView = (ImageView)view.findViewById(R.id.triimg);
			view.setTag(tag);
		}	
		tag.position = position;
		view.setOnClickListener(this);
		
		//设置前面的条纹  
		if(position%3 == 0)
			tag.stripeView.setBackgroundColor(colorStripe1);
		else if(position%3 == 1)
			tag.stripeView.setBackgroundColor(colorStripe2);
		else if(position%3 == 2)
			tag.stripeView.setBackgroundColor(colorStripe3);			
		if(null!=item.cover)
			tag.coverView.setBackgroundDrawable(item.cover); 
		// A read item overrides the stripe chosen above: position 4 (4 % 3 = 1) would get
		// colorStripe2 but shows colorRead once read.
		if( 1 == item.readState)//已读取
			tag.stripeView.setBackgroundColor(colorRead);

		// A null title or time is shown as a single space, so a recycled row does not keep its old
		// text.
		if (null != item.title){
			tag.titleView.setText(item.title);
		}else{
			tag.titleView.setText(" ");
		}
		
		if(null != item.time){
			tag.timeView.setText(item.time);
		}else{
			tag.timeView.setText(" ");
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
	public void onOperationResultNotify(Object obj, byte operation)  
	{
		
	}

	/**
	 * Only a MessageListResponse is handled; the method returns 1 when it consumes the object and
	 * 0 otherwise.
	 */
	@Override
	public int onUpdateDateNotify(String pageConstraint, Object obj, byte operation)  
	{
		if(null != obj && obj instanceof MessageListResponse)
		{
			onPageData((MessageListResponse)obj);
			listView.setListViewVisibility(View.VISIBLE);
			return 1;
		}		
		return 0;
	}

	/**
	 * Starts the first load by requesting page 1 of funid 4457 and showing the list's progress
	 * view.
	 */
	@Override
	public void onLoadedNotify(Object activity)
	{	
		String url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4457), "pn", 1);
		controller.requestPage(url, 4457,null);
		listView.setProgressViewShowOrGone(true);
	}

	/**
	 * Unregisters from downloads before recycling, so no new bitmap is attached after the covers
	 * have been reset.
	 */
	@Override
	public void onUnloadedNotify(Object obj)
	{
		ImageDownloadManager.getInstance().removeListener(this); 
		this.recycleBitmaps(); 
	}

	/**
	 * A row click opens a non-empty link with the pver parameter added. On the first open it also
	 * marks the item read, repaints that row's views directly and appends the id to the stored
	 * text.
	 */
	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		if(null != tag && tag instanceof MessageViewHolder)
		{
			MessageViewHolder holder = (MessageViewHolder)tag;	
			MessageItem item = (MessageItem)this.getItem(holder.position); 
			if(null!=item)
			{
				NetTaskManager.getNetworkType(); 
				if(null != item.linkUrl &&!item.linkUrl.equals("")){
				
					listView.setProgressViewShowOrGone(true); 
					NetRequest indexRequest = new NetRequest(item.linkUrl);
					indexRequest.setUrl(UrlHelper.putQueryParam(indexRequest.getUrl(), "pver", ReaderSettings.pageVersion));
					PageManager.getInstance().open(indexRequest);
					if(item.readState != 1)
					{
						item.readState = 1;
						item.cover = readIcon;
						holder.coverView.setBackgroundDrawable(item.cover); 
						holder.stripeView.setBackgroundColor(colorRead);
						String id = item.itemId+""; 
						if(!readIds.contains(id))
						{
							readIds.add(id); 
							// Appending keeps the trailing-comma form: "12," plus id 40 gives
							// "12,40,".
							this.readIdsText += id + ","; 
							SettingsStore.getInstance().setMsgIsRead(readIdsText); 
						}
					}
				}
			}
		}
	}

	/**
	 * Finds the first item with this cover URL that still shows nothing or the unread icon, and
	 * hands the bitmap to CoverUpdateTask on the UI thread. If no item takes it, for example
	 * because the item is read and shows readIcon, or if the id or URL is null, the bitmap is
	 * recycled here.
	 */
	@Override
	public void onDownloadEvent(int type, String id, String url, Bitmap bitmap)
	{
		boolean updated = false;
		if(bitmap!=null && null!=url && null!=id){
			synchronized(items){
			int size = items.size(); 
			for(int i = 0; i < size; i++)
			{
				String coverUrl = null;
				MessageItem item = (MessageItem)items.get(i);
				if(null!=item)
				{
					coverUrl = item.coverUrl;
				}
				Drawable drawable = item.cover; 
				if(url.equals(coverUrl) &&(
						drawable == null || drawable == unreadIcon) )
				{
					item = (MessageItem)items.get(i);
					updated = true;
					GGBookMini.getInstance().runOnUiThread(new CoverUpdateTask(this, bitmap, item)); 
					break; 
				}
			}
			}
			if(!updated)
			{
				bitmap.recycle(); 
			}
		} else if (null != bitmap){
			bitmap.recycle();
		}
	}

	/**
	 * A tap on the footer, at position getCount(), normally requests the next page. If no load is
	 * running and currentPage <= totalPages, it shows the progress row and requests page
	 * currentPage + 1, e.g. pn=3 after page 2; in any other case the footer is hidden.
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{

		if (position == getCount())
		{
			if(currentPage<=totalPages && !loading)
			{
				setLoadingState(true); 
				String url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4457), "pn", currentPage + 1);
				controller.requestPage(url, 4457,null);
			}
			else{
				footerLayout.setVisibility(View.GONE);
				hideFooter();
			}
			return ;
		}

		MessageItem item = (MessageItem)this.getItem(position);
		if(null != item && null != item.linkUrl&&item.linkUrl.equals(""))
		{
			NetRequest indexRequest = new NetRequest(item.linkUrl);
			indexRequest.setUrl(UrlHelper.putQueryParam(indexRequest.getUrl(), "pver", ReaderSettings.pageVersion));
			PageManager.getInstance().open(indexRequest);
			item.readState = 1;
			item.cover = readIcon;
		}
	}

}
