/*
 * Draws keyword tiles that fly into fixed target spots and lets the user tap one to report its
 * keyword. Construction fills the keyword list and renders a normal and a pressed bitmap per
 * keyword. setInitState then picks a random off-screen start for each tile and starts
 * ScrollAnimationThread, and draw paints each tile at its mCurList position. mMoveImgList,
 * mCurList, mAimList and strList are read by the same index, so entry i in each belongs to the
 * same keyword. Touches are handled only while isMove is false.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;

public class SearchKeyWordView extends View implements View.OnTouchListener{
	private static final int MSG = 1;
	boolean isMove = false;
	/**
	 * initVelo solves for a start velocity that covers a tile's distance in exactly this many
	 * steps.
	 */
	private int duringTime = 30;// 入动作的总时间
	int mTime = 0;// 现在进入的时间
	/**
	 * Target position of each tile, taken from DisplayScaler.hotspots by setInitState.
	 */
	ArrayList<TransformState> mAimList;
	/**
	 * Current position and motion values of each tile; draw and the touch hit test read translateX
	 * and translateY from here.
	 */
	ArrayList<TransformState> mCurList;
	private float mAcceleration = 0.3f;// 加速度
	private int keyWordSize;
	Paint paint = null;
	float screenWidth = 480, screenHeight = 800;
	// 贴图位置
	NinePatchDrawable bgOne = null;
	NinePatchDrawable bgTwo = null;
	NinePatchDrawable selBg = null;
	private ArrayList strList;
	private ArrayList mMoveImgList;
	private TextCallback listener;
	Context context;
	Handler handler = new InvalidateHandler(this);

	public SearchKeyWordView(Context context) {
		super(context);
		paint = new Paint();
		this.context = context;
		// paint and context are assigned first because init reads resources through context, and
		// setInitState needs the bitmap pairs that init builds.
		init();
		setInitState();
	}

	public SearchKeyWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		this.context = context;
		init();
		setInitState();
	}

	/**
	 * 加载图片
	 */
	private void init(){
		// The backgrounds and lists must exist before initDate fills strList and
		// createKeyWordsBitmap draws with the backgrounds through setTextOnImg.
		screenWidth = DisplayScaler.screenWidth;
		screenHeight = DisplayScaler.screenHeight;
		// 贴图位置
		bgOne = (NinePatchDrawable)context.getResources().getDrawable(
				R.drawable.search_bg_one);
		bgTwo = (NinePatchDrawable)context.getResources().getDrawable(
				R.drawable.search_bg_two);
		selBg = (NinePatchDrawable)context.getResources().getDrawable(
				R.drawable.sel_bg);
		mMoveImgList = new ArrayList();
		mAimList = new ArrayList();
		mCurList = new ArrayList();
		strList = new ArrayList();
		// keyWordSize is taken while strList is still empty, so it stays 0 after initDate fills
		// the list.
		keyWordSize = strList.size();
		initDate();
		createKeyWordsBitmap();
		setOnTouchListener(this);
	}
	/**
	 * recycle Bitmap
	 */
	private void recycleBitmap(Bitmap btp){
		if(null!=btp && !btp.isRecycled()){
			btp.recycle();
		}
	}
	/**
	 * Appends one BitmapPair per strList entry, in order: first is the normal tile, second the
	 * pressed one. Width grows with character count: with density 1.5 and a two-character word, w
	 * = 20·1.5·2 + 25·1.5 = 97.5, cast to 97, and h = 28·1.5 = 42.
	 */
	public void createKeyWordsBitmap(){
		for(int i=0 ;i<strList.size(); i++){
			String s = (String)strList.get(i);
			int len = s.length();
			int w = (int)(20*DisplayScaler.density*len+25*DisplayScaler.density);
			int h = (int)(28*DisplayScaler.density);
			Bitmap src = setTextOnImg(1, s, i, w, h);
			Bitmap bt = setTextOnImg(2, s, i, w, h);
			BitmapPair bp = new BitmapPair(src, bt);
			bp.width = w;
			bp.height = h;
			mMoveImgList.add(bp);
		}
	}
	/**
	 * 计算每秒的位移
	 * @param time 时间(s)
	 * @param velocity 出始速度
	 * @return 某个时间点的位移
	 */
	public float distancePerSecond(int time, float velocity) {
		if (time > 0) {
			float distance = (float) (velocity * time + 0.5 * mAcceleration
					* time * time)
					- (float) (velocity * (time - 1) + 0.5 * mAcceleration
					* (time - 1) * (time - 1));
			if(distance<1.0f){
				return 1.0f;
			}
			return distance;
		}
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(0xFFF3F3F3);
		paint.setColor(0xFF6F6F6F);
		paint.setAntiAlias(true);
		paint.setTextSize(16*DisplayScaler.density);
		canvas.drawText("搜索热词", DisplayScaler.scaleX(10f), DisplayScaler.scaleY(40f), paint);
		Paint pt = new Paint();
		pt.setColor(0xFFFFFFFF);
		pt.setTextSize(20*DisplayScaler.density);
		for (int i = 0; i < Math.min(mCurList.size(), mMoveImgList.size()); i++) {
			// mCurList and mMoveImgList are read with the same index, so only indices present in
			// both are drawn.
			BitmapPair bp = (BitmapPair)mMoveImgList.get(i);
			TransformState state = (TransformState) mCurList.get(i);
			if(bp.flag == 0){
				canvas.drawBitmap(bp.first, state.translateX, state.translateY, pt);
			}else if(bp.flag == 1){
				canvas.drawBitmap(bp.second, state.translateX, state.translateY, pt);
			}
		}
	}
	
	/**
	 * 初始化数据
	 */
	public void initDate() {
		strList.add("艳遇");
		strList.add("穿越");
		strList.add("腹黑");
		strList.add("争霸");
		strList.add("异界");
		strList.add("总裁");
		strList.add("美男");
		strList.add("扮猪吃虎");
		strList.add("爽文");
	}

	/**
	 * 计算出始最大速度
	 */
	public float initVelo(float distance) {
		return (distance - 0.5f * mAcceleration * duringTime * duringTime)
		/ duringTime;
	}

	/**
	 * 设置初始状态
	 */
	public void setInitState() {
		mCurList.clear();
		mAimList.clear();
		mTime = 0;
		isMove = true;
		// 设置运动后的状态
		ArrayList<TransformState> keyPoints = DisplayScaler.hotspots;
		for (int i = 0; i < keyPoints.size(); i++) {
			TransformState state = null;
			if (i >= keyPoints.size()) {
				mAimList.add(keyPoints.get(i % keyPoints.size()));
			} else {
				mAimList.add(keyPoints.get(i));
			}
			((BitmapPair)mMoveImgList.get(i)).flag = 0;
			// 设置运动前的状态
			float inTranslateX = 0;
			float inTranslateY = 0;
			TransformState aim = (TransformState) mAimList.get(i);
			// i % 4 cycles the start edge so neighbouring tiles come from different sides. Left
			// and top starts lie up to 20 pixels outside the screen, in (−20, 0].
			if (i % 4 == 0)// 左进
			{
				inTranslateX = (float) (Math.random() * (-20));
				inTranslateY = (float) (Math.random() * screenHeight);
			} else if (i % 4 == 1)// 从下进
			{
				inTranslateX = (float) (Math.random() * screenWidth + 1);
				// Starts between the bottom edge and y = 2000: with screenHeight 800, y falls in
				// [800, 2000). On screens taller than 2000 the max term is 0 and y is exactly
				// screenHeight.
				inTranslateY = screenHeight + (float) (Math.random() * Math.max(0f, 2000 - screenHeight));
				// Redraws until the start point is below the screen; the start point above is
				// already at or below screenHeight, so it does not repeat.
				while (inTranslateY < screenHeight) {
					inTranslateY = (float) (Math.random() * 2000);
				}
			} else if (i % 4 == 2)// 右进
			{
				inTranslateX = screenWidth + (float) (Math.random() * Math.max(0f, 1000 - screenWidth));
				// Same rejection loop for the right side; the start point above is already at or
				// beyond screenWidth, so it does not repeat.
				while (inTranslateX < screenWidth) {
					inTranslateX = (float) (Math.random() * 1000);
				}
				inTranslateY = (float) (Math.random() * screenHeight);
			} else if (i % 4 == 3)// 从上进
			{
				inTranslateX = (float) (Math.random() * screenWidth);
				inTranslateY = (float) (Math.random() * (-20));
			}
			state = new TransformState(inTranslateX, inTranslateY);

			// dis is the vertical gap to the target. setScale receives the horizontal travel per
			// unit of vertical travel, setAlpha the gap and setRotation the start velocity. Start
			// (50, 900) and target (100, 300) give dis 600, scale about 0.083 and velocity
			// (600−135)/30 = 15.5.
			float dis = Math.abs(aim.translateY - state.translateY);
			state.setScale(Math.abs((aim.translateX - state.translateX) / dis));
			state.setAlpha(dis);
			state.setRotation(initVelo(dis));
			mCurList.add(state);
		}
		
		// Each call starts its own thread with this view.
		ScrollAnimationThread scrollAnimationThread = new ScrollAnimationThread(this);
		scrollAnimationThread.start();
	}

	public void setOnSearchViewListener(TextCallback l){
		listener = l;
	}
	/**
	 * strList becomes the caller's list itself, so an empty list is filled in place with the
	 * defaults by initDate, leaving keyWordSize at 0. Longer lists cap keyWordSize at 9.
	 * postInvalidate lets this run off the UI thread.
	 */
	public void setStringList(ArrayList list){
		strList = list;
		keyWordSize = strList.size();
		if(keyWordSize>9){
			keyWordSize = 9;
		}else if(keyWordSize==0){
			initDate();
		}
		mMoveImgList.clear();
		createKeyWordsBitmap();
		postInvalidate();
	}
	/**
	 * 设置贴图上面的文字
	 */
	public  Bitmap setTextOnImg(int type, String str, int size, int w, int h) {
		bgOne.setBounds(0, 0, w, h);
		bgTwo.setBounds(0, 0, w, h);
		selBg.setBounds(0, 0, w, h);
		
		Bitmap bt = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canas = new Canvas(bt);
		
		if(size%2 == 0){
			if(type == 1){
				bgOne.draw(canas);
			}else{
				selBg.draw(canas);
			}
		}else{
			if(type == 1){
				bgTwo.draw(canas);
			}
			else{
				selBg.draw(canas);
			}
		}
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(20*DisplayScaler.density);
		canas.drawText(str, 10* DisplayScaler.density, 20* DisplayScaler.density, paint);
		return bt;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float tx = event.getX();
	    float ty = event.getY();
	    if (!isMove && event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < Math.min(mCurList.size(), mMoveImgList.size()); i++) {
				TransformState state = (TransformState)mCurList.get(i);
				if (tx >= state.translateX
						&& tx<= state.translateX+((BitmapPair)mMoveImgList.get(i)).width
						&& ty >= state.translateY
						&& ty < state.translateY+((BitmapPair)mMoveImgList.get(i)).height) {
					((BitmapPair)mMoveImgList.get(i)).flag = 1;
					if(null!=listener){
						listener.onKeywordSelected((String)strList.get(i));
					}
				}
			}
			this.invalidate();
		}
		if (!isMove && event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = 0; i < Math.min(mCurList.size(), mMoveImgList.size()); i++) {
				((BitmapPair)mMoveImgList.get(i)).flag = 0;
			}
			this.invalidate();
		}
		return true;
	}
	
	/**
	 * 释放资源,销毁View
	 */
	public boolean recycle(){
		int len = mMoveImgList.size();
		for(int i=0; i<len; i++){
			BitmapPair bp = (BitmapPair)mMoveImgList.get(i);
			bp.flag = -1;
			
			Bitmap bm = bp.second;
			bp.second = null;
			recycleBitmap(bm);
			
			bm = bp.first;
			bp.first = null;
			recycleBitmap(bm);
		}
		mMoveImgList.clear();
		mAimList.clear();
		mCurList.clear();
		strList.clear();
		return false;
	}
}
