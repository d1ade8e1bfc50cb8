/*
 * Drives FlipBookView's page-flip animation by posting messages to itself on the given looper.
 * Message 1 computes per-frame steps. Messages 2 and 3 move the touch point one step per message
 * and redraw until it passes its target or leaves the view. Messages 5 and 6 stage automatic flips
 * from fixed starting points. When motion ends, finishFlip rotates the previous, current and next
 * pages, refreshes the static line data and selection values, and re-enables touch.
 */
package com.jb.book.readerui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class FlipBookHandler extends Handler {
	
	final FlipBookView flipView;
	
	public FlipBookHandler(FlipBookView flipView, Looper looper){
		super(looper);
		this.flipView = flipView;
	}
	
	/**
	 * Pages rotate only when the final direction matches the one chosen at touch-down. When the
	 * direction changed, a +1 ending only swaps the page bitmaps.
	 */
	private void finishFlip(final int setoffDir, boolean cancel) {

		if (flipView.downFlipDir == flipView.iFlipDir) {
			if (-1 == setoffDir) // finished flip towards page -1:
			{

				if (flipView.prePage != null) {
					// clean nextPage.data
					if (flipView.nextPage != null)
						flipView.nextPage.clearLines();
					// Rotating backward: the old current page becomes next, the old previous page
					// becomes current, and the previous slot is left empty. lastLineIndex follows
					// the line count, for example 20 lines give 19, and null data gives 0.
					flipView.nextPage = flipView.curPage;
					flipView.curPage = flipView.prePage;
					SelectionHandler.paddingTop = FlipBookView.mOffsetH;
					FlipBookView.mData = flipView.curPage.lines;
					if (FlipBookView.mData != null)
						flipView.curPage.lastLineIndex = FlipBookView.mData.size() - 1;
					else
						flipView.curPage.lastLineIndex = 0;

					flipView.prePage = null;
				}

				flipView.mReadingListener.onPrevPageFlip(false);
				SelectionHandler.pageIndex--;
				flipView.clearFrameBitmap(flipView.secondPageBitmap);
			} else if (1 == setoffDir) {
				if (flipView.nextPage != null) {
					if (flipView.prePage != null)
						flipView.prePage.clearLines();
					flipView.prePage = flipView.curPage;
					flipView.curPage = flipView.nextPage;
					SelectionHandler.paddingTop = FlipBookView.mOffsetH;
					FlipBookView.mData = flipView.curPage.lines;
					if (FlipBookView.mData != null)
						flipView.curPage.lastLineIndex = FlipBookView.mData.size() - 1;
					else
						flipView.curPage.lastLineIndex = 0;

					flipView.nextPage = null;
				}

				flipView.mReadingListener.onNextPageFlip(false);
				SelectionHandler.pageIndex++;
				flipView.swapPageBitmap();

			}

			// Flipping is allowed only toward a neighbour that exists and holds at least one line.
			flipView.bAllowPrev = (flipView.prePage != null && flipView.prePage.lineCount > 0);
			flipView.bAllowNext = (flipView.nextPage != null && flipView.nextPage.lineCount > 0);

		} else if (1 == setoffDir) {
			flipView.swapPageBitmap();
		}

		// Runs for every ending, rotated or not, so touch is re-enabled even after a reversed or
		// cancelled flip.
		flipView.resetValues();
		flipView.invalidate();
		flipView.bAllowTouch = true;
		flipView.mReadingListener.onFlipFinished();
	}

	public void handleMessage(final Message msg) {
		// A nonzero step means a flip is still moving, so touches stay blocked until finishFlip
		// allows them again.
		if ((0 != flipView.STEPX) || (0 != flipView.STEPY))
			flipView.bAllowTouch = false;

		final int view_W = FlipBookView.view_W;
		final int view_H = FlipBookView.view_H;

		switch (msg.what) { 
		case 1: // start the flip animation
			flipView.bFlipAnimCancelled = false;
			// Splits the remaining distance evenly over the frames. For example, a target of 0
			// from touchX 600 over 10 frames gives a step of -60, so iFlipDir becomes +1.
			flipView.STEPX = (flipView.iFlipToX - flipView.touchX) / FlipBookView.flip_frame_count;
			flipView.STEPY = (flipView.iFlipToY - flipView.touchY) / FlipBookView.flip_frame_count;

			flipView.iFlipDir = (flipView.STEPX > 0) ? -1 : +1;
			// Clears frame messages queued on mHandler before this handler posts the first frame.
			flipView.mHandler.removeMessages(2);
			sendEmptyMessage(2);
			break;
		case 2: // next frame of the flip animation
			if (!flipView.bFlipAnimCancelled) {
				flipView.touchX += flipView.STEPX;
				flipView.touchY += flipView.STEPY;
				// The end test looks only at x. A positive step ends once touchX reaches iFlipToX
				// from below, and a negative step ends once it reaches it from above. touchX is
				// not clamped, so the last frame may overshoot.
				if (((flipView.STEPX > 0) && (flipView.touchX >= flipView.iFlipToX))
						|| ((flipView.STEPX < 0) && (flipView.touchX <= flipView.iFlipToX))) {
					finishFlip(flipView.iFlipDir, false);
				} else {
					flipView.invalidate();
					sendEmptyMessage(2);
				}
			}

			break;
		case 3: // page floats until it leaves the view
			// Zero steps on both axes mean nothing is moving, so the loop stops without calling
			// finishFlip.
			if ((0 == flipView.STEPX) && (0 == flipView.STEPY))
				break;
			flipView.touchX += flipView.STEPX;
			flipView.touchY += flipView.STEPY;
			// A small downward step within 2 pixels of the bottom snaps y to view_H. Otherwise the
			// y test below could keep the loop alive for many extra frames.
			if (flipView.STEPY < 2 && flipView.STEPY > 0 && flipView.touchY < view_H
					&& (flipView.touchY > view_H - 2))
				flipView.touchY = view_H;
			// Continues while x lies in (0.5, view_W), or while y lies in (0, view_H) with
			// vertical motion. Otherwise the flip finishes in the direction given by the sign of
			// the x step.
			if ((flipView.touchX < view_W && (flipView.touchX > 0.5))
					| (flipView.touchY < view_H && (flipView.touchY > 0) && flipView.STEPY != 0)) {
				flipView.invalidate();
				sendEmptyMessage(3);
			} else {
				flipView.iFlipDir = (flipView.STEPX > 0) ? -1 : +1;
				finishFlip(flipView.iFlipDir, true);
			}
			break;
		case 5: // automatic flip to the previous page
			flipView.isAutoScroll = true;
			flipView.resetValues();

			// The backward auto-flip starts at the left edge, 50 pixels above the bottom.
			flipView.touchX = 0;
			flipView.touchY = view_H - 50;
			flipView.resetCorner(flipView.touchX, flipView.touchY);

			if (FlipBookView.getTouchPart((int) flipView.touchX, (int) flipView.touchY, false) == FlipBookView.LEFT_PART)
				flipView.iFlipDir = -1;
			else
				flipView.iFlipDir = 1;
			flipView.downFlipDir = flipView.iFlipDir;

			flipView.swapPageBitmap();
			flipView.generateFrameBitmap(flipView.firstPageBitmap, -1);
			flipView.startFlip(false);
			break;
		case 6: // automatic flip to the next page

			flipView.isAutoScroll = true;
			flipView.resetValues();

			// The forward auto-flip starts five eighths across, for example at x 300 in a 480-wide
			// view.
			flipView.touchX = view_W / 2 +view_W / 8;
			flipView.touchY = view_H - 50;
			flipView.resetCorner(flipView.touchX, flipView.touchY);

			if (FlipBookView.getTouchPart((int) flipView.touchX, (int) flipView.touchY, false) == FlipBookView.LEFT_PART)
				flipView.iFlipDir = -1;
			else
				flipView.iFlipDir = 1;
			flipView.downFlipDir = flipView.iFlipDir;
			flipView.generateFrameBitmap(flipView.secondPageBitmap, 1);
			flipView.startFlip(true);
			break;

		default:
			break;
		}
	}
}
