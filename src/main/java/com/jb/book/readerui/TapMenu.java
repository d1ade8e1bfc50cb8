/*
 * Draws a horizontal row of text labels inside a popup window and reports which label is tapped.
 * Callers add LabelItem entries, then showMenu lays them out in cells, sizes the popup, and picks
 * the background, baseline and highlight band for the top or non-top variant. Touches highlight
 * the pressed cell, and TapMenuGestureListener turns a single tap into a listener call. The label
 * list and popup are static, so every constructor replaces the shared list and the static dismiss
 * empties it.
 */
package com.jb.book.readerui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.jb.book.settings.Counters;
import com.jb.ggbook.mini.tool.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TapMenu extends View {
	TapMenuListener mListener;
	private Context mContext;
	int mMenuType;
	/**
	 * Static and replaced by every constructor, so the newest instance's items are what every
	 * instance and the gesture listener see.
	 */
	static List mMenu;// 标签列表
	private Paint mPaint;
	private GestureDetector mDetector;

	/**
	 * Latest popup shown. It is cleared by its own dismiss listener, so isshowing and dismiss act
	 * only on that popup.
	 */
	private static PopupWindow mPopW;

	/**
	 * Spacing in pixels. EDGEMARGIN pads both ends, MIDDLEMARGIN and MAXMARGIN are the smallest
	 * and largest gaps between labels, and DefWidth caps a cell when labels must be truncated.
	 */
	public static final int EDGEMARGIN = 10;
	public static final int MIDDLEMARGIN = 10;
	public static final int MAXMARGIN = 20;
	public static final int DefWidth = 120;

	/**
	 * Height is the popup height. IMGH is the height the pin constants are measured against, so
	 * pin sizes scale by Height / IMGH.
	 */
	public int TEXTSIZE = 24;
	public int Height = 84;
	public int IMGH = 84;

	/**
	 * Pin heights are given at the IMGH scale; for example, with Height 126 the top pin becomes 20
	 * * 126 / 84 = 30.
	 */
	private static final int TOPPINH = 20;
	private static final int BottomPINH = 17;
	private static final int SELCOLOR = 0xFF1EB9F2;

	/**
	 * Set by layout and showMenu for drawing: popup width, text baseline, pressed index (-1 when
	 * none) and highlight band.
	 */
	private int mWidth = 0;
	private int mTextYPos = 0;
	private int mSelIndex = -1;
	private int mSelRectTop = 0;
	private int mSelRectBottom = 0;

	public TapMenu(Context context, TapMenuListener listener, int type,
			int menuHeight, int textsize) {
		super(context);
		Height = menuHeight;
		TEXTSIZE = textsize;
		mListener = listener;
		mContext = context;
		mPaint = new Paint();
		mPaint.setTextSize(this.TEXTSIZE);
		mPaint.setAntiAlias(true);
		mMenu = new ArrayList();
		mMenuType = type;

		TapMenuGestureListener gestureListener = new TapMenuGestureListener(
				this);
		mDetector = new GestureDetector(gestureListener);
	}

	/**
	 * Empties the shared label list before dismissing, so items must be added again for the next
	 * show. Does nothing when no popup is tracked.
	 */
	public static void dismiss() {
		if (mPopW != null) {
			mMenu.clear();
			mPopW.dismiss();
		}
	}

	public static boolean isshowing() {
		if (mPopW == null)
			return false;
		else
			return mPopW.isShowing();
	}

	/**
	 * Cell bounds are strict, so an x on a cell edge or outside every cell yields -1, and the
	 * first matching cell wins.
	 */
	final int searchTapItem(int x) {
		int ql = -1;

		for (int i = 0; i < mMenu.size(); i++) {
			LabelItem it = (LabelItem) mMenu.get(i);
			if ((x > it.startOffset) && (x < it.endOffset)) {
				ql = i;
				break;
			}
		}
		return ql;
	}

	public boolean addItem(LabelItem item) {
		return mMenu.add(item);
	}

	/**
	 * Chooses spacing so the labels fit. For example, widths 50, 60 and 40 give tw = 20 + 150 =
	 * 170. With 400 pixels available, 170 + 20 * 2 = 210 fits, so the gap is 20 and the cells span
	 * 10-80, 80-160 and 160-220, for a popup width of 230. An empty list returns early and leaves
	 * the previous width.
	 */
	public void layout() {
		if (mMenu == null || mMenu.size() <= 0)
			return;

		int caps = mMenu.size();

		// Available width is Counters.countA less 40 pixels.
		final int widthMenu = Counters.countA - 40;
		int tw = EDGEMARGIN * 2;
		for (Iterator it = mMenu.iterator(); it.hasNext();) {
			LabelItem ql = (LabelItem) (it.next());
			ql.endOffset = (int) mPaint.measureText(ql.text);
			tw += ql.endOffset;
		}

		if (tw + MIDDLEMARGIN * (mMenu.size() - 1) <= widthMenu) {
			int margin = MIDDLEMARGIN;
			if (tw + MAXMARGIN * (mMenu.size() - 1) <= widthMenu)
				margin = MAXMARGIN;
			int sl = EDGEMARGIN;
			for (Iterator it = mMenu.iterator(); it.hasNext();) {
				LabelItem ql = (LabelItem) (it.next());
				ql.startOffset = sl;
				// endOffset held the text width, so each cell covers the text plus the gap, and
				// the next cell starts where this one ends.
				ql.endOffset += sl + margin;
				sl = ql.endOffset;
			}
			// Equals the last cell's end plus the right EDGEMARGIN.
			mWidth = tw + margin * mMenu.size();
		} else {
			// Equal-width cells when even the smallest gap does not fit. For example, 8 labels in
			// 400 pixels give 400 / 8 - 2 = 48 per cell and a width of 8 * 48 + 20 = 404. DefWidth
			// applies only when cells would exceed 120.
			int cw = (widthMenu / caps) - 2;
			if (cw > DefWidth)
				cw = DefWidth;
			int startX = EDGEMARGIN;
			for (Iterator it = mMenu.iterator(); it.hasNext();) {
				LabelItem ql = (LabelItem) (it.next());
				int tmpWidth = 0;
				String str = ql.text;
				// Sums character widths and cuts the text before the character that reaches the
				// cell width; text that fits stays whole. ql.text is overwritten, so the cut
				// persists.
				for (int i = 0; i < str.length(); i++) {
					tmpWidth += mPaint.measureText(str, i, i + 1);
					if (tmpWidth >= cw) {
						ql.text = str.substring(0, i);
						break;
					}
				}
				ql.startOffset = startX;
				ql.endOffset = startX + cw;
				startX += cw;
			}
			mWidth = cw * caps + EDGEMARGIN * 2;
		}

	}

	/**
	 * Paints the pressed cell's highlight first, then every label in white at the baseline set by
	 * showMenu.
	 */
	protected void onDraw(Canvas canvas) {
		if (mMenu == null)
			return;

		if (mSelIndex != -1) {
			mPaint.setColor(SELCOLOR);
			LabelItem it = (LabelItem) (mMenu.get(mSelIndex));
			canvas.drawRect(it.startOffset, mSelRectTop, it.endOffset,
					mSelRectBottom, mPaint);
		}

		mPaint.setColor(Color.WHITE);
		for (Iterator itt = mMenu.iterator(); itt.hasNext();) {
			LabelItem ql = (LabelItem) (itt.next());
			int w = (int) mPaint.measureText(ql.text);
			// Centers the text in its cell; a cell from 10 to 80 with text 50 wide starts drawing
			// at 20.
			int startX = ql.startOffset + ((ql.endOffset - ql.startOffset - w) >> 1);
			canvas.drawText(ql.text, startX, mTextYPos, mPaint);
		}
	}

	/**
	 * The gesture detector sees every event first for tap detection. This method only drives the
	 * highlight, and it returns true so the view keeps receiving the gesture.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mSelIndex = searchTapItem((int) event.getX());
			postInvalidate();

		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP) {
			mSelIndex = -1;
			postInvalidate();
		}
		return true;
	}

	/**
	 * Call after adding items, because layout here measures them to set the popup width.
	 */
	public void showMenu(View parent, int y, boolean top) {
		layout();

		final PopupWindow popup = new PopupWindow(mContext);
		mPopW = popup;
		// The static reference is dropped once this popup is dismissed, so it keeps no context.
		mPopW.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if (mPopW == popup)
					mPopW = null;
			}
		});
		mPopW.setContentView(this);
		mPopW.setWidth(mWidth);
		mPopW.setHeight(Height);
		this.setPadding(0, 0, 0, 0);
		if (top) {
			mPopW.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.label_menu));
			final int hint = (int) mPaint.ascent();
			// The text is centered in the space above the scaled top pin. The ascent is negative,
			// so subtracting it moves the baseline down to the text's top.
			mTextYPos = ((Height - TEXTSIZE - TOPPINH * Height / IMGH) >> 1)
					- hint;
			// The highlight runs from 5 scaled units below the top down to the top of the pin.
			mSelRectTop = (5 * Height / IMGH);
			mSelRectBottom = Height - (TOPPINH * Height / IMGH);
		} else {
			mPopW.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.label_menu_top));
			final int hint = (int) mPaint.ascent();
			// The text sits below a scaled BottomPINH pin and is centered in the rest. The
			// highlight runs from that pin down to 7 scaled units above the bottom.
			mTextYPos = BottomPINH * Height / IMGH
					+ ((Height - TEXTSIZE - BottomPINH * Height / IMGH) >> 1)
					- hint;
			mSelRectTop = BottomPINH * Height / IMGH;
			mSelRectBottom = Height - (7 * Height / IMGH);
		}
		// A y of -1 centers the popup in the parent. Any other y places it horizontally centered
		// at that offset from the top.
		if (y == -1)
			mPopW.showAtLocation(parent, Gravity.CENTER, 0, 0);
		else
			mPopW.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y);
		// Outside touches are enabled after showing, and update applies that setting to the
		// visible popup.
		mPopW.setOutsideTouchable(true);
		mPopW.update();
	}
}
