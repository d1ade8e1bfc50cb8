/*
 * Adapter for a paged list of books, fed by BookList responses. onUpdateDateNotify routes each
 * response: those whose href has funid 4006 go to bindData, which appends one CategoryItem2 per
 * book and updates the paging state. A tap on the footer row past the last book asks the
 * controller for the next page, and the loading flag blocks a second request until a result or
 * failure arrives. The items list is shared with scrollHelper, which CategoryScrollListener keeps
 * told of the visible range for cover loading.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类列表：分类内容页适配器
 * 
 */
public class CategoryListAdapter extends BaseAdapter implements OnItemClickListener, ComponentCallback {
	/**
	 * Page controller used both to open a book's page and to request the next list page.
	 */
	BasePage controller;
	/**
	 * Rows appended by bindData; the same list is passed to scrollHelper in the constructor, and
	 * recycle clears it.
	 */
	private ArrayList items;
	private ListView listView;
	ImageLoadingAdapterHelper scrollHelper = null;
	private TopicIntroductionView introView;
	/**
	 * Footer row after the last book; a tap on it requests the next page, and it is hidden once
	 * the last page is bound.
	 */
	BottomLoadMoreView loadMoreView = null;
	/**
	 * Title of the last bound page, shown in the top view and sent back as "titl" on the next-page
	 * request.
	 */
	private String title = "";
	/**
	 * pageNo and totalPages come from the last bound BookList, and the next request asks for
	 * pageNo + 1.
	 */
	int pageNo = 0;
	int totalPages = 0;
	/**
	 * Set after a book row is tapped so further taps are ignored until onLoadedNotify clears it,
	 * so at most one book page opens per load.
	 */
	public boolean itemClicked = false;
	// 判断异步加载是否已经启动
	private boolean loading = false;
	private ListViewExt listViewExt;
	Context context;
	LayoutInflater inflater;
	TopView topView;
	private long lastLoadTime;//最后一次加载数据的时间，用于统计

	/**
	 * Read from the "specid" parameter of the response href and sent back unchanged on the
	 * next-page request.
	 */
	private int specId;

	public CategoryListAdapter(Context context, ListViewExt listViewExt, TopView topView, BasePage controller, TopicIntroductionView introView) {
		super();
		this.context = context;
		this.listViewExt = listViewExt;
		inflater = LayoutInflater.from(context);
		this.topView = topView;
		if (null == items) {
			items = new ArrayList();
		}
		loadMoreView = new BottomLoadMoreView(context);
		this.listView = this.listViewExt.getListView();
		// The footer follows the last book row, so onItemClick finds it at index items.size() once
		// any header is subtracted.
		listView.addFooterView(loadMoreView);
		this.controller = controller;
		this.introView = introView;
		// Receives the items list so it works on the same rows that bindData appends.
		scrollHelper = new ImageLoadingAdapterHelper(true, this, 1, 8, 1, 0, items);
		listView.setOnScrollListener(new CategoryScrollListener(this));
	}
	
	/**
	 * Clears loading along with showing the failure state, so a later tap on the footer can send
	 * the request again.
	 */
	public void showLoadFailure() {
		loadMoreView.moreDateFailShow();
		loading = false;
	}
	
	/* 绑定数据 */
	@SuppressWarnings("unchecked")
	public void bindData(Object data) {
		if (data instanceof BookList) {
			BookList sortResponseBean = (BookList) data;
			String href = sortResponseBean.getHref();
			totalPages = sortResponseBean.getTotalPage();
			pageNo = sortResponseBean.getCurrentPage();
			specId = UrlHelper.getIntParam(href, "specid");
			loadMoreView.setProgressBarShow(false);
			loading = false;
			// On the last page, for example page 5 of 5, the footer is hidden so no further
			// request can be made.
			if (pageNo >= totalPages) {
				loadMoreView.setVisibility(View.GONE);
				loadMoreView.setMoreGone();
			}
			title = sortResponseBean.getTitle();
			topView.setTitleStr(title);

			List<BookDetail> categoryItems = sortResponseBean.getItems();
			for (int index = 0; index < categoryItems.size(); index++) {
				CategoryItem2 item = new CategoryItem2(this);
				item.id = categoryItems.get(index).getBookId();
				item.author = categoryItems.get(index).getAuthor();
				item.category = categoryItems.get(index).getType();
				item.title = categoryItems.get(index).getBookName();
				item.bookInfo = categoryItems.get(index);
				this.items.add(item);
				// Every new row starts with the shared default cover, which getView treats as
				// having no cover yet.
				item.cover = ReaderSettings.defaultCover;
			}
			scrollHelper.loadAround();
		}
		notifyDataSetChanged();

	}

	@Override
	public int getCacheType() {
		return 0;
	}

	@Override
	public BasePage getController() {
		return null;
	}

	@Override
	public int getCount() {
		return this.items == null ? -1 : items.size();
	}

	@Override
	public int getFunid() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, such as the footer row, yield null instead of throwing.
		return this.items != null && position < items.size() && position >= 0 ? this.items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return this.items != null && position < items.size() && position >= 0 ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = this.convertView(position, convertView, parent);
		return convertView;
	}

	/** 行内容 */
	private View convertView(int position, View convertView, ViewGroup parent) {
		CategoryItem2 item = (CategoryItem2) getItem(position);
		ViewHolder2 viewHolder = null;
		// A recycled row keeps its ViewHolder2 in the tag, so the inflate and findViewById calls
		// run only for new rows.
		if (null != convertView && convertView.getTag() != null) {
			viewHolder = (ViewHolder2) convertView.getTag();
		} else {
			viewHolder = new ViewHolder2(this);
			convertView = (RelativeLayout) inflater.inflate(R.layout.book_category_listview_item_layout, null);
			viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.category_listview_item);
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.bookcover);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.categoryname);
			viewHolder.authorView = (TextView) convertView.findViewById(R.id.bookone);
			viewHolder.categoryView = (TextView) convertView.findViewById(R.id.booktwo);
			viewHolder.defaultCover = (ImageView) convertView.findViewById(R.id.default_cover);
			convertView.setTag(viewHolder);
		}

		// Rows alternate backgrounds: even positions get style one and odd positions style two.
		if (position % 2 == 0) {
			viewHolder.container.setBackgroundResource(R.drawable.listview_style_one_item_selector);
		} else {
			viewHolder.container.setBackgroundResource(R.drawable.listview_style_two_item_selector);
		}

		viewHolder.position = position;
		// The cover counts as default when it is null or is the same object as
		// ReaderSettings.defaultCover; this is an identity check, not equals.
		boolean isDefaultCover = true;
		if (null != item.cover && ReaderSettings.defaultCover != item.cover) {
			isDefaultCover = false;
		}

		// With the default cover the placeholder shows it and the real cover view is hidden;
		// otherwise the real cover is shown and the placeholder gets a flat color.
		if (isDefaultCover) {
			viewHolder.defaultCover.setBackgroundDrawable(ReaderSettings.defaultCover);
			viewHolder.cover.setVisibility(View.INVISIBLE);
			viewHolder.cover.setBackgroundColor(0x00000000);
		} else {
			viewHolder.cover.setVisibility(View.VISIBLE);
			viewHolder.cover.setBackgroundDrawable(item.cover);
			viewHolder.defaultCover.setBackgroundColor(0xFFC4C9CC);
		}

		if (null != item.title) {
			viewHolder.nameView.setText(item.title);
		}
		if (null != item.author) {
			viewHolder.authorView.setText("作者：" + item.author);
		}
		if (null != item.category) {
			viewHolder.categoryView.setText("类别：" + item.category);
		}

		return convertView;
	}

	@Override
	public boolean handleBackKeyEvent() {
		return false;
	}

	@Override
	public void onChangeThemeNotify(String message) {

	}

	/**
	 * 列表项单击事件的处理
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position includes any header view, so one is subtracted: with a header and 10
		// books, position 11 gives index 10, which equals items.size() and so is the footer.
		int index = position;
		if (this.listViewExt.getListView().getHeaderViewsCount() > 0)
			index = index - 1;
		// A book row opens page -1013 with that book's BookDetail.
		if (index < items.size()) {
			if (!itemClicked) {
				CategoryItem2 item = (CategoryItem2) getItem(index);
				controller.addPage(-1013, item.bookInfo);
				itemClicked = true;
			}
		} else if (index == items.size()) {
			// Requests page pageNo + 1 with the same specid and title, e.g. pn=3 after page 2. A tap
			// while that page loads does nothing.
			if (pageNo <= totalPages && !loading) {
				String url = UrlHelper.buildAutoUrl(4006);
				url = UrlHelper.putQueryParam(url, "specid", Integer.valueOf(specId));
				url = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(pageNo + 1));
				url = UrlHelper.putQueryParam(url, "fy", Integer.valueOf(1));
				url = UrlHelper.putQueryParam(url, "titl", (Object) title);
				controller.requestPage(url, 4006, null);
				loadMoreView.setProgressBarShow(true);
				loading = true;
			} else if (!loading) {
				loadMoreView.setVisibility(View.GONE);
				loadMoreView.setMoreGone();
			}

		}
	}

	/** 页面加载完毕 */
	@Override
	public void onLoadedNotify(Object data) {
		// Start time for the load statistic that onUpdateDateNotify records.
		lastLoadTime = System.currentTimeMillis();
		itemClicked = false;
		if (introView != null) {
			introView.onLoadedNotify(data);
		}
		// 加载周边的封面
		scrollHelper.loadAround();
	}

	@Override
	public void onOperationResultNotify(Object data, byte operationId) {
	}

	/** 页面不可见,卸载清空 */
	@Override
	public void onUnloadedNotify(Object data) {
		// Resets the progress bar and loading so the list can request again after it is shown
		// again, then stops and releases the cover helper.
		loadMoreView.setProgressBarShow(false);
		loading = false;
		scrollHelper.onScrollStart();
		scrollHelper.release();
		if (introView != null) {
			introView.onUnloadedNotify(data);
		}
	}

	/** 网络加载接口调用 此方法调用发生在非UI线程 */
	@Override
	public int onUpdateDateNotify(String url, Object data, byte seq) {
		// Only the first update after a load is timed: the milliseconds since onLoadedNotify are
		// stored with the network type as "type^ms", for example "1^350", and lastLoadTime is then
		// zeroed. This happens before the null check, so a null update is timed too.
		if(lastLoadTime != 0){
			long future = System.currentTimeMillis();
			long time = future-lastLoadTime;
			int type = NetTaskManager.getNetworkType();
			StringBuilder ret = new StringBuilder();
			ret.append(type).append("^").append(time);
			SettingsStore.getInstance().setTimeTopicItemListLoad(ret.toString());
			lastLoadTime = 0;
		}
		
		int changed = 0;
		if(data == null){
			return 0;
		}
		// Because this runs off the UI thread, hiding the progress bar is posted to the activity's
		// UI thread.
		if (seq == 2) {//加载失败
			((Activity) context).runOnUiThread(new HideProgressRunnable(this));
			
		} else if (data instanceof BookList) {
			// The funid in the response href decides what happens: 4015 returns 0 at once, 4006 is
			// bound, and any other BookList only makes the list visible.
			int funid = UrlHelper.getIntParam(((BookList)data).getHref(), "funid");
			if(funid == 4015){
				return 0;
			}
			if(funid == 4006){
				this.bindData(data);
			}
			//加载出内容才显示
			this.listViewExt.setListViewVisibility(View.VISIBLE);
			// Returns 1 only for a BookList that reaches this point; failures and other data
			// return 0.
			changed = 1;
		}

		return changed;
	}

	@Override
	public boolean recycle() {
		boolean released = false;
		// Returns true only when there were rows to clear; System.gc is called either way.
		if (0 != getCount()) {
			scrollHelper.onScrollStart();
			items.clear();
			released = true;
			System.gc();
		} else {
			System.gc();
		}

		return released;
	}
}
