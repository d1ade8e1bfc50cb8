/*
 * A vertical layout that inflates a strip of up to six tab titles above a ViewPagerExp, with an
 * image cursor that slides under the selected title. Callers must call setViewNum first, because
 * initAll begins by dividing the screen width by that count to size the cursor. After that,
 * initAll must run before addComponent, which needs the title views it finds. A tap on a title
 * text or its box goes through TitleClickListener to the pager. pageChangeSelectd recolors the
 * titles, animates the cursor from the slot of currIndex to the new slot and then stores the new
 * index.
 */
package com.jb.ggbook.ui.componentpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.component.DisplayScaler;
import com.jb.ggbook.ui.component.ViewPagerExp;

import java.util.ArrayList;
import java.util.List;

public class SlideLayoutWithTitlePro extends LinearLayout{
	
	private Context context;
	/**
	 * Left start of the cursor in pixels; InitImageView sets it to 0, so slot positions reduce to
	 * multiples of bmpW.
	 */
	int offset = 0;
	/**
	 * Cursor width in pixels, one tab's share of the screen width.
	 */
	int bmpW;
	public ViewPagerExp mPager;
	PageChangeCallback changeListener;
	private LayoutInflater inflater;
	private View layout;
	/**
	 * Pages for the pager; addComponent appends to the list object that InitViewPager passed to
	 * the adapter.
	 */
	private List listViews;
	/**
	 * Tab the cursor currently sits under; only pageChangeSelectd changes it, and only when it
	 * builds an animation.
	 */
	int currIndex = 0;
	
	/**
	 * Number of tabs; it must be nonzero when initAll runs, or the cursor width division throws
	 * ArithmeticException.
	 */
	private int num = 0;
	
	private TextView topText1;
	private TextView topText2;
	private TextView topText3;
	private TextView topText4;
	private TextView topText5;
	private TextView topText6;
	
	ImageView cursor;
	TextView titleText1, titleText2, titleText3, titleText4, titleText5, titleText6;
	public final int textColorUnsel=0xffc0c3c8;// 未选
	/**
	 * Title text colors for the selected tab and for the others.
	 */
	int selColor=0xff64b7ec;//选择
	int unSelColor=0xffC7C7C7;//未选
	private RelativeLayout title1, title2, title3, title4, title5, title6;
	
	public SlideLayoutWithTitlePro(Context context) {
		super(context);
		this.context = context;
		
		initView();
	}
	
	
	public SlideLayoutWithTitlePro(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		initView();
	}
	
	
	/**
	 * Inflating with this as the root attaches the views to this layout and returns it, so layout
	 * is this same object in the later findViewById calls.
	 */
	public void initView(){
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(param);
		setOrientation(VERTICAL);
		
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.slidelayout_bg));
		
		inflater = LayoutInflater.from(context);
		layout = inflater.inflate(R.layout.slider_tab_view_layout, this);		
	}
	
	private void InitImageView() {
		cursor = (ImageView) layout.findViewById(R.id.cursor);
		// The cast applies to screenWidth before an integer division, so the remainder is dropped:
		// a width of 720 with num 4 gives 180, and 1080 with num 7 gives 154.
		bmpW = (int) DisplayScaler.screenWidth / num;// 计算滑动块宽度(屏幕宽/屏幕个数)
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.slider_img);
		int bmpH = bmp.getHeight();
		// The cursor is stretched to one tab's width but keeps the source height. Only the scaled
		// copy is kept, so the source is recycled unless scaling returned the source itself.
		Bitmap tranBmp = Bitmap.createScaledBitmap(bmp, bmpW, bmpH, true);
		cursor.setImageBitmap(tranBmp);
		if (tranBmp != bmp) {
			bmp.recycle();
		}

		// Places the cursor at the first slot, x = offset = 0, before any page change.
		Matrix matrix = new Matrix();
		offset = 0;
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * 初始化文字
	 */
	private void InitTextView() {
		titleText1 = (TextView) layout.findViewById(R.id.titletext1);
		titleText2 = (TextView) layout.findViewById(R.id.titletext2);
		titleText3 = (TextView) layout.findViewById(R.id.titletext3);
		titleText4 = (TextView) layout.findViewById(R.id.titletext4);
		titleText5 = (TextView) layout.findViewById(R.id.titletext5);
		titleText6 = (TextView) layout.findViewById(R.id.titletext6);

		// Only the first title starts in the selected color, matching the initial currIndex of 0.
		titleText1.setTextColor(selColor);
		titleText2.setTextColor(unSelColor);
		titleText3.setTextColor(unSelColor);
		titleText4.setTextColor(unSelColor);
		titleText5.setTextColor(unSelColor);
		titleText6.setTextColor(unSelColor);

		// The text and its surrounding box both forward a tap to the same zero-based pager index.
		titleText1.setOnClickListener(new TitleClickListener(this, 0));
		titleText2.setOnClickListener(new TitleClickListener(this, 1));
		titleText3.setOnClickListener(new TitleClickListener(this, 2));
		titleText4.setOnClickListener(new TitleClickListener(this, 3));
		titleText5.setOnClickListener(new TitleClickListener(this, 4));
		titleText6.setOnClickListener(new TitleClickListener(this, 5));

		title1 = (RelativeLayout) layout.findViewById(R.id.title1);
		title2 = (RelativeLayout) layout.findViewById(R.id.title2);
		title3 = (RelativeLayout) layout.findViewById(R.id.title3);
		title4 = (RelativeLayout) layout.findViewById(R.id.title4);
		title5 = (RelativeLayout) layout.findViewById(R.id.title5);
		title6 = (RelativeLayout) layout.findViewById(R.id.title6);		

		title1.setOnClickListener(new TitleClickListener(this, 0));
		title2.setOnClickListener(new TitleClickListener(this, 1));
		title3.setOnClickListener(new TitleClickListener(this, 2));
		title4.setOnClickListener(new TitleClickListener(this, 3));
		title5.setOnClickListener(new TitleClickListener(this, 4));
		title6.setOnClickListener(new TitleClickListener(this, 5));
		
		topText1 = (TextView) layout.findViewById(R.id.toptext1);
        topText2 = (TextView) layout.findViewById(R.id.toptext2);
        topText3 = (TextView) layout.findViewById(R.id.toptext3);
        topText4 = (TextView) layout.findViewById(R.id.toptext4);
        topText5 = (TextView) layout.findViewById(R.id.toptext5);
        topText6 = (TextView) layout.findViewById(R.id.toptext6);
        
        // Top labels stay hidden until setTabTopText shows one.
        topText1.setVisibility(View.GONE);
        topText2.setVisibility(View.GONE);
        topText3.setVisibility(View.GONE);
        topText4.setVisibility(View.GONE);
        topText5.setVisibility(View.GONE);
        topText6.setVisibility(View.GONE);
        
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPagerExp) layout.findViewById(R.id.vPager);
		// A fresh list replaces any earlier one, so pages must be added with addComponent after
		// initAll.
		listViews = new ArrayList();		
		mPager.setAdapter(new ViewListPagerAdapter(this, listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new TabCursorListener(this));
	}
	
	/**
	 * Appends the page and then shows titles 1 to size, putting the given title on the newest one.
	 * The view is added to the list even when the early return skips the title updates. With seven
	 * pages the loop matches no branch at i = 6, so at most six titles show. Example: on the third
	 * call size is 3, the loop ends at i = 2 with titles 1 to 3 visible, and titleText3 gets the
	 * text.
	 */
	public void addComponent(String title, View view){
		if(null==listViews) listViews= new ArrayList();
		
		listViews.add(view);
		int size = listViews.size();
		
		if(size>7){
			// 超过7个的暂时不支持
			return;
		}
		
		for(int i=0;i<size;i++){
			if(0==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.GONE);
				title3.setVisibility(View.GONE);
				title4.setVisibility(View.GONE);
				title5.setVisibility(View.GONE);
				title6.setVisibility(View.GONE);
			}else if(1==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title3.setVisibility(View.GONE);
				title4.setVisibility(View.GONE);
				title5.setVisibility(View.GONE);
				title6.setVisibility(View.GONE);
			}else if(2==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title3.setVisibility(View.VISIBLE);
				title4.setVisibility(View.GONE);
				title5.setVisibility(View.GONE);
				title6.setVisibility(View.GONE);
			}else if(3==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title3.setVisibility(View.VISIBLE);
				title4.setVisibility(View.VISIBLE);
				title5.setVisibility(View.GONE);
				title6.setVisibility(View.GONE);
			}else if(4==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title3.setVisibility(View.VISIBLE);
				title4.setVisibility(View.VISIBLE);
				title5.setVisibility(View.VISIBLE);
				title6.setVisibility(View.GONE);
			}else if(5==i){
				title1.setVisibility(View.VISIBLE);
				title2.setVisibility(View.VISIBLE);
				title3.setVisibility(View.VISIBLE);
				title4.setVisibility(View.VISIBLE);
				title5.setVisibility(View.VISIBLE);
				title6.setVisibility(View.VISIBLE);
			}
			// Only the newest page's title is written; earlier titles keep their text.
			if(i==size-1){
				if(0==i){
					titleText1.setText(title);
				}else if(1==i){
					titleText2.setText(title);
				}else if(2==i){
					titleText3.setText(title);
				}else if(3==i){
					titleText4.setText(title);
				}else if(4==i){
					titleText5.setText(title);
				}else if(5==i){
					titleText6.setText(title);
				}
			}
		}
	}
	
	
	public int getCurrentScreen(){
		return currIndex;
	}
	
	protected void handleSlide(){
		
	}
	
	protected void handleStartPageChange(){
		
	}
	
	
	/**
	 * Builds the cursor first, then finds the title views, then sets up the pager with a new empty
	 * page list.
	 */
	public void initAll(){
		InitImageView();
		InitTextView();
		InitViewPager();
	}
	
	/**
	 * Returning true consumes every touch event that reaches this layout's own handler, so the
	 * event goes no further up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void listener() {
		
	}
	
	/**
	 * Slot k starts at k * one pixels, where one = offset + bmpW, and the cursor animates from the
	 * slot of currIndex to the slot of position over 300 ms. Example: with bmpW 180, moving from
	 * tab 1 to tab 3 animates x from 180 to 540. A position outside 0..5 changes nothing. A
	 * currIndex outside that range still recolors the titles, but anim stays null and currIndex is
	 * kept.
	 */
	public void pageChangeSelectd(int position){
		int one = offset + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		Animation anim = null;
		switch (position) {
		
		case 0:				
			titleText1.setTextColor(selColor);
			titleText2.setTextColor(unSelColor);
			titleText3.setTextColor(unSelColor);
			titleText4.setTextColor(unSelColor);
			titleText5.setTextColor(unSelColor);
			titleText6.setTextColor(unSelColor);
			if (currIndex == 1) {
				anim = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, 0, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, 0, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, 0, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, 0, 0, 0);
			} else if (currIndex == 0) {
				// From tab 0 back to itself the cursor runs from offset to 0, which with offset 0
				// leaves it in place.
				anim = new TranslateAnimation(offset, 0, 0, 0);
			}
			
			break;
			
		case 1:			
			titleText1.setTextColor(unSelColor);
			titleText2.setTextColor(selColor);
			titleText3.setTextColor(unSelColor);
			titleText4.setTextColor(unSelColor);
			titleText5.setTextColor(unSelColor);
			titleText6.setTextColor(unSelColor);
			if (currIndex == 0) {
				anim = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, one, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, one, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, one, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, one, 0, 0);
			} else if (currIndex == 1) {
				anim = new TranslateAnimation(one, one, 0, 0);
			}
			break;
			
		case 2:		
			titleText1.setTextColor(unSelColor);
			titleText2.setTextColor(unSelColor);
			titleText3.setTextColor(selColor);
			titleText4.setTextColor(unSelColor);
			titleText5.setTextColor(unSelColor);
			titleText6.setTextColor(unSelColor);
			if (currIndex == 0) {
				anim = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				anim = new TranslateAnimation(one, two, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, two, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, two, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, two, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, two, 0, 0);
			}
			break;
			
		case 3:
			titleText1.setTextColor(unSelColor);
			titleText2.setTextColor(unSelColor);
			titleText3.setTextColor(unSelColor);
			titleText4.setTextColor(selColor);
			titleText5.setTextColor(unSelColor);
			titleText6.setTextColor(unSelColor);
			if (currIndex == 0) {
				anim = new TranslateAnimation(offset, one*3, 0, 0);
			} else if (currIndex == 1) {
				anim = new TranslateAnimation(one, one*3, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, one*3, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, one*3, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, one*3, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, one*3, 0, 0);
			} 
			break;
			
		case 4:
			titleText1.setTextColor(unSelColor);
			titleText2.setTextColor(unSelColor);
			titleText3.setTextColor(unSelColor);
			titleText4.setTextColor(unSelColor);
			titleText5.setTextColor(selColor);
			titleText6.setTextColor(unSelColor);
			if (currIndex == 0) {
				anim = new TranslateAnimation(offset, one*4, 0, 0);
			} else if (currIndex == 1) {
				anim = new TranslateAnimation(one, one*4, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, one*4, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, one*4, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, one*4, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, one*4, 0, 0);
			}
			break;
			
		case 5:
			titleText1.setTextColor(unSelColor);
			titleText2.setTextColor(unSelColor);
			titleText3.setTextColor(unSelColor);
			titleText4.setTextColor(unSelColor);
			titleText5.setTextColor(unSelColor);
			titleText6.setTextColor(selColor);
			if (currIndex == 0) {
				anim = new TranslateAnimation(offset, one*5, 0, 0);
			} else if (currIndex == 1) {
				anim = new TranslateAnimation(one, one*5, 0, 0);
			} else if (currIndex == 2) {
				anim = new TranslateAnimation(two, one*5, 0, 0);
			} else if (currIndex == 3) {
				anim = new TranslateAnimation(one*3, one*5, 0, 0);
			} else if (currIndex == 4) {
				anim = new TranslateAnimation(one*4, one*5, 0, 0);
			} else if (currIndex == 5) {
				anim = new TranslateAnimation(one*5, one*5, 0, 0);
			} 
			break;
		}
		
		// Only a built animation commits the new index, so currIndex matches the slot the cursor
		// was last sent to.
		if(null!=anim){
			currIndex = position;
			anim.setFillAfter(true);// true:图片停在动画结束位置
			anim.setDuration(300);
			cursor.startAnimation(anim);
		}		
	}
	
	/**
	 * Hides the cursor and recycles the bitmap it shows. It returns true only when this call did
	 * the recycling, so a second call returns false. After a true result the bitmap can no longer
	 * be drawn, so the cursor has to stay hidden.
	 */
	public boolean recycle(){
		cursor.setVisibility(View.GONE);
		Drawable d = cursor.getDrawable();
		if(d instanceof BitmapDrawable){
			Bitmap b = ((BitmapDrawable)d).getBitmap();
			if((null!=b)&&(!b.isRecycled())){
				b.recycle();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The callback is only stored here.
	 */
	public void setOnSlidePageChangeListener(PageChangeCallback listener){
		changeListener =listener;
	}
	
	/**
	 * titleIndex is one-based here (1 is the first title), unlike the zero-based page indexes;
	 * other values are ignored.
	 */
	public void setSlideTitleName(int titleIndex, String name){
		if(1==titleIndex) titleText1.setText(name);
		else if(2==titleIndex) titleText2.setText(name);
		else if(3==titleIndex) titleText3.setText(name);
		else if(4==titleIndex) titleText4.setText(name);
		else if(5==titleIndex) titleText5.setText(name);
		else if(6==titleIndex) titleText6.setText(name);
	}
	
	/**
	 * One-based like setSlideTitleName; it shows the matching top label that InitTextView hid, and
	 * other indexes do nothing.
	 */
	public void setTabTopText(int titleIndex, String name){
		if(1==titleIndex){
			topText1.setVisibility(View.VISIBLE);
			topText1.setText(name);
		}else if(2==titleIndex){
			topText2.setVisibility(View.VISIBLE);
			topText2.setText(name);
		}else if(3==titleIndex){
			topText3.setVisibility(View.VISIBLE);
			topText3.setText(name);
		}else if(4==titleIndex){
			topText4.setVisibility(View.VISIBLE);
			topText4.setText(name);
		}else if(5==titleIndex){
			topText5.setVisibility(View.VISIBLE);
			topText5.setText(name);
		}else if(6==titleIndex){
			topText6.setVisibility(View.VISIBLE);
			topText6.setText(name);
		}
	}
	
	public void setViewNum(int nNum){
		num = nNum;
	}
	
	/**
	 * Re-applies currIndex; the cursor animates from its slot to the same slot, so colors are
	 * repainted without the cursor moving.
	 */
	public void showDefaultScreen(){
		int index=getCurrentScreen();
		mPager.setCurrentItem(index);
		pageChangeSelectd(index);
	}
	
	/**
	 * Moves the pager to index and slides the cursor from the slot of currIndex to the slot of
	 * index.
	 */
	public void showDefualtScreen(int index){
		mPager.setCurrentItem(index);
		pageChangeSelectd(index);
	}
}
