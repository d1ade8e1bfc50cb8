/*
 * Turns touch gestures on GestureBookView into whole-page turns. Taps on the left or right part
 * and horizontal flings call flipToPre or flipToNext, and a center tap notifies the touch
 * listener. Drags never move a page: onScroll only ends the selection state, and onDown only
 * resets values and picks a corner. The handlers share selection state through SelectionHandler's
 * static fields.
 */
package com.jb.book.readerui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class GestureBookGestureListener extends GestureDetector.SimpleOnGestureListener {
    final GestureBookView gestureBookView;

    GestureBookGestureListener(GestureBookView view) {
        super();
        gestureBookView = view;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Press setup waits until the scroller has finished and the current page has not consumed
        // the press; the point is clamped 10 px inside each edge before the corner is chosen.
        if (gestureBookView.mScroller.isFinished() && gestureBookView.curPage != null && (!gestureBookView.curPage.onDown(event, gestureBookView.textPaint_X, gestureBookView.textPaint_Y, gestureBookView.textPaint, null, gestureBookView))) {
            gestureBookView.resetValues();
            gestureBookView.touchX = event.getX();
            gestureBookView.touchY = event.getY();
            gestureBookView.touchX = Math.max(10.0F, Math.min(GestureBookView.view_W - 10, gestureBookView.touchX));
            gestureBookView.touchY = Math.max(10.0F, Math.min(GestureBookView.view_H - 10, gestureBookView.touchY));
            gestureBookView.resetCorner(gestureBookView.touchX, gestureBookView.touchY);
            // When touch flipping is not allowed, the values are cleared but the chosen corner
            // survives.
            if (!gestureBookView.isAllowTouchFlip()) {
                int savedCorner = GestureBookView.mCorner;
                gestureBookView.resetValues();
                GestureBookView.mCorner = savedCorner;
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1,
                           float velocityX, float velocityY) {
        boolean returnValue;

        // Flings are swallowed while an action is pending or pageMode is 0, and return false only
        // when either event is missing.
        if (SelectionHandler.pendingAction || BookPage.pageMode == 0) {
            returnValue = true;
        } else {
            if (event != null && event1 != null) {
                // The direction comes from the finger's travel between the two events, not from
                // the pressed side. Moving right by more than FLING_MIN_DISTANCE calls flipToPre,
                // moving left calls flipToNext, and shorter moves do nothing.
                if (Math.abs(velocityX) > GestureBookView.FLING_MIN_SPEED) {
                    if (event1.getX() - event.getX() > GestureBookView.FLING_MIN_DISTANCE) {
                        gestureBookView.flipToPre();
                    } else if (event.getX() - event1.getX() > GestureBookView.FLING_MIN_DISTANCE) {
                        gestureBookView.flipToNext();
                    }
                }

                returnValue = true;
            } else {
                returnValue = false;
            }
        }

        return returnValue;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (gestureBookView.mTouchListener != null) {
            gestureBookView.mTouchListener.onLongPressed();
        }

        // The listener is told first, then the long press goes to the page with mode 2.
        gestureBookView.curPage.onTouchMove(event, gestureBookView.textPaint_X,
                gestureBookView.textPaint_Y, gestureBookView.textPaint, 2);
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1,
                            float distanceX, float distanceY) {
        // Drags only end the selection state here; the page itself is not moved.
        if (GestureBookView.mData != null && SelectionHandler.selectionState != 0) {
            GestureBookView.mCanDraw = true;
            SelectionHandler.selectionState = -1;
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // While an action is pending, taps are swallowed before the page sees them.
        if (SelectionHandler.pendingAction) {
            return true;
        }

        if (gestureBookView.curPage.onTouchEvent(event, gestureBookView.textPaint_X, gestureBookView.textPaint_Y, gestureBookView.textPaint, 2)) {
            return true;
        } else {
            // The selection is cancelled before the tap is classified. Center taps notify the
            // listener, side taps turn a page, and any other part does nothing.
            gestureBookView.cancelSelStatus();
            int touchPart = GestureBookView.getTouchPart((int) event.getX(), (int) event.getY(), true);
            if (touchPart == GestureBookView.CENTER_PART) {
                if (gestureBookView.mTouchListener != null) {
                    gestureBookView.mTouchListener.onCenterTapped();
                }
            } else if (touchPart == GestureBookView.LEFT_PART) {
                gestureBookView.flipToPre();
            } else if (touchPart == GestureBookView.RIGHT_PART) {
                gestureBookView.flipToNext();
            } else if (SelectionHandler.flipLocked && SelectionHandler.pendingAction) {
            }

            return true;
        }
    }
}
