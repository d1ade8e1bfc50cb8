/*
 * Turns touch gestures on ScrollBookView into continuous vertical scrolling and text selection.
 * Touch points become text coordinates by subtracting the text origin and adding
 * SelectionHandler.scrollOffset, the shared scroll position that onScroll moves directly and
 * onFling hands to the view's scroll animation. A long press that starts a selection stops drags
 * from scrolling until a later press outside the selection sets canScroll again. Taps select notes
 * or text, clear a highlight, or act by screen part.
 */
package com.jb.book.readerui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jb.book.control.TextLine;

class ScrollBookGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ScrollBookView scrollView;

    ScrollBookGestureListener(ScrollBookView view) {
        super();
        scrollView = view;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Any press halts a running fling or automatic move first, so the finger takes over the
        // position.
        scrollView.stopScroll();
        scrollView.mIsAutoMove = false;

        float relX = event.getX() - scrollView.mTextPaint_X;
        // relY adds the scroll position and drops the top padding, so a press 50 px below the text
        // origin with scrollOffset 300 and paddingTop 20 gives 330.
        float relY = event.getY() - scrollView.mTextPaint_Y + SelectionHandler.scrollOffset - SelectionHandler.paddingTop;

        // A press outside the current selection while selectionState is 0 clears its highlight,
        // marks an action pending and lets drags scroll again.
        if (SelectionHandler.selectionState == 0 && !SelectionHandler.isInSelectionArea(relX, relY, scrollView.page.pageLines, SelectionHandler.selection, scrollView.mTextPaint)) {
            SelectionHandler.pendingAction = true;
            scrollView.page.clearHighlight(scrollView.page.pageLines, SelectionHandler.selection);
            SelectionHandler.canScroll = true;
            scrollView.postInvalidate();
        }

        // For txt content, a press inside the fix-code rectangle sets mClickFixCode; nothing here
        // clears it.
        if (scrollView.mIsTxt) {
            if(scrollView.fixCodeValid() && null != scrollView.mFixCodeRect) {
                if (scrollView.mFixCodeRect.contains((int) event.getX(), (int) event.getY())) {
                    scrollView.mClickFixCode = true;
                }
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        boolean returnValue;

        // Flings scroll only when lines exist and selectionState is not 0; otherwise returning
        // false reports them unhandled.
        if (scrollView.page.pageLines != null && SelectionHandler.selectionState != 0) {
            scrollView.stopScroll();
            // Velocities (300, -400) give speed 500, a duration of 1000 * 500 / mDeceleration ms
            // and an mCoeffY of 0.8. A zero vertical velocity takes coefficient 1 instead of
            // dividing, so a fling with no velocity never yields NaN.
            float speed = (float) Math.hypot(velocityX, velocityY);
            scrollView.mDuration = (int) (1000 * speed / scrollView.mDeceleration);
            scrollView.mVelocity = speed;
            scrollView.mCoeffY = velocityY == 0.0F ? 1.0F : -velocityY / speed;
            scrollView.startScroll();
            scrollView.invalidate();
            returnValue = true;
        } else {
            returnValue = false;
        }

        return returnValue;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (scrollView.mTouchListener != null) {
            scrollView.mTouchListener.onLongPressed();
        }
        if (scrollView.page.pageLines != null) {
            // The text coordinates of onDown; the line bands of getClickLineIndex start paddingTop lower.
            float relX = event.getX() - scrollView.mTextPaint_X;
            float relY = event.getY() - scrollView.mTextPaint_Y + SelectionHandler.scrollOffset;
            // The line is located from the unpadded coordinates; only a successful startSelection
            // disables scrolling and redraws.
            if (scrollView.page.startSelection(CanvasHelper.getClickLineIndex(0, 0, relX, relY, scrollView.page.pageLines,
                    scrollView.mTextPaint), relX, scrollView.mTextPaint)) {
                SelectionHandler.canScroll = false; // the following moves drag the selection
                scrollView.postInvalidate();
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        // Drags scroll only while lines exist and canScroll is set, which a long-press selection
        // clears.
        if (scrollView.page.pageLines != null && SelectionHandler.canScroll) {
            float newOffset = SelectionHandler.scrollOffset;
            // Steps are truncated to whole pixels, so a 0.7 px move leaves the offset unchanged
            // but still redraws. A positive distanceY, with the finger moving up, raises the
            // offset.
            if ((int) distanceY < 0) {
                newOffset = SelectionHandler.scrollOffset + distanceY;
                // A step past mUpMoveLen sets mReachDataFirst, updates the rate and returns
                // without being applied. With scrollOffset 100, mUpMoveLen 90 and distanceY -15,
                // the offset stays 100.
                if (newOffset < scrollView.mUpMoveLen) {
                    newOffset = scrollView.mUpMoveLen;
                    ScrollBookView.mReachDataFirst = true;
                    scrollView.updateRate();
                    return true;
                }
            } else if ((int) distanceY > 0) {
                newOffset = SelectionHandler.scrollOffset + distanceY;
                // The same holds at the other end, against mDownMoveLen, setting mReachDataEnd.
                if (newOffset > scrollView.mDownMoveLen) {
                    newOffset = scrollView.mDownMoveLen;
                    ScrollBookView.mReachDataEnd = true;
                    scrollView.updateRate();
                    return true;
                }
            }

            if (newOffset != SelectionHandler.scrollOffset) {
                // setMoveH gets the delta before scrollOffset is updated, so the view still sees
                // the old offset.
                scrollView.setMoveH(newOffset - SelectionHandler.scrollOffset);
                SelectionHandler.scrollOffset = newOffset;
            }

            scrollView.invalidate();
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Taps are ignored during a fling or while an action is pending.
        if (!scrollView.isFlying && !SelectionHandler.pendingAction) {
            // Note hits are tested with raw view coordinates; a hit selects the note at the line's
            // endCol and shares it.
            TextLine targetLine = scrollView.page.findSelectionBounds((int) event.getX(), (int) event.getY());
            if (targetLine != null) {
                scrollView.page.selectNoteAt(targetLine.endCol);
                scrollView.page.shareSelection();
            } else {
                float relX = event.getX() - scrollView.mTextPaint_X;
                float relY = event.getY() - scrollView.mTextPaint_Y
                        + SelectionHandler.scrollOffset
                        - SelectionHandler.paddingTop;

                // With selectionState 0, a tap outside the selection clears its highlight and a
                // tap inside keeps it.
                if (SelectionHandler.selectionState == 0) {
                    if (!SelectionHandler.isInSelectionArea(relX, relY, scrollView.page.pageLines, SelectionHandler.selection, scrollView.mTextPaint)) {
                        scrollView.page.clearHighlight(scrollView.page.pageLines, SelectionHandler.selection);
                        scrollView.postInvalidate();
                    }
                } else {
                    // Otherwise the tap is matched against the shown lines from firstLineIndex to
                    // lastLineIndex. A hit sets state 1 and scrolls to it; a miss sets state -1
                    // and acts by screen part, where a part other than 1, 2 or 3 does nothing.
                    if (scrollView.page.selectAt(relX, relY, scrollView.page.pageLines, scrollView.page.firstLineIndex, scrollView.page.lastLineIndex, SelectionHandler.selection, scrollView.mTextPaint)) {
                        SelectionHandler.selectionState = 1;
                        scrollView.page.scrollToSelection(1);
                    } else {
                        SelectionHandler.selectionState = -1;
                        switch (scrollView.getTouchPart((int) event.getX(), (int) event.getY())) {
                            case 1:
                                if (scrollView.mTouchListener != null) {
                                    scrollView.mTouchListener.onCenterTapped();
                                }
                                break;
                            case 2:
                                scrollView.moveOnePage(false);
                                break;
                            case 3:
                                scrollView.moveOnePage(true);
                        }
                    }
                }
            }
        }

        return true;
    }
}
