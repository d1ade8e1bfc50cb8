/*
 * Hosts PageData layouts as children, shows the current page and turns to a neighboring page
 * either at once or through the selected region's PageAnimation. A touch down inside a region
 * records the start point; a drag past the touch slop along that region's axis calls begin on the
 * animation and enters STATE_SCROLL. Later moves, a release with velocity and a cancel are passed
 * to the animation, and onDrawStop returns to STATE_IDLE. onTabPage switches mCurrentPage and
 * tells the PageListener. All pages stay visible while scrolling, and only the current page is
 * visible when idle.
 */
package com.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jb.page.turn.PageAnimation;
import com.jb.page.turn.PageHost;

public class PageView extends FrameLayout implements PageHost, TouchInterceptor {

	private static final byte EVENT_ADD_VIEW = 1;
	private static final byte EVENT_DELETE_VIEW = 2;
	private static final byte EVENT_UPDATE_VIEW = 3;
	public static final byte STATE_IDLE = 1;
	public static final byte STATE_SCROLL = 4;
	// 记录touch位置
	private float mLastMotionX, mLastMotionY;
	/**
	 * mMaximumVelocity holds the scaled minimum fling velocity, which is later passed as the units
	 * argument of computeCurrentVelocity.
	 */
	private int mTouchSlop, mMaximumVelocity;
	// 当前面板
	private PageData mCurrentPage = null;
	// 记录状态
	private byte mState = STATE_IDLE;
	// 面板换页监听器
	private PageListener mListener;
	// 手势滑动跟踪器
	private VelocityTracker mVelocityTracker;

	public PageView(Context context) {
		super(context);
		initData();
	}

	public PageView(Context context, AttributeSet set) {
		super(context, set);
		initData();
	}

	/**
	 * Needs a non-null mCurrentPage, and returns null while no region is selected.
	 */
	private PageAnimation getCurrentDraw() {
		PageData page = mCurrentPage;
		return page.getDraw(page.getSelectedIndex());
	}

	private boolean hasLastMotion() {
		// UP and CANCEL set both coordinates to -1, so this stays false until a DOWN inside a
		// region records a position.
		return mLastMotionX > 0 && mLastMotionY > 0;
	}

	private void initData() {
		ViewConfiguration config = ViewConfiguration.get(getContext());
		mTouchSlop = config.getScaledTouchSlop();
		mMaximumVelocity = config.getScaledMinimumFlingVelocity();
	}

	private void notifyOnPageChanged(PageData page, int axis, int sign) {
		// 前面切换的页还是后面切换的都有可能激发换页事件
		// 但是如果页面还没有添加到面板上的话就不要激发
		if (mListener != null && page != null) {
			View view = page.getLayout().getChildAt(0);
			if (page.equals(mCurrentPage) && view != null) {
				// For example, a forward horizontal move (axis 0, sign 1) gives direction 1, whose
				// opposite is 0: the previous page lies to the left. The first page, added with
				// sign 0, reports -1.
				int direction = PageData.opposite(PageData.toDirection(axis, sign));
				mListener.onPageChanged(page, direction);
			}
		}
	}

	/**
	 * 激化页面切换,注意newDirection是要切换到newDirection方向的面板,A->B,返回到A就是B<-A而不是A->B
	 */
	private void onTabPage(int newDirection) {
		// For example, direction 2 (up) gives axis 1 and sign -1, which selects
		// getBackwardNeighbor(1), the upper page.
		int axis = PageData.axisOf(newDirection);
		int sign = PageData.signOf(newDirection);
		onTabPage(axis, sign);
		mState = STATE_IDLE;
	}

	private void setAllChildVisible() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
		}
	}

	private void setOnlyCurrentPageVisible() {
		if (mCurrentPage != null) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.setVisibility(View.INVISIBLE);
			}
			View view = mCurrentPage.getLayout();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	private void slide2Page(int direction) {
		PageData page = mCurrentPage.getNeighbor(direction);
		if (page != null) {
			// Programmatic slides always use the page's first region animation.
			mCurrentPage.setSelectedIndex(0);
			PageAnimation draw = getCurrentDraw();
			if (draw != null) {
				int axis = PageData.axisOf(direction);
				int sign = PageData.signOf(direction);
				// The animation gets a synthetic one-pixel drag from (0,0) against the travel
				// direction. For direction 1 this is (-1,-1) on axis 0, and onFling(1) then
				// completes it.
				int dx = sign == 1 ? -1 : 1;
				int dy = sign == 1 ? -1 : 1;
				if (draw.begin(axis, 0, 0, dx, dy, this)) {
					mState = STATE_SCROLL;
					setAllChildVisible();
					draw.onFling(sign);
					invalidate();
				}
			}
		}
	}

	public void addPage(PageData page, int _direction, boolean autoScroll, boolean autoChangeState) {
		View view = page.getLayout();
		addView(view);
		// The first page added becomes current whatever _direction is, and it is never linked as a
		// neighbor.
		if (mCurrentPage == null) {
			// 当前面板为空就不需要换页之类的处理
			mCurrentPage = page;
			notifyOnPageChanged(mCurrentPage, 0, 0);
		} else if (mCurrentPage.isDirectionEnabled(_direction)) {
			// Links are made in both directions, so a later turn back finds the original page. If
			// the direction is disabled, the view is added but stays unlinked.
			mCurrentPage.setNeighbor(_direction, page);
			page.setNeighbor(PageData.opposite(_direction), mCurrentPage);
			if (autoScroll) {
				if (autoChangeState) {
					slide2Page(_direction);
					// Returning skips setOnlyCurrentPageVisible, because onDrawStop hides the
					// other pages when the animation ends.
					return;
				}
				onTabPage(_direction);
			}
			setOnlyCurrentPageVisible();
		}
	}

	@Override
	public boolean canbeIntercept(MotionEvent ev) {
		// This goes through onInterceptTouchEvent, so asking can also record a touch position or
		// start a scroll.
		return !onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mCurrentPage != null) {
			// When idle, only the current page's layout is drawn, even though every page is a
			// child.
			if (mState == STATE_IDLE) {
				// idle状态,直接画当前面板
				drawChild(canvas, mCurrentPage.getLayout(), getDrawingTime());
			} else {
				PageAnimation draw = getCurrentDraw();
				if (draw == null || !draw.draw(canvas)) {
					// 动画没有绘制时画当前面板
					drawChild(canvas, mCurrentPage.getLayout(), getDrawingTime());
				}
			}
		}
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public PageData getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public PageView getDrawingObserver() {
		return this;
	}

	public boolean isAnimating() {
		return mState != STATE_IDLE;
	}

	@Override
	public void onDrawStop(PageAnimation draw) {
		// 结束画动画
		draw.setHost(null);
		// 保证滚动会停下来
		mState = STATE_IDLE;
		setOnlyCurrentPageVisible();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mCurrentPage == null) {
			return false;
		}
		// Once scrolling, every event is intercepted, so onTouchEvent receives the rest of the
		// gesture.
		if (mState != STATE_IDLE) {
			return true;
		}
		PageData page = mCurrentPage;
		TouchInterceptor interceptor = page.getInterceptor();
		// The page's content may refuse, and then the event goes to the child unchanged.
		if (interceptor != null && !interceptor.canbeIntercept(ev)) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down outside every region records nothing, so the following moves cannot start a
			// turn.
			if (page.findRegionAt(x, y) != null) {
				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mLastMotionX = mLastMotionY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (hasLastMotion()) {
				// 可能是横向的转页也可能是上下翻篇
				if (page.getSelectedIndex() == -1) {
					// 没有点中任何区域
					break;
				}
				int dx = (int) Math.abs(x - mLastMotionX);
				int dy = (int) Math.abs(y - mLastMotionY);
				// The larger delta wins only past the slop: with a slop of 8, dx=20 and dy=5 count
				// as a horizontal move, and dx=dy counts as neither.
				boolean xMoved = dx > mTouchSlop && dx > dy;
				boolean yMoved = dy > mTouchSlop && dy > dx;
				// The axis comes from the selected region, whose animation getCurrentDraw returns.
				int axis = page.getAxis(page.getSelectedIndex());
				if ((xMoved && axis == 0) || ((yMoved && axis == 1))) {
					boolean scrolling = getCurrentDraw().begin(axis, mLastMotionX, mLastMotionY, x, y, this);
					if (scrolling) {
						mState = STATE_SCROLL;
						setAllChildVisible();
					}
				}
			}
			break;
		default:
			break;
		}
		// True from the move that starts the animation onward, so the child stops receiving this
		// gesture.
		return mState != STATE_IDLE;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onTabPage(int axis, int sign) {
		if (sign == 1 && mCurrentPage.getForwardNeighbor(axis) != null) {
			// A sign of 0, or a missing neighbor, leaves the current page unchanged.
			mCurrentPage = mCurrentPage.getForwardNeighbor(axis);
			notifyOnPageChanged(mCurrentPage, axis, sign);
		} else if (sign == -1 && mCurrentPage.getBackwardNeighbor(axis) != null) {
			mCurrentPage = mCurrentPage.getBackwardNeighbor(axis);
			notifyOnPageChanged(mCurrentPage, axis, sign);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCurrentPage == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			// Created on demand and recycled only when a scrolling gesture is released.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			if (hasLastMotion() && mState == STATE_SCROLL) {
				// A canceled drag settles as a release without speed would; onDrawStop then ends it.
				getCurrentDraw().scrollBy(0, 0);
				invalidate();
			}
			mLastMotionX = mLastMotionY = -1;
			break;
		case MotionEvent.ACTION_UP:
			if (hasLastMotion()) {
				if (mState == STATE_SCROLL) {
					// 抬起时按滑动速度继续滚动
					VelocityTracker tracker = mVelocityTracker;
					tracker.computeCurrentVelocity(mMaximumVelocity);
					int vx = (int) tracker.getXVelocity();
					int vy = (int) tracker.getYVelocity();
					// The release velocity lets the animation settle forward or back; redrawing
					// continues until it calls onDrawStop.
					getCurrentDraw().scrollBy(vx, vy);
					invalidate();
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}
				}
			}
			mLastMotionX = mLastMotionY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (hasLastMotion()) {
				if (mState == STATE_SCROLL) {
					PageAnimation draw = getCurrentDraw();
					draw.onMove(x, y);
					invalidate();
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed while a page exists, including those that arrive outside a
		// scroll.
		return true;
	}

	public void setPageViewListener(PageListener listener) {
		mListener = listener;
	}

	/**
	 * With scroll the turn is animated through the first region; without it the page switches at
	 * once and the others are hidden.
	 */
	public void slide(int direction, boolean scroll) {
		if (scroll) {
			slide2Page(direction);
		} else {
			onTabPage(direction);
			setOnlyCurrentPageVisible();
		}
	}

}
