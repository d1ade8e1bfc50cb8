/*
 * A reader View that shows the current book page and animates page turns by sliding the whole view
 * one width left or right. Three BookPage slots (previous, current, next) are rendered through one
 * shared pageCanvas into two off-screen bitmaps. A flip draws the target page, starts the
 * Scroller, and computeScroll rotates the page slots and bitmaps when the scroll ends, then
 * reports the turn to the PageFlipListener. Touches go through a GestureDetector and the current
 * page, while key and volume calls reuse the same flip methods. View size, the tap center
 * rectangle, the current lines and the touched corner are static, so every instance shares them
 * with SelectionHandler and ReaderConfig.
 */
package com.jb.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.jb.book.control.PageItem;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.TextLine;
import com.jb.book.settings.Counters;
import com.jb.book.settings.ReaderConfig;

import java.util.List;

public class GestureBookView extends View implements PageDataProvider, ReaderEventListener, LabelListener {

    // /这里用来定义阅读区域点击时的区域
    public static final int INVALID_PART = -1;
    /**
     * Codes returned by getTouchPart: CENTER_PART for a point inside the center square, otherwise
     * LEFT_PART or RIGHT_PART depending on which half of the width x falls in.
     */
    public static final int CENTER_PART = 1;
    public static final int LEFT_PART = 2;
    public static final int RIGHT_PART = 3;

    /*
     * 拖动翻页时BUFFER的种类
     */
    public static final int PAGE_FLAG_PRE = -1;
    /**
     * Slot selectors for drawPage; PAGE_FLAG_NUL has no case there and falls to the default
     * branch, which draws nothing.
     */
    public static final int PAGE_FLAG_CUR = 0;
    public static final int PAGE_FLAG_NXT = 1;
    public static final int PAGE_FLAG_NUL = -2;

    /**
     * Side of the center tap square as a fraction of the smaller view dimension; for 1080x1920 it
     * is round(1080*0.30)=324, so the square spans x 378..702 and y 798..1122.
     */
    private static final float CENTER_SIZE = 0.30F;
    /**
     * Used by resetCorner: a touch counts as a right-side corner when x is in the right half, and
     * as top or bottom when y is within 20% of that edge; for 1080x1920 the limits are x>540,
     * y<384 and y>1536.
     */
    private static final float TOUCHFLIP_WIDTH = 0.5F;
    private static final float TOUCHFLIP_HEIGHT = 0.2F;

    /**
     * Lines of the current page, reassigned from curPage.lines by the constructor and by the
     * methods that rotate or replace the current page; being static, it is shared by all
     * instances.
     */
    protected static List mData;
    /**
     * Set to offsetH plus the font size and copied into SelectionHandler.paddingTop; for offsetH
     * 40 and font 36 it is 76.
     */
    static int mOffsetH;
    protected static Paint mSelRectPaint;
    protected static int view_H;
    protected static int view_W;
    protected static int mCurPageY = 0;

    // /对于有数据正在绘制
    protected static boolean mCanDraw = true;

    // 点击区域
    static Rect center = null;
    /**
     * Corner index from resetCorner: -1 for none, 0..5 for the six touch zones; getTouchPart
     * shifts x only for 2 and 5, the middle band.
     */
    static int mCorner = -1;
    /**
     * Tuning for the middle band of resetCorner: touchY stays within maxDistance of an edge, x is
     * moved left by xOffset, and division halves the height.
     */
    private static int maxDistance = 20;
    private static int xOffset = 60;
    private static int division = 2;

    /**
     * Computed once, when the class loads, from the count in Counters, so later changes to that
     * count are not picked up.
     */
    static int FLING_MIN_DISTANCE = Counters.getCountA() / 4;
    static int FLING_MIN_SPEED = 150;

    Matrix flipMatrix;
    Path triPath;
    Path antiClipPath;

    // 记录上一页、当前页和下一页
    BookPage prePage;
    BookPage curPage;
    BookPage nextPage;

    // 记录PAGE绘制后的图片
    Bitmap firstPageBitmap, secondPageBitmap;
    /**
     * A single Canvas retargeted with setBitmap to whichever bitmap is being drawn. At rest
     * firstPageBitmap holds the page on screen and secondPageBitmap the page sliding in. A null
     * canvas makes onDraw draw only the empty page.
     */
    private Canvas pageCanvas;

    private PaintFlagsDrawFilter paintFilter;

    Paint textPaint;

    // TEXT的绘制起点和大小
    public int textPaint_X;
    public int textPaint_Y;
    public int fontSize;

    // 阅读区域背景色
    ThemeStyle theme = null;

    // 记录是否触屏
    private boolean isUserTouch = false;

    /**
     * Anchor corner and touch point chosen by resetCorner; touchX and touchY are only set when the
     * touch falls in the middle band.
     */
    private PointF mPageTurnCorner = new PointF();
    /* 记录touch状态 */
    float touchX = 0, touchY = 0;

    /* 终点方向控制状态 */
    private boolean bFlipForward = true;

    /**
     * bAllowPrev and bAllowNext are true only when that neighbour page exists and has lines; they
     * decide between an animated flip and an immediate page update.
     */
    private boolean bAllowTouch = true;
    private boolean bAllowPrev = false;
    private boolean bAllowNext = false;

    // /动画效果
    private int DIR_PREV = -1;
    private int DIR_NEXT = 1;

    /**
     * Cleared and set within a single computeScroll call.
     */
    private boolean handleAnimationFinish = false;
    private final int ANIMATION_TIME_OUT = 300;

    /**
     * Set outside the draw pass and consumed at the start of onDraw, so canvases are rebuilt and
     * bitmaps regenerated there, in that order.
     */
    private boolean initFlipBookCanvasesFlag = false;
    private boolean updateStaticFrameBitmapFlag = false;

    /**
     * Drives the view's own scroll x; its start and final x also tell onDraw which way a flip is
     * going.
     */
    Scroller mScroller;

    private GestureDetector mDetector;

    public TouchListener mTouchListener;
    PageFlipListener mReadingListener;

    /**
     * The steps must run in this order: init creates textPaint, which updateViewConfigure_ uses,
     * and updateViewConfigure_ builds the canvases when none exist, so generateFrameBitmap(true)
     * can then draw the current and next pages into the two bitmaps.
     */
    public GestureBookView(Context context, PageFlipListener listener, TouchListener l, ThemeStyle theme, int width, int height, Rect rect, int fontsize, int offsetH, BookPage prePage, BookPage curPage, BookPage nextPage, boolean selectionEnabled, Typeface face) {
        super(context);
        /* 初始化滚动条 */
        mScroller = new Scroller(getContext(), new LinearInterpolator());

        // Page counter moved by one in computeScroll after each animated flip.
        SelectionHandler.pageIndex = 0;

        GestureBookGestureListener gestureListener = new GestureBookGestureListener(this);
        mDetector = new GestureDetector(gestureListener);

        mData = curPage != null ? curPage.lines : null;
        if (curPage != null && mData != null) {
            curPage.lastLineIndex = mData.size() - 1;
        }

        mCanDraw = true;
        this.mTouchListener = l;
        this.mReadingListener = listener;
        SelectionHandler.dragActive = selectionEnabled;
        this.theme = theme;

        GestureBookView.view_W = width;
        GestureBookView.view_H = height;

        // Same center-square computation as updateViewConfigure; with odd sizes the integer halves
        // can make the square one pixel smaller than centerSize.
        int centerSize = Math.round(Math.min(GestureBookView.view_W, GestureBookView.view_H) * CENTER_SIZE);
        int left = GestureBookView.view_W / 2 - centerSize / 2;
        int top = GestureBookView.view_H / 2 - centerSize / 2;
        int right = GestureBookView.view_W / 2 + centerSize / 2;
        int bottom = GestureBookView.view_H / 2 + centerSize / 2;
        center = new Rect(left, top, right, bottom);

        init(face);
        updateViewConfigure_(rect, fontsize, offsetH, prePage, curPage, nextPage);
        generateFrameBitmap(true);
    }

    /**
     * Uses the theme drawable when there is one, with bounds set to the full view in
     * updateViewConfigure_; otherwise fills with the border color.
     */
    private void drawBackground(Canvas canvas) {
        if (theme.background != null) {
            theme.background.draw(canvas);
        } else {
            canvas.drawColor(theme.borderColor);
        }
    }

    /* Draw the empty background of page */
    private void drawEmptyPage(Canvas canvas, Paint paint) {
        // Placeholder for a missing page: the background plus chapter name and progress bar in
        // small text, with no page lines.
        paint.setColor(theme.selectedTextColor);
        paint.setTextSize(ReaderConfig.paddingSmallPx);
        drawBackground(canvas);
        BookPage.drawChapterName(canvas, paint, 0, view_H);
        BookPage.drawProgressBar(canvas, paint, view_H);
    }

    /* 翻到下一页 */
    final void flipToNext() {
        // 选择状态为 -1 时表示未选中
        if (mScroller.isFinished() && SelectionHandler.selectionState == -1 && !mReadingListener.isPageLoading()) {
            // Acts only when no scroll runs, nothing is selected and no page is loading. With a
            // next page that has lines, that page is drawn into secondPageBitmap and the view
            // scrolls one width right in 300 ms, and computeScroll rotates the pages at the end.
            // Otherwise updateNext runs at once; it rotates only when nextPage is non-null, but it
            // always notifies the listener.
            if (true == bAllowNext && null != nextPage) {
                int startX = view_W;
                generateFrameBitmap(secondPageBitmap, PAGE_FLAG_NXT);
                mScroller.startScroll(getScrollX(), 0, startX, 0, ANIMATION_TIME_OUT);
                invalidate();
            } else {
                updateNext(true);
            }
        }
    }

    /* 翻到上一页 */
    final void flipToPre() {
        if (mScroller.isFinished() && SelectionHandler.selectionState == -1 && !mReadingListener.isPageLoading()) {
            // Mirror of flipToNext. The swap moves the on-screen page into secondPageBitmap so the
            // previous page can be drawn into firstPageBitmap. During the leftward scroll onDraw
            // draws them side by side at -view_W and 0, and at the end firstPageBitmap already
            // holds the new current page.
            if (true == bAllowPrev && null != prePage) {
                int startX = -view_W;

                swapPageBitmap();
                generateFrameBitmap(firstPageBitmap, PAGE_FLAG_PRE);

                mScroller.startScroll(getScrollX(), 0, startX, 0, ANIMATION_TIME_OUT);
                invalidate();
            } else {
                updatePre(true);
            }
        }
    }

    /**
     * Redraws the current page into firstPageBitmap, then lets curPage.drawFlipPage paint over it
     * on the same canvas; onDraw calls it only while a selection is changing.
     */
    private void generateCurrentFrameBitmapWithMagnifier() {
        if (null != pageCanvas) {
            generateFrameBitmap(firstPageBitmap, PAGE_FLAG_CUR);
            curPage.drawFlipPage(pageCanvas, firstPageBitmap, null, this);
        }
    }

    /**
     * Does nothing until canvases exist, and leaves pageCanvas pointing at bit afterwards.
     */
    private void generateFrameBitmap(Bitmap bit, int pageFlag) {
        if (pageCanvas != null) {
            pageCanvas.setBitmap(bit);
            drawPage(pageFlag, pageCanvas, textPaint);
        }
    }

    /**
     * true fills the bitmaps as current then next, the layout for a forward flip; false fills them
     * as previous then current.
     */
    private void generateFrameBitmap(boolean regenerateBothPage) {
        if (regenerateBothPage == true) {
            generateFrameBitmap(firstPageBitmap, PAGE_FLAG_CUR);
            generateFrameBitmap(secondPageBitmap, PAGE_FLAG_NXT);
            return;
        }
        generateFrameBitmap(firstPageBitmap, PAGE_FLAG_PRE);
        generateFrameBitmap(secondPageBitmap, PAGE_FLAG_CUR);
    }

    /**
     * The sign of the scroll distance gives the direction: flipToNext scrolls by +view_W, so
     * finalX minus startX is positive and the result is DIR_NEXT.
     */
    private int getFlipDirection() {
        return (mScroller.getFinalX() - mScroller.getStartX() > 0) ? DIR_NEXT : DIR_PREV;
    }

    /* Glance out the touched region */
    public static int getTouchPart(int x, int y, boolean tolerant) {
        // When not tolerant and the last touch was in the middle band, x is moved right by xOffset
        // before testing; with a 1080-wide view and y outside the center square, x=500 becomes 560
        // and yields RIGHT_PART instead of LEFT_PART.
        if (tolerant == false) { //辅助判断点击区域
            if (2 == mCorner || 5 == mCorner) {
                x += xOffset;
            }
        }
        // center is static and stays null until a view has been constructed.
        if (center.contains(x, y)) {
            return GestureBookView.CENTER_PART;
        }
        return x < (GestureBookView.view_W / 2) ? GestureBookView.LEFT_PART : GestureBookView.RIGHT_PART;
    }

    private void init(Typeface face) {
        flipMatrix = new Matrix();
        triPath = new Path();
        antiClipPath = new Path();
        // Clears no flags and sets flags 3 (anti-aliasing and bitmap filtering) on every draw made
        // through a canvas using this filter.
        paintFilter = new PaintFlagsDrawFilter(0, 3);
        textPaint = new Paint();
        textPaint.setTypeface(face);
        textPaint.setAntiAlias(true);
        // mSelRectPaint is only created when page numbers are shown; otherwise it keeps its
        // previous static value, null if never set, and is passed as is to each page's drawPage.
        if (ReaderConfig.showPageNumber) {
            mSelRectPaint = new Paint();
            mSelRectPaint.setColor(ReaderConfig.selectionColor);
        }
    }

    /**
     * Returns early when the current canvas already matches the view size. Otherwise it recycles
     * both bitmaps and creates new RGB_565 ones (two bytes per pixel, no alpha; 1080x1920 takes
     * 4,147,200 bytes each).
     */
    private void initFlipBookCanvases() {
        if (pageCanvas != null) {
            int W = pageCanvas.getWidth();
            int H = pageCanvas.getHeight();
            if (W == view_W && H == view_H) {
                return;
            }
        }

        if (secondPageBitmap != null) {
            secondPageBitmap.recycle();
        }
        secondPageBitmap = Bitmap.createBitmap(view_W, view_H, Bitmap.Config.RGB_565);
        if (firstPageBitmap != null) {
            firstPageBitmap.recycle();
        }
        firstPageBitmap = Bitmap.createBitmap(view_W, view_H, Bitmap.Config.RGB_565);

        pageCanvas = new Canvas();
        pageCanvas.setBitmap(firstPageBitmap);
        pageCanvas.setDrawFilter(paintFilter);
    }

    /**
     * A forward touch needs a next page with lines, a backward one a previous page with lines.
     */
    private boolean isAllowFlip() {
        return bFlipForward && bAllowNext ? true : !bFlipForward && bAllowPrev;
    }

    final boolean isAllowTouchFlip() {
        return isAllowFlip() && isInsideFlipCorner();
    }

    private boolean isAnimating() {
        return mScroller != null && (!mScroller.isFinished());
    }

    /**
     * True for corner indices 0 through 5, that is, any zone resetCorner has assigned.
     */
    private boolean isInsideFlipCorner() {
        return -1 < mCorner && 6 > mCorner;
    }

    /* 根据触点设置翻页角 */
    final void resetCorner(float x, float y) {
        // Splits the view into top, bottom and middle bands, each divided into a right half and a
        // left half. Only the right-half zones 1, 3 and 2 set bFlipForward; 0, 4 and 5 mean
        // backward.
        int offsetToEdgeX = (int) (TOUCHFLIP_WIDTH * view_W);
        int offsetToEdgeY = (int) (TOUCHFLIP_HEIGHT * view_H);

        /* 计算触点角位置 */
        if (y < offsetToEdgeY) {
            mCorner = x > view_W - offsetToEdgeX ? 1 : 0;
            bFlipForward = mCorner == 1 ? true : false;

            // 上边
            mPageTurnCorner.x = view_W;
            mPageTurnCorner.y = 0;
        } else if (y > view_H - offsetToEdgeY) {
            mCorner = x > view_W - offsetToEdgeX ? 3 : 4;
            bFlipForward = mCorner == 3 ? true : false;

            // 下边
            mPageTurnCorner.x = view_W;
            mPageTurnCorner.y = view_H;
        } else {
            mCorner = x > view_W - offsetToEdgeX ? 2 : 5;
            bFlipForward = mCorner == 2 ? true : false;

            if (mCorner == 2 || 5 == mCorner) {

                // Middle band: above the vertical midline the anchor is the bottom-right corner,
                // and below it the top-right corner.
                if (y <= view_H / division) {

                    // With view_H 1920, y=900 gives (960-900)/2=30, above 20, so touchY=1900;
                    // y=950 gives 5, so touchY=1915. The point is kept within maxDistance of the
                    // bottom edge.
                    float cpdy = (view_H / division - y) / division > maxDistance ? view_H - maxDistance : view_H - (view_H / division - y) / division;
                    mPageTurnCorner.x = view_W;
                    mPageTurnCorner.y = view_H;
                    // 如果x坐标量越界就会导致四个点重合而不能形成角
                    x = x - xOffset < 10 ? 10 : x - xOffset;
                    touchY = cpdy;
                    touchX = x;
                } else {
                    // Below the midline touchY stays within maxDistance of the top edge: y=1000
                    // gives (1000-960)/2=20, which is not above 20, so touchY=20.
                    float cpdy = (y - view_H / division) / division > maxDistance ? maxDistance : (y - view_H / division) / division;
                    mPageTurnCorner.x = view_W;
                    mPageTurnCorner.y = 0;
                    // x moves left by xOffset but never below 10: x=600 becomes 540, and x=40
                    // becomes 10.
                    x = x - xOffset < 10 ? 10 : x - xOffset;
                    touchY = cpdy;
                    touchX = x;
                }
            }
        }
    }

    /**
     * Clears the touch point, corner and flip geometry; init must have run first, since the paths
     * and matrix are created there.
     */
    final void resetValues() {
        touchY = 0;
        touchX = 0;
        mCorner = -1;
        triPath.reset();
        antiClipPath.reset();
        flipMatrix.reset();
    }

    private void swapPageBitmap() {
        Bitmap temp = firstPageBitmap;
        firstPageBitmap = secondPageBitmap;
        secondPageBitmap = temp;
    }

    /**
     * With an existing canvas of the wrong size, recreation is deferred to the next onDraw through
     * the flag. With no canvas, the canvases are built immediately.
     */
    private void updateFlipArgument() {
        int H = GestureBookView.view_H;
        if (pageCanvas != null) {
            int W = pageCanvas.getWidth();
            int H2 = pageCanvas.getHeight();
            if (W != view_W || H2 != H) {
                initFlipBookCanvasesFlag = true;
            }
        } else {
            initFlipBookCanvases();
        }
    }

    /* 翻页到next */
    private void updateNext(boolean userEvent) {
        // Rotates the slots forward: the old previous page drops its lines, previous becomes
        // current, current becomes next, and nextPage stays null until updateNextPage sets it.
        // lastLineIndex is 0 when the new page has no line list.
        if (null != nextPage) {
            if (null != prePage) {
                prePage.clearLines();
            }
            prePage = curPage;
            curPage = nextPage;
            SelectionHandler.paddingTop = mOffsetH;
            mData = curPage.lines;
            if (mData != null) {
                curPage.lastLineIndex = mData.size() - 1;
            } else {
                curPage.lastLineIndex = 0;
            }
            nextPage = null;
        }
        // Called even when there was no next page; userEvent is true for the direct call from
        // flipToNext and false after an animated flip.
        mReadingListener.onNextPageFlip(userEvent);
    }

    /* 翻页到prev */
    private void updatePre(boolean userEvent) {
        // Backward rotation: the old next page drops its lines, next becomes current, current
        // becomes previous, and prePage is left null.
        if (null != prePage) {
            if (null != nextPage) {
                nextPage.clearLines();
            }
            nextPage = curPage;
            curPage = prePage;
            mData = curPage.lines;
            if (mData != null) {
                curPage.lastLineIndex = mData.size() - 1;
            } else {
                curPage.lastLineIndex = 0;
            }
            prePage = null;
        }
        mReadingListener.onPrevPageFlip(userEvent);
    }

    /**
     * Regenerates the current and next bitmaps unless the selection is changing; in that case
     * onDraw redraws the current page with the magnifier instead.
     */
    private void updateStaticFrameBitmap() {
        if (SelectionHandler.selectionChanged == false) {
            generateFrameBitmap(true);
        }
    }

    /**
     * Stores the text origin and font size and replaces all three page slots, recomputing
     * bAllowPrev and bAllowNext from the new neighbours.
     */
    private void updateViewConfigure_(Rect rect, int fontsize, int offsetH, BookPage prePage, BookPage curPage, BookPage nextPage) {
        textPaint_X = rect.left;
        textPaint_Y = rect.top;
        fontSize = fontsize;
        mOffsetH = offsetH + fontsize;

        this.prePage = prePage;
        this.curPage = curPage;
        this.nextPage = nextPage;
        // A neighbour page with lineCount 0 counts the same as a missing one.
        bAllowPrev = this.prePage != null && this.prePage.lineCount > 0;
        bAllowNext = this.nextPage != null && this.nextPage.lineCount > 0;

        textPaint.setTextSize(ReaderConfig.paddingLargePx);
        if (this.curPage != null) {
            mData = this.curPage.lines;
            SelectionHandler.paddingTop = mOffsetH;
            if (mData != null) {
                this.curPage.lastLineIndex = mData.size() - 1;
            } else {
                this.curPage.lastLineIndex = 0;
            }
            this.curPage.layoutIcons(textPaint);
        }

        // 按时间和百分比文字宽度计算绘制位置
        textPaint.setTextSize(ReaderConfig.paddingSmallPx);
        // Each measurement depends on the text size set just before it. gridColumns gets the width
        // left after the time text and 9 px, and gridRows, unless -1, gets that minus the
        // percentage text and 9 px. For width 1080 with the texts at 80 and 110 px, that gives 991
        // and 872.
        ReaderConfig.gridColumns = (int) (view_W - textPaint.measureText("12:34") - 9);
        if (ReaderConfig.gridRows != -1) {
            ReaderConfig.gridRows = (int) (ReaderConfig.gridColumns - textPaint.measureText("12.34%") - 9);
        }
        textPaint.setTextSize(fontsize);
        if (theme.background != null) {
            theme.background.setBounds(0, 0, view_W, view_H);
        }
        updateFlipArgument();
    }

    /**
     * Selection state 0 clears the highlight on the current lines and redraws. Otherwise, while
     * the control's store is animating, the state is reset to -1 and the reader is refreshed.
     * Returns whether either branch ran.
     */
    @Override
    public boolean cancelSelStatus() {
        boolean cancelled = false;
        if (SelectionHandler.selectionState == 0) {
            curPage.clearHighlight(mData, SelectionHandler.selection);
            postInvalidate();
            cancelled = true;
        } else if (ReaderControl.getInstance().store.isAnimating()) {
            SelectionHandler.selectionState = -1;
            SelectionHandler.refreshReader();
            cancelled = true;
        }
        return cancelled;
    }

    /**
     * A null theme is ignored. postInvalidate also flags both bitmaps for regeneration, so they
     * are redrawn with the new colors.
     */
    @Override
    public void changeTheme(ThemeStyle theme) {
        if (theme != null) {
            this.theme = theme;
            postInvalidate();
        }
    }

    /**
     * Drops the lines of all three pages and recycles both bitmaps, if not already recycled.
     */
    @Override
    public void clearCache() {
        if (prePage != null) {
            prePage.clearLines();
        }
        if (curPage != null) {
            curPage.clearLines();
        }
        if (nextPage != null) {
            nextPage.clearLines();
        }
        if (secondPageBitmap != null && secondPageBitmap.isRecycled() == false) {
            secondPageBitmap.recycle();
            secondPageBitmap = null;
        }
        if (firstPageBitmap != null && firstPageBitmap.isRecycled() == false) {
            firstPageBitmap.recycle();
            firstPageBitmap = null;
        }
        // With no canvas, onDraw shows only the empty page until updateFlipArgument or
        // updateCurPage builds new canvases.
        pageCanvas = null;
        if (curPage != null) {
            curPage.getShareTitle();
        }
    }

    /**
     * Runs on each frame while the scroller is active, and also on the frame it reaches its final
     * x.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            handleAnimationFinish = false;
            // Aborting here marks the scroller finished, so isAnimating is false before the page
            // slots rotate.
            if (mScroller.getCurrX() == mScroller.getFinalX() && !handleAnimationFinish) {
                handleAnimationFinish = true;
                int direction = getFlipDirection();
                mScroller.abortAnimation();
                // Forward: after the slots rotate, the bitmaps are swapped so firstPageBitmap
                // holds the page now on screen. Backward needs no swap, because flipToPre already
                // put the previous page in firstPageBitmap.
                if (direction == DIR_NEXT) {
                    updateNext(false);
                    SelectionHandler.pageIndex++;
                    swapPageBitmap();
                } else {
                    updatePre(false);
                    SelectionHandler.pageIndex--;
                }
                // Flipping is re-enabled per direction according to the new neighbours.
                bAllowPrev = prePage != null && prePage.lineCount > 0;
                bAllowNext = nextPage != null && nextPage.lineCount > 0;
            }
            scrollTo(x, mScroller.getCurrY());
            invalidate();
        }
    }

    /*
     * 绘制PAGE DATA
     */
    public void drawPage(int type, Canvas canvas, Paint paint) {
        // A missing page is drawn as the empty page. Only the current page receives
        // SelectionHandler.selectionBounds; the neighbours get null.
        switch (type) {
            case PAGE_FLAG_PRE:
                if (null == prePage) {
                    drawEmptyPage(canvas, paint);
                    break;
                }
                prePage.drawPage(canvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, null, curPage, fontSize, type, 0);
                break;
            case PAGE_FLAG_CUR:
                if (null == curPage) {
                    drawEmptyPage(canvas, paint);
                    break;
                }
                curPage.drawPage(canvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, SelectionHandler.selectionBounds, curPage, fontSize, type, 0);
                break;
            case PAGE_FLAG_NXT:
                if (null == nextPage) {
                    drawEmptyPage(canvas, paint);
                    break;
                }
                nextPage.drawPage(canvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, null, curPage, fontSize, type, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public BookPage getCurrPage() {
        return curPage;
    }

    @Override
    public BookPage getNextPage() {
        return nextPage;
    }

    /**
     * 0 until the canvases exist.
     */
    @Override
    public int getPageHeight() {
        return pageCanvas != null ? pageCanvas.getHeight() : 0;
    }

    @Override
    public BookPage getPrePage() {
        return prePage;
    }

    @Override
    public boolean isUiIdle() {
        return !isAnimating() && !isUserTouch;
    }

    /**
     * Redraws only when the page is one of the three held slots, compared by identity.
     */
    @Override
    public void notifyPageDataChanged(BookPage page) {
        if (prePage == page || curPage == page || nextPage == page) {
            postInvalidate();
        }
    }

    /**
     * Clears extras on every item of the current lines and of both neighbour pages.
     */
    public void onClearLabel() {
        if (mData != null) {
            for (PageItem item : (List<PageItem>) mData) {
                item.setExtras(null);
            }
        }
        if (prePage != null && prePage.lines != null) {
            for (PageItem item : (List<PageItem>) prePage.lines) {
                item.setExtras(null);
            }
        }
        if (nextPage != null && nextPage.lines != null) {
            for (PageItem item : (List<PageItem>) nextPage.lines) {
                item.setExtras(null);
            }
        }
    }

    /**
     * Removes the link with this id from every item in all three pages.
     */
    @Override
    public void onDelLabel(int labelId) {
        if (mData != null) {
            for (PageItem item : (List<PageItem>) mData) {
                item.removeLink(labelId);
            }
        }
        if (prePage != null && prePage.lines != null) {
            for (PageItem item : (List<PageItem>) prePage.lines) {
                item.removeLink(labelId);
            }
        }
        if (nextPage != null && nextPage.lines != null) {
            for (PageItem item : (List<PageItem>) nextPage.lines) {
                item.removeLink(labelId);
            }
        }
    }

    /**
     * Order matters: canvases are rebuilt before the deferred bitmap regeneration, which draws
     * into them. A size change from updateViewConfigure is therefore applied before the pages are
     * redrawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (initFlipBookCanvasesFlag) {
            initFlipBookCanvasesFlag = false;
            //对Canvaes进行需要的初始化
            initFlipBookCanvases();
        }

        // selectionBounds is cleared on each frame, before any redraw of the current page here
        // receives it.
        canvas.setDrawFilter(paintFilter);
        if (SelectionHandler.selectionBounds != null) {
            SelectionHandler.selectionBounds.clear();
        }

        if (updateStaticFrameBitmapFlag) {
            updateStaticFrameBitmapFlag = false;
            updateStaticFrameBitmap();
        }

        // Also covers the frames after clearCache or release.
        if (pageCanvas == null) {
            drawEmptyPage(canvas, textPaint);
            return;
        }

        // At rest the bitmap is drawn at the scroller's final x, which equals the view's scroll
        // offset, so the page lands in the visible area even though the offset grows with each
        // flip.
        if (!isAnimating()) {
            if (SelectionHandler.selectionChanged) {
                generateCurrentFrameBitmapWithMagnifier();
            }
            canvas.drawBitmap(firstPageBitmap, mScroller.getFinalX(), 0, textPaint);
            return;
        }
        // The two bitmaps are drawn side by side from the scroll start, so the scroll offset
        // reveals the incoming page as x moves by one view width.
        int startX = mScroller.getStartX();
        int saveCount = canvas.save();
        canvas.translate(startX, 0);

        if (getFlipDirection() == DIR_NEXT) {
            canvas.drawBitmap(firstPageBitmap, 0, 0, textPaint);
            canvas.drawBitmap(secondPageBitmap, view_W, 0, textPaint);
        } else {
            canvas.drawBitmap(firstPageBitmap, -view_W, 0, textPaint);
            canvas.drawBitmap(secondPageBitmap, 0, 0, textPaint);
        }

        canvas.restoreToCount(saveCount);
        textPaint.setTextSize(fontSize);
    }

    public void onKeyPageDown() {
        flipToNext();
    }

    public void onKeyPageUp() {
        flipToPre();
    }

    /**
     * Sets the new text on the matching TextLine of each item in the current and both neighbour
     * pages; this method does not redraw.
     */
    @Override
    public void onLabelTextChange(int labelId, String text) {
        TextLine line;
        if (mData != null) {
            for (PageItem item : (List<PageItem>) mData) {
                line = item.findLink(labelId);
                if (line != null) {
                    line.text = text;
                }
            }
        }
        if (prePage != null && prePage.lines != null) {
            for (PageItem item : (List<PageItem>) prePage.lines) {
                line = item.findLink(labelId);
                if (line != null) {
                    line.text = text;
                }
            }
        }
        if (nextPage != null && nextPage.lines != null) {
            for (PageItem item : (List<PageItem>) nextPage.lines) {
                line = item.findLink(labelId);
                if (line != null) {
                    line.text = text;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onReleaseRes() {
        release();
    }

    /**
     * Always returns true, so the view keeps receiving the gesture even while touches are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Read by isUiIdle: any action other than UP or CANCEL counts as an ongoing touch.
        isUserTouch = (action != MotionEvent.ACTION_UP) && (action != MotionEvent.ACTION_CANCEL);

        // Touches are ignored during a scroll, while a page is loading or locked, or with no
        // current page. The detector sees the event first, then the current page, with the text
        // size reset to the font size; a false result from onTouchUp triggers a redraw.
        if (bAllowTouch && curPage != null && mScroller.isFinished() && !mReadingListener.isPageLoading() && !mReadingListener.isPageLocked()) {
            mDetector.onTouchEvent(event);
            textPaint.setTextSize(fontSize);
            if (!curPage.onTouchUp(event, action, textPaint_X, textPaint_Y, textPaint, mTouchListener, 2)) {
                invalidate();
            }
        }
        return true;
    }

    /**
     * Unlike invalidate, this path sets the flag that regenerates both page bitmaps on the next
     * onDraw.
     */
    @Override
    public void postInvalidate() {
        updateStaticFrameBitmapFlag = true;
        super.postInvalidate();
    }

    public void refreshPage() {
    }

    /**
     * Drops the canvas and bitmap references and resets the flip flags to true; touches are still
     * gated by curPage and the listener in onTouchEvent.
     */
    public void release() {
        resetValues();
        pageCanvas = null;
        firstPageBitmap = null;
        secondPageBitmap = null;
        bAllowTouch = true;
        bAllowPrev = true;
        bAllowNext = true;
        bFlipForward = true;
    }

    @Override
    public void reloadData(final BookPage pre, final BookPage cur, final BookPage next) {
        this.prePage = pre;
        this.curPage = cur;
        this.nextPage = next;
        // A resume's clearCache drops the canvases; they are rebuilt before the page is drawn.
        updateFlipArgument();
        postInvalidate();
    }

    @Override
    public void resetViewValue() {
        resetValues();
    }

    /**
     * A null page drops the old current page's lines and clears mData. Otherwise the current page
     * is redrawn into firstPageBitmap.
     */
    @Override
    public void updateCurPage(BookPage cur) {
        if (null == cur) {
            if (curPage != null) {
                curPage.clearLines();
            }
        }
        this.curPage = cur;
        if (curPage == null) {
            mData = null;
        } else {
            mData = curPage.lines;
            if (mData != null) {
                curPage.lastLineIndex = mData.size() - 1;
            } else {
                curPage.lastLineIndex = 0;
            }

            boolean needRefresh = false;
            // A redraw is posted only when the canvases had to be built here; with existing
            // canvases the new bitmap appears at the next draw.
            if (pageCanvas == null) {
                initFlipBookCanvases();
                needRefresh = true;
            }
            generateFrameBitmap(firstPageBitmap, PAGE_FLAG_CUR);
            if (needRefresh == true) {
                postInvalidate();
            }
        }
    }

    /**
     * The old next page drops its lines only when null is passed. secondPageBitmap is not redrawn
     * here; flipToNext draws it when a flip starts.
     */
    @Override
    public void updateNextPage(BookPage next) {
        if (null == next) {
            if (nextPage != null) {
                nextPage.clearLines();
            }
        }
        this.nextPage = next;
        bAllowNext = nextPage != null && nextPage.lineCount > 0;
    }

    @Override
    public void updatePrePage(BookPage pre) {
        if (null == pre) {
            if (prePage != null) {
                prePage.clearLines();
            }
        }
        this.prePage = pre;
        bAllowPrev = prePage != null && prePage.lineCount > 0;
    }

    /* 刷新配置参数适应新的布局 */
    @Override
    public void updateViewConfigure(int width, int height, Rect rect, int fontsize, int offsetH, Typeface typeface, BookPage prePage, BookPage curPage, BookPage nextPage) {
        // Recomputes the shared size and center square, applies the typeface, then reconfigures
        // the pages; a size change rebuilds the canvases on the next onDraw.
        GestureBookView.view_W = width;
        GestureBookView.view_H = height;

        int centerSize = Math.round(Math.min(GestureBookView.view_W, GestureBookView.view_H) * CENTER_SIZE);
        center = null;
        center = new Rect(GestureBookView.view_W / 2 - centerSize / 2, GestureBookView.view_H / 2 - centerSize / 2, GestureBookView.view_W / 2 + centerSize / 2, GestureBookView.view_H / 2 + centerSize / 2);

        textPaint.setTypeface(typeface);
        updateViewConfigure_(rect, fontsize, offsetH, prePage, curPage, nextPage);
        postInvalidate();
    }

    /**
     * The volume and key page methods share flipToNext and flipToPre, with the same idle and
     * selection checks.
     */
    @Override
    public void volumeDownPage() {
        flipToNext();
    }

    @Override
    public void volumePrevPage() {
        flipToPre();
    }
}
