/*
 * Adds drag-to-reorder to the grid. A touch down on an unlocked item starts a drag, moves slide
 * that item with the finger while shiftItems animates the others into the slots they would take,
 * and a release commits the new order through moveItem. dragIndex, dropIndex and positions carry
 * this state between touch events, and notifyEnabled keeps the order listener to one call per
 * completed move.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Collections;

public class SubscribesView extends UnsubscribesView {
	/**
	 * Items with an index below this count cannot be picked up or used as a drop target; with 1,
	 * the first item stays fixed.
	 */
	protected int lockedCount = 1;
	protected int dragIndex = -1;
	protected int dropIndex = -1;
	protected boolean hasMoved = false;
	private int downX = 0;
	private int downY = 0;
	
	protected int animDuration = 200;
	/**
	 * Holds the visual slot each child was animated to by shiftItems; -1 means the child is shown
	 * at its own index.
	 */
	protected ArrayList<Integer> positions = new ArrayList<Integer>();
	
	protected boolean notifyEnabled = true;
	
	public interface OnOrderChangeListener {
		public void onOrderChanged();
	}
	
	public SubscribesView(Context context) {
		super(context);
	}

	public SubscribesView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubscribesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		setChildrenDrawingOrderEnabled(true);		
		
		handler.removeCallbacks(layoutTask);
		handler.postAtTime(layoutTask, SystemClock.uptimeMillis() + 500);		
	}
	
	/**
	 * Each run lays the children out again and then schedules itself 25 ms later.
	 */
	protected Runnable layoutTask = new Runnable() {
		public void run() {
			onLayout(true, getLeft(), getTop(), getRight(), getBottom());
			handler.postDelayed(this, 25);
		}
	};
	
	// the dragged item is drawn last so it stays on top
	@Override
	protected int getChildDrawingOrder(int childCount, int drawIndex) {
		// With a drag active, the dragged child takes the last draw slot and the children after it
		// move down one; for example, 4 children with dragIndex 1 are drawn in the order 0, 2, 3,
		// 1.
		if (dragIndex == -1) return drawIndex;
		
		if (drawIndex == childCount - 1) {
			return dragIndex;
		}
		
		if (drawIndex >= dragIndex) {
			return drawIndex + 1;
		}
		
		return drawIndex;
	}
	
	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		positions.add(-1);
		notifyOrderChanged();
	}
	
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		positions.remove(index);
		notifyOrderChanged();		
	}
	
	@Override
	protected boolean isDraggable(int index) {
		// Returning false for the dragged child makes onLayout skip it, so it stays where the
		// finger put it.
		return index != dragIndex;
	}

	@Override
	protected int insertIndexAt(int x, int y, boolean allowExceed) {

		if (rowAt(y, allowExceed) == -1) {
			return -1;
		}
		
		// Sampling a quarter item width to each side gives the same index over the middle of an
		// item, which returns -1; near an edge or a gap the two samples differ.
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
		// The dragged item still counts at its old index, so later targets shift down by one; for
		// example, with dragIndex 0, a left sample on item 2 and a right sample on item 3 give
		// target 3, then 2.
		if (dragIndex < targetIndex) {
			targetIndex--;
		}
		return targetIndex;
	}
	
	public boolean isLocked(int index) {
		return index < lockedCount;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		int n = action & MotionEvent.ACTION_MASK;
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (n) {
		case MotionEvent.ACTION_DOWN: {
			isTap = true;
			touchDownX = x;
			// downX and downY keep the real down point for tap detection, while touchDownX and
			// touchDownY are overwritten on every move.
			downX = x;
			touchDownY = y;
			downY = y;
			touching = true;
			hasMoved = false;
			
			int index = indexAtTouch(true);
			if (index != -1) {
				View view = getChildAt(index);
				if (!isLocked(index)) {
					dragIndex = index;
	        		animatePickup(dragIndex, view);
	        		return false;
				}
			}
			break;
		}
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (dragIndex != -1) {
				// Notifications are muted while the drop is applied and sent once after the drag
				// state is reset.
				notifyEnabled = false;
				View dragView = getChildAt(dragIndex);
				if (dropIndex != -1) {
					moveItem(dragIndex, dropIndex);
				} else {
					// No valid drop slot was reached, so the item snaps back to its grid position.
					Point origin = getItemOrigin(dragIndex);
					layoutChild(dragView, origin.x, origin.y, itemWidth, itemHeight);
				}
				dragView.clearAnimation();
				dropIndex = -1;
				dragIndex = -1;
				notifyEnabled = true;
				notifyOrderChanged();				
			}
			touching = false;
			
			if (isTap) {
				// Movement is the sum of the absolute x and y offsets from the down point. More than
				// 8 px ends the tap.
				int delta = Math.abs(x - downX) + Math.abs(y - downY);
				if (delta > 8 || delta < -8) {
					isTap = false;
				}
			}
			
			if (isTap) {
				return false;
			}
			
			break;
		}
		
		case MotionEvent.ACTION_MOVE: {
			if (dragIndex != -1) {
				View dragView = getChildAt(dragIndex);
				// The offset is measured from the previous move event, so the dragged child
				// follows the finger step by step.
				int left = (x - touchDownX) + dragView.getLeft();
				int top = (y - touchDownY) + dragView.getTop();
				
				layoutChild(dragView, left, top, itemWidth, itemHeight);
				
				int index = insertIndexAt(x, y, false);
				
				if (index != -1 && dropIndex != index) {
					// A locked slot is ignored, so no item can be moved into it.
					if (!isLocked(index)) {
						shiftItems(dragIndex, index);
						dropIndex = index;
					}
				}
			}
			
			if (isTap) {
				int delta = Math.abs(x - downX) + Math.abs(y - downY);
				if (delta > 8 || delta < -8) {
					isTap = false;
				}
			}
			
			touchDownX = x;
			touchDownY = y;
			
			break;
		}
		}
				
		return (dragIndex != -1);
	}

	protected void animatePickup(int index, View v) {
		AnimationSet animSet = new AnimationSet(true);
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.5f);
		alphaAnim.setDuration(animDuration);
		animSet.addAnimation(alphaAnim);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		
		v.clearAnimation();
		v.startAnimation(animSet);
	}
	
	protected void shiftItems(int from, int to) {
		
		int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			if (i == from)
				continue;
			View view = getChildAt(i);
			
			// This is the slot each other child takes if the dragged item moved from from to to;
			// for example, 1 to 3 moves children 2 and 3 to slots 1 and 2, and 3 to 1 moves
			// children 1 and 2 to slots 2 and 3.
			int offsetIndex = i;
			
			if (from < to) {
				if (i >= from + 1 && i <= to) {
					offsetIndex--;
				}
			} else if (to < from) {
				if (i >= to && i < from) {
					offsetIndex++;
				}
			}
			
			int originIndex = i;
			if (positions.get(i) != -1) {
				originIndex = positions.get(i);
			}
			
			if (originIndex != offsetIndex) {
				Point origin = getItemOrigin(originIndex);
				Point offset = getItemOrigin(offsetIndex);
				// TranslateAnimation offsets are relative to the laid-out position, so both slots
				// are turned into offsets from getLeft and getTop, and each animation starts
				// wherever the previous shift left the child.
				Point originOffset = new Point(origin.x - view.getLeft(), origin.y - view.getTop());
				Point newOffset = new Point(offset.x - view.getLeft(), offset.y - view.getTop());
				TranslateAnimation anim = new TranslateAnimation(
						originOffset.x,
						newOffset.x,
						originOffset.y,
						newOffset.y
				);
				anim.setDuration(animDuration);
				anim.setFillEnabled(true);
				anim.setFillAfter(true);
				view.clearAnimation();
				view.startAnimation(anim);
				
				positions.set(i, offsetIndex);				
			}
		}
	}
	
	protected void moveItem(int from, int to) {
		// Saving and restoring the flag lets onTouch keep notifications muted here and send its
		// own single call after the drag ends.
		boolean wasEnabled = notifyEnabled;
		notifyEnabled = false;
		int count = getChildCount();
		ArrayList<View> views = new ArrayList<View>();
		
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			view.clearAnimation();
			views.add(view);
		}
		
		removeAllViews();
		
		// Adjacent swaps move the dragged view to its target and keep the others in order; for
		// example, moving 1 to 3 turns A B C D into A C D B. A target equal to the count appends
		// the view.
		while (from != to) {
			if (to == count) {
				views.add(views.remove(from));
				from = to;
			} else if (from < to) {
				Collections.swap(views, from, from + 1);
				from++;
			} else if (from > to){
				Collections.swap(views, from, from - 1);
				from--;
			}
		}
		
		for (int i = 0; i < count; i++) {
			positions.set(i, -1);
			addView(views.get(i));
		}
		
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
		notifyEnabled = wasEnabled;
		notifyOrderChanged();
	}
	
	protected void notifyOrderChanged() {
		if (notifyEnabled && orderListener != null) {
			orderListener.onOrderChanged();
		}
	}
	
	private OnOrderChangeListener orderListener;
	
	public void setOrderListener(OnOrderChangeListener l) {
		orderListener = l;
	}
}
