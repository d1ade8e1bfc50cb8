/*
 * Shows paged book search results in a ListView with a search title, a tappable footer for the
 * next page and section rows for exact and related matches. Responses arrive through
 * onUpdateDateNotify, which accepts only hrefs with funid 4024. Each accepted response is appended
 * to the shared searchRecords list. Page 1 goes to bindResults, which rebuilds all rows, and later
 * pages go to appendResults. Tapping the footer asks the BasePage controller for page pageIndex+1
 * and shows the loading footer until the next response or onUnloadedNotify. Tapping a book row
 * opens it through the container's controller, and the loading flag blocks further opens until
 * onLoadedNotify.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.Collections;

public class BookListAdapter extends BaseAdapter implements ComponentCallback, AdapterView.OnItemClickListener {

	private ListViewExt listContainer = null;
	private Context context = null;
	/**
	 * Rows of SearchItem, where itemType 0 is a book, 1 the exact-match section row and 2 the
	 * related section row; the scroll helper is given this same list.
	 */
	private ArrayList items = null;
	private LayoutInflater inflater = null;
	private int resultTotal;// 结果总数
	private ListView listView = null;
	private int totalCount; // 总页号
	private int pageIndex = 0;// 当前页号
	/**
	 * Index in items of the exact-match section row, or -1 until bindResults adds one;
	 * relatedHeaderPos works the same way for the related row.
	 */
	private int exactHeaderPos = -1;
	private int relatedHeaderPos = -1;
	/**
	 * Set when a book row is opened and cleared in onLoadedNotify, so further taps on book rows
	 * before then do nothing.
	 */
	public boolean loading = false;
	private boolean loadingMore = false; // 加载更多中
	private String exactHeaderTitle="完全符合结果";
	private String relatedHeaderTitle="为你找到相关书籍";
	/**
	 * Counts shown in parentheses on the section rows; both are computed only from the first page,
	 * in bindResults.
	 */
	private int exactCount = 0;
	private int relatedCount = 0;
	/**
	 * Time of the last onLoadedNotify; onUpdateDateNotify measures the delay from it and then
	 * resets it to 0, so only one timing is stored per load.
	 */
	private long lastRequestTime;
	/**
	 * Static, so records outlive any one adapter; onUpdateDateNotify appends one per accepted
	 * response and onLoadedNotify reads them to rebuild the title.
	 */
	public static ArrayList searchRecords=new ArrayList();
	/** 加载更多界面 **/
	LinearLayout loadingLayout;


	private LinearLayout footerLayout;
	private ProgressBarExp progressBar;

	private ImageView footerIcon;
	private TextView footerText;
	private View headerView=null;
	private TextView headerText=null;
	private String keyword;
	private TextView searchTitle;
	 ImageLoadingAdapterHelper scrollHelper = null;
	 private BasePage requestSender;
		public BookListAdapter(Context ctx, ListViewExt container, BasePage controller) {
			context = ctx;
			listContainer = container;
			inflater = LayoutInflater.from(ctx);
			requestSender = controller;
			if (null == items) {
				items = new ArrayList();
			}
			// The footer holds the hidden loading layout, the more icon and the more text;
			// setFooterLoading switches between showing the first and showing the other two.
			footerLayout = new LinearLayout(ctx);
			footerLayout.setOrientation(LinearLayout.HORIZONTAL);
			footerLayout.setGravity(Gravity.CENTER);
			/** 加载更多布局 **/
			footerIcon = new ImageView(ctx);
			footerIcon.setBackgroundDrawable(ReaderSettings.moreIcon);
			footerText = new TextView(ctx);
			footerText.setHeight(ReaderSettings.moreTextHeight);
			footerText.setText(ctx.getResources().getString(R.string.moretext));
			footerText.setTextSize(ReaderSettings.textSize);
			footerText.setTextColor(-10395295);
			footerText.setVisibility(View.VISIBLE);
			footerText.setGravity(Gravity.CENTER_VERTICAL);
			loadingLayout = createLoadingLayout(ctx);
			footerLayout.addView(loadingLayout);
			footerLayout.addView(footerIcon);
			footerLayout.addView(footerText);

			footerLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
			
			//列表头布局
			headerView = LayoutInflater.from(context).inflate(R.layout.result_headview_layout, null);
			
			headerText = (TextView) headerView.findViewById(R.id.headviewtext);
			LinearLayout titleLinearLayout=new LinearLayout(ctx);
			titleLinearLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams headerLayoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLinearLayout.setLayoutParams(headerLayoutParams);
			titleLinearLayout.setBackgroundColor(15724527);
			
			searchTitle = new TextView(ctx);
			LinearLayout.LayoutParams searchTitleLayoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			searchTitleLayoutParams.setMargins(ctx.getResources().getDimensionPixelSize(R.dimen.searchResultMarginLeft), 0, 0, 0);
			searchTitle.setLayoutParams(searchTitleLayoutParams);
			titleLinearLayout.addView(searchTitle);
			searchTitle.setTextSize(ReaderSettings.textSize);
			searchTitle.setTextColor(-10395295);
			searchTitle.setVisibility(View.VISIBLE);
			titleLinearLayout.setBackgroundResource(R.drawable.item_title_bg);
			searchTitle.setText("搜\"" + ReaderSettings.searchKeyword + "\"共有" + " "	+
								"个结果");

			// Header and footer are added before any rows, so in onItemClick the row at items
			// index i sits at list position i+1 and the footer at items.size()+1.
			listView = listContainer.getListView();
			listView.addHeaderView(headerView);
			listView.addFooterView(footerLayout);
			// The helper receives this adapter and the items list, and is driven by
			// ListScrollListener and by loadAround after each data change.
			scrollHelper =new ImageLoadingAdapterHelper(true, this, 1, 8, 3, 0, items);
			listView.setOnScrollListener(new ListScrollListener(this));
		}
		
		/**
		 * Builds the progress bar with its caption, starting GONE; the bar is kept in a field so
		 * hideFooter and bindResults can resize it.
		 */
		private LinearLayout createLoadingLayout(Context ctx) {
			// 载入中的布局
			LinearLayout layout = new LinearLayout(ctx);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			progressBar = new ProgressBarExp(ctx);
			TextView textView = new TextView(ctx);
			textView.setText(R.string.progressbar_text);
			textView.setTextSize(16);
			textView.setTextColor(ctx.getResources().getColor(R.color.text_gray));
			layout.addView(progressBar);
			layout.addView(textView);
			layout.setVisibility(View.GONE);
			return layout;
		}
	/**
	 * 绑定列表项内容。
	 * 
	 */
	private void bindResults(Object obj) {
		// Replaces all rows with the first page of a BookList: resets counts and section
		// positions, stores the paging state, sorts the books, then adds each section row just
		// before its first book.
		if (null == obj) {
			return;
		}
		ArrayList<BookDetail> list = null;
		if (obj instanceof BookList) {
			BookList result = (BookList) obj;
			// The keyword is read from the response href, and onItemClick reuses it for the
			// next-page request.
			keyword=UrlHelper.getQueryParam(result.getHref(), "k");
			items.clear();
			exactHeaderPos = -1;
			relatedHeaderPos = -1;
			exactCount = 0;
			relatedCount = 0;
			totalCount = result.getTotalPage();
			pageIndex = result.getCurrentPage();
			resultTotal = result.getTotal();
			
			// On the last page the footer is hidden; otherwise the progress bar gets its
			// wrap-content size back, undoing the zero height set by hideFooter.
			if (pageIndex >= totalCount) {
				footerLayout.setVisibility(View.GONE);
				hideFooter();
			} else {
				progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFooterLoading(false);
				footerText.setText(context.getResources().getString(R.string.moretext));
			}
			list = (ArrayList<BookDetail>) result.getItems();
			// Sorts higher getMatched() first; Collections.sort is stable, so books with equal
			// values keep the server order and a book with value 1 precedes any with a lower
			// value.
			Collections.sort(list, new ItemScoreComparator(this));
			
			for (int i=0; i < list.size(); i++) {
				BookDetail bookDetail = (BookDetail)list.get(i);
				SearchItem item = new SearchItem(this);
				item.title = bookDetail.getBookName();
				item.author = bookDetail.getAuthor();
				bookDetail.getExtra();
				item.cover = ReaderSettings.defaultCover;
				item.category = bookDetail.getType();
				bookDetail.setSelected(true);
				item.bookInfo = bookDetail;
				
				item.itemType = 0;
				// The first exact match inserts the exact section row before itself and counts
				// itself; later matches only add to the count.
				if (bookDetail.getMatched() == 1) {
					if (-1 == exactHeaderPos) {
						SearchItem header = new SearchItem(this);
						header.itemType = 1; // header
						header.headerText = exactHeaderTitle;
						exactCount++;
						items.add(header);
						exactHeaderPos = items.size()-1;
						
					} else {
						exactCount++;
						
					}
					// The related count is derived from the overall total; for example, a total of
					// 30 with 4 exact matches on this page gives 26.
					relatedCount = resultTotal - exactCount;
				}else {
					// The first non-exact book inserts the related section row; no count is kept
					// per book here, since relatedCount comes from the total.
					if (-1 == relatedHeaderPos) {
						SearchItem header = new SearchItem(this);
						header.itemType = 2; // header
						header.headerText = relatedHeaderTitle;
						items.add(header);
						relatedHeaderPos = items.size()-1;
						
					} 
					relatedCount = resultTotal - exactCount;
				}
				items.add(item);
			}
			scrollHelper.loadAround();
		}
		
		// When at least one exact match was bound, the inflated list header view is collapsed.
		if(0!=exactCount){
			hideHeader();
		}
		
			notifyDataSetChanged();
	
	}

	public void hideFooter(){
		// Shrinks the progress bar to zero height as well as hiding the footer parts; the footer
		// view stays attached, so it still occupies position items.size()+1.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		progressBar.setLayoutParams(lp);
		footerLayout.setVisibility(View.GONE);
		footerIcon.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}
	
	/**
	 * 追加列表项内容。
	 * 
	 */
	public void appendResults(Object obj) {
		// Adds a later page of books to the end, with no section rows and no change to the counts;
		// it also resets the footer and updates the paging state from the response.
		if (null == obj) {
			return;
		}
		if (obj instanceof BookList) {
			setFooterLoading(false);
			BookList result = (BookList) obj;
			totalCount = result.getTotalPage();
			pageIndex = result.getCurrentPage();
			if (pageIndex >= totalCount) {
				footerLayout.setVisibility(View.GONE);
				hideFooter();
			}
			footerText.setText(context.getResources().getString(R.string.moretext));
			ArrayList list = (ArrayList) result.getItems();
			for (int i=0; i < list.size(); i++) {
				BookDetail bookDetail = (BookDetail)list.get(i);
				SearchItem item = new SearchItem(this);
				item.title = bookDetail.getBookName();
				item.author = bookDetail.getAuthor();
				bookDetail.getExtra();
				item.cover = ReaderSettings.defaultCover;
				item.category = bookDetail.getType();
				bookDetail.setSelected(true);
				item.bookInfo = bookDetail;
				item.itemType=0;
				items.add(item);
			}
			// Caps the list: once there are more than 200 rows, pageIndex is set to totalCount, so
			// footer taps show the no-more toast instead of sending a request. For example, 190
			// rows plus a page of 20 gives 210 and stops paging.
			if (items.size() > 200) {
				pageIndex = totalCount;
				hideFooter();
			}
			scrollHelper.loadAround();
		}
		notifyDataSetChanged();
	}
	
	/** 是否显示加载更多界面 **/
	public void setFooterLoading(boolean isLoading) {
		// loadingMore mirrors the footer state and is what onItemClick checks before sending a
		// next-page request.
		if (isLoading) {
			footerLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			footerIcon.setVisibility(View.GONE);
			footerText.setVisibility(View.GONE);
			loadingMore = true;
		} else {
			footerLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			footerIcon.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.VISIBLE);
			loadingMore = false;
		}
	}
	public void hideHeader(){
		// Collapses the list header view by giving its text zero height and hiding the view.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		headerText.setLayoutParams(lp);
		headerView.setVisibility(View.GONE);
	}

	/** 点击重试 **/
	public void showRetryFooter() {
		// Puts the network-failure text in the footer with the icon and hides the progress bar.
		footerLayout.setVisibility(View.VISIBLE);
		footerIcon.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);
		String netfailText = context.getResources().getString(R.string.netfail_refresh);
		footerText.setText(netfailText);
		progressBar.setVisibility(View.GONE);
		// Moves the selection six rows before the end; for example, 20 rows selects position 14.
		if (null != items && items.size() > 6) {
			listContainer.getListView().setSelection(items.size() - 6);
		}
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
		return (null==items) ? -1 : items.size();
	}

	@Override
	public int getFunid() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (null==items || position >= items.size() || position<0) {
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		if (null==items || position > items.size()) {
			return -1;
		}
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All three row types share one inflated layout, reused through the holder stored in the
		// view tag. Each type turns on its own views and hides the others, so a recycled view of
		// any type can serve any row.
		ItemViewHolder2 holder = null;
		SearchItem item = (SearchItem)getItem(position);
		if (null!=convertView && null!=convertView.getTag()) {
			holder = (ItemViewHolder2) convertView.getTag();
		} else {
			holder = new ItemViewHolder2(this);
			convertView=inflater.inflate(R.layout.book_recom_listview_item_frame_layout, null);
			holder.dataLayout=(RelativeLayout) convertView.findViewById(R.id.recom_listview_item_data);
			holder.coverFrame=(FrameLayout) convertView.findViewById(R.id.bookcoverext);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.defaultCover=(ImageView) convertView.findViewById(R.id.default_cover);
			holder.nameText = (TextView) convertView.findViewById(R.id.bookname);
			holder.briefText = (TextView) convertView.findViewById(R.id.bookbrief);
			holder.authorText = (TextView) convertView.findViewById(R.id.bookauthor);
			holder.statusText = (TextView) convertView.findViewById(R.id.bookstatus);
			holder.idText=(TextView) convertView.findViewById(R.id.titleid);
			convertView.setTag(holder);
		}
		
		if(0 == item.itemType){
			holder.position = position;
			// Book rows alternate between two selector backgrounds by the parity of their
			// position.
			if(position%2==1){
				holder.dataLayout.setBackgroundResource(R.drawable.listview_style_two_item_selector);
			}else{
				holder.dataLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
			}
			// A cover other than the shared default drawable is shown in coverImage; otherwise
			// coverImage is made invisible and the default cover is drawn behind it.
			if (item.cover != ReaderSettings.defaultCover && null!=item.cover) {
				holder.defaultCover.setBackgroundColor(-3880500);
				holder.coverImage.setVisibility(View.VISIBLE);
				holder.coverImage.setBackgroundDrawable(item.cover);
				
			} else {
				holder.defaultCover.setBackgroundDrawable(ReaderSettings.defaultCover);
				holder.coverImage.setVisibility(View.INVISIBLE);
				holder.coverImage.setBackgroundColor(0x00000000);
			}
			if (null != item.title) {
				holder.nameText.setText(item.title);
			}
			if (null != item.author) {
				holder.briefText.setText("作者:"+item.author);
				
			}
			if (null != item.category) {
				holder.authorText.setText("类型:"+item.category);
			}
			holder.nameText.setVisibility(View.VISIBLE);
			holder.briefText.setVisibility(View.VISIBLE);
			holder.authorText.setVisibility(View.VISIBLE);
			holder.coverFrame.setVisibility(View.VISIBLE);
			holder.idText.setVisibility(View.GONE);
		}else if(1 == item.itemType){
			holder.coverFrame.setVisibility(View.GONE);
			holder.dataLayout.setBackgroundResource(R.drawable.item_title_bg);
			if (item.headerText != null) {
				holder.idText.setVisibility(View.VISIBLE);
				// Section rows show their title followed by the count in parentheses; for example,
				// exactCount 4 gives the title with (4).
				holder.idText.setText(item.headerText+"("+exactCount+")");
			}
			holder.nameText.setVisibility(View.GONE);
			holder.briefText.setVisibility(View.GONE);
			holder.authorText.setVisibility(View.GONE);
		}else if(2 == item.itemType){
			holder.coverFrame.setVisibility(View.GONE);
			holder.dataLayout.setBackgroundResource(R.drawable.item_title_bg);
			if (item.headerText != null) {
				holder.idText.setVisibility(View.VISIBLE);
				holder.idText.setText(item.headerText+"("+relatedCount+")");
			}

			holder.nameText.setVisibility(View.GONE);
			holder.briefText.setVisibility(View.GONE);
			holder.authorText.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public boolean handleBackKeyEvent() {
		// Returns true only when the soft keyboard was asked to hide, which tells the caller the
		// back key was used for that.
		boolean hideSoftInputResult = false;
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			View focus = GGBookMini.getInstance().getCurrentFocus();
			if (null != focus) {
				inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				hideSoftInputResult = true;
			}
		}
		return hideSoftInputResult;
	}

	@Override
	public void onChangeThemeNotify(String themePath) {
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 is the list header view, so a row maps to items index position-1; position
		// count+1 is the footer.
		int count = items.size();
		if (position <= count && position != 0) {
			if (!loading) {
				int index = position - 1;
				SearchItem item =(SearchItem) getItem(index);
				if(null != item && 0 == item.itemType){
					// Opens the book page through the container's controller and sets loading
					// until onLoadedNotify.
					listContainer.getController().addPage(-1013, item.bookInfo);
					loading = true;
					if (null!=item.bookInfo && item.bookInfo instanceof BookDetail) {
						int bookId = item.bookInfo.getBookId();
						String urlId = bookId+"";
						// Each book id is stored once in the viewed list, and the store then gets
						// the list's new size.
						if (!ReaderSettings.containsViewedBook(urlId)) {
							ReaderSettings.viewedBookIds.add(urlId);
							SettingsStore.getInstance().setSearchBookIntoIntro(ReaderSettings.viewedBookIds.size());
						}
					}
					// With stats enabled, this increments the stored click total and saves the
					// clicked position and the title joined with that position.
					if(ReaderSettings.statEnabled){
						// 点击行+1
						int lineCount = SettingsStore.getInstance().getSearchResultToIntro();
						lineCount += 1;
						SettingsStore.getInstance().setSearchResultToIntro(lineCount);
						// 位置
						SettingsStore.getInstance().setSearchPosition(position + "");// 点击第几个
						// 关键字
						SettingsStore.getInstance().setSearchHotWord(item.title + position);
					}
					
				}
			}
		} else if (position == count+1) {
			if (pageIndex >= totalCount) {// 没有更多的记录了
				Toast.makeText(context, context.getResources().getString(R.string.have_no_more), Toast.LENGTH_SHORT)
						.show();
				hideFooter();
			}else if (!loadingMore) {// 非加载状态 点击加载更多
				
				// Builds the next-page request with the same keyword and pn set one past the
				// current page. The footer then switches to loading, so repeated taps are ignored
				// until a response or onUnloadedNotify.
				String url = UrlHelper.buildAutoUrl(4024);
				url = UrlHelper.putQueryParam(url, "pn", (pageIndex + 1));
				url = UrlHelper.putQueryParam(url, "k", (Object) keyword);
				url = UrlHelper.putQueryParam(url, "st", 0);
				requestSender.requestPage(url, 4024, null);
				// 显示加载更多加载中的状态
				setFooterLoading(true);
			}
			
		}
		
	}
	
	@Override
	public void onLoadedNotify(Object resp) {
		lastRequestTime = System.currentTimeMillis();
		// The title uses the last record whose keyword equals the current keyword. With no match
		// and more than one record it falls back to the newest record; for example, records a(5)
		// and b(9) with keyword c show b with 9.
		if (null!=searchTitle) {
			boolean hasKeyword=false;
			int size=searchRecords.size();
			for (int i = 0; i < size; i++) {
				SearchRecord searchRecord=(SearchRecord) searchRecords.get(i);
				if (searchRecord.keyword.equals(keyword)){
					hasKeyword=true;
					searchTitle.setText("搜\"" + keyword + "\"共有" + searchRecord.resultCount+ "个结果");
				}
			}
			if (!hasKeyword&&size>1) {
				searchTitle.setText("搜\"" + ((SearchRecord)searchRecords.get(size-1)).keyword + "\"共有" + ((SearchRecord)searchRecords.get(size-1)).resultCount+ "个结果");
			}
		}
		loading = false;
		scrollHelper.loadAround();
		notifyDataSetChanged();
	}

	@Override
	public void onOperationResultNotify(Object resp, byte result) {

	}

	@Override
	public void onUnloadedNotify(Object data) {
		// Returns the footer from loading to the more state and releases the scroll helper.
		setFooterLoading(false);
		scrollHelper.release();
		scrollHelper.onScrollStart();
	}

	@Override
	public int onUpdateDateNotify(String url, Object obj, byte type) {
		// Stores the network type and the milliseconds since the last onLoadedNotify as
		// type^interval. It then zeroes the start time, so no later update is timed until the next
		// load.
		if (lastRequestTime != 0) {// 统计搜索结果页面时间
			long loadInterval = System.currentTimeMillis() - lastRequestTime;
			int netType = NetTaskManager.getNetworkType();
			SettingsStore.getInstance().setTimeSearchFinish(netType + "^" + loadInterval);
			lastRequestTime = 0;
		}
		if (null == obj) {
			return 0;
		}
		
		if(obj instanceof BookList){
			BookList result = (BookList) obj;
			int pn=result.getCurrentPage();
			int total = result.getTotal();
			String href=result.getHref();
			String queryKeyword=UrlHelper.getQueryParam(href, "k");
			// Only responses whose href has funid 4024 are logged and shown; any other returns 0
			// with the list unchanged.
			int funid = UrlHelper.getIntParam(href, "funid");
			if (funid==4024) {
				SearchRecord searchRecord=new SearchRecord(this, queryKeyword,total);
				searchRecords.add(searchRecord);
			}else{
				//非4024函数不记录搜索关键字
				return 0;
			}
			
			if (funid==4015) {
				return 0;
			}
			
			
			searchTitle.setText("搜\"" + queryKeyword + "\"共有" + total+ "个结果");
			// Page 1 rebuilds the list and returns 1, and later pages append and return 0. An
			// empty first page shows the empty tip and sets cache type 0; otherwise the tip is
			// closed and the cache type is 2.
			if (pn==1) {
				
				listContainer.setListViewVisibility(View.VISIBLE);
				if (funid==4024) {
					bindResults(obj);
					
				}
					if (0 == getCount()) {
						listContainer.showEmptyRecordTip();
						listContainer.setNoRecordText("暂无搜索结果");
						listContainer.setCacheType(0);
					} else {
						listContainer.closeEmptyRecordTip();
						listContainer.setCacheType(2);
					}
					return 1;
				
			}else if (pn>1) {
				appendResults(obj);
				
			}
			
		}
		
		return 0;
	}

	@Override
	public boolean recycle() {
		// Returns false when there are no rows to clear; otherwise it stops the helper, empties
		// the rows and refreshes the list before returning true.
		if (0 == getCount()) {
			System.gc();
			return false;
		}
		scrollHelper.onScrollStart();
		items.clear();
		notifyDataSetChanged();
		System.gc();
		return true;
	}
}
