/*
 * Draws a horizontal progress bar and lets the user drag it, keeping progress as pro in the range
 * 0 to 10000. onLayout sizes the bar from the view width and side margin, onDraw lazily builds the
 * background from left, center and right bitmaps and paints the filled part, optional marks and
 * the cursor, and onTouchEvent turns finger x into currX and pro. In WithMark mode a drag snaps to
 * four stops, writes the stop into ReaderConfig.pageTurnMode and saves it through SettingsStore.
 * An optional ScrollListener hears each drag step and the final value on release.
 */
package com.jb.ggbook.ui.temp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.settings.ReaderConfig;
import com.jb.ggbook.settings.SettingsStore;
import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;
import com.jb.ggbook.ui.ReaderSettings;
import com.jb.ggbook.ui.component.DisplayScaler;

public class M_ProgressBar extends View
{
	public static final int MIN_LIGHT=25;
	public static final int MAX_LIGHT=255;
	public static final int MaxLight=255;
	public static final int MinFontSize=10;
	public static final int MaxFontSize=50;
	public static boolean showMenu=false;
	/**
	 * 最小的字号
	 */
	public static final int MIN_TEXTSIZE=10;
	
	/**
	 * 最大的字号
	 */
	public static final int MAX_TEXTSIZE=60;
	private Context context=null;
	/**
	 * 当前的进度条位置
	 * [0,10000]
	 */
	private int pro=0;
	
	//两边的空隙
	private int LeftDis;
	/**
	 * Side margin in dp; onLayout scales it by DisplayScaler.density into LeftDis, e.g. density
	 * 1.5 gives 24 px.
	 */
	private int LeftDisVarlue=16;	
	
	private int width;
	private int height;
	
	/**
	 * Count of center tiles, set in onLayout from the space between the end caps.
	 */
	private int fillNum;
	/**
	 * 圆角的半径
	 */
	private float rXY=0;
	/**
	 * Cursor x at zero progress, set so the cursor image is centred on the bar start.
	 */
	private float cursorX=0;
	/**
	 * 样式，普调的为0，类似于mark的为1
	 */
	public int type=0;
	//普通的为0，带选择功能的是1
	public static final int COMMON=0;
	public static final int WithMark=1;
	
	//进度条位图
	private Bitmap proBgImg=null;
	
	
	
	/**
	 * 进度条底图的高度，前景的进度需要随着移动，但是最大宽、高等于进度条底图宽、高的大小
	 */
	private int proH=0;
	private int proW=0;
	private int proY=0;//这个值在onLayout后有效，在Height最终确定下来之后
	
	
	
	private Bitmap proBg_leftImg=null;
	private Bitmap proBg_rightImg=null;
	private Bitmap proBg_centerImg=null;
	
	
	
	private int pRightW;
	private int pLeftW;
	private int pCenterW;
	
	
	/**
	 * Fill length in pixels from the bar start, kept within 0 to proW.
	 */
	private int currX=0;
	
	
	/**
	 * cursorW keeps the width measured in init, so onLayout centres the cursor using the first
	 * image's width.
	 */
	public void setCursorImg(Bitmap img){
		cursorImg=img;
	}
	private Bitmap cursorImg;
	//鼠标图片的宽度
	private int cursorW;
	private Bitmap markImg;

	//鼠标的偏移量
	private float cursorOffsetY=0;
	
	private Paint mPaint;
	public M_ProgressBar(Context context,AttributeSet a){
		super(context,a);
		this.context=context;
		mPaint = new Paint();
		
		init();
	}
	
	


	//创建进度条底图
	private Bitmap createBgImg() {
		// Needs proW and proH from onLayout, so it is only called from onDraw. Center tiles are
		// drawn first starting at x = pRightW, for i from 0 through fillNum, then the caps are
		// drawn over both ends. Example: proW 300, caps 10 wide, tile 20 wide gives fillNum 14 and
		// tiles at 10 up to 290.
		Bitmap tempImg=Bitmap.createBitmap(proW, proH, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas();
		canvas.setBitmap(tempImg);
		
		for(int i=0;i<=fillNum;i++){
			canvas.drawBitmap(proBg_centerImg, pRightW+pCenterW*i, 0, mPaint);
		}
		
		
		canvas.drawBitmap(proBg_leftImg, 0, 0, mPaint);
		canvas.drawBitmap(proBg_rightImg, proW-pRightW, 0, mPaint);
		
		
		return tempImg;
	}
	private void initCurrXandInvalidate() {
		// Example: pro 5000 with proW 300 gives currX 150. Before the first layout proW is 0, so
		// currX stays 0.
		currX=pro*proW/10000;
		if(currX<0){
			currX=0;
		}else if(currX>=(width-2*LeftDis)){
			currX=(width-2*LeftDis);
		}
		invalidate();
	}
	public int getProgress(){
		return pro;
	}
	/**
	 * Loads the bar and cursor bitmaps and records their sizes; the bar height proH comes from the
	 * center tile.
	 */
	public void init(){
		
		Resources res=context.getResources();
		proBg_leftImg=((BitmapDrawable)res.getDrawable(R.drawable.pro_bg_left)).getBitmap();
		proBg_rightImg=((BitmapDrawable)res.getDrawable(R.drawable.pro_bg_right)).getBitmap();
		proBg_centerImg=((BitmapDrawable)res.getDrawable(R.drawable.pro_bg_center)).getBitmap();
		cursorImg=((BitmapDrawable)res.getDrawable(R.drawable.pro_cursor)).getBitmap();
		markImg=((BitmapDrawable)res.getDrawable(R.drawable.pro_mark)).getBitmap();
		
		
		//设置进度条的各个数据
		proH=proBg_centerImg.getHeight();
		
		pRightW=proBg_rightImg.getWidth();
		pLeftW=proBg_leftImg.getWidth();
		pCenterW=proBg_centerImg.getWidth();
		cursorW=cursorImg.getWidth();
	}
	
	/**
	 * Sets progress directly and redraws without notifying the observer.
	 */
	public void init(int pro){
		this.pro=pro;
		initCurrXandInvalidate();
	}
	
	/**
	 * Maps the current pageTurnMode to a stop: 0 to 0, 1 to 3333, 2 to 6666 (integer division), 3
	 * to 10000. Only pro changes here; currX follows when initCurrXandInvalidate next runs.
	 */
	public void initBackLight(int value){
		switch (ReaderConfig.pageTurnMode)
		{
			case 0:
				pro=0;
				break;
			case 1:
				pro=10000/3;
				break;
			case 2:
				pro=10000/3*2;
				break;
			case 3:
				pro=10000;
				break;
		}
	}
	
	
	
	/**
	 * Does nothing when no observer is set.
	 */
	void notifyScroll(int pos){
		if( null == observer ) return;
		observer.onScroll( pos );
	}
	
	void notifySelected(int pos){
		if( null == observer ) return;
		observer.onSelected( pos );
	}
	
	
	/**
	 * The cursor is drawn at cursorX + currX, so it stays centred on the end of the filled part.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// onLayout clears this bitmap when the width changes, so it is rebuilt here at the new
		// size.
		if(proBgImg==null){
			proBgImg=createBgImg();
		}
		canvas.drawBitmap(proBgImg, LeftDis, proY,mPaint);
		// Fill is inset by 1 px at top, bottom and left and ends 2 px short of currX.
		RectF rect=new RectF(LeftDis+1, proY+1, LeftDis+currX-2, proY+proH-1);
		// This color has a zero alpha byte, so the setAlpha call that follows is what makes the
		// fill opaque.
		mPaint.setColor(0x3891cc);
		mPaint.setAlpha(255);
		mPaint.setAntiAlias(true);	
		canvas.drawRoundRect(rect, rXY, rXY, mPaint);
		
		if(type==WithMark){
			//画mark点
			for(int i=1;i<3;i++){
				canvas.drawBitmap(markImg, LeftDis+i*proW/3, proY+1, mPaint);
			}
		}
		
		//画鼠标
		canvas.drawBitmap(cursorImg, cursorX+currX, cursorOffsetY, mPaint);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Sizes are recomputed only when the width changes, and then the background and currX are
		// rebuilt.
		int w=getWidth();
		if (width != w) {
			width = w;
			height = getHeight();
			LeftDis = (int) (LeftDisVarlue * DisplayScaler.density);
			//求出最大的进度条不是实际的进度条，而是用于显示的进度条，实际进度条起始位置应该+上左边的圆圈半径
			proW=width-2*LeftDis;
			
			fillNum=(proW-pRightW-pLeftW)/pCenterW;
			
			// Centres the bar vertically; a corner radius of half the bar height gives round ends.
			proY=(height-proH)/2;
			rXY=proH/2;
			//更新鼠标的位置
			cursorX=LeftDis-cursorW/2;
			//将鼠标放置到进度条的中间
			cursorOffsetY=(height-cursorImg.getHeight())/2.0F;
			
			
			if(proBgImg!=null){
				proBgImg.recycle();
				proBgImg=null;
			}
			initCurrXandInvalidate();
		}
	}
	
	public ScrollListener observer;
	
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		int move=(int) event.getX();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:{
			// The touch x, less the side margin, is used as the bar offset and clamped to [0, proW].
			currX = move - LeftDis;
			if (currX < 0) {
				currX = 0;
			} else if (currX >= (width - 2 * LeftDis)) {
				currX = (width - 2 * LeftDis);
			}
			
			// pro is computed from the raw finger position before any snapping, e.g. currX 150 of
			// proW 300 gives 5000.
			pro = currX * 10000 / proW;
			if(pro>10000){
				pro=10000;
			}else if(pro<=0){
				pro=0;
			}
			// Snap zones for proW 300: up to 50 goes to stop 0, up to 150 to stop 1, up to 250 to
			// stop 2, beyond to stop 3. If the stop is unchanged, the method returns early with no
			// observer call or redraw.
			if (type == WithMark) {
				//吸附到最近的档位，档位未变则直接返回
				if(currX<=proW/6){
					currX=0;
					if(ReaderConfig.pageTurnMode==0)
						return true;
					ReaderConfig.pageTurnMode=(0);
				}else if(currX<=proW/2&&currX>=proW/6){
					currX=proW/3;
					
					if(ReaderConfig.pageTurnMode==1)
						return true;
					ReaderConfig.pageTurnMode=(1);
				}else if(currX<=proW*5/6&& currX>=proW/2){
					currX=proW*2/3;
					if(ReaderConfig.pageTurnMode==2)
						return true;
					ReaderConfig.pageTurnMode=(2);
				}else{
					currX=proW;
					if(ReaderConfig.pageTurnMode==3)
						return true;
					ReaderConfig.pageTurnMode=(3);
				}
				// The new stop is saved as the light setting and the screen timeout is reapplied.
				SettingsStore.getInstance().setLight(ReaderConfig.pageTurnMode);
				GGBookMini.setScreenTimeout( GGBookMini.getInstance() );
				// With autoTurn on, the counter for the newly chosen stop goes up by one on each
				// stop change.
				if(ReaderSettings.autoTurn){
					if(0==ReaderConfig.pageTurnMode){
						int time=(SettingsStore.getInstance().getSettingBgLightOneMin()+1);
						SettingsStore.getInstance().setSettingBgLightOneMin(time);
					}
					else if(1==ReaderConfig.pageTurnMode){
						int time=(SettingsStore.getInstance().getSettingBgLightThreeMin()+1);
						SettingsStore.getInstance().setSettingBgLightThreeMin(time);
					}
					else if(2==ReaderConfig.pageTurnMode){
						int time=(SettingsStore.getInstance().getSettingBgLightFiveMin()+1);
						SettingsStore.getInstance().setSettingBgLightFiveMin(time);
					}
					else{
						int time=(SettingsStore.getInstance().getSettingBgLightForever()+1);
						SettingsStore.getInstance().setSettingBgLightForever(time);
					}
				}
				
			}
			notifyScroll( pro );
				
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:{
			// On release or cancel the last computed pro is reported as the selected value.
			notifySelected( pro );
			break;
		}
		}
		// Runs for every action that reaches here, including ones not handled above.
		invalidate();
		return true;
	}

	/**
	 * Expects COMMON or WithMark; only WithMark turns on snapping and marks.
	 */
	public void setType(int type){
		this.type=type;
	}

}
