/*
 * Shows a paged list of book categories in a ListView and opens a category's book list when a row
 * is tapped. The page framework drives it through the callback methods. onLoadedNotify asks the
 * controller for page 1 when nothing is loaded, and onUpdateDateNotify sends each TypeListResponse
 * to setData for page 1 or to appendData for later pages. currentPage and totalPages are shared by
 * these methods and by onItemClick, which uses them to decide whether a footer tap requests the
 * next page or reports that none is left. The footer row holds a spinner, an icon and a "more"
 * label, and setLoading switches between them.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.api.response.TypeListResponse;
import com.jb.ggbook.api.response.model.BookCategory;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 */
public class BookCategoryAdapter extends BaseAdapter implements
		ComponentCallback, AdapterView.OnItemClickListener {
	/**
	 * 当前加载页
	 */
	private int currentPage = 1;

	/**
	 * 总页数
	 */
	private int totalPages = 0;

	/**
	 * 上下文对象
	 */
	Context context;

	/**
	 * 对象加载器
	 */
	LayoutInflater inflater;

	/**
	 * 对应组件
	 */
	private ListViewExt listViewExt;

	private BottomView bottomView;

	/**
	 * Rows in display order, each a CategoryItem; created in the constructor and emptied by
	 * recycle.
	 */
	private ArrayList items;

	/**
	 * Footer row appended after all items; with no header rows its list position equals
	 * items.size(), which onItemClick and getItem rely on.
	 */
	LinearLayout footerView;

	ProgressBar progressBar;

	ImageView moreIcon;

	TextView moreText;

	/**
	 * Issues the funid 4003 page requests; onLoadedNotify and onUnloadedNotify check it for null
	 * before use.
	 */
	BasePage controller;

	/**
	 * System.currentTimeMillis()
	 */
	private long lastLoadTime;

	private ListView listView = null;

	/**
	 * Builds the footer with its spinner hidden and attaches it to the list before any data
	 * arrives, so the "more" row exists even while the list is empty.
	 */
	public BookCategoryAdapter(Context context, ListViewExt listViewExt,
			BasePage controller, BottomView bottomView) {
		super();
		this.context = context;
		this.listViewExt = listViewExt;
		this.inflater = LayoutInflater.from(context);
		this.controller = controller;
		this.bottomView = bottomView;
		// currentPage starts at 1. Every setData or appendData call adds one more.

		footerView = new LinearLayout(context);
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);

		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);

		moreIcon = new ImageView(context);
		moreIcon.setBackgroundDrawable(ReaderSettings.moreDrawable);

		moreText = new TextView(context);
		moreText.setHeight(ReaderSettings.moreTextHeight);
		moreText.setText(context.getResources().getString(R.string.moretext));
		moreText.setTextSize(ReaderSettings.moreTextSize);
		moreText.setTextColor(0xFF616161);
		moreText.setVisibility(View.VISIBLE);
		moreText.setGravity(Gravity.CENTER_VERTICAL);

		footerView.addView(progressBar);
		footerView.addView(moreIcon);
		footerView.addView(moreText);

		footerView
				.setBackgroundResource(R.drawable.listview_style_one_item_selector);

		listView = this.listViewExt.getListView();

		listView.addFooterView(footerView);

		// items is always null at this point, so this just creates the empty list.
		if (null == items) {
			items = new ArrayList();
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	public void setData(Object data) {
		// Handles the first page: it advances currentPage, stores the server's total page count
		// and builds one row per category. Each row takes its author from the category's extra,
		// and line1 and line2 from up to the first two book names wrapped in 《》.
		if (data instanceof TypeListResponse) {
			currentPage++;
			TypeListResponse response = (TypeListResponse) data;
			totalPages = response.getTotalPage();
			// Collapses the footer when no further page is expected. For example, with currentPage
			// 3 and totalPages 2, 3 > 2, so the footer is hidden.
			if (currentPage > totalPages) {
				footerView.setVisibility(View.GONE);
				// Besides hiding the footer, its height is cut to 1 so it keeps no space; the null
				// check covers a footer that has no layout params yet.
				if (null != footerView.getLayoutParams()) {
					footerView.getLayoutParams().height = 1;
				}
			}
			List categoryList = response.getTypes();
			for (int i = 0; i < categoryList.size(); i++) {
				BookCategory category = (BookCategory) categoryList.get(i);
				CategoryItem item = new CategoryItem(this);
				List bookList = new ArrayList();
				item.id = category.getId();
				item.title = category.getName();
				item.author = category.getExtra().getExtra();
				item.category = category;
				item.icon = ReaderSettings.categoryIcon;
				bookList = category.getBooks();
				// With three books only the first two are used; with none, line1 and line2 stay
				// null.
				if (bookList.size() >= 2) {
					item.line1 = "《"
							+ ((BookDetail) bookList.get(0)).getBookName()
							+ "》";
					item.line2 = "《"
							+ ((BookDetail) bookList.get(1)).getBookName()
							+ "》";
				} else if (bookList.size() == 1) {
					item.line1 = "《"
							+ ((BookDetail) bookList.get(0)).getBookName()
							+ "》";
				}
				items.add(item);
			}
		}
		// Runs even when data is of another type, which only redraws the current rows.
		notifyDataSetChanged();
	}

	/**
	 * 设置等待
	 * 
	 * @param isWaiting
	 */
	public void setLoading(boolean isWaiting) {
		// true shows only the spinner and false shows the icon and label; both make the footer
		// visible again, so either call brings back a footer that setData hid.
		if (isWaiting) {
			footerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			moreIcon.setVisibility(View.GONE);
			moreText.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			moreIcon.setVisibility(View.VISIBLE);
			moreText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 追加数据
	 * 
	 * @param data
	 */
	public void appendData(Object data) {
		// Adds a later page: it restores the footer's idle look, advances currentPage and appends
		// rows that carry only id, title and category. These rows get no author, icon or book
		// lines, and totalPages is not reread.
		if (data instanceof TypeListResponse) {
			setLoading(false);
			currentPage++;
			List categoryList = ((TypeListResponse) data).getTypes();
			for (int i = 0; i < categoryList.size(); i++) {
				BookCategory category = (BookCategory) categoryList.get(i);
				CategoryItem item = new CategoryItem(this);
				List bookList = new ArrayList();
				item.id = category.getId();
				item.title = category.getName();
				item.category = category;

				bookList = category.getBooks();
				items.add(item);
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
		// items is assigned in the constructor and never set to null in this class, so in practice
		// this returns the row count.
		if (null == this.items) {
			return -1;
		}
		return this.items.size();
	}

	/**
	 * 获取元素
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public Object getItem(int index) {
		// Returns null for the footer's position, which equals items.size(); onItemClick relies on
		// this to skip opening a category.
		if (null == this.items || index >= this.items.size()) {
			return null;
		}
		return this.items.get(index);
	}

	/**
	 * 获取元素ID
	 * 
	 * @param index
	 * @return
	 */
	@Override
	public long getItemId(int index) {
		if (null == this.items || index > this.items.size()) {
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
		// Reuses the holder stored in a recycled view's tag; otherwise it inflates the row layout,
		// wraps it in a new RelativeLayout and tags the wrapper with a new holder.
		CategoryItem item = (CategoryItem) getItem(index);
		CategoryViewHolder holder = null;
		if (null != view && null != view.getTag()) {
			holder = (CategoryViewHolder) view.getTag();
		} else {
			holder = new CategoryViewHolder(this);
			RelativeLayout ll = new RelativeLayout(context);
			RelativeLayout root = (RelativeLayout) inflater.inflate(
					R.layout.book_category_listview_item_layout2, null);
			holder.itemLayout = (RelativeLayout) root
					.findViewById(R.id.category_listview_item);
			holder.titleView = (TextView) root.findViewById(R.id.categoryname);
			holder.iconView = (ImageView) root.findViewById(R.id.ivdevide);
			ll.addView(root);
			view = ll;
			view.setTag(holder);
		}

		// Alternates row backgrounds: indexes 0, 2 and 4 get style one, and 1, 3 and 5 get style
		// two.
		if (index % 2 == 0) {
			holder.itemLayout
					.setBackgroundResource(R.drawable.listview_style_one_item_selector);
		} else {
			holder.itemLayout
					.setBackgroundResource(R.drawable.listview_style_two_item_selector);
		}

		// Only the last category row hides its divider icon; with 5 rows, index 4 gets none.
		if (index == getCount() - 1) {
			holder.iconView.setVisibility(View.INVISIBLE);
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
		}

		holder.position = index;

		// A null title keeps whatever text the reused view showed before.
		if (null != item.title) {
			holder.titleView.setText(item.title);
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
	 * @param parent
	 * @param view
	 * @param index
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// A footer tap either reports that no pages remain or requests page currentPage of funid
		// 4003. For example, after page 1 with totalPages 3, currentPage is 2, so pn=2 is
		// requested, then pn=3, and the next tap finds 4 > 3 and shows the toast.
		if (index == this.items.size()) {
			if (currentPage > totalPages) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.have_no_more), Toast.LENGTH_SHORT)
						.show();
				footerView.setVisibility(View.GONE);
			} else {
				setLoading(true);
				String href = UrlHelper.buildAutoUrl(4003);
				href = UrlHelper.putQueryParam(href, "pn", currentPage);
				controller.requestPage(href, 4003, null);
			}
		}

		// getItem returns null for the footer, so only real rows reach this; it opens the
		// category's book list (funid 4004) at page 1 with the category id as bty and its name as
		// titl.
		CategoryItem item = (CategoryItem) getItem(index);
		if (null != item) {
			NetRequest request = UrlHelper.createHttpRequest(4004);
			String url = request.getUrl();
			url = UrlHelper.putQueryParam(url, "bty", item.id);
			url = UrlHelper.putQueryParam(url, "pn", 1);
			url = UrlHelper.putQueryParam(url, "titl", item.title);
			request.setUrl(url);
			PageManager.getInstance().open(request);
		}
	}

	@Override
	public void onLoadedNotify(Object data) {
		// Stamps the start time that onUpdateDateNotify reads, and requests page 1 only when there
		// are no rows, so a page that already holds data is not fetched again.
		this.lastLoadTime = System.currentTimeMillis();
		if (0 == getCount()) {
			String href = UrlHelper.buildAutoUrl(4003);
			href = UrlHelper.putQueryParam(href, "pn", 1);
			if (null != controller) {
				controller.requestPage(href, 4003, null);
			}
		}
	}

	@Override
	public void onOperationResultNotify(Object data, byte flag) {
	}

	@Override
	public int onUpdateDateNotify(String url, Object data, byte flag) {
		// Records how long the first response after a load took, as network type and milliseconds
		// joined by ^; type 1 with 420 ms gives "1^420". Resetting lastLoadTime to 0 keeps later
		// responses from being timed.
		if (0 != this.lastLoadTime) {
			long deltaTime = System.currentTimeMillis() - this.lastLoadTime;
			int type = NetTaskManager.getNetworkType();
			SettingsStore.getInstance().setTimeCategoryLoad(
					"" + type + "^" + deltaTime);
			this.lastLoadTime = 0;
		}
		// Returns 1 only when a TypeListResponse is consumed; the response's own page number picks
		// setData for page 1, which also shows the list, or appendData otherwise.
		if (null == data) {
			return 0;
		} else if (data instanceof TypeListResponse) {
			if (((TypeListResponse) data).getCurrentPage() == 1) {
				listViewExt.setListViewVisibility(View.VISIBLE);
				setData(data);
			} else {
				appendData(data);
			}
			return 1;
		}
		return 0;
	}

	@Override
	public void onUnloadedNotify(Object data) {
		if (null != controller) {
			controller.registerListener();
		}
	}

	@Override
	public int getCacheType() {
		return 0;
	}

	/**
	 * 获取功能ID
	 * 
	 * @return
	 */
	@Override
	public int getFunid() {
		return 0;
	}

	@Override
	public boolean recycle() {
		// Returns whether there were rows to drop, and both branches call System.gc. After
		// clearing, getCount is 0, so the next onLoadedNotify fetches page 1 again.
		if (0 == getCount()) {
			System.gc();
			return false;
		}
		items.clear();
		System.gc();
		return true;
	}
}
