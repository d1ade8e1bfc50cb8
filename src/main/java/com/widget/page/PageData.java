/*
 * Holds one page of a paged view: its wrapping layout, its links to neighboring pages in four
 * directions, and a list of touch regions, each with an animation and a direction code. PageView
 * links pages with setNeighbor, calls findRegionAt on touch down to choose a region, then reads
 * that region's animation and axis through getDraw and getAxis. Direction codes are 0 left, 1
 * right, 2 up and 3 down. Axis 0 is horizontal and axis 1 is vertical, and the static helpers
 * convert between the codes and axis/sign pairs.
 */
package com.widget.page;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jb.page.turn.PageAnimation;

import java.util.ArrayList;
import java.util.List;

public class PageData {
	// 与这个面板相邻的面板
	private PageData leftPage, rightPage, upPage, downPage;
	// 启用的移动方向
	private boolean[] enabledDirections = { true, true, true, true };
	// 画笔与区域的对应关系
	private List draws = new ArrayList();
	/**
	 * regions, draws and directions are parallel lists, so index i in each describes the same
	 * region; addRegion and clear keep their lengths equal.
	 */
	private List regions = new ArrayList();
	private List directions = new ArrayList();
	private ViewGroup layout;
	/**
	 * A value of -1 means no region is selected; getDraw then returns null.
	 */
	private int selectedIndex = -1;

	/**
	 * For example, axis 1 with sign -1 gives 2 (up), and a sign of 0 gives -1.
	 */
	public static int toDirection(int axis, int sign) {
		if (axis == 0 && sign == 1) {
			return 1;
		}
		if (axis == 0 && sign == -1) {
			return 0;
		}
		if (axis == 1 && sign == 1) {
			return 3;
		}
		if (axis == 1 && sign == -1) {
			return 2;
		}
		return -1;
	}

	public static int opposite(int direction) {
		if (direction == 0) {
			return 1;
		}
		if (direction == 1) {
			return 0;
		}
		if (direction == 2) {
			return 3;
		}
		if (direction == 3) {
			return 2;
		}
		// Codes outside 0..3, such as -1, come back unchanged.
		return direction;
	}

	public static int axisOf(int direction) {
		if (direction == 0 || direction == 1) {
			return 0;
		}
		if (direction == 2 || direction == 3) {
			return 1;
		}
		return -1;
	}

	public static int signOf(int direction) {
		if (direction == 3 || direction == 1) {
			return 1;
		} else if (direction == 2 || direction == 0) {
			return -1;
		} else {
			// Unknown codes, including -1, yield sign 0.
			return 0;
		}
	}

	private PageData() {
	}

	public PageData(Context context, View view) {
		this();
		layout = new PageLayout(context, this, view);
	}

	/**
	 * Regions are checked in insertion order, so the earliest added region wins where regions
	 * overlap. Coordinates are truncated to int, and a miss returns null while leaving
	 * selectedIndex as it was.
	 */
	public Rect findRegionAt(float x, float y) {
		int size = regions.size();
		for (int i = 0; i < size; i++) {
			Rect rect = (Rect) regions.get(i);
			if (rect != null && rect.contains((int) x, (int) y)) {
				selectedIndex = i;
				return rect;
			}
		}
		return null;
	}

	public ViewGroup getLayout() {
		return layout;
	}

	public int getWidth() {
		return layout.getWidth();
	}

	public int getHeight() {
		return layout.getHeight();
	}

	/**
	 * 清除状态,恢复初始状态
	 */
	public void clear() {
		regions.clear();
		draws.clear();
		directions.clear();
		resetSelection();
	}

	public void resetSelection() {
		selectedIndex = -1;
	}

	public PageAnimation getDraw(int index) {
		return index >= 0 && index < draws.size() ? (PageAnimation) draws.get(index) : null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public void setNeighbor(int direction, PageData page) {
		if (direction == 0) {
			leftPage = page;
		} else if (direction == 1) {
			rightPage = page;
		} else if (direction == 2) {
			upPage = page;
		} else if (direction == 3) {
			downPage = page;
		}
	}

	public PageData getNeighbor(int direction) {
		if (direction == 0) {
			return leftPage;
		} else if (direction == 1) {
			return rightPage;
		} else if (direction == 2) {
			return upPage;
		} else if (direction == 3) {
			return downPage;
		} else {
			return null;
		}
	}

	/**
	 * 获得向un_oppsite移动的邻居,有可能为null或者是右面或者下面的邻居
	 */
	public PageData getForwardNeighbor(int un_oppsite) {
		// The argument is an axis, not a direction code: axis 0 gives the right neighbor and axis
		// 1 the lower one, which are the positive-sign moves used by PageView.onTabPage.
		if (un_oppsite == 0) {
			// 返回它右面的面板
			return rightPage;
		}
		if (un_oppsite == 1) {
			// 返回它下面的面板
			return downPage;
		}
		return null;
	}

	/**
	 * 获得向opposite移动的邻居,正常情况下返回的是左面和上面的邻居
	 */
	public PageData getBackwardNeighbor(int opposite) {
		// Axis 0 gives the left neighbor and axis 1 the upper one, which are the negative-sign
		// moves.
		if (opposite == 0) {
			return leftPage;
		}
		if (opposite == 1) {
			return upPage;
		}
		return null;
	}

	public boolean isDirectionEnabled(int direction) {
		// direction must be 0..3 or the array access throws; all four directions start enabled.
		return enabledDirections[direction];
	}

	public void addRegion(Rect area, PageAnimation draw, int direction) {
		regions.add(area);
		draws.add(draw);
		directions.add(direction);
	}

	public int getAxis(int index) {
		// index must be a valid region index; -1 throws from the list.
		return axisOf((Integer) directions.get(index));
	}

	public TouchInterceptor getInterceptor() {
		// With the public constructor the layout is a PageLayout, so this returns it rather than
		// null.
		return layout instanceof TouchInterceptor ? ((TouchInterceptor) layout) : null;
	}

	// 负责拦截事件
	public static class PageLayout extends FrameLayout implements TouchInterceptor {

		private View child;
		private PageData page;

		public PageLayout(Context context, PageData page, View child) {
			super(context);
			// -1 is MATCH_PARENT for both width and height, so the page fills its host.
			setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
			this.child = child;
			this.page = page;
			addView(child);
		}

		@Override
		public boolean canbeIntercept(MotionEvent ev) {
			// A wrapped child that implements TouchInterceptor can veto interception by PageView;
			// any other child allows it.
			if (child instanceof TouchInterceptor) {
				TouchInterceptor interceptor = (TouchInterceptor) child;
				return interceptor.canbeIntercept(ev);
			}
			return true;
		}

		public PageData getPageData() {
			return page;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// 消费所有触摸事件
			return true;
		}

	}
}
