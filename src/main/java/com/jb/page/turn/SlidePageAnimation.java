/*
 * Draws a slide page turn by translating two page layouts along the session orientation by
 * fractions of the view's width or height taken from progress. Each layout is drawn between save()
 * and restoreToCount(), so one translation never leaks into the other.
 */
package com.jb.page.turn;

import android.graphics.Canvas;

import com.widget.page.PageData;
import com.widget.page.PageView;

public class SlidePageAnimation extends PageAnimation {

	@Override
	protected void drawPage(Canvas canvas, float progress, int orientation,
			int direction, PageHost host) {
		PageData curPage = null;
		PageData nextPage = null;
		float nextDx = 0.0f;
		float curX = 0.0f;
		// Forward: the host's page slides from 0 to -progress and its forward neighbor from 1 -
		// progress; e.g. progress 0.25, width 400 puts them at -100 and 300.
		if (direction == 1) {
			curPage = host.getCurrentPage();
			if (curPage != null)
				nextPage = curPage.getForwardNeighbor(orientation);
			curX = -progress;
			nextDx = 1 - progress;
		} else if (direction == -1) {
			// Backward: progress is negative, so the backward neighbor sits at -1 - progress and
			// the host's page at -progress; e.g. -0.25, width 400 gives -300 and 100.
			nextPage = host.getCurrentPage();
			if (nextPage != null)
				curPage = nextPage.getBackwardNeighbor(orientation);
			curX = -1 - progress;
			nextDx = -progress;
		}
		PageView view = host.getDrawingObserver();
		long drawingTime = view.getDrawingTime();
		if (orientation == 0) {
			if (curPage != null) {
				int saveCount = canvas.save();
				int dx = (int) (curX * view.getWidth());
				canvas.translate(dx, 0);
				view.drawChild(canvas, curPage.getLayout(), drawingTime);
				canvas.restoreToCount(saveCount);
			}
			if (nextPage != null) {
				int saveCount = canvas.save();
				int dx = (int) (nextDx * view.getWidth());
				canvas.translate(dx, 0);
				view.drawChild(canvas, nextPage.getLayout(), drawingTime);
				canvas.restoreToCount(saveCount);
			}
		} else if (orientation == 1) {
			if (curPage != null) {
				int saveCount = canvas.save();
				int dy = (int) (curX * view.getHeight());
				canvas.translate(0, dy);
				view.drawChild(canvas, curPage.getLayout(), drawingTime);
				canvas.restoreToCount(saveCount);
			}
			if (nextPage != null) {
				int saveCount = canvas.save();
				int dy = (int) (nextDx * view.getHeight());
				canvas.translate(0, dy);
				view.drawChild(canvas, nextPage.getLayout(), drawingTime);
				canvas.restoreToCount(saveCount);
			}
		}
	}

}
