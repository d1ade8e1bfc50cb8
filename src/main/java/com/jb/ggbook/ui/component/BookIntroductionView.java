/*
 * Shows a book's introduction screen: its cover, name, author, word count, brief, category or
 * price, plus read, buy and add-to-shelf buttons and a list of recommended books. The constructor
 * runs init, which inflates the layout and wires the listeners, and then initView, which fills the
 * views from a BookDetail or ChapterInfo and sets the shared bookState, mBookid and data fields.
 * getRelativeIntroData shows a progress overlay and asks the controller for requests 4015 and
 * 4031. updateBook and setListViewData take BookList responses, and updateBook hides the overlay.
 * Read and buy clicks go through openBook to PageManager, and the downloaded cover goes through
 * onDownloadEvent until onUnloadedNotify releases it.
 */
package com.jb.ggbook.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.bookdb.BookRecord;
import com.jb.bookdb.BookStore;
import com.jb.ggbook.api.response.model.BookDetail;
import com.jb.ggbook.api.response.model.ChapterInfo;
import com.jb.ggbook.api.response.BookList;
import com.jb.ggbook.image.download.DownloadListener2;
import com.jb.ggbook.image.download.ImageDownloadManager;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.mini.view.BookRecView;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.task.BasePage;
import com.jb.ggbook.ui.task.OnlineChapterPage;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

import java.util.ArrayList;

public class BookIntroductionView extends FrameLayout implements View.OnClickListener, DownloadListener2, ClickHandler {
	public static final int MSGUPDATE = -12345;
	/**
	 * Status code taken from the data. 1 means serial, and 2 means complete, showing a price and a
	 * buy button when the price is non-zero. A complete book whose price truncates to 0 is
	 * rewritten to 3, and a ChapterInfo status of 0 is rewritten to 1.
	 */
	private int bookState;
	private ImageView bookCover;
	private ImageView defaultCover;
	private MarqueeText bookName;
	private TextView bookAuthor;
	private TextView bookBrief;
	private TextView bookSize;
	private TextView bookCategory;
	private ImageView bookBriefExpand;
	private ImageView bookSerial = null;
	private ImageView bookAllBook = null;
	private Button buttonLeft;
	private Button add2BSBtn;
	private Button buyBtn;
	private Button orangeButton;
	private RelativeLayout linearexpand;
	private BookRecView brv = null;
	Object data;
	LinearLayout progressbarView = null;
	/**
	 * Passed as the image identifier to ImageDownloadManager in onLoadedNotify, while the download
	 * itself is tagged with mBookid as text.
	 */
	String mBookImgId = null;
	private String bookNameString;
	/**
	 * 0 means no book, and openBook does nothing in that case.
	 */
	private int mBookid;
	/**
	 * Line limit the brief collapses to when the expand toggle runs.
	 */
	private static int MAX_BRIEF_LINE = 5;
	private boolean isExpand = false;
	private TopView topView = null;
	LinearLayout recListView = null;
	/**
	 * Set by openBook and replayed once by onLoadedNotify when its parameter carries cils=1, then
	 * cleared.
	 */
	private String lastRequestUrl = null;
	ScrollViewExt scrollViewExt;
	LayoutInflater inflater;
	Context context;
	/**
	 * controller and topView are stored before init and initView because initView writes to
	 * topView and, on the ChapterInfo path, sends requests through controller. init must run first
	 * because initView writes into the views that init looks up.
	 */
	public BookIntroductionView(Context context,
			BookIntroductionPageView bookIntroductionPageView,
			BasePage controller, TopView topView, Object obj) {
		super(context);
		this.context = context;
		this.bookIntroductionPageView = bookIntroductionPageView;
		this.controller = controller;
		this.topView = topView;
		init();
		initView(obj);

	}
	
	private void getRelativeIntroData(int bookId) {
		// The overlay stays up until updateBook or handleBackKeyEvent hides it. The first request
		// uses the bookId argument and the second uses the mBookid field.
		progressbarView.setVisibility(View.VISIBLE);
		String createUrl = UrlHelper.buildAutoUrl(4015);
		String url = UrlHelper.putQueryParam(createUrl, "bookid", bookId);
		controller.requestPage(url, 4015, null);
		
		String createUrl2 = UrlHelper.buildAutoUrl(4031);
		String url2 = UrlHelper.putQueryParam(createUrl2, "bookid", mBookid);
		controller.requestPage(url2, 4031, null);
		
		GGBookMini.getInstance().setMenuShown(false);
	}

	/**
	 * 初始化视图
	 */
	private void init() {
		inflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout to this FrameLayout and returns it,
		// so the cast holds and every lookup below searches this view.
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.book_introduction_layout, this);
		bookCover = (ImageView) view.findViewById(R.id.bookcover);
		defaultCover = (ImageView) view.findViewById(R.id.default_cover);
		bookName = (MarqueeText) view.findViewById(R.id.bookname);
		bookAuthor = (TextView) view.findViewById(R.id.bookauthor);
		bookCategory = (TextView) view.findViewById(R.id.bookcategory);
		bookAuthor = (TextView) view.findViewById(R.id.bookauthor);
		buyBtn = (Button) view.findViewById(R.id.buy_btn);
		add2BSBtn = (Button) view.findViewById(R.id.add2bs_btn);
		buyBtn.setOnClickListener(this);
		add2BSBtn.setOnClickListener(this);
		buttonLeft = (Button) view.findViewById(R.id.button_left);
		bookBrief = (TextView) view.findViewById(R.id.bookbrief);
		linearexpand = (RelativeLayout) view.findViewById(R.id.linearexpand);// 伸缩区域
		bookBrief.setOnClickListener(this);
		linearexpand.setOnClickListener(this);
		bookSize = (TextView) view.findViewById(R.id.booksize);
		bookBriefExpand = (ImageView) view.findViewById(R.id.bookbriefexpand);
		isExpand = false;
		progressbarView = (LinearLayout) view
				.findViewById(R.id.progressbarview);
		// Hidden at first and shown only while related data is requested.
		progressbarView.setVisibility(GONE);
		progressbarView.setOnTouchListener(new ProgressTouchListener(this));
		bookBriefExpand.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.book_brief_expand));
		// 橘子按钮
		orangeButton = (Button) view.findViewById(R.id.juzibutton);
		// onClick checks juziMode again, so a hidden button with a stale listener still does
		// nothing.
		if (1 == ReaderSettings.juziMode) {
			orangeButton.setVisibility(VISIBLE);
		} else {
			orangeButton.setVisibility(GONE);
		}
		bookSerial = (ImageView) view.findViewById(R.id.bookstyle_serial);
		bookAllBook = (ImageView) view.findViewById(R.id.bookstyle_allbook);
		recListView = (LinearLayout) view.findViewById(R.id.reclist);
		scrollViewExt = (ScrollViewExt) view
				.findViewById(R.id.scrollContainer);
		scrollViewExt.scrollViewListener = new LoadCallbackAdapter(this);
		buttonLeft.setOnClickListener(this);
		bookCover.setOnClickListener(this);
		defaultCover.setOnClickListener(this);
		bookBriefExpand.setOnClickListener(this);
		orangeButton.setOnClickListener(this);
	}

	/**
	 * Applies the status, price and brief of a freshly fetched BookDetail to the same views
	 * initView filled. Name, author, size and cover are left as they are.
	 */
	private void initReView(Object recDate) {
		if (null != recDate && recDate instanceof BookDetail) {
			BookDetail bookDetail = (BookDetail) recDate;
			bookState = bookDetail.getStatus();
			// setBookBrief replaces the text and setBookSource appends to it, so reversing these
			// two calls would drop the source.
			setBookBrief(bookDetail.getDetail());
			setBookSource(bookDetail.getSource());
			// A status other than 1 or 2 changes no buttons.
			if (bookState == 1) {
				setBookCategory(bookDetail.getType());
				buttonLeft.setText("阅读");
				buttonLeft.setVisibility(VISIBLE);
				bookSerial.setVisibility(VISIBLE);
				bookAllBook.setVisibility(GONE);
				twoButton();
			} else if (bookState == 2) {
				// The price is truncated, so 0.9 counts as free and becomes state 3, while 12.7 is
				// shown as "价格:12谷粒".
				if ((int) bookDetail.getPrice() == 0) {
					bookState = 3;// 改变图书状态
					setBookCategory(bookDetail.getType());
					buttonLeft.setText("阅读");
					buttonLeft.setVisibility(VISIBLE);
					bookSerial.setVisibility(GONE);
					bookAllBook.setVisibility(VISIBLE);
					twoButton();
				} else {
					// setBookPrice writes into the category view, so the price takes the place of
					// the category text.
					setBookPrice("价格:" + (int) bookDetail.getPrice() + "谷粒");
					int isBuy = bookDetail.getIsBuy();
					if (isBuy == 1) {
						buybtnCanNotClick();
					}
					buttonLeft.setVisibility(VISIBLE);
					buttonLeft.setText("阅读");
					bookSerial.setVisibility(GONE);
					bookAllBook.setVisibility(VISIBLE);
					buyBtn.setVisibility(VISIBLE);
				}
			}
			this.data = bookDetail;
		}

	}

	/**
	 * 数据初始化
	 * 
	 * @param object
	 */
	private void initView(Object object) {
			// A null object, or one of any other type, leaves the views at their layout defaults.
			if(null != object){
				if(object instanceof BookDetail){
					BookDetail b = (BookDetail)object ;
					mBookid = b.getBookId();
					bookState = b.getStatus();
					// Starts on the shared default cover, and the downloaded cover replaces it
					// later.
					setCover(ReaderSettings.defaultCoverDrawable);
					bookNameString = b.getBookName();
					topView.setBookIntro(bookNameString);
					setBookName(b.getBookName());
					setBookAuthor(b.getAuthor());
					setBookSize(b.getWordSum());
					setBookBrief(b.getDetail());
					setBookSource(b.getSource());
					if (bookState == 1) {
						setBookCategory(b.getType());
						buttonLeft.setText("阅读");
						buttonLeft.setVisibility(VISIBLE);
						bookSerial.setVisibility(VISIBLE);
						bookAllBook.setVisibility(GONE);
						twoButton();
					} else if (bookState == 2) {
						if ((int) b.getPrice() == 0) {
							bookState = 3;// 改变图书状态
							setBookCategory(b.getType());
							buttonLeft.setText("阅读");
							buttonLeft.setVisibility(VISIBLE);
							bookSerial.setVisibility(GONE);
							bookAllBook.setVisibility(VISIBLE);
							twoButton();
						} else {
							setBookPrice("价格:" + (int) b.getPrice() + "谷粒");
							int isBuy = b.getIsBuy();
							if (isBuy == 1) {
								buybtnCanNotClick();
							}
							buttonLeft.setVisibility(VISIBLE);
							buttonLeft.setText("阅读");
							bookSerial.setVisibility(GONE);
							bookAllBook.setVisibility(VISIBLE);
							buyBtn.setVisibility(VISIBLE);
						}
					}
					// Unlike the ChapterInfo branch, this branch sends no related-data request
					// here. onLoadedNotify sends it later.
					this.data = b;
				}else if(object instanceof ChapterInfo){
					ChapterInfo ci = (ChapterInfo)object;
					mBookid = ci.getId();
					bookState = ci.getStatus();
					setCover(ReaderSettings.defaultCoverDrawable);
					bookNameString = ci.getBookName();
					topView.setBookIntro(bookNameString);
					setBookName(ci.getBookName());
					setBookAuthor(ci.getAuthor());
					setBookSize(ci.getWordSum());
					// The source is joined to the detail before setBookBrief runs, so the
					// 300-character cut applies to the combined text.
					setBookBrief(ci.getDetail()+ "来源:" + ci.getSource());
					this.data = ci;
					// A status of 0 is handled like 1, as a serial book.
					if (bookState == 0) {
						bookState = 1;
						setBookCategory(ci.getType());
						buttonLeft.setText("阅读");
						buttonLeft.setVisibility(VISIBLE);
						bookSerial.setVisibility(VISIBLE);
						bookAllBook.setVisibility(GONE);
						twoButton();
					} else if (bookState == 1) {
						setBookCategory(ci.getType());
						buttonLeft.setText("阅读");
						buttonLeft.setVisibility(VISIBLE);
						bookSerial.setVisibility(VISIBLE);
						bookAllBook.setVisibility(GONE);
						twoButton();
					} else if (bookState == 2) {
						if ((int) ci.getPrice() == 0) {
							bookState = 3;// 改变图书状态
							setBookCategory(ci.getType());
							buttonLeft.setText("阅读");
							buttonLeft.setVisibility(VISIBLE);
							bookSerial.setVisibility(GONE);
							bookAllBook.setVisibility(VISIBLE);
							twoButton();
						} else {
							setBookPrice("价格:" + (int) ci.getPrice() + "谷粒");
							int isBuy = ((ChapterInfo) object).getIsBuy();
							if (isBuy == 1) {
								buybtnCanNotClick();
							}
							buttonLeft.setVisibility(VISIBLE);
							buttonLeft.setText("阅读");
							bookSerial.setVisibility(GONE);
							bookAllBook.setVisibility(VISIBLE);
							buyBtn.setVisibility(VISIBLE);
						}
					}
					getRelativeIntroData(mBookid);
				}
			}
	}

	/**
	 * action selects the request type (4009 to read, 4021 to buy) and offset is sent as the "p"
	 * parameter (1 for read, 0 for buy).
	 */
	private void openBook(int action, int offset) {
		if (0 != mBookid) {
			GGBookMini.getInstance().setMenuShown(false);
			int topKey;
			// Books are keyed in BookStore by "ggbooknet/" plus the id. An existing record's id is
			// reused. Otherwise a record of type 8 is created, a type that onLoadedNotify treats
			// as not yet on the shelf.
			String bookPath = "ggbooknet/" + mBookid;
			BookRecord bsRecord = BookStore.getInstance().getBookByPath(
					bookPath);
			if (null != bsRecord) {
				topKey = bsRecord.id;
			} else {
				topKey = BookStore.getInstance().getOrAddBookId(
						mBookid + "", bookNameString,
						8);
			}
			NetRequest req = UrlHelper.createHttpRequest(action);
			String url = req.getUrl();
			url = UrlHelper.putQueryParam(url, "bookid", mBookid);
			url = UrlHelper.putQueryParam(url, "p", offset);
			url = UrlHelper.putQueryParam(url, "bpky", topKey);

			req.setUrl(url);
			// Kept so that onLoadedNotify can reopen the same request.
			this.lastRequestUrl = url;
			PageManager.getInstance().open(req);
			// The counter advances only for a selected BookDetail while autoTurn is on.
			if (data instanceof BookDetail) {
				if (((BookDetail) data).isSelected()) {
					if (ReaderSettings.autoTurn) {
						int tempRecom = SettingsStore.getInstance()
								.getSearchResultToReadPage() + 1;
						SettingsStore.getInstance().setSearchResultToReadPage(
								tempRecom);
					}

				}
			}
		}
	}

	/**
	 * 设置分类
	 * 
	 * @param category
	 */
	private void setBookCategory(String category) {
		// An empty category shows "未知" without the "分类:" prefix.
		if (category == null || category.length() == 0) {
			bookCategory.setText("未知");
		} else {
			bookCategory.setText("分类:" + category);
		}
	}

	/**
	 * 设置价格
	 * 
	 * @param price
	 */
	private void setBookPrice(String price) {
		bookCategory.setText(price);
	}

	/**
	 * 设置来源
	 * 
	 * @param source
	 */
	private void setBookSource(String source) {
		// Appends, so it must follow setBookBrief.
		if (source != null && source.length() != 0) {
			bookBrief.append(" 来源:" + source);
		}
	}

	/**
	 * 设置书籍封面
	 * 
	 * @param bookCoverDrawable
	 */
	final void setCover(Drawable bookCoverDrawable) {
		// Compares against the shared default drawable by identity. The visibility of bookCover
		// then serves elsewhere as the flag for whether a real cover is shown. With a real cover,
		// defaultCover becomes a flat gray backdrop.
		if (bookCoverDrawable == ReaderSettings.defaultCoverDrawable) {
			defaultCover.setBackgroundDrawable(bookCoverDrawable);
			bookCover.setVisibility(INVISIBLE);
			bookCover.setBackgroundDrawable(null);
		} else {
			bookCover.setVisibility(VISIBLE);
			bookCover.setBackgroundDrawable(bookCoverDrawable);
			defaultCover.setBackgroundColor(0xFFC4C9CC);
		}
	}

	/**
	 * 书名太长需要滚动显示
	 */
	private void startBookNameMove() {
		CharSequence marqueeText = bookName.getMarqueeText();
		if (marqueeText != null) {
			// Only names longer than 10 characters scroll, so a 10-character name stays still.
			if (marqueeText.length() > 10)
				bookName.startMove();
		}
	}

	/**
	 * 隐藏购买按钮，加入书架按钮和阅读按钮占满宽度
	 */
	private void twoButton() {
		buyBtn.setVisibility(View.GONE);
		// One LayoutParams object, set to fill width, is shared by both remaining buttons.
		ViewGroup.LayoutParams layoutParams = add2BSBtn.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
		add2BSBtn.setLayoutParams(layoutParams);
		buttonLeft.setLayoutParams(layoutParams);
	}

	/**
	 * 设置加入书架按钮不可点击
	 */
	public void addbtnCanNotClick() {
		add2BSBtn.setText("已加入书架");
		add2BSBtn.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.back_button_cannot_sel));
		// Called from the add-to-shelf click and from onLoadedNotify when the record already has a
		// type other than 8.
		add2BSBtn.setClickable(false);
	}

	/**
	 * 设置购买按钮不可点击
	 */
	public void buybtnCanNotClick() {
		buyBtn.setText("已购买");
		buyBtn.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.back_button_cannot_sel));
		buyBtn.setClickable(false);
	}

	public BitmapDrawable getBookCover() {
		// A null bookCover background falls back to the default cover. Either background must be a
		// BitmapDrawable for the cast to hold.
		BitmapDrawable drawable = (BitmapDrawable) bookCover.getBackground();
		if (null == drawable) {
			return (BitmapDrawable) defaultCover.getBackground();
		}
		return drawable;
	}

	public boolean handleBackKeyEvent() {
		boolean handle = false;
		// 隐藏进度条
		if (progressbarView.getVisibility() == View.VISIBLE) {
			handle = true;
			progressbarView.setVisibility(GONE);
		}
		return handle;
	}

	@Override
	public void handleClickListener(View block) {
		// A recommended item opens page -1013 with that item's data. The autoTurn counter below
		// advances on every call, whatever the block is.
		if (null != block && block instanceof BookIntroViewRecbookItemView) {
			GGBookMini.getInstance().setMenuShown(false);
			controller.addPage(
					-1013,
					((BookIntroViewRecbookItemView) block).data);
		}
		if (ReaderSettings.autoTurn) {
			int tempRecom = SettingsStore.getInstance().getIntroRecom() + 1;
			SettingsStore.getInstance().setIntroRecom(tempRecom);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// 阅读,默认书籍封面打开
		if (viewId == R.id.button_left || viewId == R.id.default_cover || viewId == R.id.bookcover) {
			// 普通书籍封面图
			openBook(4009, 1);
			if (ReaderSettings.autoTurn) {
				int temp = SettingsStore.getInstance().getIntroRead() + 1;
				SettingsStore.getInstance().setIntroRead(temp);
			}
		// 加入书架
		} else if (viewId == R.id.add2bs_btn) {
			String bookPath = "ggbooknet/" + mBookid;
			BookRecord bsRecord = BookStore.getInstance().getBookByPath(
					bookPath);
			// A missing record is added. An existing one is set to type 6, so the type-8 check in
			// onLoadedNotify later keeps the button disabled.
			if (bsRecord == null) {
				BookStore.getInstance().addBookByPath(
						mBookid + "",
						bookNameString);
			} else {
				BookStore.getInstance().updateBookType(
						bsRecord.id, 6);
			}
			Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();
			addbtnCanNotClick();
			if (ReaderSettings.autoTurn) {
				int tempRecom = SettingsStore.getInstance().getIntroAddToBs() + 1;
				SettingsStore.getInstance().setIntroAddToBs(tempRecom);
			}
		// 购买
		} else if (viewId == R.id.buy_btn) {
			// The time is recorded before the buy request opens.
			OnlineChapterPage.readStartTime = System.currentTimeMillis();// 记录当前系统时间
			openBook(4021, 0);
			if (ReaderSettings.autoTurn) {
				int tempRecom = SettingsStore.getInstance().getIntroBuy() + 1;
				SettingsStore.getInstance().setIntroBuy(tempRecom);
			}
		// 伸缩区域
		} else if (viewId == R.id.bookbriefexpand || viewId == R.id.linearexpand || viewId == R.id.bookbrief) {
			// Acts only when the expand icon is visible. isExpand starts false, so the first click
			// limits the brief to MAX_BRIEF_LINE lines, and the next one lifts the limit and shows
			// the contract icon.
			if(bookBriefExpand.getVisibility() == View.VISIBLE){
				if (isExpand) {
					bookBrief.setMaxLines(Integer.MAX_VALUE);
					bookBriefExpand.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.book_brief_contract));
					isExpand = false;
				} else {
					bookBrief.setMaxLines(MAX_BRIEF_LINE);
					bookBriefExpand.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.book_brief_expand));
					isExpand = true;
				}
				this.invalidate();
			}
		// 橘子按钮
		} else if (viewId == R.id.juzibutton) {
			if (1 == ReaderSettings.juziMode) {
				ActionDispatcher.handleUrl(UrlHelper
						.buildLocalUrl(-1089));
			}
		}
	}

	@Override
	public void onDownloadEvent(int resultCode, String downloadTag,
			String localCachedFilePath, Bitmap bitmap) {
		// 資源下載結果
		if (bitmap != null && localCachedFilePath != null && downloadTag != null) {
			if (bookCover.getVisibility() != View.VISIBLE
					&& downloadTag.equals(mBookid + "")) {
				((Activity) context).runOnUiThread(new CoverUpdateTask2(this,
						localCachedFilePath, bitmap));
			} else {
				if (!false) {
					bitmap.recycle();
				}
			}
		} else {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	public void onLoadedNotify(Object param) {
		// Re-requests the related data each time the page loads, and downloads the cover only
		// while the default is shown.
		getRelativeIntroData(mBookid);
		if (bookCover.getVisibility() != View.VISIBLE) {
			ImageDownloadManager.getInstance().requestDownload(mBookid + "",
					mBookImgId, this);
		}
		if (param instanceof String) {
			int isSleep = UrlHelper.getIntParam(param.toString(), "cils");
			if (isSleep == 1) {
				// cils=1 in the parameter string reopens the last request from openBook.
				NetRequest req = UrlHelper.createRequest(lastRequestUrl);
				PageManager.getInstance().open(req);
				lastRequestUrl = null;
			}
		}
		String bookPath = "ggbooknet/" + mBookid;
		BookRecord bsRecord = BookStore.getInstance().getBookByPath(
				bookPath);
		if (null != bsRecord) {
			// Type 8 marks a record created only by openBook. Any other type means it is on the
			// shelf.
			if (bsRecord.bookType != 8) {
				addbtnCanNotClick();
			}
		}
		startBookNameMove();
	}

	public void onOperationResultNotify(Object param, byte resultCode) {
	}

	public void onUnloadedNotify(Object param) {
		// Stops further download callbacks. The default cover is swapped in before the real bitmap
		// is recycled, so the view no longer draws the recycled bitmap.
		ImageDownloadManager.getInstance().removeListener(this);
		if (bookCover.getVisibility() == VISIBLE) {
			if (bookCover.getBackground() != ReaderSettings.defaultCoverDrawable) {
				BitmapDrawable drawable = (BitmapDrawable) bookCover
						.getBackground();
				setCover(ReaderSettings.defaultCoverDrawable);
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
		}
		bookName.stopMove();
	}

	public int onUpdateDateNotify(String key, Object data, byte type) {
		// Releases the recommendation view built by setListViewData, then returns 0.
		brv.Release();
		return 0;
	}

	public boolean recycle() {
		return false;
	}

	/**
	 * 设置作者
	 */
	public void setBookAuthor(String author) {
			bookAuthor.setText("作者:" + author);
	}

	public void setBookBrief(String brief) {
		String info = brief;
		// A null or whitespace-only brief shows a placeholder, and a longer brief is cut to its
		// first 300 characters.
		if (null == brief || brief.trim().equals("")) {
			info = "此书没有简介信息";
		} else if (brief.length() > 300) {
			info = brief.substring(0, 300);
		}
		bookBrief.setText(info);
	}

	/**
	 * 设置书名，过长时滚动显示
	 */
	public void setBookName(String name) {
		// A null or empty name keeps the previous text and marquee state.
		if( name != null && name.length() != 0){
			bookName.setMarqueeText(name);
			startBookNameMove();
		}
	}

	public void setBookSize(int wordSum) {
		bookSize.setText("字数:" + wordSum + "");
	}

	/**
	 * 设置推荐books数据
	 * 
	 * @param recData
	 */
	public void setListViewData(Object recData) {
		// recData must be a BookList. Each call drops the previous recommendation view and builds
		// a new BookRecView, which becomes brv.
		ArrayList<BookDetail> bookList = (ArrayList<BookDetail>) ((BookList) recData)
				.getItems();
		// 推荐图书列表
		recListView.removeAllViews();
			brv = new BookRecView(getContext());
			brv.setController(controller);
			recListView.addView(brv);
			brv.LoadData(bookList);
	}

	public void updateBook(Object recBookDetailData) {
		ArrayList<BookDetail> bookList = (ArrayList<BookDetail>) ((BookList)recBookDetailData).getItems();
		// Re-applies the status only from the item whose id matches mBookid. The overlay is hidden
		// even when nothing matches or the list is null.
		if (null != bookList) {
			int size = bookList.size();
			for (int i = 0; i < size; i++) {
				BookDetail item = bookList.get(i);
				if (item.getBookId() == mBookid) {
					initReView(item);
					break;
				}
			}
		}
		progressbarView.setVisibility(GONE);
	}

	BookIntroductionPageView bookIntroductionPageView;

	/**
	 * Receives the related-data requests and the page opened by a recommended-book click.
	 */
	BasePage controller;


}
