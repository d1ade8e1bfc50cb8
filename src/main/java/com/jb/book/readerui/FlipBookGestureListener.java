/*
 * Turns touch gestures on FlipBookView into page-curl flips. A press picks the corner and the flip
 * direction, drags pull the curl point while keeping it within reach of that corner, and taps or
 * horizontal flings start the flip animation. All state lives in the view's fields and statics,
 * which these handlers read and write directly. onDown must run first in a gesture, because it
 * sets touchX/touchY, mCorner and drawPageDirBeforeFlip, and onScroll then renders the pending
 * frame. A press the current page consumes starts no flip, and neither does a fling while an
 * action is pending or selectionState is 0.
 */
package com.jb.book.readerui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class FlipBookGestureListener extends GestureDetector.SimpleOnGestureListener {
    final FlipBookView flipBookView;

    FlipBookGestureListener(FlipBookView view) {
        super();
        flipBookView = view;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Flip setup runs only when a page is shown and its onDown does not consume the press; the
        // method returns true either way.
        if (flipBookView.curPage != null && (!flipBookView.curPage.onDown(event, flipBookView.textPaint_X, flipBookView.textPaint_Y, flipBookView.textPaint, flipBookView, null))) {
            flipBookView.resetValues();
            flipBookView.touchX = event.getX();
            flipBookView.touchY = event.getY();
            // Clamp the press 10 px inside each edge, keeping the curl point off the border: on an
            // 800-wide view, x = 3 becomes 10 and x = 797 becomes 790.
            flipBookView.touchX = Math.max(10.0F, Math.min(FlipBookView.view_W - 10, flipBookView.touchX));
            flipBookView.touchY = Math.max(10.0F, Math.min(FlipBookView.view_H - 10, flipBookView.touchY));
            flipBookView.resetCorner(flipBookView.touchX, flipBookView.touchY);
            int touchPart = FlipBookView.getTouchPart((int) flipBookView.touchX, (int) flipBookView.touchY, false);
            // When touch flipping is not allowed, the values are cleared but the chosen corner is
            // kept. A press on a side whose turn is blocked then only notifies the reading
            // listener with true.
            if (!flipBookView.isAllowTouchFlip()) {
                int savedCorner = FlipBookView.mCorner;
                flipBookView.resetValues();
                FlipBookView.mCorner = savedCorner;
                if (touchPart == FlipBookView.RIGHT_PART && !flipBookView.bAllowNext) {
                    flipBookView.mReadingListener.onNextPageFlip(true);
                } else if (touchPart == FlipBookView.LEFT_PART && !flipBookView.bAllowPrev) {
                    flipBookView.mReadingListener.onPrevPageFlip(true);
                }
            } else {
                // The left part gives direction -1 and any other part, including the center, gives
                // 1. drawPageDirBeforeFlip is the pending frame request that onScroll renders
                // once, and downFlipDir keeps the direction chosen at press time.
                if (touchPart == FlipBookView.LEFT_PART) {
                    flipBookView.drawPageDirBeforeFlip = flipBookView.iFlipDir = -1;
                } else {
                    flipBookView.drawPageDirBeforeFlip = flipBookView.iFlipDir = 1;
                }

                flipBookView.downFlipDir = flipBookView.iFlipDir;
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        boolean returnValue;

        // Flings flip only when no action is pending and selectionState is not 0; otherwise they
        // are swallowed as handled.
        if (!SelectionHandler.pendingAction && SelectionHandler.selectionState != 0) {
            if (event == null) {
                returnValue = false;
            } else {
                // The horizontal speed must pass 50 px/s away from the pressed side, judged by
                // where the first event landed. A press in the right part with velocityX -300
                // calls startFlip(true), one in the left part with +300 calls startFlip(false),
                // and a fling toward the pressed side does nothing.
                if (Math.abs(velocityX) > 50.0F) {
                    if (FlipBookView.getTouchPart((int) event.getX(), (int) event.getY(), false) == FlipBookView.RIGHT_PART && velocityX < -50.0F) {
                        flipBookView.startFlip(true);
                    } else if (FlipBookView.getTouchPart((int) event.getX(), (int) event.getY(), false) == FlipBookView.LEFT_PART && velocityX > 50.0F) {
                        flipBookView.startFlip(false);
                    }
                }

                returnValue = true;
            }
        } else {
            returnValue = true;
        }

        return returnValue;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (flipBookView.mTouchListener != null) {
            flipBookView.mTouchListener.onLongPressed();
        }
        if (flipBookView.curPage != null) {
            flipBookView.curPage.onTouchMove(event, flipBookView.textPaint_X, flipBookView.textPaint_Y, flipBookView.textPaint, 0);
        }

    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        // Any drag while data is loaded and selectionState is not 0 sets selectionState to -1 and
        // marks the view drawable, even if no corner is chosen.
        if (FlipBookView.mData != null && SelectionHandler.selectionState != 0) {
            FlipBookView.mCanDraw = true;
            SelectionHandler.selectionState = -1;
        }

        // The curl point moves only after onDown has chosen a corner, that is, while mCorner is
        // not negative.
        if (FlipBookView.mCorner >= 0) {
                // onDown's clamp leaves both coordinates at 10 or more, which passes this check.
                if (flipBookView.touchX > 0.0F && flipBookView.touchY > 0.0F) {
                    float dragX = event1.getX();
                    // Only y is clamped to the 10 px inset here; x is limited per corner below.
                    float dragY = Math.min(FlipBookView.view_H - 10, Math.max(10.0F, event1.getY()));
                    float mGlueLength;
                    // The reach radius is the full width in landscape and the shorter side less 30
                    // otherwise, so an 800x1280 view gives 770.
                    if (FlipBookView.view_W > FlipBookView.view_H) {
                        mGlueLength = FlipBookView.view_W;
                    } else {
                        mGlueLength = Math.min(FlipBookView.view_W, FlipBookView.view_H) - 30;
                    }
                    float distance;

                    // Keep the dragged point within reach of the page corner
                    if (FlipBookView.mCorner == 1 || 0 == FlipBookView.mCorner) {
                        // Corners 0 and 1 measure from the top-left origin. With a 770 radius, a
                        // drag at (600, 600) is 848.5 away, so both coordinates scale by 770/848.5
                        // to about (544.5, 544.5) and keep their direction.
                        distance = (float) Math.sqrt(dragX * dragX + dragY * dragY);
                        if (distance >= mGlueLength) {
                            dragX = dragX * mGlueLength / distance;
                            dragY = dragY * mGlueLength / distance;
                        }
                    } else if (FlipBookView.mCorner == 3 || 4 == FlipBookView.mCorner) {
                        // Corners 3 and 4 measure from the bottom-left point (0, view_H). Only the
                        // height above the bottom is scaled, so y stays anchored to that edge.
                        distance = (float) Math.sqrt(dragX * dragX + (FlipBookView.view_H - dragY) * (FlipBookView.view_H - dragY));
                        if (distance >= mGlueLength) {
                            dragX = dragX * mGlueLength / distance;
                            dragY = FlipBookView.view_H - (FlipBookView.view_H - dragY) * mGlueLength / distance;
                        }
                    } else if (2 == FlipBookView.mCorner || 5 == FlipBookView.mCorner) {
                        // Corners 2 and 5 map y instead of limiting a radius. A drag at or above
                        // view_H/division lands near the bottom edge, at view_H minus the excess
                        // divided by division and never more than maxDistance above it, and turns
                        // from the bottom-right corner. A lower drag lands the same way below the
                        // top and turns from the top-right corner.
                        if (dragY <= FlipBookView.view_H / FlipBookView.division) {
                            if ((FlipBookView.view_H / FlipBookView.division - dragY) / FlipBookView.division <= FlipBookView.maxDistance) {
                                dragY = FlipBookView.view_H - (FlipBookView.view_H / FlipBookView.division - dragY) / FlipBookView.division;
                            } else {
                                dragY = FlipBookView.view_H - FlipBookView.maxDistance;
                            }

                            flipBookView.mPageTurnCorner.x = FlipBookView.view_W;
                            flipBookView.mPageTurnCorner.y = FlipBookView.view_H;
                        } else {
                            if ((dragY - FlipBookView.view_H / FlipBookView.division) / FlipBookView.division <= FlipBookView.maxDistance) {
                                dragY = (dragY - FlipBookView.view_H / FlipBookView.division) / FlipBookView.division;
                            } else {
                                dragY = FlipBookView.maxDistance;
                            }

                            flipBookView.mPageTurnCorner.x = FlipBookView.view_W;
                            flipBookView.mPageTurnCorner.y = 0;
                        }

                        // x loses xOffset but never drops below 10.
                        if (dragX - FlipBookView.xOffset < 10.0F) {
                            dragX = 10.0F;
                        } else {
                            dragX -= FlipBookView.xOffset;
                        }
                    }

                    flipBookView.touchX = dragX;
                    flipBookView.touchY = dragY;
                }

                // The frame for the chosen direction is rendered on the first drag only, then the
                // request is cleared so later moves reuse it. Direction 1 draws into
                // secondPageBitmap; direction -1 swaps the bitmaps first and draws into
                // firstPageBitmap.
                if (flipBookView.drawPageDirBeforeFlip != 0) {
                    if (flipBookView.drawPageDirBeforeFlip == 1) {
                        flipBookView.generateFrameBitmap(flipBookView.secondPageBitmap, 1);
                    } else {
                        flipBookView.swapPageBitmap();
                        flipBookView.generateFrameBitmap(flipBookView.firstPageBitmap, -1);
                    }

                    flipBookView.drawPageDirBeforeFlip = 0;
                }
        }

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Taps are ignored while a page loads or when the current page consumes them; otherwise
        // any selection is cancelled before the tap is classified.
        if (!flipBookView.mReadingListener.isPageLoading()
                && !flipBookView.curPage.onTouchEvent(event, flipBookView.textPaint_X, flipBookView.textPaint_Y, flipBookView.textPaint, 0)) {
            flipBookView.cancelSelStatus();
            int touchPart = FlipBookView.getTouchPart((int) event.getX(), (int) event.getY(), true);
            if (touchPart == FlipBookView.CENTER_PART) {
                if (flipBookView.mTouchListener != null) {
                    flipBookView.mTouchListener.onCenterTapped();
                }
            } else if ((!SelectionHandler.flipLocked || !SelectionHandler.pendingAction) && flipBookView.isInsideFlipCorner()) {
                if (flipBookView.isAllowFlip()) {
                    if (BookPage.pageMode != 1) {
                        if (touchPart == FlipBookView.LEFT_PART) {
                            // Touch is disabled and the frame is prepared exactly as onScroll does
                            // for the same direction, before the animation starts.
                            flipBookView.bAllowTouch = false;
                            flipBookView.swapPageBitmap();
                            flipBookView.generateFrameBitmap(flipBookView.firstPageBitmap, -1);
                            flipBookView.startFlip(false);
                        } else if (touchPart == FlipBookView.RIGHT_PART) {
                            flipBookView.bAllowTouch = false;
                            flipBookView.generateFrameBitmap(flipBookView.secondPageBitmap,
                                    1);
                            flipBookView.startFlip(true);
                        }
                    }
                }
            }
        }
        return true;
    }
}
