/*
 * Adapter behind a recommendation list that flattens server responses into one list of RecomItem
 * rows, where each group is a title row followed by its book rows, and binds those rows to
 * recycled row views. updateItems either replaces an existing group that has the same title in
 * place or appends a new group, then asks ImageLoadingAdapterHelper to fetch covers. A
 * RecomScrollListener registered in the constructor keeps that helper told of the visible range. A
 * book click opens a book page, a special-issue page or a generic link, and clickPending ignores
 * further book clicks until onTaskResult or refreshDelayed clears it.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.api.response.RecListResponse;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.tabitem.DefaultTabItem;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookRecomAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Flat row list of title and book RecomItems in display order; this same reference is passed
	 * to the image loader in the constructor.
	 */
	private ArrayList items;
	Context context;
	LayoutInflater inflater;
	BasePage controller;
	private BookRecomView recomView;
	/**
	 * Cover and link-icon sizes in pixels, read from dimension resources in the constructor and
	 * applied to the default-cover view in getView according to the row kind.
	 */
	private int coverWidth = 0;
	private int coverHeight = 0;
	private int linkIconWidth = 0;
	private int linkIconHeight = 0;
	/**
	 * Set when a book click starts opening something, and while it is true further book clicks do
	 * nothing; onTaskResult for download kind 2 and refreshDelayed clear it.
	 */
	boolean clickPending = false;
	ImageLoadingAdapterHelper imageLoader = null;
	
	/**
	 * Row kinds stored in RecomItem.itemType; a title row heads its group and isEnabled turns off
	 * clicks on it.
	 */
	public static int TYPE_TITLE = 0;
	public static int TYPE_BOOK = 2;

	public BookRecomAdapter(Context context, BookRecomView recomView,
			BasePage controller) {
		super();
		// The field has no initializer, so this check always creates the list.
		if (null == this.items) {
			this.items = new ArrayList();
		}
		this.controller = controller;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.recomView = recomView;
		// Created after items exists, so the loader gets the row list itself.
		imageLoader = new ImageLoadingAdapterHelper(true, this, 1, 8, 1, 0, items);
		// Replaces any scroll listener on the list view, so that scrolling updates the loader's
		// visible window.
		this.recomView.listviewRec.setOnScrollListener(new RecomScrollListener(this));
		coverWidth = context.getResources().getDimensionPixelSize(R.dimen.item_bookcover_width);
		coverHeight = context.getResources().getDimensionPixelSize(R.dimen.item_bookcover_height);
		linkIconWidth = context.getResources().getDimensionPixelSize(R.dimen.item_linkicon_width);
		linkIconHeight = context.getResources().getDimensionPixelSize(R.dimen.item_linkicon_height);
	}

	/**
	 * Only download kind 2 releases the click lock; the url and result are ignored and 1 is
	 * returned in every case.
	 */
	public int onTaskResult(String url, Object result, byte downloadKind) {
		if (downloadKind == 2) {
			clickPending = false;
		}
		return 1;
	}
	
	/**
	 * Stores the progress through setIsBag on the first row whose book has the given id, and skips
	 * rows without book info such as titles; the list is not notified here.
	 */
	public void updateItemProgress(int bookId, int progress) {
		if (items == null || items.size() <= 0) {
			return;
		}
		for (Iterator i = items.iterator(); i.hasNext(); ) {
			RecomItem item = (RecomItem) i.next();
			ChapterInfo book = item.bookInfo;
			if (book != null && book.getId() == bookId) {
				book.setIsBag(progress);
				item.bookInfo = book;
				break;
			}
		}
	}
	
	/**
	 * Only a RecListResponse changes the rows; any other non-null object only triggers the redraw
	 * at the end.
	 */
	public void updateItems(Object item) {
		if (null == item) {
			return ;
		}
		
		if (item instanceof RecListResponse) {
			RecListResponse rpItem = (RecListResponse) item;
			List list = rpItem.getRecs();
			String groupKey = rpItem.getTitle();	// 对某个推荐分类的统一加标题功能
			int groupIndex = -1;
			// Finds the last title row whose groupKey equals the response title (null matches
			// null), and the next loop deletes that row and every row after it with the same key.
			// Example: rows [T:A, A1, A2, T:B, B1] and a new response titled A give groupIndex 0,
			// rows 0 to 2 are removed to leave [T:B, B1], and the new A rows are inserted from
			// index 0 again.
			int count = items.size();
			if (items.size() > 0) {
				for (int i = 0; i < count; i ++) {
					RecomItem rtItem = (RecomItem) items.get(i);
					if (rtItem.itemType == TYPE_TITLE && (rtItem.groupKey == null ? groupKey == null : rtItem.groupKey.equals(groupKey))) {
						groupIndex = i;
					}
				}
				for (int i = groupIndex; groupIndex >= 0 && i < count; i++) {
					RecomItem rtItem = (RecomItem) items.get(i);
					if (!(rtItem.groupKey == null ? groupKey == null : rtItem.groupKey.equals(groupKey))) {
						break;
					}
					// Removing shifts the next row into index i, so i and count step back to stay
					// in bounds.
					items.remove(i);
					i--;
					count--;
					
					// Hands the cover images of the dropped rows back to the loader.
					imageLoader.recycleItem(rtItem);//释放图片
				}
			}
			// 把该组的标题加进去
			RecomItem title = new RecomItem(this);
			title.name = groupKey;
			title.groupKey = groupKey;
			title.itemType = TYPE_TITLE;
			// A new group goes at the end, while a replaced group keeps its old position.
			if (groupIndex < 0) {
				items.add(title);
			} else {
				items.add(groupIndex, title);
			}
			// 加入小说数据
			int size = list.size();
			for (int i = 0; i < size; i++) {
				ChapterInfo book = (ChapterInfo) list.get(i);
				RecomItem boItem = new RecomItem(this);
				boItem.bookId = book.getId();
				boItem.flag = book.getRCss();	// 类型
				boItem.name = book.getName();
				boItem.brief = book.getDetail();
				// 状态
				if (book.getStatus() == 1) {
					boItem.status = "连载";
				} else if (book.getStatus() == 2) {
					boItem.status = "完结";
				}
				
				// Non-link rows start with the shared default cover, which getView treats as "no
				// cover yet"; link rows (flag 2) start with no cover at all.
				if (boItem.flag != 2) {
					boItem.cover = ReaderSettings.defaultCover;
				}
				
				// Books with RType 1 show their author, and all others show their publish time in
				// the author field.
				if (book.getRType() == 1) {
					boItem.author = book.getAuthor();
				} else {															
					boItem.author = book.getPubTime();
				}
				boItem.groupKey = groupKey;
				book.getExtra();
				boItem.itemType = TYPE_BOOK;
				boItem.bookInfo = book;
				// Inside a replaced group, book i goes at groupIndex + i + 1, right after its
				// title, so the response order is kept.
				if (groupIndex < 0) {
					items.add(boItem);
				} else {
					items.add(groupIndex + i + 1, boItem);
				}
			}
			
			// Starts loading covers for the rows around the current position.
			imageLoader.loadAround();//加载图片
		}
		notifyDataSetChanged();
	}

	
	/**
	 * Returns false when there are no rows; otherwise it frees the loader's images, resets the
	 * loader, empties the rows, redraws and returns true.
	 */
	public boolean clearItems() {
		if (0 == getCount()) {
			return false;
		}
		imageLoader.release();
		imageLoader.onScrollStart();
		items.clear();
		// Asks the VM for a garbage collection once the images are released.
		System.gc();
		notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Clears the click lock and, if there are rows, posts a NotifyRunnable 300 ms later to load
	 * covers and redraw; the argument is unused.
	 */
	public void refreshDelayed(Object item) {
		clickPending = false;
		if (null != items && items.size() != 0) {
			recomView.postDelayed(new NotifyRunnable(this), 300L);	
		}		
	}
	
	/**
	 * Releases the loader's images and redraws at once; unlike refreshDelayed, it does not call
	 * loadAround.
	 */
	public void refreshView(Object item) {
		imageLoader.release();
		imageLoader.onScrollStart();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == items ? -1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions out of range give null.
		return null != items && position < items.size() && position >= 0 ? items
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return null != items && position <= items.size() ? position : -1;
	}

	/**
	 * Both row kinds share one layout, so each branch below turns views on or off to suit the
	 * row's kind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;

		RecomItem item = (RecomItem) getItem(position);;
		
		ViewHolder holder = null;

		// A convertView without a tag is treated as new, and the layout is inflated again.
		if (null == convertView || null == convertView.getTag()) {
			
			holder = new ViewHolder(this);
			view = inflater.inflate(R.layout.book_recom_listview_item_frame_layout, null);
	
			holder.coverExt = (View) view.findViewById(R.id.bookcoverext);
			holder.coverLayout = (View) view.findViewById(R.id.bookcoverlayout);
			holder.coverImage = (ImageView) view.findViewById(R.id.bookcover);
			holder.defaultCover = (ImageView) view.findViewById(R.id.default_cover);
			holder.nameView = (TextView) view.findViewById(R.id.bookname);
			holder.briefView = (TextView) view.findViewById(R.id.bookbrief);
			holder.authorView = (TextView) view.findViewById(R.id.bookauthor);
			holder.statusView = (TextView) view.findViewById(R.id.bookstatus);
			holder.titleView = (TextView)view.findViewById(R.id.titleid);
			holder.dataLayout = (RelativeLayout)view.findViewById(R.id.recom_listview_item_data);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}		

		if (item.itemType == TYPE_BOOK) {
			holder.coverExt.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.GONE);
			// Backgrounds alternate by position: even positions use style two and odd positions
			// style one.
			if (position%2 == 0) {
				holder.dataLayout.setBackgroundResource(R.drawable.listview_style_two_item_selector);
			} else {
				holder.dataLayout.setBackgroundResource(R.drawable.listview_style_one_item_selector);
			}
			holder.position = position;
			// A link row shows only its name and an icon, and the icon stays hidden until a real
			// drawable replaces the default cover.
			if (item.flag == 2) {	// 是链接推荐
				if (null == item.cover || item.cover == ReaderSettings.defaultCover) {
					holder.defaultCover.setVisibility(View.INVISIBLE);
				} else {
					holder.defaultCover.setBackgroundDrawable(item.cover);
					holder.defaultCover.setVisibility(View.VISIBLE);
				}
				// Layout params are rewritten on every bind because a recycled view may have been
				// sized for the other row kind.
				holder.defaultCover.getLayoutParams().width = linkIconWidth;
				holder.defaultCover.getLayoutParams().height = linkIconHeight;
				holder.coverLayout.setVisibility(View.GONE);
				holder.briefView.setVisibility(View.GONE);
				holder.authorView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.GONE);
				holder.nameView.setText(item.name);
			} else {
				boolean setDefaultCover = true;
				holder.defaultCover.setVisibility(View.VISIBLE);
				holder.coverLayout.setVisibility(View.VISIBLE);
				holder.defaultCover.getLayoutParams().width = coverWidth;
				holder.defaultCover.getLayoutParams().height = coverHeight;
				// 封面位图可用时显示封面，否则显示默认封面
				if (null != item.cover && item.cover != ReaderSettings.defaultCover) {
					Drawable drawable = item.cover;
					boolean isValidBitmap = drawable instanceof BitmapDrawable;
					if (isValidBitmap) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (null != bitmap && !bitmap.isRecycled()) {
							// With a real cover, the default-cover view becomes a plain grey frame
							// behind it.
							holder.defaultCover.setBackgroundColor(0xffc4c9cc);
							holder.coverImage.setBackgroundDrawable(item.cover);
							holder.coverImage.setVisibility(View.VISIBLE);
							setDefaultCover = false;
						}
					}
				}
				if (setDefaultCover) {
					holder.defaultCover.setBackgroundDrawable(ReaderSettings.defaultCover);
					holder.coverImage.setVisibility(View.INVISIBLE);
				}
				holder.briefView.setVisibility(View.VISIBLE);
				holder.authorView.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.nameView.setText(item.name); // 书名
				holder.briefView.setText(item.brief); // 简介
				holder.authorView.setText(item.author); // 作者
				holder.statusView.setText(item.status); // 状态
			}
		} 
		else if(item.itemType == TYPE_TITLE){
			// A title row hides the cover block and the text fields, and shows groupKey in the
			// title view when the key is non-null.
			holder.coverExt.setVisibility(View.GONE);
			holder.dataLayout.setBackgroundResource(R.drawable.item_title_bg);
			if (item.groupKey != null) {
				holder.titleView.setVisibility(View.VISIBLE);
				holder.titleView.setText(item.groupKey);
			}
			
			holder.nameView.setVisibility(View.GONE);
			holder.briefView.setVisibility(View.GONE);
			holder.authorView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// Position 0 and positions past the last row are ignored, and any other position maps to
		// data index pos - 1.
		if (pos > items.size() || pos <= 0) {
			return;
		}
		
		RecomItem item = (RecomItem) getItem(pos - 1);	// 点击位置比数据下标大一
		
		// Title rows, and any click while another open is pending, do nothing.
		if (item.itemType == TYPE_BOOK && !clickPending) {
			ChapterInfo rec = item.bookInfo;
			clickPending = true;
			// 根据头部是否带有funid，场景区分打开方式
			String funid_url = rec.getHref();// 打开链接		
			int reclinkType = rec.getRType(); 
			if (funid_url != null && funid_url.length() != 0) {
				int funid = UrlHelper.getIntParam(funid_url, "funid");
				if (funid == -1013) { 
					reclinkType = 1;
				} else {
					reclinkType = 3;
				}
			}
			
			if (reclinkType == 1) {
				// Type 1 hands the book info to the controller as page -1013.
				controller.addPage(-1013, rec);
				
			} else if (reclinkType == 2) {
				
				// Type 2 builds request 4006 with specid, fy=1 and titl query parameters, and
				// opens it with a DefaultTabItem that carries the issue's id, picture id, name,
				// issue number, publish time and detail.
				NetRequest httpRequest3 = UrlHelper.createHttpRequest(4006);
				String uri3 = httpRequest3.getUrl();		
				uri3 = UrlHelper.putQueryParam(uri3, "specid", Integer.valueOf(rec.getId()));
				uri3 = UrlHelper.putQueryParam(uri3, "fy", Integer.valueOf(1));

				uri3 = UrlHelper.putQueryParam(uri3, "titl", (Object) rec.getName());
				DefaultTabItem spcBook = new DefaultTabItem();
				spcBook.id = rec.getId();
				spcBook.title = rec.getPicId();	// pic
				spcBook.description = rec.getSpecName();
				spcBook.key = rec.getNumber() + "期";
				spcBook.subtitle = rec.getPubTime();
				spcBook.hint = rec.getDetail();
				
				httpRequest3.setUrl(uri3);
				PageManager pm = PageManager.getInstance();
				
				pm.openPage(httpRequest3, spcBook);
			} else { // 其他情况
				// Any other type fetches the href directly with pver set to the protocol version,
				// kind 1 and retries turned off, and shows the opening tip while it loads.
				NetRequest request = new NetRequest(rec.getHref());// 网络请求
				String uri = request.getUrl();
				uri = UrlHelper.putQueryParam(uri, "pver", (Object) ReaderSettings.protocolVersion);
				request.setUrl(uri);
				request.setKind((byte) 1);
				request.setRetryable(false);
				recomView.showOpringTip();
				
				PageManager pm = PageManager.getInstance();
				pm.open(request);	
			}
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Only title rows are disabled, so the list delivers no clicks or selection for them.
		RecomItem item = (RecomItem) getItem(position);
		if (item.itemType != TYPE_TITLE) {
			return true;
		}
		else{
			return false;
		}
	}
	
}
