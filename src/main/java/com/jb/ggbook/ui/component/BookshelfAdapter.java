/*
 * Shows the shelf's flat item list as rows of three book cells: getView hands each row to fillRow,
 * which builds or reuses a cell per position in bindItemView. Network replies come back through
 * onCallback: book-bag pages are merged and the next page is requested until the last one, and
 * newest-list replies raise item counts. A long press turns on edit mode, which shows a delete
 * icon on every cell; tapping that icon selects the item and deletes it. Image loading through
 * loader is paused with onScrollStart before the list changes and resumed with loadAround
 * afterwards.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.bookdb.BookStore;
import com.jb.ggbook.api.response.BookBagList;
import com.jb.ggbook.api.response.NewestListResponse;
import com.jb.ggbook.api.response.model.BookMenuRef;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.component.tabitem.TabItemData;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetTaskManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BookshelfAdapter extends BaseAdapter
		implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * When true, every bound cell shows its delete icon; setEditMode rebinds all rows when it
	 * changes.
	 */
	private boolean editMode;
	/**
	 * Cells per row; getCount and fillRow both divide positions by it.
	 */
	private int columns = 3;
	//绘制ICON组件的
	private ImageLoadingAdapterHelper loader = null;
	/**
	 * Set by reload and cleared by onImportDone; while set, an idle scroll calls loadVisible.
	 */
	private boolean needsReload = false;
	/**
	 * Once set, importBooks never sends the import request (4456) again from this adapter.
	 */
	private boolean importSent;
	boolean dirty = true;
	BookListManager shelf;
	Context context;
	private BasePage requester;
	private BookshelfView shelfView;
	
	public BookshelfAdapter(Context context, BasePage basePage, BookshelfView shelfView) {
		this.context = context;
		this.requester = basePage;
		shelf = BookListManager.getInstance();
		this.shelfView = shelfView;
		loader = new ImageLoadingAdapterHelper(!shelfView.hasSuperRecomTv(),this,3,3,4,0,shelf.getTaskItems());
	}

	/**
	 * Binds positions rowNumber*3 to rowNumber*3+2 into the row; with 7 items, row 2 binds
	 * position 6, then position 7 equals itemCount, so the loop stops there.
	 */
	private View fillRow(ViewGroup parent, int rowNumber) {
		final int childPresent = parent.getChildCount();

		for (int colNumber = 0; colNumber < columns; ++colNumber) {
			int position = rowNumber * columns + colNumber;

			if (position == itemCount()) {
				// this may fill only the last row
				trimRow(parent, position);
				break;
			}

			View childView = parent.getChildAt(colNumber);
			childView = bindItemView(position, childView, parent);

			bindClick(childView, rowNumber, position);
			bindLongClick(childView, rowNumber, position);

			// The row is emptied only after the first existing child has been fetched, so that
			// view can be reused, and then the cells are added back in column order.
			if (colNumber == 0 && childPresent != 0) {
				parent.removeAllViews();
			}
			
			// Each cell gets the shelf width divided by columns, less the spacing: for example 720
			// px gives 240 minus itemSpacing.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					shelfView.getWidth() / columns - DisplayScaler.itemSpacing ,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = DisplayScaler.itemLeftMargin;
			param.bottomMargin = DisplayScaler.itemBottomMargin;
			childView.setFocusable(true);
			childView.setClickable(true);
			// Blocking descendant focus makes the whole cell take focus and clicks, not its inner
			// views.
			if(childView instanceof ViewGroup) {
				((ViewGroup)childView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			parent.addView(childView, param);
		}
		return parent;
	}

	private void bindLongClick(View view, int rowNumber, int position) {
		view.setOnLongClickListener(new BookshelfLongClickListener(this));
	}

	/**
	 * A null or empty page ends paging with no sort. Otherwise, with page 2 of 3 it requests pn=3
	 * under id 4458, and that reply comes back through onCallback. After the final page, editing
	 * is turned off and the items are sorted.
	 */
	private void onBooksLoaded(BookBagList bookBagList) {
		List newItems = bookBagList.getItems();
		if (newItems == null || newItems.size() == 0) {
			return;
		}
		shelf.syncBooks(newItems);
		int currentPage = bookBagList.getCurrentPage();
		if (currentPage < bookBagList.getTotalPage()) {
			int nextPage = currentPage + 1;
			String url = UrlHelper.buildAutoUrl(4458);
			url = UrlHelper.putQueryParam(url, "pn", nextPage);
			this.requester.requestPage(url, 4458, null);
		} else {
			this.shelf.setEditing(false);
			this.shelf.sortItems();
			dirty = true;
		}
	}

	/**
	 * For each update, the first shelf item with the same id and a lower count gets the menu id as
	 * its count, which is also stored in BookStore; items already at or above it are left alone.
	 */
	private void applyProgress(NewestListResponse newestList) {
		List<BookMenuRef> updateItems = newestList.getMenus();
		
		List<TabItemData> items = shelf.getTaskItems();
		for (BookMenuRef menu : updateItems) {
			for (TabItemData item : items) {
				if (item.getId() == menu.getBookId()
						&& item.getCount() < menu.getMenuId()) {
					item.setCount(menu.getMenuId());
					BookStore.getInstance().updateCoverLoadState(menu.getBookId() + "", menu.getMenuId());
					break;
				}
			}

		}
	}

	/**
	 * A new cell is inflated when the given view is null or has no holder tag. The delete icon's
	 * tag is set to the position so onClick can recover it.
	 */
	private View bindItemView(int position, View view, ViewGroup parent) {
		ItemHolder state = null;
		TabItemData item = (TabItemData) getItem(position);
		
		if (null == view || null == view.getTag()) {
			state = new ItemHolder(this);
			FrameLayout itemView = (FrameLayout) LayoutInflater.from(
					context).inflate(R.layout.bookshelf_item, null);
			state.coverView = (ImageView) itemView.findViewById(R.id.bsBookCover);
			state.titleView = (TextView) itemView.findViewById(R.id.bsBookName);
			state.progressBar = (ProgressBar) itemView
					.findViewById(R.id.bsProgress);
			state.statusView = (ImageView) itemView.findViewById(R.id.del_iv);
			state.statusView.setOnClickListener(this);
			view = itemView;
			view.setTag(state);
		} else {
			state = (ItemHolder) view.getTag();
		}
		state.state = position;
        if (state.coverView.getBackground() != null) {
        }
		if (null != item) {
			state.statusView.setTag(position);
			 if (null != item.getDescription()) {
				 state.titleView.setText(item.getDescription());
			 }
			if (isEditMode()) {
				state.getStatusView().setVisibility(View.VISIBLE);
			} else {
				state.getStatusView().setVisibility(View.GONE);
			}

			final int type = item.getType();
			// Only the first cell, and only when it is of type 1, shows a progress bar.
			if (position == 0 && type == 1) {
				state.progressBar.setProgress(item.getIndex());
				state.progressBar.setVisibility(View.VISIBLE);
			} else {
				state.progressBar.setVisibility(View.GONE);
			}
			
			if (type == 1) {
				state.getCoverView().setBackgroundDrawable(item.getIconImage());
			} else {
				state.getCoverView().setBackgroundDrawable(item.getIconImage());
			}
		}
		return view;
	}

	private void bindClick(View view, int rowNumber, int position) {
		view.setOnClickListener(new ChapterItemClickListener(this,
				position));
	}

	/**
	 * Removes cells from index position%3 upward, but only when the row holds all three children.
	 */
	private void trimRow(ViewGroup parent, int position) {
		int missed = position % 3;
		if (parent.getChildCount() == columns && missed != 0) { // drop unused cells of a recycled row
			for (int i = columns - 1; i >= missed; --i) {
				parent.removeViewAt(i);
			}
		}
	}

	/**
	 * Returns -1 when there is no list; getCount then casts ceil(-1/3), which is -0.0, to 0 rows.
	 */
	private int itemCount() {
		List list = shelf.getTaskItems();
		if (null == list) {
			return -1;
		}
		return list.size();
	}

	private ViewGroup createRow() {
		return new LinearLayout(context);
	}

	/**
	 * Each reply type triggers a redraw; the return value is always 0.
	 */
	public int onCallback(String url, Object data, byte requestId) {
		if (null != data) {
			if (data instanceof BookBagList) {
				onBooksLoaded((BookBagList) data);
				loader.loadAround();
				this.notifyDataSetChanged();
			}
			if (data instanceof NewestListResponse) {
				applyProgress((NewestListResponse) data);
				this.notifyDataSetChanged();
			}
		}
		return 0;
	}

	public View getRowView(int position, View currentView, ViewGroup parent) {
		ViewGroup groupView;
		boolean isceated = false;
		
		// Any ViewGroup passed in is reused as the row; otherwise a new LinearLayout is made.
		isceated = (currentView != null && currentView instanceof ViewGroup)?true:false;
		
		groupView = isceated? (ViewGroup) currentView:createRow();
		
		// New rows are neither clickable nor focusable, so presses go to the cells instead.
		if (!isceated) {
			groupView.setClickable(false);
			groupView.setFocusable(false);
		}

		return fillRow(groupView, position);
	}

	/**
	 * Loading is paused before the shelf rebuilds its items and resumed afterwards, so the loader
	 * works on the new list.
	 */
	public void deleteItem(int position) {
		loader.onScrollStart();
		shelf.reloadItems(position);
		loader.loadAround();
		this.notifyDataSetChanged(); 
	}

	/**
	 * Runs the import first and then marks the adapter for an image reload on the next idle
	 * scroll.
	 */
	public void reload(Object host) {
		importBooks(host);
		needsReload = true;
		dirty = true;
	}

	public void markDirty(Object host, byte requestId) {
		dirty = true;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		this.notifyDataSetChanged(); 
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Does nothing when there are no rows.
	 */
	public void clearAll() {
		if (0 != this.getCount()) {
			loader.onScrollStart();
			shelf.getTaskItems().clear();
			this.notifyDataSetChanged();
			System.gc();
		}
	}

	/**
	 * An Integer host adds toasts before and after, the second showing the imported count.
	 */
	public void importBooks(Object illegalParam) {
		if (null != illegalParam && illegalParam instanceof Integer) {
			Toast.makeText(context, "正在导入中，请稍候...", Toast.LENGTH_SHORT).show();
		}
		loader.onScrollStart();
		
		this.notifyDataSetChanged(); 
		String bookIds = shelf.reloadItems(ReaderSettings.importSource);
		if (!bookIds.equals("") && !ReaderSettings.userToken.equals("")) {
			if (!importSent) {
				// Drops the last character of the id string before sending it.
				bookIds = bookIds.substring(0, bookIds.length() - 1);
				String url = UrlHelper.buildAutoUrl(4456);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("bookids", bookIds));
				this.requester.requestPage(url, 4456, params);
				importSent = true;
			}
		}
		if (null != illegalParam && illegalParam instanceof Integer) {
			int importCount = Integer.parseInt(illegalParam.toString());
			Toast.makeText(GGBookMini.getInstance(), "共导入" + importCount + "本", Toast.LENGTH_SHORT).show();
		}
		
		// With a network, a login token and the shelf still editing, the book list is cleared and
		// paging restarts at pn=1. With a token only, the shelf refreshes its items.
		if (-1 != NetTaskManager.getNetworkType() && !ReaderSettings.userToken.equals("") && shelf.getEditing()) {
			
			shelf.getBookList().clear();
			String url = UrlHelper.buildAutoUrl(4458);
			url = UrlHelper.putQueryParam(url, "pn", Integer.valueOf(1));
			this.requester.requestPage(url, 4458, null);
			
		} else if (!ReaderSettings.userToken.equals("")) {
			shelf.refreshItems();
		}
		loader.loadAround();
		this.notifyDataSetChanged();
	}

	/**
	 * Deletes the shelf's completed items and then leaves edit mode.
	 */
	public void selectAll(boolean asc) {
		ArrayList<TabItemData> items = shelf.getCompletedItems();
		shelf.deleteBooks(asc, items);
		setEditMode(false);
	}

	public void onImportDone(Object host) {
		loader.release();
		loader.onScrollStart();
		this.notifyDataSetChanged(); 
		needsReload = false;
	}

	/**
	 * Returns whether edit mode was on before the call.
	 */
	public boolean exitEditMode() {
		dirty = true;
		boolean mode = isEditMode();
		if (mode) {
			setEditMode(false);
		}
		return mode;
	}

	// 以下是adapter实现
	@Override
	public int getCount() {
		int items = itemCount();
		// Counts rows rather than items: 7 items give ceil(7/3) = 3.
		return (int) Math.ceil((double) items / columns);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position outside the list.
		List list = shelf.getTaskItems();
		if (null == list || position >= list.size() || position < 0)
			return null;
		else
			return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		List l = shelf.getTaskItems();
		// Returns -1 only when there is no list or the position is past its size.
		if (null == l || position > l.size()) {
			return -1;
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItemView = null;

		listItemView = getRowView(position, convertView, parent);
		return listItemView;
	}

	@Override
	public void onClick(View v) {

		int position = -1;
		// Only the delete icon is handled. If its tag is missing or cannot be parsed, position
		// stays -1 and nothing is deleted.
		if (v.getId() == R.id.del_iv) {
			try {
				Object obj = null;
				obj = v.getTag();
				if (null != obj) {
					position = Integer.parseInt(obj.toString());
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (-1 != position) {
				shelf.selectTaskItem(position);
				selectAll(true);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		if (!isEditMode()) {
			setEditMode(true);
		}
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Positions here count rows, because getCount reports rows; an empty report leaves the
		// loader's window unchanged.
		if(visibleItemCount != 0) {
			loader.setPosition(firstVisibleItem);
			loader.setVisibleCount(visibleItemCount);
		}
		
		if(firstVisibleItem < 0) {
			loader.setPosition(0);
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (this.needsReload) {
				loader.loadVisible();
			}
		}
	}
}
