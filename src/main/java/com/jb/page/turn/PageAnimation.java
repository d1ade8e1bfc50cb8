/*
 * Drives one page turn as a signed progress value, where 1 is fully turned toward the forward
 * neighbor, -1 toward the backward one and 0 is at rest. A session starts with begin(), which
 * records the orientation, the touch point and the host. onMove() then recomputes progress from
 * the drag. onFling() or scrollBy() hands off to startAnimation(), which picks an animation
 * direction and a duration at 300 ms per full page. From then on draw() advances progress by
 * drawing time, calls the subclass drawPage() and requests frames until endTime; the next draw()
 * reports onTabPage() when the animation ran in the locked direction, then reset() ends the
 * session.
 */
package com.jb.page.turn;

import android.graphics.Canvas;

import com.widget.page.PageData;

public abstract class PageAnimation {
	/**
	 * Positive while turning toward the forward neighbor and negative toward the backward one;
	 * drawPage() reads it as a fraction of the page size.
	 */
	protected float progress = 0.0f;
	// 0 为水平方向，1 为垂直方向，-1 为无效
	protected int orientation = -1;

	/**
	 * Direction the turn is committed to: 1 forward, -1 backward, 0 unset until updateDirection()
	 * fills it.
	 */
	protected int lockedDirection = 0;
	/**
	 * Latest movement direction from updateDirection(); it can differ from lockedDirection while
	 * the finger reverses.
	 */
	protected int direction = 0;

	protected PageHost host;


	/**
	 * Drag anchor and latest touch point, truncated to int and -1 outside a session;
	 * computeProgress() uses their difference.
	 */
	protected int startX = -1;
	protected int startY = -1;
	protected int currentX = -1;
	protected int currentY = -1;

	private boolean isAnimating = false;
	/**
	 * Animation clock: lastTime stays -1 until the first animated frame, which sets endTime to
	 * lastTime plus duration.
	 */
	private long lastTime = -1;
	private long endTime = -1;
	private long duration = -1;
	/**
	 * Direction the release animation moves progress in; draw() compares it with lockedDirection
	 * to decide whether to report a turn.
	 */
	private int animationDirection = 0;

	public void setHost(PageHost host){
		this.host = host;
	}
	
	protected boolean isIdle() {
		// Progress within 0.01 of zero counts as at rest, the only state in which a missing
		// neighbor blocks a turn.
		return progress < 0.01f && progress > -0.01f;
	}

	public boolean begin(int orientation, float x, float y, float currentX,
			float currentY, PageHost host) {
		this.orientation = orientation;
		this.startX = (int) x;
		this.startY = (int) y;
		this.currentX = this.startX;
		this.currentY = this.startY;
		this.host = host;
		// this.currentX was just set to the start point, so the first direction is judged against
		// the touch-down position.
		updateDirection(currentX, currentY);
		// A turn from rest needs a neighbor page that way; false tells the caller not to start
		// this session.
		if (isIdle()) {
			if(!hasPageInDirection(direction))
				return false;
		}
		return true;
	}

	public boolean draw(Canvas canvas) {
		// Reads the drawing time through host, so host must be set; that time is the clock
		// advance() uses.
		long drawingTime = host.getDrawingObserver().getDrawingTime();
		if (isAnimating) {
			//每一帧根据绘制时间推进progress
			advance(drawingTime);
		}else if(host != null){
			// With no animation running the session ends here: onTabPage() fires when the finished
			// animation went in the locked direction, reset() follows, and false means nothing was
			// drawn.
			if(animationDirection == lockedDirection){
				host.onTabPage(orientation, animationDirection);
			}
			reset();
			return false;
		}
		drawPage(canvas, progress, orientation, lockedDirection, host);
        // After the last frame clears isAnimating, one more invalidate still runs, so the
        // following draw() takes the end branch above.
        if (isAnimating) {
            //到达结束时间后停止动画
            if (drawingTime >= endTime) {
                isAnimating = false;
            }
            //请求下一帧重绘
            host.getDrawingObserver().invalidate();
        }
		return true;
	}

	public void reset() {
		orientation = -1;
		lockedDirection = 0;
		direction = 0;
		progress = 0.0f;
		startX = -1;
		startY = -1;
		currentX = -1;
		currentY = -1;
		lastTime = -1;
		endTime = -1;
		duration = -1;
		animationDirection = 0;

		// The host hears onDrawStop() before its reference is dropped, so reset() needs a non-null
		// host.
		host.onDrawStop(this);
		host = null;
	}

	public void onMove(float currentX, float currentY) {
		// Touch moves are ignored while the release animation runs.
		if (isAnimating)
			return;
		updateDirection(currentX, currentY);
		this.currentX = (int) currentX;
		this.currentY = (int) currentY;
		// At rest with no neighbor in the move direction, the anchor follows the finger so
		// progress stays 0; otherwise the lock follows the new direction.
		if (isIdle()) {
			boolean hasPage = hasPageInDirection(direction);
			progress = 0.0f;
			if (!hasPage) {
				this.startX = (int) currentX;
				this.startY = (int) currentY;
				lockedDirection = direction;
			} else if (lockedDirection != direction) {
				lockedDirection = direction;
			}
		}
		computeProgress();
		// A progress sign opposite to the lock means the finger crossed back over the anchor, e.g.
		// lock -1 with progress 0.1; the anchor moves to the finger and the lock switches.
		if ((progress > 0.0f && lockedDirection == -1)
				|| (progress < 0.0f && lockedDirection == 1)) {
			this.startX = (int) currentX;
			this.startY = (int) currentY;
			lockedDirection = direction;
			if (!hasPageInCurrentDirection()) {
				//滑动方向前方没有页面，progress归0
				progress = 0.0f;
			}
		}
	}

	public void onFling(int velocityX){
		//把速度换算成位移，交给scrollBy决定翻页方向
		int dx = -velocityX * 41;
		// Any non-zero velocity gives |dx| of at least 41, so a fling always picks a direction;
		// e.g. velocityX 3 gives dx -123 and direction 1.
		scrollBy(dx, dx);
	}

	public void scrollBy(int deltaX, int deltaY){
		// Only the component along the session orientation counts; 41 or more picks a direction,
		// positive backward and negative forward, while less leaves 0 so startAnimation() settles
		// to the nearer side.
		int delta = (orientation == 0) ? deltaX : deltaY;
		int targetDirection = 0;
		if(Math.abs(delta) >= 41){
			targetDirection = ( delta > 0 ) ? -1 : 1;
			// From rest with no page that way there is nothing to animate, so the session ends.
			if(isIdle() && !hasPageInDirection(targetDirection)){
				reset();
				return;
			}
		}
		startAnimation(targetDirection);
	}
	/**
	 * 按当前progress绘制翻页效果
	 */
	protected abstract void drawPage(Canvas canvas, float progress, int orientation, 
			int direction, PageHost host);

	/**
	 * Progress is drag distance over page width or height, positive when moving toward smaller
	 * coordinates; e.g. start 300, current 200, width 400 gives 0.25, current 400 gives -0.25.
	 */
	private void computeProgress() {
		float delta = 0.0f;
		if (orientation == 0) {
			delta = this.currentX - this.startX;
			PageData curPage = host.getCurrentPage();
			progress = Math.abs(delta) / curPage.getWidth();
			if (delta >= 0.0f)
				progress *= -1.0f;
		} else if (orientation == 1) {
			delta = this.currentY - this.startY;
			PageData curPage = host.getCurrentPage();
			progress = Math.abs(delta) / curPage.getHeight();
			if (delta >= 0.0f)
				progress *= -1.0f;
		}
	}

	/**
	 * Looks up the neighbor along the session orientation; direction 0 or a missing neighbor gives
	 * false.
	 */
	private boolean hasPageInDirection(int direction) {
		boolean hasPage = false;
		PageData curPage = host.getCurrentPage();
		if (direction == 1) {
			PageData neighbor = curPage.getForwardNeighbor(orientation);
			hasPage = (neighbor != null);
		} else if (direction == -1) {
			PageData neighbor = curPage.getBackwardNeighbor(orientation);
			hasPage = (neighbor != null);
		}
		return hasPage;
	}

	private boolean hasPageInCurrentDirection() {
		boolean hasPage = false;
		PageData curPage = host.getCurrentPage();
		if (direction == 1) {
			PageData neighbor = curPage.getForwardNeighbor(orientation);
			hasPage = (neighbor != null);
		} else if (direction == -1) {
			PageData neighbor = curPage.getBackwardNeighbor(orientation);
			hasPage = (neighbor != null);
		}
		return hasPage;
	}

	private void updateDirection(float currentX, float currentY) {
		// Moving toward smaller coordinates, or not moving, counts as forward (1); toward larger
		// ones as backward (-1).
		if (orientation == 0) {
			direction = (currentX <= this.currentX) ? 1 : -1;
		} else if (orientation == 1) {
			direction = (currentY <= this.currentY) ? 1 : -1;
		}
		// The first direction seen becomes the lock until onMove() switches it.
		if (lockedDirection == 0) {
			lockedDirection = direction;
		}
	}

	private void startAnimation(int targetDirection) {
		// Durations scale 300 ms by the distance left. With no target, |progress| of 0.5 or more
		// finishes in the sign of progress, e.g. 0.7 gives 90 ms toward 1; less returns to rest,
		// e.g. 0.2 gives 60 ms toward -1.
		float absProgress = Math.abs(progress);
		if (targetDirection == 0) {
			if (absProgress >= 0.5f) {
				duration = (long) ((1 - absProgress) * 300.0f);
				animationDirection = (progress > 0.0f) ? 1 : -1;
			} else {
				duration = (long) (absProgress * 300.0f);
				animationDirection = (progress > 0.0f) ? -1 : 1;
			}
		} else if (targetDirection == lockedDirection) {
			duration = (long) ((1 - absProgress) * 300.0f);
			animationDirection = lockedDirection;
		} else {
			duration = (long) (absProgress * 300.0f);
			animationDirection = targetDirection;
		}

		// Zero duration, when progress is already 0 or ±1 or the time truncates below 1 ms, ends
		// the session at once.
		if (duration > 0) {
			isAnimating = true;
		} else {
			reset();
		}
	}

	private void advance(long currentTime) {
		// The first frame only starts the clock; progress moves from the second frame on.
		if (lastTime == -1) {
			lastTime = currentTime;
			endTime = lastTime + duration;
		} else {
            //check ended
			if (currentTime >= endTime) {
				// At or past endTime progress snaps to 1, -1 or 0, depending on which side of ±0.5
				// it reached.
				if (progress >= 0.5f)
					progress = 1.0f;
				if (progress <= -0.5f)
					progress = -1.0f;
				if (progress < 0.5f && progress > -0.5f) {
					progress = 0.0f;
				}
			} else {
                //advance base on duration
				float delta = (currentTime - lastTime) / 300.0f;
				// Speed is one full page per 300 ms; e.g. 60 ms adds 0.2, negated when animating
				// backward.
				if (animationDirection == -1) {
					delta *= -1.0f;
				}
				progress += delta;
				lastTime = currentTime;
			}
		}
	}
}
