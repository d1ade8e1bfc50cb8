/*
 * Builds the app's top bar by inflating a layout into itself, and offers setters that reshape it
 * for each page by changing visibility, text and backgrounds and storing a Byte action tag on
 * imgLeft, text1, imgRight or imgButton3. onClick checks the clicked view's id, reads that view's
 * tag and opens the matching request through PageManager, or a back URL through ActionDispatcher,
 * so a tap is decided by the tag and not by the picture. onPageLoadedNotify picks a setter or
 * hides the bar for each loaded page id, and may replace the heading. updateBookShelfLogin
 * refreshes the bookshelf avatar and the unread-message dot from stored settings.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.PageManager;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.bookshelf.BookListManager;
import com.jb.ggbook.ui.task.UrlHelper;
import com.jb.net.NetRequest;

/**
 * 顶部显示栏
 */
public class TopView extends LinearLayout implements View.OnClickListener, Animation.AnimationListener, PageLoadListener {

	ImageView	bsShowTypeImg;	// 切换图标
	TextView	bsShowTypeText;	// 切换显示状态
	/**
	 * These codes are stored as view tags, autoboxed to Byte, and compared in onClick; a view
	 * whose tag matches none of its branches does nothing when tapped.
	 */
	private static final byte IMAGE_SEARCH		= 0x01;
	private static final byte IMAGE_LASTREAD	= 0x02;
	private static final byte IMAGE_REGISTER	= 0x03;
	private static final byte IMAGE_BACK		= 0x04;
	private static final byte IMAGE_BAG			= 0x05;
	private static final byte IMAGE_LOGIN		= 0x06;
	
	private static final byte IMAGE_ICON		= 0x07;
	private static final byte IMAGE_GO_TO_BS    = 0x08;
	private static final byte IMAGE_IMPORT      = 0x09;
	
	private static final byte IMAGE_GO_TO_BC	= 0x0a;
	
	/**
	 * Left icon; its tag starts as IMAGE_BAG, and most setters retag it IMAGE_BACK.
	 */
	ImageView imgLeft;
	/**
	 * 左侧文字
	 */
	public TextView	text1;
	/**
	 * 右侧图标
	 */
	ImageView imgRight;
	/**
	 * 右侧图标后的文字
	 */
	TextView	text2;
	/**
	 * 标题
	 */
	TextView title;
	/**
	 * 右侧的最右边图标
	 */
	ImageView imgButton3;

	Context context;

	LayoutInflater inflater;
	
	LinearLayout loginLL;
	
	ImageView loginIV;
	
	private ImageView redIV;//我的消息红色标志点

	ImageView line1 = null;
	ImageView line2 = null;

	LinearLayout topView;
	
	LinearLayout goToBCLL;
	
	Button toBS;
	
	LinearLayout llBSShowType;

	/**
	 * context must be stored before initLayout runs, because initLayout builds the inflater from
	 * it.
	 */
	public TopView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	/**
	 * Hides the bar at once with GONE, which frees its layout space; no Animation is started, and
	 * no method in this class makes the bar visible again.
	 */
	private void animationOut() {
		this.setVisibility(View.GONE);
	}

	/**
	 * All three AnimationListener callbacks are empty, so registering this view as a listener
	 * changes nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * 
	 * @Title: initLayout
	 * @Description: 初始化顶层
	 * @return void
	 */
	private void initLayout() {
		// Full width with wrapped height; these are FrameLayout params, set before the view is
		// attached.
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		inflater = LayoutInflater.from(context);
		// Inflating with this as the root adds the layout's children to this view, so the lookups
		// that follow search inside the bar itself.
		View view = inflater.inflate(R.layout.book_topview_layout, this);

		topView = (LinearLayout) view.findViewById(R.id.topview);
		
		llBSShowType = (LinearLayout) view.findViewById(R.id.ll_bs_show_type);
		bsShowTypeText = (TextView) view.findViewById(R.id.bs_show_type_text);
		bsShowTypeImg = (ImageView) view.findViewById(R.id.bs_show_type_img);
		// The show-type switcher, go-to container, login area and message dot all start hidden;
		// setBookShelfShow reveals all but the dot, and updateBookShelfLogin decides the dot.
		llBSShowType.setVisibility(View.GONE);
		
		goToBCLL = (LinearLayout) view.findViewById(R.id.go_to_bc_rl);
		goToBCLL.setVisibility(View.GONE);
		
		loginLL = (LinearLayout) view.findViewById(R.id.login_ll);
		loginLL.setVisibility(View.GONE);
		
		redIV = (ImageView) view.findViewById(R.id.h_msg);
		redIV.setVisibility(View.GONE);
		
		loginIV = (ImageView) view.findViewById(R.id.login_iv);
		
		// Until a setter retags it, a tap on this icon opens request 4458.
		imgLeft = (ImageView) view.findViewById(R.id.img1);
		// 设置上了标示
		imgLeft.setTag(IMAGE_BAG);
		// 左侧文字部分
		text1 = (TextView) view.findViewById(R.id.text1);
		
		imgRight = (ImageView) view.findViewById(R.id.img2);
		// 右侧文字部分
		text2 = (TextView) view.findViewById(R.id.text2);

		line1 = (ImageView) view.findViewById(R.id.line1);
		line2 = (ImageView) view.findViewById(R.id.line2);
		// Both separators start invisible, but line2 is made visible again further down, so after
		// construction only line1 is hidden.
		line1.setVisibility(View.INVISIBLE);
		line2.setVisibility(View.INVISIBLE);

		imgRight.setTag(IMAGE_SEARCH);
		// 标题
		title = (TextView) view.findViewById(R.id.title);
		title.setTextColor(0xffffffff);

		imgButton3 = (ImageView) view.findViewById(R.id.img3);
		line2.setVisibility(VISIBLE);
		
		// 点击事件
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		imgButton3.setOnClickListener(this);

		//默认不显示右侧按钮，
		imgButton3.setVisibility(View.GONE);
		// Taps on the bar's background also reach onClick; unless this view's id equals one of the
		// ids checked there, they match no branch and nothing happens.
		this.setOnClickListener(this);
	}

	/**
	 * 展示切换类型下拉列表显示状态
	 */
	private void showTypedropDown() {
		// Only attaches a TopViewClickListener; setBookShelfShow calls this and then makes the
		// container visible.
		if (null != llBSShowType) {
			llBSShowType.setOnClickListener(new TopViewClickListener(this));
		}
	}

	/**
	 * These getters return the views themselves, so a caller that changes their tags changes what
	 * onClick does.
	 */
	public ImageView getImageViewSecond() {
		return imgRight;
	}

	public ImageView getImageViewThird() {
		return imgButton3;
	}

	public ImageView getLeftView() {
		return imgLeft;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by the clicked view's id first, then by that view's tag; a null tag, or one
		// that is not a Byte, is ignored.
		int id = v.getId();
		if (id == R.id.img1) {
			Object tag = imgLeft.getTag();
			if(null != tag && tag instanceof Byte){
				byte image = ((Byte) tag).byteValue();
				// IMAGE_ICON, set by setHomeShow and setBookShelfShow, matches no branch here, so
				// the logo does nothing when tapped.
				if(IMAGE_BAG == image){
					NetRequest request = UrlHelper
							.createHttpRequest(4458);
					PageManager.getInstance().open(request);
				}else if(IMAGE_BACK == image){
					//返回
					ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
				} else if(IMAGE_GO_TO_BS == image){
					NetRequest request = UrlHelper
							.createHttpRequest(4444);
					PageManager.getInstance().open(request);
				}
			}
			
			
		} else if (id == R.id.img2) {
			Object tag = imgRight.getTag();
			if (null != tag && tag instanceof Byte) {
				byte image = ((Byte) tag).byteValue();
				if (IMAGE_SEARCH == image) {
					NetRequest request = UrlHelper
							.createLocalRequest(-1080);
					PageManager.getInstance().open(request);
					// The search-page counter in SettingsStore goes up after each open; nothing in
					// this class lowers it.
					SettingsStore.getInstance().setInSearchPage(SettingsStore.getInstance().getInSearchPage()+1);	
				} else if (IMAGE_BAG == image) {
					NetRequest request = UrlHelper
							.createHttpRequest(4444);
					PageManager.getInstance().open(request);
				}
				// While the tag is the Byte checked above, its toString gives digits, so the
				// string test passes and the IMAGE_REGISTER comparison decides.
				if((null == imgRight.getTag()) || (! imgRight.getTag().toString().equals("register"))){
					if(IMAGE_REGISTER == image){
						NetRequest request = UrlHelper.createLocalRequest(-1016);
						PageManager.getInstance().open(request);
					}
				}
			}

		} else if (id == R.id.text1) {
			Object tag = text1.getTag();
			if(null != tag && tag instanceof Byte){
				byte image = ((Byte) tag).byteValue();
				// text1 is retagged by the same setters as imgLeft, so the label and the icon act
				// alike; the IMAGE_ICON tag from setHomeShow does nothing here.
				if(IMAGE_BACK == image){
					//返回
					ActionDispatcher.handleUrl(UrlHelper.buildLocalUrl(-3001));
				} else if (IMAGE_GO_TO_BS == image) {
					NetRequest request = UrlHelper
							.createHttpRequest(4444);
					PageManager.getInstance().open(request);
				}
			}
		} else if (id == R.id.text2) {
		} else if (id == R.id.img3) {
			Object tag = imgButton3.getTag();
			if(null != tag && tag instanceof Byte){
				byte image = ((Byte) tag).byteValue();
				// The third button's search case matches img2's, including the counter increase.
				if(IMAGE_SEARCH == image){
					NetRequest request = UrlHelper
							.createLocalRequest(-1080);
					PageManager.getInstance().open(request);
					SettingsStore.getInstance().setInSearchPage(SettingsStore.getInstance().getInSearchPage()+1);	
				} else if(IMAGE_BAG == image){
					// On this button the bag tag opens request 4458, as it does on img1.
					NetRequest request = UrlHelper
							.createHttpRequest(4458);
					PageManager.getInstance().open(request);
				} else if(IMAGE_LOGIN == image)//登录
				{
					// IMAGE_LOGIN, set by setBookbagShow, opens local request -1015.
					NetRequest request = UrlHelper.createLocalRequest(-1015);
					PageManager.getInstance().open(request);
				}
			}

		}
	}

	@Override
	public void onPageLoadedNotify(int pageId, String title) {
		// The parameter title hides the field, so this method reaches the heading TextView as
		// this.title. For page 4012 the heading shows the account label, unless a non-empty title
		// passed in replaces it below.
		if (pageId == 4012) {
			if (pageId == 4003) {
				this.title.setText("分类");
			} else if (pageId == 4012) {
				this.title.setText("账户");
			}
		} else {
			switch (pageId) {
			// These pages hide the bar and set the parameter, not the field, to null, so the final
			// block leaves the heading unchanged.
			case -1012:
			case 4009:
			case -8:
			case -1013:
				animationOut();
				title = null;
				break;
			// For these two ids the bar keeps its current state; only the heading may change.
			case -1014:
			case -2060:
				break;
			case -1004:// 最近阅读页面
				// setLastReadShow repeats the back layout and also tags imgRight IMAGE_LASTREAD,
				// which the img2 branch of onClick does not handle; imgRight stays invisible.
				setRecentlyRead();
				setLastReadShow(false);
				break;
				//搜索结果
			case 4024:
				// The search-results heading set here is replaced if a non-empty title was passed.
				setSearchResultShow();
				this.title.setText("搜索结果");
				break;
			// Every other page id hides the bar.
			default:
				animationOut();
				break;
			}
		}
		// A non-null, non-empty title overrides any heading set above; an empty string keeps the
		// heading as it was.
		if (null != title) {
			if (0 < title.length()) {
				this.title.setText(title);
			}
		}
	}

	/**
	 * 左：返回，文字由参数指定
	 */
	public void setBachShow(String backstr) {
		// Same as setBackShow but with caller-supplied text; imgRight and the heading are made
		// invisible, so they keep their space.
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText(backstr);
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.GONE);
	}

	/**
	 * 左：返回
	 */
	public void setBackShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("返回");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		text2.setVisibility(View.GONE);
		imgRight.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
	}

	/**
	 * 书籍简介显示 如果无简介，则显示“书籍简介”
	 * @param introText 	简介文字
	 * @return  true:有简介
	 */
	public boolean setBookIntro(String introText) {
		// Returns false and shows a default label for null or empty text; unlike most setters, it
		// leaves imgRight, text2 and the heading as they were.
		boolean hasIntro = false;
		imgLeft.setVisibility(View.VISIBLE);
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
			   
		if(null == introText || introText.equals(""))
		{
			text1.setText("书籍简介");
		}
		else
		{
			text1.setText(introText);
			hasIntro = true;
		}
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_BACK);
		text1.setVisibility(View.VISIBLE);
		return hasIntro;
	}

	public void setBookbagShow(boolean isOffline) {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("书包");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		// imgButton3 becomes the login button; the isOffline check below decides its final
		// visibility, so when offline the login request cannot be reached from here.
		imgButton3.setVisibility(View.VISIBLE);
		imgButton3.setTag(IMAGE_LOGIN);
		imgButton3.setBackgroundResource(R.drawable.login_person_icon_selector);

		if (isOffline) {
			imgButton3.setVisibility(View.GONE);
		} else {
			imgButton3.setVisibility(View.VISIBLE);
		}
		imgRight.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		title.setVisibility(View.INVISIBLE);
	}

	/**
	 * 编辑推荐
	 */
	public void setBookSuperRecomShow() {
		// Only the left side changes; the right-hand views and the heading keep whatever the
		// previous setter left.
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("返回");
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_BACK);
	}

	/**
	 * 书籍列表显示的返回统一处理
	 */
	public void setBookListShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		// No text is set for text1 here; callers set it through the public text1 field.
		text1.setVisibility(View.VISIBLE);
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.VISIBLE);
		imgRight.setTag(IMAGE_SEARCH);

		title.setVisibility(View.VISIBLE);
		text2.setVisibility(View.INVISIBLE);
	}

	/**
	 * 书架顶层显示
	 */
	public void setBookShelfShow() {
		// Attaches the switcher's listener before its container becomes visible.
		showTypedropDown();
		imgLeft.setImageBitmap(ReaderSettings.iconBitmap);
		imgLeft.setTag(IMAGE_ICON);
		line1.setVisibility(View.GONE);
		llBSShowType.setVisibility(View.VISIBLE);
		// The switcher text comes from BookListManager.tabTitles at index
		// ReaderSettings.smartListStatus, which must be within that array's range.
		loginLL.setVisibility(View.VISIBLE);
		// 初始化 书架切换文字
		bsShowTypeText.setText(BookListManager.tabTitles[ReaderSettings.smartListStatus]);

		line2.setVisibility(View.GONE);

		goToBCLL.setVisibility(View.VISIBLE);
		goToBCLL.setTag(IMAGE_GO_TO_BC);
	}

	/**
	 * 最近阅读
	 */
	public void setRecentlyRead() {
		// Sets the heading text first; onPageLoadedNotify follows this call with setLastReadShow.
		title.setText("最近阅读");

		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("返回");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 最近阅读页面顶层显示
	 */
	public void setLastReadShow(boolean show) {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("返回");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.INVISIBLE);
		// Tagged IMAGE_LASTREAD while kept invisible, and invisible views receive no taps.
		imgRight.setTag(IMAGE_LASTREAD);
		title.setVisibility(View.VISIBLE);
		text2.setVisibility(View.GONE);
	}

	/**
	 * 搜索结果
	 */
	public void setSearchResultShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("返回");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.INVISIBLE);
		text2.setVisibility(View.INVISIBLE);
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * 登录
	 */
	public void setLoginShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		// The label text differs from the other back setters, but the IMAGE_BACK tag still makes a
		// tap go back.
		text1.setText("注册");
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.GONE);
		text2.setVisibility(View.INVISIBLE);
		title.setVisibility(View.INVISIBLE);
	}

	/**
	 * 左：返回 右：搜索
	 */
	public void setOneBackShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setTag(IMAGE_BACK);
		text1.setTextColor(0xffffffff);

		imgRight.setVisibility(View.VISIBLE);
		imgRight.setTag(IMAGE_SEARCH);

		title.setVisibility(View.VISIBLE);
		text2.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * @Title: setHelpViewShow
	 * @Description: 设置help界面显示风格
	 * @return void
	 */
	public void setHelpViewShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("帮助");
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_BACK);

		title.setVisibility(View.INVISIBLE);
		imgRight.setVisibility(View.INVISIBLE);
		// Clearing the image bitmaps leaves in place any background resources set by other
		// setters; imgButton3 keeps its visibility and its tag.
		imgRight.setImageBitmap(null);
		imgButton3.setImageBitmap(null);
		line1.setVisibility(View.INVISIBLE);
		line2.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * @Title: setSettingViewShow
	 * @Description: 设置界面显示风格
	 * @return void
	 */
	public void setSettingViewShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("设置");
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_BACK);

		title.setVisibility(View.INVISIBLE);
		imgRight.setVisibility(View.INVISIBLE);
		imgRight.setImageBitmap(null);
		imgButton3.setImageBitmap(null);
		line1.setVisibility(View.INVISIBLE);
		line2.setVisibility(View.INVISIBLE);
	}

	/**
	 * 本地书籍导入完成之后，顶层显示设定
	 */
	public void setIMportFinshShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		// IMAGE_GO_TO_BS on both the icon and the label makes a tap open request 4444 instead of
		// going back.
		imgLeft.setTag(IMAGE_GO_TO_BS);

		text1.setVisibility(View.VISIBLE);
		text1.setText("导入");
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_GO_TO_BS);
	}

	public void setLocalImportShow() {
		imgLeft.setBackgroundResource(R.drawable.back_button_selector);
		imgLeft.setTag(IMAGE_BACK);

		text1.setVisibility(View.VISIBLE);
		text1.setText("本地书籍");
		text1.setTextColor(0xffffffff);
		text1.setTag(IMAGE_BACK);

	}
	
	/**
	 * 首页顶层菜单
	 * @param title
	 */
	public void setHomeShow(String title){
		imgLeft.setVisibility(View.VISIBLE);
		// The logo and text1 are tagged IMAGE_ICON, so both ignore taps; the search button on
		// imgRight opens -1080, and the bag on imgButton3 opens 4458.
		imgLeft.setImageBitmap(ReaderSettings.iconBitmap);
		imgLeft.setTag(IMAGE_ICON);
		
		
		text1.setVisibility(View.VISIBLE);
		text1.setText(title);
		text1.setTextColor(0xffffffff);
		text1.setBackgroundColor(Color.TRANSPARENT);
		text1.setTag(IMAGE_ICON);
		
		line1.setVisibility(View.VISIBLE);
		line1.setVisibility(View.VISIBLE);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setTag(IMAGE_SEARCH);
		imgRight.setBackgroundResource(R.drawable.search_button_selector);
		
		text2.setVisibility(View.GONE);
		
		imgButton3.setVisibility(View.VISIBLE);
		line2.setVisibility(View.VISIBLE);
		imgButton3.setBackgroundResource(R.drawable.bookbag_icon_selector);
		imgButton3.setTag(IMAGE_BAG);
	}

	/**
	 * @param str 标题
	 */
	public void setTitleStr(String str) {
		// Sets the heading directly; the next page-load notice may overwrite it.
		if (null != title) {
			title.setText(str);
		}
	}
	/**
	 * An empty loginAccount counts as logged out: the logout avatar shows and the dot is hidden.
	 * Otherwise the unread count is ReaderSettings.fontSize minus the number of comma-separated
	 * entries from getMsgIsRead, clamped at 0. For example, 5 with two entries gives 3, and the
	 * dot shows.
	 */
	public void updateBookShelfLogin(){
		//顶部状态栏登录头像变化修改
		if(ReaderSettings.loginAccount.equals("")){
			loginIV.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bs_account_logout));
			redIV.setVisibility(View.GONE);
		}else{//已经登陆
			//根据已读消息数计算红色标志点是否显示
			String s = SettingsStore.getInstance().getMsgIsRead();
			int result = 0;
			// The empty string is handled on its own because splitting it yields one empty entry
			// and would undercount by one; here the full count is used.
			if(s.equals("")){
				result = ReaderSettings.fontSize;
			}else{
				// split drops trailing empty strings, so a list ending in a comma is not
				// overcounted.
				String[] t = s.split(",");			
				int b = 0;
				b = t.length;
				result = ReaderSettings.fontSize - b;
			}
			// More stored entries than the count would give a negative result; clamping keeps the
			// dot hidden in that case.
			if(result<0){
				result=0;
			}
			//根据result设置红色标志点显示
			if(result > 0){
				redIV.setVisibility(View.VISIBLE);
			}else{
				redIV.setVisibility(View.GONE);
			}
			loginIV.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bs_account_login));
		}
	
	}
}
