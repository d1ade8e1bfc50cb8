/*
 * A TextView draws one scrolling MarqueeLine instead of its own text. A background thread redraws
 * the view and advances the line. startMove starts that thread only when none is recorded, and
 * stopMove lets it end. The thread holds the first frame for 1200 ms, then scrolls every 80 ms.
 */
package com.jb.ggbook.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jb.ggbook.mini.GGBookMini;
import com.jb.ggbook.mini.tool.R;

/**
 * 状态提示文本
 */
public class MarqueeText extends TextView implements Runnable {

	int SIZEY = GGBookMini.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.intro_textSize); //height: y 位置 
	int WIDTH = GGBookMini.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.intro_width);
	/**
	 * With a density of 2, the y offset here is 6 px and the scroll step speedValue is 4 px.
	 */
	private int value = (int) (3 * DisplayScaler.density); // y 偏移量
	private int speedValue = (int) (2 * DisplayScaler.density);

	private boolean isFirstRun = false;
	private volatile Thread mMarqueeThread = null;
	private volatile boolean mMarqueeFlag = false;
	private MarqueeLine text = new MarqueeLine(this, "", 0.0F, SIZEY + value, speedValue);

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CharSequence getMarqueeText(){
		return (null == text ? null:text.text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFFFF);
		this.text.draw(canvas);
	}

	@Override
	public void run() {
		/* 移动 状态显示：首帧停留较久，之后逐帧滚动 */
		try {
			// The loop exits at its next check once stopMove clears the flag or mMarqueeThread
			// refers to a different thread.
			while (mMarqueeFlag && Thread.currentThread() == mMarqueeThread) {
				this.postInvalidate();
				if (this.isFirstRun) {
					Thread.sleep(1200);
					this.isFirstRun = false;
				} else {
					Thread.sleep(80L);
				}
				this.text.scroll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setMarqueeText(String text){
		if(null != this.text){
			this.text.setText(text);
		}
	}

	public void startMove() {
		if (this.mMarqueeThread == null) {
			this.isFirstRun = true;
			this.mMarqueeFlag = true;
			this.mMarqueeThread = new Thread(this);
			this.mMarqueeThread.start();
		}
	}

	public void stopMove() {
		this.mMarqueeFlag = false;
		this.mMarqueeThread = null;
	}
}
