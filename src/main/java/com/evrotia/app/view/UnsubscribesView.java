/*
 * Lays fixed-size children out in a grid whose column count depends on the width, and maps touch
 * points back to child indexes. init scales the dp sizes by screen density, onMeasure and onLayout
 * use columnsFor and getItemOrigin for the grid, and columnAt, rowAt and indexAt do hit tests. The
 * view is its own touch and click listener: onTouch records the down point and whether the gesture
 * is still a tap, and onClick reports the item under that point to an
 * AdapterView.OnItemClickListener.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class UnsubscribesView extends ViewGroup implements View.OnClickListener, View.OnTouchListener {
	
	private AdapterView.OnItemClickListener itemClickListener;
	protected int columns = 1;
	
	protected int horizontalGap = 0;
	protected int verticalGap = 0;
	protected int defaultGap = 16;
	protected int itemWidth = 62;
	protected int itemHeight = 31;
	protected float density = 1;
	
	protected int touchDownX = -1;
	protected int touchDownY = -1;
	protected boolean isTap = true;
	protected boolean touching = false;
	
	/**
	 * Shared with subclasses to schedule work on the looper of the constructing thread.
	 */
	protected Handler handler = new Handler();

	public UnsubscribesView(Context context) {
		super(context);
		init(context);
	}
	
	public UnsubscribesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public UnsubscribesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	protected void init(Context context) {
		setOnTouchListener(this);
		super.setOnClickListener(this);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// densityDpi / 160 gives the dp-to-pixel factor; at 480 dpi it is 3, so the gap becomes 48
		// px and items become 186 × 93 px.
		density = dm.densityDpi / 160f;
		defaultGap = Math.round(defaultGap * density);
		itemWidth = Math.round(itemWidth * density);
		itemHeight = Math.round(itemHeight * density);
		verticalGap = defaultGap;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		
		if (width < horizontalGap) {
			return;
		}
		
		columns = columnsFor(width);
		int unitWidth = itemWidth;
		// Spare width is split evenly into columns + 1 gaps; for example, 1080 px with 4 columns
		// of 186 px gives (1080 − 744) / 5 = 67 px.
		horizontalGap = (width - (columns * unitWidth)) / (columns + 1);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (isDraggable(i)) {
				Point origin = getItemOrigin(i);
				View view = getChildAt(i);
				layoutChild(view, origin.x, origin.y, unitWidth, itemHeight);
			}			
		}
	}

	protected boolean isDraggable(int index) {
		return true;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = 0;
		
		int hightMode = MeasureSpec.getMode(hightMeasureSpec);
		int hightSize = MeasureSpec.getSize(hightMeasureSpec);
		
		// height starts as the parent's size, or 0 when UNSPECIFIED, and the grid height replaces
		// it unless the mode is EXACTLY.
		if (hightMode != MeasureSpec.UNSPECIFIED) {
			height = hightSize;
		}
		
		boolean needMeasure = hightMode != MeasureSpec.EXACTLY;
		
		if (needMeasure) {
			int n = getChildCount();
			int totalColumns = columnsFor(width);
			// Rounds up: 6 items in 4 columns give 2 rows and, at density 3, (48 + 93) × 2 + 48 =
			// 330 px; with no children the height is a single gap.
			int rows = (n + totalColumns - 1) / totalColumns;			
			height = (verticalGap + itemHeight) * rows + verticalGap;
		}
		
		setMeasuredDimension(width, height);
	}
	
	protected void layoutChild(View view, int x, int y, int width, int height) {
		// Each child is measured at most the cell size and then placed in exactly that rectangle.
		view.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		view.layout(x, y, x + width, y + height);
	}
	
	private int columnsFor(int width) {
		int columns = 0;
		int columnWidth = itemWidth + defaultGap;
		int remainWidth = width;

		// always yields at least one column
		do {
			// Counts the item-plus-gap widths that fit: at 1080 px with 234 px per column the
			// remainder goes 846, 612, 378, 144, giving 4 columns.
			remainWidth -= columnWidth;
			columns++;
		} while (remainWidth > columnWidth);

		return columns;
	}

	protected Point getItemOrigin(int i) {
		// Cells are row-major: index 5 with 4 columns is column 1, row 1, so at the sizes above
		// its origin is (67 + 253, 48 + 141) = (320, 189).
		int column = i % columns;
		int row = i / columns;
		
		int width = itemWidth + horizontalGap;
		int height = itemHeight + verticalGap;
		
		return new Point(horizontalGap + width * column, verticalGap + height * row);
	}

	public int indexAt(int x, int y, boolean allowExceed) {
		int column = columnAt(x, allowExceed);
		if (column == -1)
			return -1;

		int row = rowAt(y, allowExceed);
		if (row == -1)
			return -1;

		int index = row * columns + column;
		
		int n = getChildCount();
		
		// Cells past the last child, such as the empty cells in the final row, give -1.
		return index < n ? index : -1;
	}

	protected int columnAt(int x, boolean allowExceed) {
		
		int width = itemWidth + horizontalGap;
		
		// In strict mode only points on an item hit, and gaps give -1. Otherwise each column also
		// claims the gap after it, shifted left by half a gap, so a point in a gap goes to the
		// nearer item.
		if (!allowExceed) {
			x -= horizontalGap;
			
			for (int column = 0; x > 0; column++) {
				if (x < itemWidth)
					return column;
				x -= width;
			}			
		} else {
			x -= horizontalGap / 2;
			if (x < 0) {
				return -1;
			}
			
			for (int column = 0; x > 0; column++) {
				if (x < width)
					return column;
				x -= width;
			}
		}
		
		return -1;
	}

	protected int rowAt(int y, boolean allowExceed) {
		
		int gridHeight = itemHeight + verticalGap;
		
		if (!allowExceed) {
			y -= verticalGap;
			
			for (int row = 0; y > 0; row++) {
				if (y < itemHeight)
					return row;
				y -= gridHeight;
			}			
		} else {
			y -= verticalGap / 2;
			if (y < 0) {
				return -1;
			}
			
			for (int row = 0; y > 0; row++) {
				if (y < gridHeight)
					return row;
				y -= gridHeight;
			}
		}
		
		return -1;
	}
	
	protected int insertIndexAt(int x, int y, boolean allowExceed) {

		if (rowAt(y, allowExceed) == -1) {
			return -1;
		}
		
		int leftIndex = indexAt(x - itemWidth/4, y, allowExceed);
		int rightIndex = indexAt(x + itemWidth/4, y, allowExceed);
		
		if (leftIndex == -1 && rightIndex == -1) {
			return -1;
		}
		
		if (leftIndex == rightIndex) {
			return -1;
		}
		
		int targetIndex = -1;		
		if (rightIndex > -1) {
			targetIndex = rightIndex;
		} else if (leftIndex > -1) {
			targetIndex = leftIndex + 1;
		}
		if (-1 < targetIndex) {
			targetIndex--;
		}
		return targetIndex;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int n = action & MotionEvent.ACTION_MASK;
		
		switch (n) {
		case MotionEvent.ACTION_DOWN: {
			isTap = true;
			touchDownX = (int)event.getX();
			touchDownY = (int)event.getY();
			touching = true;
			break;
		}
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			touching = false;
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			int delta = touchDownY - (int)event.getY();
			
			// Only vertical movement of more than 2 px ends a tap here, so horizontal slides still
			// count as taps.
			if (Math.abs(delta) > 2) {
				isTap = false;
			}
			break;
		}
		}
		
		// Always returns false, so the view's own touch handling still runs and can deliver
		// onClick.
		return false;
	}
	
	public int indexAtTouch(boolean allowExceed) {
		return indexAt(touchDownX, touchDownY, allowExceed);
	}

	@Override
	public void onClick(View v) {
		if (isTap && itemClickListener != null) {
			int index = indexAtTouch(true);
			if (index != -1) {
				// The parent argument is null and the id is the row; for example, index 5 with 4
				// columns passes id 1.
				itemClickListener.onItemClick(null, getChildAt(index), index, index / columns);
			}
		}
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}
}
