/*
 * Renders a book page by page with a page-curl animation. It holds a previous, current and next
 * BookPage and draws them off screen into two RGB_565 bitmaps through one shared Canvas that is
 * retargeted for each bitmap. onDraw shows firstPageBitmap and, while a flip is in progress, calls
 * update() to turn the touch point and turn corner into a fold line, a mirror matrix, two clip
 * paths and two gradient shaders, then layers the mirrored page back and secondPageBitmap on top.
 * Touches pass through a GestureDetector and the current page first; on release, resetCorner's
 * corner code and iFlipDir choose between startFlip and restoreFlip, which post messages to
 * mHandler, while keys and volume buttons go through flipToNext and flipToPre. View size, the
 * centre tap rectangle, mCorner and mData are static, so all instances and the static getTouchPart
 * share them, and bitmaps are created on demand and rebuilt lazily in onDraw after a size change.
 */
package com.jb.book.readerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jb.book.control.PageItem;
import com.jb.book.control.ReaderControl;
import com.jb.book.control.TextLine;
import com.jb.book.settings.ReaderConfig;

import java.util.Iterator;
import java.util.List;

/**
 * Serves as page source, reader event sink and label listener at once, so outside controllers push
 * pages, themes and label edits straight into the state this view draws from.
 */
public class FlipBookView extends View implements PageDataProvider, ReaderEventListener, LabelListener
{
	/**
	 * Fraction of the shorter view side used for the square tap area at the centre; for a
	 * 1080x1920 view minSize is round(324.0) = 324, giving the rectangle 378,798 to 702,1122.
	 */
	private static final float CENTER_SIZE = 0.3f;
	public static final int INVALID_PART = -1;
	/**
	 * Region codes returned by getTouchPart; onTouchEvent compares its result with CENTER_PART to
	 * treat a release in the middle as a tap rather than a flip.
	 */
	public static final int CENTER_PART  = 1;
	public static final int LEFT_PART    = 2;
	public static final int RIGHT_PART   = 3;

	/**
	 * Selectors for drawPage; PAGE_FLAG_NUL matches no case of its switch, so drawPage leaves the
	 * canvas untouched for it.
	 */
	public static final int PAGE_FLAG_PRE = -1;     // pre page
	public static final int PAGE_FLAG_CUR = 0;      // cur page
	public static final int PAGE_FLAG_NXT = 1;      // next page
	public static final int PAGE_FLAG_NUL = -2;     // out of range
	
	/**
	 * Values of iFlipDir that onTouchEvent tests on release to decide whether a forward or
	 * backward flip completes or rolls back.
	 */
	private static final int DIR_PREV     = -1;     // jump to previous page        
	private static final int DIR_NEXT     = 1;      // jump to next page    

	/**
	 * Fractions of the view size: for 1080x1920, resetCorner splits sides at 540 px of width and
	 * uses top and bottom bands 384 px high, and onTouchEvent uses the same 540 px as its release
	 * threshold.
	 */
	private static final float TOUCHFLIP_WIDTH   = 0.5f;
	private static final float TOUCHFLIP_HEIGHT  = 0.2f;

	/**
	 * Message codes posted to mHandler; isAnimating reports true while any of these five is still
	 * queued.
	 */
	private static final int   START_FLIP      = 1;
	private static final int   NEXT_FRAME      = 2;
	private static final int   RESTORE_FLIP    = 3;
	private static final int   AUTO_FLIP_BACKWARD = 5;
	private static final int   AUTO_FLIP_FORWARD  = 6;

	private static final int    FLIP_FRAME_COUNT = 7;
	/**
	 * restoreFlip divides the distance from the release point to the page edge by this count to
	 * get STEPX and STEPY.
	 */
	private static final int 	RESTORE_FRAME_COUNT = 4;

	/**
	 * Static, so all instances and the static getTouchPart share one view size; the constructor
	 * and updateViewConfigure overwrite it.
	 */
	protected static int view_W = 0;
	protected static int view_H = 0;	
	public    int fontSize = 0;

	/**
	 * Sum of font size and offset height set by updateViewConfigure_, for example 40 + 12 = 52; it
	 * is passed to every page draw and copied to SelectionHandler.paddingTop.
	 */
	static int mOffsetH   = 0;
	protected static int mCurPageY = 0;

	/**
	 * Tracks curPage.lines; each path here that replaces curPage with a page also reassigns this
	 * and sets curPage.lastLineIndex, and the label callbacks iterate it as the current page's
	 * items.
	 */
	protected static List mData            = null;
	/**
	 * While false, onDraw shows only the static first bitmap and touch releases neither complete
	 * nor roll back a flip.
	 */
	protected static boolean   mCanDraw      = true;  

	/**
	 * Created in init only when ReaderConfig.showPageNumber is set; being static it otherwise
	 * keeps whatever an earlier instance assigned, possibly null, and it is handed to every page
	 * draw.
	 */
	protected static Paint mSelRectPaint = null;
	
	/**
	 * Centre tap rectangle read by getTouchPart; it must exist before that method runs, which the
	 * constructor and updateViewConfigure ensure.
	 */
	static Rect center = null;
	
	/**
	 * Flip region chosen by resetCorner: 0 and 1 are the top band left and right, 4 and 3 the
	 * bottom band left and right, 5 and 2 the middle band left and right; -1 means none and makes
	 * isInsideFlipCorner false.
	 */
	static int mCorner = -1;
	/**
	 * Tuning for middle-band touches in resetCorner: the fold corner's y stays within maxDistance
	 * px of the edge, distances to the midline are divided by division, and xOffset px are taken
	 * off touch x, then added back in getTouchPart and onTouchEvent.
	 */
	static int maxDistance = 20;
	static int xOffset = 60;
	static int division = 2;

	/**
	 * Off-screen frames: the first is drawn full screen and, mirrored by flipMatrix, as the back
	 * of the curl; the second shows through triPath under the fold. generateFrameBitmap(true)
	 * fills them with current and next, false with previous and current.
	 */
	Bitmap firstPageBitmap; 
	Bitmap secondPageBitmap;
	/**
	 * Curl geometry rebuilt by update on every drawn frame with a flip under way and cleared by
	 * resetValues.
	 */
	Matrix flipMatrix;
	private Paint shaderPaint1;
	private Paint shaderPaint2;
	Path triPath;
	Path antiClipPath;
	private Paint flipPaint;

	/**
	 * One canvas retargeted with setBitmap to whichever bitmap is being rendered, and left
	 * pointing at the last one. Null means no bitmaps exist, and every render helper then does
	 * nothing.
	 */
	private Canvas pageCanvas;

	/**
	 * Adds anti-aliasing and bitmap filtering to all drawing done through pageCanvas.
	 */
	private PaintFlagsDrawFilter paintFilter;

	PageFlipListener mReadingListener         = null;                    // read listener

	/**
	 * The three pages held for flipping; a null slot is rendered as an empty page with only the
	 * chapter name and progress bar.
	 */
	BookPage prePage,                                              // page info     
	         curPage, 
	         nextPage;         

	ThemeStyle theme = null;
	Paint textPaint;
	
	/**
	 * True from a down event until up or cancel, updated on every event even when the touch is
	 * otherwise ignored; isUiIdle reads it.
	 */
	private boolean isUserTouch = false;
	
	private final int GESTURE_FLY_SPEED_THRESHOLD = 50;

	int drawPageDirBeforeFlip = 0;

	/**
	 * Classifies a point as centre, left half or right half of the view, with the centre taking
	 * priority. It reads the static center and view_W, so the constructor must have run. For width
	 * 1080, x = 539 outside the centre gives LEFT_PART and x = 540 gives RIGHT_PART, since the
	 * split is at 1080 / 2.
	 */
	public static int getTouchPart(int x, int y, boolean isLandscape)
	{
		int part = LEFT_PART;

		// When the flag is false and the current flip started in the middle band (corner 2 or 5),
		// x is shifted right by xOffset, the same amount resetCorner takes off touch x in that
		// band.
		if(!isLandscape && (2 == mCorner || 5 == mCorner))
		{
			x += xOffset;
		}

		if(center.contains(x, y))
		{
			part = CENTER_PART;
		}
		else if(x < (view_W / 2))
		{
			part = LEFT_PART;
		}
		else
		{
			part = RIGHT_PART;
		}

		return part;
	}

	public float textPaint_X;
	public float textPaint_Y;

	/**
	 * Order matters: handler and gesture detector come first, then shared size and centre, then
	 * init creates the paints and paths that updateViewConfigure_ needs, and only after pages and
	 * bitmaps exist does generateFrameBitmap(true) render current and next.
	 */
	public FlipBookView(Context context, PageFlipListener reading, final TouchListener touch, ThemeStyle theme, int w, int h, Rect margin , int fontSize, int offsetH,
			BookPage prePage, BookPage curPage, BookPage nextPage, boolean isMarkBtnAdded, Typeface tf)
	{
		super(context);
		Looper mainLooper = Looper.getMainLooper();
		// Handler on the main looper; the flip methods post START_FLIP, RESTORE_FLIP and the
		// AUTO_FLIP messages to it, and isAnimating checks its queue.
		mHandler = new FlipBookHandler(this, mainLooper);
		SelectionHandler.pageIndex = 0;

		FlipBookGestureListener gestureListener = new FlipBookGestureListener(this);
		mDetector = new GestureDetector(gestureListener);
		// An empty line list gives lastIndex -1 here; a null list gives 0, as elsewhere.
		if (curPage != null) {
			mData = curPage.lines;
			curPage.lastLineIndex = mData != null ? mData.size() - 1 : 0;
		} else {
			mData = null;
		}
		// Static and shared, so creating a view also re-enables curl drawing for any other
		// instance.
		mCanDraw =  true; 
		mTouchListener = touch;
		mReadingListener = reading;
		SelectionHandler.dragActive = isMarkBtnAdded;
		
		this.theme = theme;	
		view_W = w;
		view_H = h;

		int minSize = Math.round(Math.min(view_W, view_H) * CENTER_SIZE);
		int x = view_W / 2 - minSize / 2;
		int y = view_H / 2 - minSize / 2;
		// Same centre square as updateViewConfigure builds; because minSize / 2 is taken twice, an
		// odd minSize such as 325 gives a square of 324.
		center = new Rect(x, y, view_W / 2 + minSize / 2, view_H / 2 + minSize / 2);
		
		init(tf);

		// On a fresh instance pageCanvas is null, so updateViewConfigure_ reaches
		// updateFlipArgument, which creates both bitmaps here before anything is rendered into
		// them.
		updateViewConfigure_(margin, fontSize, offsetH, prePage, curPage, nextPage);
		
		generateFrameBitmap(true);
	}

	/**
	 * Points the shared canvas at the given bitmap and paints an empty page into it; does nothing
	 * once clearCache has dropped the canvas.
	 */
	final void clearFrameBitmap(Bitmap bitmap)
	{
		if (pageCanvas != null) {
			pageCanvas.setBitmap(bitmap);
			drawEmptyPage(pageCanvas, textPaint);
		}
	}

	/**
	 * Uses the theme drawable, whose bounds updateViewConfigure_ sets to the full view, or fills
	 * the canvas with borderColor when there is none.
	 */
	private void drawBackground(Canvas canvas)
	{
		if (this.theme.background != null) {
			this.theme.background.draw(canvas);
		} else {
			canvas.drawColor(this.theme.borderColor);
		}
	}

	/**
	 * Leaves textPaint with the selected text colour and paddingSmallPx size, so later text
	 * drawing must set its own size, as onDraw and onTouchEvent do with fontSize.
	 */
	private void drawEmptyPage(Canvas canvas, Paint textPaint)
	{
		textPaint.setColor(this.theme.selectedTextColor);
		textPaint.setTextSize(ReaderConfig.paddingSmallPx);
		drawBackground(canvas);
		
		BookPage.drawChapterName(canvas, textPaint, 0, view_H);
		BookPage.drawProgressBar(canvas, textPaint, view_H);
	}

	/**
	 * Page-down from keys or volume. Nothing happens while a page is loading. With a next page
	 * allowed and no curl in progress, an automatic forward flip is queued; with no next page
	 * allowed, the triple is rotated without animation and the listener is told. With a next page
	 * allowed but a curl under way, the call is ignored.
	 */
	private void flipToNext()
	{
		if (!mReadingListener.isPageLoading()) { 
			if (this.bAllowNext && this.touchX == 0 && this.touchY == 0) {  // 动画不在运行中
				// Removing first keeps at most one AUTO_FLIP_FORWARD queued when the key is
				// pressed repeatedly.
				mHandler.removeMessages(AUTO_FLIP_FORWARD);
				mHandler.sendEmptyMessage(AUTO_FLIP_FORWARD);
			}
			else if (false == this.bAllowNext){ 
				// bAllowNext can be false while nextPage is set but has no lines, so the rotation
				// still runs then; the listener is notified even when nextPage is null and nothing
				// rotates.
				if (this.nextPage !=null){
					
					if (this.prePage != null) {
						// The outgoing previous page leaves the triple, so its lines are cleared
						// before it is dropped.
						this.prePage.clearLines();
					}
					this.prePage = this.curPage;
					this.curPage = this.nextPage;

					// Reapplies the stored line offset to SelectionHandler for the newly current
					// page.
					SelectionHandler.paddingTop = mOffsetH;
					
					mData = this.curPage.lines;
					if (null != mData) {
						this.curPage.lastLineIndex = mData.size()-1;
					} else {
						this.curPage.lastLineIndex = 0;
					}
					// The slot stays empty until updateNextPage or reloadData supplies a page;
					// bAllowNext was already false on this path and stays so.
					this.nextPage =null;
				}
				mReadingListener.onNextPageFlip(true);
			}
		}
	}

	/**
	 * Mirror of flipToNext for page-up: queues AUTO_FLIP_BACKWARD when a previous page is allowed
	 * and no curl is in progress, otherwise rotates previous into current, clears the dropped next
	 * page's lines and notifies onPrevPageFlip.
	 */
	private void flipToPre()
	{
		if (!mReadingListener.isPageLoading()) {
			if (this.bAllowPrev && this.touchX == 0 && this.touchY == 0) {
				mHandler.removeMessages(AUTO_FLIP_BACKWARD);
				mHandler.sendEmptyMessage(AUTO_FLIP_BACKWARD);
			} else if (false == this.bAllowPrev){
				if (this.prePage != null) {
					
					if (this.nextPage != null) {
						this.nextPage.clearLines();
					}

					this.nextPage = curPage;
					this.curPage = this.prePage;
					
					mData = this.curPage.lines;
					if (null != mData) {
						this.curPage.lastLineIndex = mData.size()-1;
					} else {
						this.curPage.lastLineIndex = 0;
					}
					this.prePage = null;
				}
				mReadingListener.onPrevPageFlip(true);
			}			
		}
	}

	/**
	 * Renders the current page into firstPageBitmap, then lets curPage.drawFlipPage draw over the
	 * same bitmap; onDraw takes this path whenever SelectionHandler.selectionChanged is set.
	 */
	private void generateCurrentFrameBitmapWithMagnifier()
	{
		if (pageCanvas != null) {
			generateFrameBitmap(this.firstPageBitmap, PAGE_FLAG_CUR);
			this.curPage.drawFlipPage(pageCanvas, firstPageBitmap, this, null);
		}
	}

	/**
	 * Renders the page chosen by pageFlag into the given bitmap through the shared canvas; a no-op
	 * while pageCanvas is null.
	 */
	final void generateFrameBitmap(Bitmap bitmap, int pageFlag)
	{
		if (pageCanvas != null) {
			pageCanvas.setBitmap(bitmap);
			drawPage(pageFlag, pageCanvas, textPaint);
		}
	}

	/**
	 * true fills the forward layout, current in the first bitmap and next in the second; false
	 * fills the backward layout, previous then current.
	 */
	private void generateFrameBitmap(boolean onlyFirstPage) {
		if (onlyFirstPage) {
			generateFrameBitmap(firstPageBitmap, PAGE_FLAG_CUR);
			generateFrameBitmap(secondPageBitmap, PAGE_FLAG_NXT);
		} else {
			generateFrameBitmap(firstPageBitmap, PAGE_FLAG_PRE);
			generateFrameBitmap(secondPageBitmap, PAGE_FLAG_CUR);
		}
	}
	
	/**
	 * Both helpers solve the perpendicular bisector of (X1,Y1) and (X2,Y2), the fold line between
	 * touch and turn corner. This one takes a y value as its first argument and returns the x
	 * where the bisector crosses that horizontal line; getGoodValueY takes an x and returns the y.
	 * Touch (880,1720) and corner (1080,1920) give x = 880 at y = 1920 and y = 1720 at x = 1080,
	 * each 200 px from both points. Equal X1 and X2 here give a zero divisor.
	 */
	private float getGoodValueX(float X, float X1, float Y1, float X2, float Y2) {
		return ((Y1 - Y2) * (2 * X - Y1 - Y2) / (X2 - X1) + (X1 + X2)) / 2;
	}

	/**
	 * Divides by Y1 - Y2; update never calls it with touchY equal to the corner's y, skipping when
	 * touchY is 0 and pulling it off the bottom edge.
	 */
	private float getGoodValueY(float Y, float X1, float Y1, float X2, float Y2) {
		return ((X2 - X1) * (2 * Y - X1 - X2) / (Y1 - Y2) + (Y1 + Y2)) / 2;
	}

	/**
	 * Creates the matrix, paths and paints once; update and onDraw reset and reuse them every
	 * frame instead of allocating new ones.
	 */
	private void init(Typeface tf)
	{
		flipMatrix = new Matrix();
		triPath = new Path();
		antiClipPath = new Path();
		paintFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		textPaint = new Paint();
		textPaint.setTypeface(tf);
		textPaint.setAntiAlias(true);
		flipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shaderPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		shaderPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		if(ReaderConfig.showPageNumber)
		{
			mSelRectPaint = new Paint();
			mSelRectPaint.setColor(ReaderConfig.backgroundColor);
		}
	}

	/**
	 * Keeps the existing bitmaps when the canvas already measures view_W by view_H. Otherwise it
	 * recycles and recreates both at the view size in RGB_565, two bytes per pixel, about 4.1 MB
	 * each for 1080x1920, and makes a new filtered canvas on the first. The new bitmaps hold no
	 * page until a render helper fills them.
	 */
	private void initFlipBookCanvases()
	{
		if (pageCanvas != null) {
			int curWidth = pageCanvas.getWidth();
			int curHeight = pageCanvas.getHeight();
			if (curWidth == view_W && curHeight == view_H) {
				return;
			}
		}

		if (this.secondPageBitmap != null) {
			this.secondPageBitmap.recycle();
		}
		this.secondPageBitmap = Bitmap.createBitmap(view_W, view_H, Bitmap.Config.RGB_565);

		if (this.firstPageBitmap != null) {
			this.firstPageBitmap.recycle();
		}
		this.firstPageBitmap = Bitmap.createBitmap(view_W, view_H, Bitmap.Config.RGB_565);		

		pageCanvas = new Canvas();
		pageCanvas.setBitmap(firstPageBitmap);
		pageCanvas.setDrawFilter(paintFilter);
	}
	
	/**
	 * Checks the direction resetCorner chose: forward needs a next page with lines, backward a
	 * previous page with lines.
	 */
	final boolean isAllowFlip()
    {
    	return (this.bFlipForward && this.bAllowNext)
		|| (!this.bFlipForward && this.bAllowPrev);
    }
	
	final boolean isAllowTouchFlip()
    {
        return isAllowFlip() && isInsideFlipCorner();
    }
	
	/**
	 * A flip counts as animating while any of its message codes is queued on mHandler.
	 */
	private boolean isAnimating()
    {
        return mHandler.hasMessages(NEXT_FRAME) 
        || mHandler.hasMessages(START_FLIP) 
        || mHandler.hasMessages(RESTORE_FLIP) 
        || mHandler.hasMessages(AUTO_FLIP_BACKWARD) 
        || mHandler.hasMessages(AUTO_FLIP_FORWARD);
    }
	
    /**
     * Valid corner codes are 0 through 5; -1 from resetValues means no flip region.
     */
    final boolean isInsideFlipCorner()
    {
        return -1 < mCorner && 6 > mCorner;
    }
    
    /**
     * Sorts a touch into one of six regions and sets mCorner, bFlipForward and the turn corner,
     * whose x is view_W in every branch, even for left-hand regions. For 1080x1920, a touch at
     * (900,100) lies in the 384 px top band and right of 540, giving corner 1, a forward flip and
     * turn corner (1080,0). Only the middle band also seeds touchX and touchY.
     */
    final void resetCorner(float x, float y)
    {
    	int maxTouchWidth = (int) (view_W * TOUCHFLIP_WIDTH);
    	int maxTouchHeight = (int) (view_H * TOUCHFLIP_HEIGHT);
    	
    	if (y < maxTouchHeight)
        {
            mCorner = x > (view_W - maxTouchWidth) ? 1 : 0;
            this.bFlipForward = mCorner == 1;
            this.mPageTurnCorner.x = view_W;
            this.mPageTurnCorner.y = 0;
        }
        else if (y > (view_H - maxTouchHeight))
        {
            mCorner = x > (view_W - maxTouchWidth) ? 3 : 4;
            this.bFlipForward = mCorner == 3;
            this.mPageTurnCorner.x = view_W;
            this.mPageTurnCorner.y = view_H;
        }
        else
        {
            mCorner = x > (view_W - maxTouchWidth) ? 2 : 5;
            this.bFlipForward = mCorner == 2;
            if (2 == mCorner || 5 == mCorner) {
            	// middle touch: fold from the corner nearest to the touch, limited by maxDistance
            	float cornerY;
            	// view_H / division is integer division, 960 for height 1920. Upper-half touches
            	// fold from the bottom corner with touchY equal to 1920 minus half the distance to
            	// the midline, capped at 20: y = 940 gives 1910 and y = 500 gives 1900. Lower-half
            	// touches fold from the top corner with touchY between 0 and 20.
            	if (y <= view_H / division) {
            		cornerY = (view_H / division - y) / division <= maxDistance
            				? view_H - (view_H / division - y) / division : view_H - maxDistance;
            		this.mPageTurnCorner.x = view_W;
            		this.mPageTurnCorner.y = view_H;
            	} else {
            		cornerY = (y - view_H / division) / division <= maxDistance
            				? (y - view_H / division) / division : maxDistance;
            		this.mPageTurnCorner.x = view_W;
            		this.mPageTurnCorner.y = 0;
            	}
				// Shifts touch x left by xOffset but not below 10, so a touch at x = 40 still
				// yields 10 and update's non-zero test passes.
				this.touchX = x-xOffset < 10 ? 10 : x-xOffset;
				this.touchY = cornerY;
			}
        }
    }
    
    /**
     * Returns the view to idle: touch is allowed, every flip coordinate and step is 0, which
     * update, onDraw and flipToNext read as no curl, the corner is -1, and paths, matrix and
     * shaders are cleared so onDraw paints no gradient.
     */
    final void resetValues()
    {
    	bAllowTouch = true;
        bFlipAnimCancelled = true;
        iFlipDir = 0;

		this.touchX = this.touchY = this.iFlipToX = this.iFlipToY = this.STEPX
				= this.STEPY = 0;

        mCorner = -1;
        isAutoScroll = false;
        triPath.reset();
        antiClipPath.reset();
        flipMatrix.reset();
        shaderPaint1.setShader(null);
        shaderPaint2.setShader(null);
    }
    
    /**
     * Sets up the roll-back of an unfinished flip. The steps are computed only on the first call,
     * while STEPX is 0, and resetValues zeroes them again. Backward flips head for x = 0 and
     * others for the right edge, corner 5 also allowing for xOffset; y heads for the nearer top or
     * bottom edge in the middle band, the top for corners 0 and 1, and the bottom otherwise.
     */
    private void restoreFlip(int x, int y)
    {
        if(this.STEPX == 0)
        {
        	// Example: iFlipDir 1, corner 1, release at (700,300) on width 1080 gives stepX =
        	// (1080 - 700) / 4 = 95 and stepY = -300 / 4 = -75.
        	float stepX = (1f * ((mCorner == 5 ? (-1 == iFlipDir ? -x-xOffset : view_W - x) : (-1 == iFlipDir ? -x : view_W - x)))) / RESTORE_FRAME_COUNT;
        	float stepY = (1f * ((mCorner == 2 || 5 == mCorner ? (y < view_H/2 ? -y : view_H - y) : (mCorner == 1 || 0 == mCorner ? -y : view_H - y)))) / RESTORE_FRAME_COUNT;
            this.STEPX = stepX;
            this.STEPY = stepY;
        }

        mHandler.removeMessages(RESTORE_FLIP);
        mHandler.sendEmptyMessage(RESTORE_FLIP);
    }
    
    /**
     * Sets the target point for completing a flip and queues START_FLIP, or resets everything when
     * that direction has no page. The else right after the inner block belongs to bAllowNext, the
     * next one to the flip direction.
     */
    final void startFlip(boolean flipToNext)
    {
        if(flipToNext)
            if(bAllowNext)
            {
                // Forward flips aim past the left edge, -1728 for width 1080; the target y sits 57
                // px inside the edge the turn corner lies on.
                this.iFlipToX = -1.6F * view_W;
                if(this.mPageTurnCorner.y == 0.0F){
                	iFlipToY = 57;
                } else {
					this.iFlipToY = this.mPageTurnCorner.y - 57;
				}
                
                mHandler.removeMessages(START_FLIP);
                mHandler.sendEmptyMessage(START_FLIP);
            } else
            {
                resetValues();
            }
        else
        if(bAllowPrev)
        {
            // Backward flips aim at the right edge, at the top or bottom chosen from touchY in the
            // middle band and from the corner code otherwise.
            this.iFlipToX = view_W;
            if (2 == mCorner || 5 == mCorner) {   
                this.iFlipToY = (this.touchY > view_H / 2)?view_H:0;
            } 
            else {
                this.iFlipToY = (mCorner == 1 || mCorner == 0) ? 0.0f : view_H;
            }

            mHandler.removeMessages(START_FLIP);
            mHandler.sendEmptyMessage(START_FLIP);
        } else
        {
            resetValues();
        }
    }

	/**
	 * Swaps only the references, so the frames trade roles without redrawing either bitmap.
	 */
	final void swapPageBitmap() {
		Bitmap temp = this.firstPageBitmap;
		this.firstPageBitmap = this.secondPageBitmap;
		this.secondPageBitmap = temp;
	}

    /**
     * Builds the curl for the current frame from touchX, touchY and the turn corner, and does
     * nothing while either coordinate is 0. The fold line meets the page edges at clipPoint1 (on x
     * = corner x) and clipPoint2 (on y = corner y); flipMatrix mirrors across it, and two
     * quadratic curves around it yield triPath, antiClipPath and the shaders that onDraw uses.
     */
    private void update()
    {
        if(touchX != 0.0F && touchY != 0.0F)
        {
        	// Keeps touchY 2 px off the bottom edge, so it never equals a bottom corner's y, which
        	// would zero divisors in getGoodValueY and the curve formulas.
        	if(Math.round(touchY) == view_H || Math.round(touchY) == view_H-1){
     		   touchY = view_H-2;
     		}
            // Caps for the curl: the gradient length becomes min(55, d / 2) and the curve offset
            // min(20, d / 6), where d is the touch-to-corner distance; d = 282.8 keeps both caps,
            // d = 60 gives 30 and 10.
            float maxCurlFactor = 55F;
            float maxCurlStrength = 20F;
            this.clipPoint1.x = this.mPageTurnCorner.x;
            this.clipPoint1.y = getGoodValueY(this.clipPoint1.x, touchX, touchY, this.mPageTurnCorner.x, this.mPageTurnCorner.y);
            
            this.clipPoint2.y = this.mPageTurnCorner.y;
            this.clipPoint2.x = getGoodValueX(this.clipPoint2.y, touchX, touchY, this.mPageTurnCorner.x, this.mPageTurnCorner.y);

            flipMatrix.reset();
            // Reflection across the fold line: move the touch-corner midpoint to the origin,
            // rotate that segment onto the x axis, mirror x, rotate and move back. For corner
            // (1080,1920) and touch (880,1720), theta is 45 degrees and the corner maps onto the
            // touch point.
            float mirrorMidX = (touchX + this.mPageTurnCorner.x) / 2.0F;
            float mirrorMidY = (touchY + this.mPageTurnCorner.y) / 2.0F;
            float theta = (float) ((180.0D * Math.atan((touchY - this.mPageTurnCorner.y) / (touchX - this.mPageTurnCorner.x))) / 3.141592653589793D);
            flipMatrix.postTranslate(-mirrorMidX, -mirrorMidY);
            flipMatrix.postRotate(-theta);
            flipMatrix.postScale(-1F, 1.0F);
            flipMatrix.postRotate(theta);
            flipMatrix.postTranslate(mirrorMidX, mirrorMidY);

            float cornerDist = (float) Math.sqrt((this.mPageTurnCorner.x - touchX) * (this.mPageTurnCorner.x - touchX) + (this.mPageTurnCorner.y - touchY)
            * (this.mPageTurnCorner.y - touchY));
            if (cornerDist / 2.0F < maxCurlFactor)
            {
                maxCurlFactor = cornerDist / 2.0F;
            }
            if (cornerDist / 6F < maxCurlStrength) {
				maxCurlStrength = cornerDist / 6F;
			}

            // curve along the horizontal page edge
            float bezierEdge1X;
            float bezierEdge1Y;
            float bezierStart1X;
            float bezierStart1Y;
            float backControl1X;
            float backControl1Y;
            float frontControl1X;
            float frontControl1Y;
            float bezierVertex1X;
            float bezierVertex1Y;
            // curve along the vertical page edge
            float bezierEdge2X;
            float bezierEdge2Y;
            float bezierStart2Y;
            float bezierStart2X;
            float backControl2X;
            float backControl2Y;
            float frontControl2X;
            float frontControl2Y;
            float bezierVertex2X;
            float bezierVertex2Y;
            // shadow gradient origin and the opposite vertex
            float shadowStartX;
            float shadowStartY;
            float otherVertexX;
            float otherVertexY;

            // Both branches build the same control points; they differ in the offset formulas, in
            // the direction of the bezierStart2Y clamp, since clipPoint1.y minus corner y changes
            // sign, and in which vertex becomes the gradient origin. For corner (1080,0) and touch
            // (880,200): clip points (1080,200) and (880,0), offset 20, so bezierStart1X = 860 and
            // bezierStart2Y = 220, both inside their clamps.
            if (this.mPageTurnCorner.y == 0.0F)
            {
                bezierStart2Y = this.clipPoint1.y + maxCurlStrength
                        * ((this.clipPoint1.y - touchY) * (this.clipPoint2.x - touchX) / (this.clipPoint1.x - touchX) + touchY)
                        / (this.mPageTurnCorner.x - this.clipPoint2.x);
                bezierStart1X = this.clipPoint2.x - maxCurlStrength * (this.clipPoint1.y - this.mPageTurnCorner.y)
                        / (this.mPageTurnCorner.x - this.touchX);

                // The start on the horizontal edge may lie at most half the clipPoint2-to-corner
                // distance beyond clipPoint2; past that it is pinned there and the edge point
                // becomes the midpoint of touch and clipPoint2. Otherwise the edge point moves
                // from clipPoint2 toward the touch by the same ratio.
                if (bezierStart1X < (this.clipPoint2.x - ((this.mPageTurnCorner.x - this.clipPoint2.x) / 2.0F)))
                {
                    bezierEdge1X = (this.touchX + this.clipPoint2.x) / 2.0F;
                    bezierEdge1Y = (this.touchY + this.clipPoint2.y) / 2.0F;
                    bezierStart1X = this.clipPoint2.x - (this.mPageTurnCorner.x - this.clipPoint2.x) / 2.0F;
                }
                else
                {
                    bezierEdge1X = this.clipPoint2.x
                            - (this.clipPoint2.x - bezierStart1X) * (this.clipPoint2.x - touchX) / (this.mPageTurnCorner.x - this.clipPoint2.x);
                    bezierEdge1Y = this.clipPoint2.y
                            - (this.clipPoint2.x - bezierStart1X) * (this.clipPoint2.y - touchY) / (this.mPageTurnCorner.x - this.clipPoint2.x);
                }

                bezierStart1Y = this.mPageTurnCorner.y;
                // Back controls lie between edge point and clip point, front controls between
                // start point and clip point; each vertex is the midpoint of the two, and both
                // paths pass through it.
                backControl1X = (bezierEdge1X + this.clipPoint2.x) / 2.0F;
                backControl1Y = (bezierEdge1Y + this.clipPoint2.y) / 2.0F;
                frontControl1X = (bezierStart1X + this.clipPoint2.x) / 2.0F;
                frontControl1Y = this.mPageTurnCorner.y;
                bezierVertex1X = (backControl1X + frontControl1X) / 2.0F;
                bezierVertex1Y = (backControl1Y + frontControl1Y) / 2.0F;
                shadowStartX = bezierVertex1X;
                shadowStartY = bezierVertex1Y;

                // Same clamp for the start on the vertical edge, bounded by half the
                // clipPoint1-to-corner distance.
                if (bezierStart2Y > (this.clipPoint1.y + ((this.clipPoint1.y - this.mPageTurnCorner.y) / 2.0F)))
                {
                    bezierEdge2X = (touchX + this.clipPoint1.x) / 2.0F;
                    bezierEdge2Y = (touchY + this.clipPoint1.y) / 2.0F;
                    bezierStart2Y = this.clipPoint1.y + (this.clipPoint1.y - this.mPageTurnCorner.y) / 2.0F;
                }
                else
                {
                    bezierEdge2X = this.clipPoint1.x
                            - (bezierStart2Y - this.clipPoint1.y) * (this.clipPoint1.x - touchX) / (this.clipPoint1.y - this.mPageTurnCorner.y);
                    bezierEdge2Y = this.clipPoint1.y
                            - (bezierStart2Y - this.clipPoint1.y) * (this.clipPoint1.y - touchY) / (this.clipPoint1.y - this.mPageTurnCorner.y);
                }

                bezierStart2X = this.mPageTurnCorner.x;
                backControl2X = (bezierEdge2X + this.clipPoint1.x) / 2.0F;
                backControl2Y = (bezierEdge2Y + this.clipPoint1.y) / 2.0F;
                frontControl2X = this.mPageTurnCorner.x;
                frontControl2Y = (bezierStart2Y + this.clipPoint1.y) / 2.0F;
                bezierVertex2X = (backControl2X + frontControl2X) / 2.0F;
                bezierVertex2Y = (backControl2Y + frontControl2Y) / 2.0F;
                otherVertexX = bezierVertex2X;
                otherVertexY = bezierVertex2Y;
            }
            else
            {
                bezierStart1X = this.clipPoint2.x - maxCurlStrength * (this.mPageTurnCorner.x - ((this.clipPoint1.y - this.clipPoint2.y) * (this.touchX - this.clipPoint2.x)
                        / (this.touchY - this.clipPoint2.y) + this.clipPoint2.x)) / (this.mPageTurnCorner.y - this.clipPoint1.y);
                bezierStart2Y = this.clipPoint1.y - maxCurlStrength * (this.mPageTurnCorner.x - this.clipPoint2.x) / (this.mPageTurnCorner.y - this.touchY);

                if (bezierStart1X < (this.clipPoint2.x - (this.mPageTurnCorner.x - this.clipPoint2.x) / 2.0F))
                {
                    bezierEdge1X = (this.touchX + this.clipPoint2.x) / 2.0F;
                    bezierEdge1Y = (this.touchY + this.clipPoint2.y) / 2.0F;
                    bezierStart1X = this.clipPoint2.x - (this.mPageTurnCorner.x - this.clipPoint2.x) / 2.0F;
                }
                else
                {
                    bezierEdge1X = this.clipPoint2.x
                            - (this.clipPoint2.x - bezierStart1X) * (this.clipPoint2.x - touchX) / (this.mPageTurnCorner.x - this.clipPoint2.x);
                    bezierEdge1Y = this.clipPoint2.y
                            - (this.clipPoint2.x - bezierStart1X) * (this.clipPoint2.y - touchY) / (this.mPageTurnCorner.x - this.clipPoint2.x);
                }

                bezierStart1Y = this.mPageTurnCorner.y;
                backControl1X = (bezierEdge1X + this.clipPoint2.x) / 2.0F;
                backControl1Y = (bezierEdge1Y + this.clipPoint2.y) / 2.0F;
                frontControl1X = (bezierStart1X + this.clipPoint2.x) / 2.0F;
                frontControl1Y = this.mPageTurnCorner.y;
                bezierVertex1X = (backControl1X + frontControl1X) / 2.0F;
                bezierVertex1Y = (backControl1Y + frontControl1Y) / 2.0F;
                otherVertexX = bezierVertex1X;
                otherVertexY = bezierVertex1Y;

                // Reversed comparison for a bottom corner, where the clamp bound lies above
                // clipPoint1.
                if (bezierStart2Y < (this.clipPoint1.y + ((this.clipPoint1.y - this.mPageTurnCorner.y) / 2.0F)))
                {
                    bezierEdge2X = (touchX + this.clipPoint1.x) / 2.0F;
                    bezierEdge2Y = (touchY + this.clipPoint1.y) / 2.0F;
                    bezierStart2Y = this.clipPoint1.y + (this.clipPoint1.y - this.mPageTurnCorner.y) / 2.0F;
                }
                else
                {
                    bezierEdge2X = this.clipPoint1.x
                            - (bezierStart2Y - this.clipPoint1.y) * (this.clipPoint1.x - touchX) / (this.clipPoint1.y - this.mPageTurnCorner.y);
                    bezierEdge2Y = this.clipPoint1.y
                            - (bezierStart2Y - this.clipPoint1.y) * (this.clipPoint1.y - touchY) / (this.clipPoint1.y - this.mPageTurnCorner.y);
                }

                bezierStart2X = this.mPageTurnCorner.x;
                backControl2X = (bezierEdge2X + this.clipPoint1.x) / 2.0F;
                backControl2Y = (bezierEdge2Y + this.clipPoint1.y) / 2.0F;
                frontControl2X = this.mPageTurnCorner.x;
                frontControl2Y = (bezierStart2Y + this.clipPoint1.y) / 2.0F;
                bezierVertex2X = (backControl2X + frontControl2X) / 2.0F;
                bezierVertex2Y = (backControl2Y + frontControl2Y) / 2.0F;
                shadowStartX = bezierVertex2X;
                shadowStartY = bezierVertex2Y;
            }

            // Splits maxCurlFactor into two components from the line between the vertices, so each
            // gradient end point lies exactly maxCurlFactor from the shadow start; vertices offset
            // equally in x and y give about 38.9 for each with factor 55.
            float curveStrength = (float) Math.sqrt(maxCurlFactor * maxCurlFactor / (1.0F + (otherVertexX - shadowStartX) * (otherVertexX - shadowStartX)
                    / (otherVertexY - shadowStartY) / (otherVertexY - shadowStartY)));
            float curveOffsetY = (float) Math.sqrt(maxCurlFactor * maxCurlFactor - curveStrength * curveStrength);

            float sx, sy, ex, ey;
            
            // The two end points mirror each other about the shadow start; the sign of the y
            // offset depends on whether the corner is at the top or bottom.
            if (this.mPageTurnCorner.y == 0.0F){
            	sx = shadowStartX + curveStrength;
            	ex = shadowStartX - curveStrength;
            	sy = shadowStartY - curveOffsetY;
            	ey = shadowStartY + curveOffsetY;
			}else {
				sx = shadowStartX + curveStrength;
				ex = shadowStartX - curveStrength;
				sy = shadowStartY + curveOffsetY;
				ey = shadowStartY - curveOffsetY;
			}
                        
            // Each gradient runs from the shadow start to one end point between two theme values
            // and is clamped beyond it; shaderPaint1 later shades the revealed page and
            // shaderPaint2 the page back.
            shaderPaint1.setShader(new LinearGradient(shadowStartX, shadowStartY, sx, sy, new int[] {
            this.theme.dividerColor, this.theme.borderWidth }, null, Shader.TileMode.CLAMP));
            shaderPaint2.setShader(new LinearGradient(shadowStartX, shadowStartY, ex, ey, new int[] {
            		this.theme.dividerColor, this.theme.borderWidth }, null, Shader.TileMode.CLAMP));
            // Region between turn corner and fold curves: corner, along the horizontal edge to
            // bezierStart1, curve to vertex1, across to vertex2, curve to bezierStart2 on the
            // vertical edge, back to the corner; onDraw fills it with secondPageBitmap.
            triPath.reset();
            
            triPath.moveTo(this.mPageTurnCorner.x, this.mPageTurnCorner.y);
            triPath.lineTo(bezierStart1X, bezierStart1Y);
            triPath.quadTo(frontControl1X, frontControl1Y, bezierVertex1X, bezierVertex1Y);
            triPath.lineTo(bezierVertex2X, bezierVertex2Y);
            triPath.quadTo(frontControl2X, frontControl2Y, bezierStart2X, bezierStart2Y);
            triPath.lineTo(this.mPageTurnCorner.x, this.mPageTurnCorner.y);
            triPath.setLastPoint(this.mPageTurnCorner.x, this.mPageTurnCorner.y);

            // Region of the turned-over flap: touch point, edge point, back curves through both
            // vertices, other edge point and back; onDraw fills it with the mirrored first bitmap.
            antiClipPath.reset();
            antiClipPath.moveTo(touchX, this.touchY);
            antiClipPath.lineTo(bezierEdge1X, bezierEdge1Y);
            antiClipPath.quadTo(backControl1X, backControl1Y, bezierVertex1X, bezierVertex1Y);
            antiClipPath.lineTo(bezierVertex2X, bezierVertex2Y);
            antiClipPath.quadTo(backControl2X, backControl2Y, bezierEdge2X, bezierEdge2Y);
            antiClipPath.lineTo(this.touchX, this.touchY);
            antiClipPath.setLastPoint(this.touchX, this.touchY);
        }
    }

    /**
     * Matches the bitmaps to the view: with no canvas they are built at once, with a canvas of
     * another size only a flag is set so onDraw rebuilds them before its next frame, and a
     * matching canvas is left alone.
     */
    private void updateFlipArgument()
    {
        int h = view_H;
        if (this.pageCanvas != null) {
            int currentBitmapWidth = this.pageCanvas.getWidth();
            int currentBitmapHeight = this.pageCanvas.getHeight();
            if (currentBitmapWidth != view_W || currentBitmapHeight != h) {
                this.initFlipBookCanvasesFlag = true;
            }
        } else {
            initFlipBookCanvases();
        }
    }
    
	/**
	 * Set by updateFlipArgument, cleared and acted on at the start of onDraw.
	 */
	private boolean initFlipBookCanvasesFlag;

	/**
	 * Set by each postInvalidate of this view and consumed by the next onDraw to re-render the
	 * current page into firstPageBitmap; invalidate() leaves it alone.
	 */
	private boolean updateStaticFrameBitmapFlag;

	private GestureDetector mDetector;

	/**
	 * Skipped while a selection change is pending, because onDraw then re-renders the current page
	 * through generateCurrentFrameBitmapWithMagnifier.
	 */
	private void updateStaticFrameBitmap() {
        if (!SelectionHandler.selectionChanged) {
            generateFrameBitmap(this.firstPageBitmap, PAGE_FLAG_CUR);
        }
    }
	
	/**
	 * Applies margins, font size and pages; view_W and view_H must be set first, since grid widths
	 * and background bounds use them. The text size is switched three times: smallTextSize for
	 * curPage's icon layout, paddingSmallPx for measuring, then fontSize, which stays on textPaint
	 * for page text.
	 */
	private void updateViewConfigure_(Rect textMargin, int fontSize,
			int offsetHeight, BookPage prePage, BookPage curPage,
			BookPage nextPage) {
		textPaint_X = textMargin.left;
		textPaint_Y = textMargin.top;
		this.fontSize = fontSize;
		mOffsetH = fontSize + offsetHeight;    
		SelectionHandler.paddingTop = mOffsetH;   
		
		this.prePage = prePage;
		this.curPage = curPage;
		this.nextPage = nextPage;
		// A page without lines counts as absent, so isAllowFlip refuses flips toward it and
		// flipToNext or flipToPre handle them without animation.
		this.bAllowPrev = this.prePage != null && this.prePage.lineCount > 0;
		this.bAllowNext = this.nextPage != null && this.nextPage.lineCount > 0;
		
		textPaint.setTextSize(ReaderConfig.smallTextSize);
		if (this.curPage != null)
		{
			mData = this.curPage.lines;
			SelectionHandler.paddingTop = mOffsetH;
	        if (null != mData) {
	            this.curPage.lastLineIndex = mData.size()-1;
	        } else {
	            this.curPage.lastLineIndex = 0;
	        }

			this.curPage.layoutIcons(textPaint);			
		}
		
		textPaint.setTextSize(ReaderConfig.paddingSmallPx);
		// The sample strings are only measured for width: gridColumns is the view width minus the
		// width of "12:34" minus 9, so 1080 with a 60 px measure gives 1011; gridRows, unless -1,
		// is that minus the width of "12.34%" and 9, for example 1011 - 70 - 9 = 932.
		ReaderConfig.gridColumns = (int) (view_W - textPaint.measureText("12:34") - 9);				
		if(ReaderConfig.gridRows !=-1) {
			ReaderConfig.gridRows = (int) (ReaderConfig.gridColumns - textPaint.measureText("12.34%") - 9);
		}
		
		textPaint.setTextSize(fontSize);

	    if (this.theme.background != null) {
			this.theme.background.setBounds(0, 0, view_W, view_H);
		}
		
		// Last, so a changed size only flags the bitmaps for rebuild in onDraw, while a first call
		// creates them at once.
		updateFlipArgument();
	}

	public TouchListener mTouchListener;

    /**
     * bAllowTouch gates all touch handling; isAutoScroll blocks touch-released flips while true.
     */
    boolean bAllowTouch = true, bAllowPrev = false, bAllowNext = false, isAutoScroll = false;
    /**
     * touchX and touchY both 0 mean no curl: update skips, onDraw draws none unless iFlipDir is
     * set, and flipToNext and flipToPre only queue automatic flips then. iFlipToX and iFlipToY
     * hold the target set by startFlip.
     */
    float touchX = 0.F, touchY = 0.F, iFlipToX = 0.F, iFlipToY = 0.F;
    /**
     * Page corner the fold starts from, set by resetCorner: x is view_W and y is 0 or view_H.
     */
    PointF mPageTurnCorner = new PointF();
    /**
     * Where the fold line meets the vertical and horizontal page edges; reused by update each
     * frame.
     */
    private PointF clipPoint1 = new PointF(), clipPoint2 = new PointF();

    /**
     * iFlipDir is 0 when idle after resetValues and is compared with DIR_NEXT and DIR_PREV on
     * release; restoreFlip reads -1 as backward.
     */
    int iFlipDir = 0, downFlipDir = 0;
	
    FlipBookHandler mHandler;

	/**
	 * Roll-back steps from restoreFlip; 0 marks that they still need computing.
	 */
	float STEPX = 0.F, STEPY = 0.F;

    boolean bFlipAnimCancelled = false;
    /**
     * Direction picked by resetCorner from the touched side and read by isAllowFlip.
     */
    private boolean bFlipForward = true;
    static int flip_frame_count = 10; 
    
	/**
	 * Cancels selection: state 0 clears the current page's highlight and redraws, otherwise an
	 * animating store moves the state to -1 and refreshes; returns whether either happened.
	 */
	@Override
	public boolean cancelSelStatus() {
		boolean result = false;
		if(SelectionHandler.selectionState == 0) {
			curPage.clearHighlight(mData,SelectionHandler.selection);
			postInvalidate();
			result = true;
		} else if (ReaderControl.getInstance().store.isAnimating()){
	            SelectionHandler.selectionState = -1;
	            SelectionHandler.refreshReader();
	    		result = true;
		} 
		
		return result;
	}

	/**
	 * Null is ignored. The new theme shows on the next draw because postInvalidate marks the
	 * current page for re-rendering; updateFlipArgument recreates bitmaps released by clearCache.
	 */
	@Override
	public void changeTheme(ThemeStyle themeStyle) {
		if (themeStyle != null) {
			theme = themeStyle;
			updateFlipArgument();
			postInvalidate();
		}
	}
		
	/**
	 * Frees page lines and both bitmaps and nulls the canvas, so render helpers become no-ops and
	 * onDraw draws only an empty page until a later call, such as reloadData or updateCurPage,
	 * builds the canvas again. The page references themselves are kept.
	 */
	@Override
	public void clearCache() {	
		if (this.prePage != null) {
			this.prePage.clearLines();
		}		
		if (this.curPage != null) {
			this.curPage.clearLines();
		}
		if (this.nextPage != null) {
			this.nextPage.clearLines();
		}
		if (this.secondPageBitmap != null && !this.secondPageBitmap.isRecycled()) {
			this.secondPageBitmap.recycle();
			this.secondPageBitmap = null;
		}
		if (this.firstPageBitmap != null && !this.firstPageBitmap.isRecycled()) {
			this.firstPageBitmap.recycle();
			this.firstPageBitmap = null;
		}
		pageCanvas = null;
		if (curPage !=null){
			curPage.getShareTitle();
		}
	}

	@Override
	public BookPage getCurrPage() {
		return this.curPage;
	}

	@Override
	public BookPage getNextPage() {
		return this.nextPage;
	}

	/**
	 * Height of the off-screen bitmaps, view_H once built, or 0 after clearCache.
	 */
	@Override
	public int getPageHeight() {
		if (pageCanvas != null) {
			return pageCanvas.getHeight();
		}
		return 0;
	}
	
	@Override
	public BookPage getPrePage() {
		return this.prePage;
	}

	/**
	 * Only the current page receives SelectionHandler.selectionBounds, so selection rectangles are
	 * gathered for it alone; each page draws with curPage as reference, and a null slot becomes an
	 * empty page.
	 */
	public void drawPage(int pageFlag, Canvas buffCanvas, Paint paint) {
		switch (pageFlag) {
		case PAGE_FLAG_CUR:
			if (null == this.curPage) {
				drawEmptyPage(buffCanvas, paint);
			} else {
				curPage.drawPage(buffCanvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, SelectionHandler.selectionBounds,this.curPage,fontSize, pageFlag, 0);						
			}
			return;
		case PAGE_FLAG_PRE:
			if (null == this.prePage) {
				drawEmptyPage(buffCanvas, paint);
			} else {
				this.prePage.drawPage(buffCanvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, null,this.curPage,fontSize, pageFlag, 0);
			}
			return;
		case PAGE_FLAG_NXT:
			if (null == this.nextPage) {
				drawEmptyPage(buffCanvas, paint);
			} else {
				this.nextPage.drawPage(buffCanvas, paint, mSelRectPaint, textPaint_X, textPaint_Y, mOffsetH, theme, null,this.curPage,fontSize, pageFlag, 0);
			}
			return;
		}
	}
	
	/**
	 * Idle means touch is enabled, no finger is down and no flip message is queued.
	 */
	@Override
    public boolean isUiIdle()
    {
		return this.bAllowTouch && !isUserTouch && !isAnimating();
    }
	
	/**
	 * Each frame: rebuild bitmaps if flagged, empty selectionBounds so this frame's render can
	 * refill them, re-render the current page if postInvalidate asked for it, then draw. Without a
	 * canvas an empty page goes straight to screen; a pending selection change re-renders with its
	 * overlay; otherwise the first bitmap is shown and, when enabled and a flip is running, the
	 * curl is layered on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {			
        if (this.initFlipBookCanvasesFlag) 
        {
            this.initFlipBookCanvasesFlag = false;
            initFlipBookCanvases();
        }

        // Computed before update, from iFlipDir or either touch coordinate, while update itself
        // needs both coordinates non-zero.
        boolean bFlipAnimationRun = (iFlipDir != 0 || touchX !=0 || touchY != 0);

		// clear selection bounds before each redraw
		if(SelectionHandler.selectionBounds != null) {
			SelectionHandler.selectionBounds.clear();
		}		
		
		if(this.updateStaticFrameBitmapFlag) {
			this.updateStaticFrameBitmapFlag = false;						
			updateStaticFrameBitmap();
		}

		if (pageCanvas == null) {
			drawEmptyPage(canvas, textPaint);
	    	
		} else
		if (SelectionHandler.selectionChanged) {
			generateCurrentFrameBitmapWithMagnifier();
			canvas.drawBitmap(this.firstPageBitmap, 0, 0, this.textPaint);
								
		} else
		{
			canvas.drawBitmap(this.firstPageBitmap, 0, 0, this.textPaint);

			if (mCanDraw)
			{
				// drawEmptyPage and the layout code change the text size, so the page size is
				// restored before the frame.
				textPaint.setTextSize(fontSize);
				update();
				
				if (bFlipAnimationRun)
				{
					// First layer: clip to the flap, draw the first bitmap mirrored by flipMatrix
					// as the page back, tint with overlayColor and add the second gradient; save
					// and restore keep this clip from reaching the next layer.
					canvas.save();
					BookPage.clipToPath(canvas, antiClipPath);
		            if(this.firstPageBitmap != null && !this.firstPageBitmap.isRecycled())
		                canvas.drawBitmap(this.firstPageBitmap, flipMatrix, flipPaint);
		            
		            canvas.drawColor(this.theme.overlayColor);
		            if(null != shaderPaint2.getShader()) 
		            { 
		                canvas.drawPaint(shaderPaint2);
		            }
		            canvas.restore();
					
		            // Second layer: clip to the region under the fold and show secondPageBitmap
		            // there with the first gradient.
		            canvas.save();
		            BookPage.clipToPath(canvas, triPath);		            
		            canvas.drawBitmap(secondPageBitmap, 0, 0,this.textPaint);	
		            
		            if(null != shaderPaint1.getShader())
		            {
		                canvas.drawPaint(shaderPaint1);
		            }
		            canvas.restore();
				}		
			}
		}
	}

	public void refreshPage() {
	}

	/**
	 * Replaces the whole triple and recomputes both allow flags; the frame is re-rendered on the
	 * next draw through postInvalidate.
	 */
	@Override
	public void reloadData(BookPage prePage, BookPage curPage, BookPage nextPage) {
		this.prePage = prePage;
		this.curPage = curPage;
		this.nextPage = nextPage;
		this.bAllowPrev = this.prePage != null && this.prePage.lineCount > 0;
		this.bAllowNext = this.nextPage != null && this.nextPage.lineCount > 0;
		// A resume's clearCache drops the canvases; they are rebuilt before the page is drawn.
		updateFlipArgument();
		postInvalidate();
	}
	
	@Override
    public void resetViewValue()
    {
        resetValues();
    }
	
	/**
	 * A null page clears the old page's lines and leaves mData null; a non-null page becomes
	 * current, the bitmaps are rebuilt if clearCache dropped them, and it is rendered into
	 * firstPageBitmap at once. A redraw is posted here only when the canvas had to be rebuilt, and
	 * a non-null replacement leaves the outgoing page's lines as they are.
	 */
	@Override
	public void updateCurPage(BookPage page) {

		if (null == page && null != this.curPage) {
			
			this.curPage.clearLines();
		}

		this.curPage = page;

		if ( null ==  this.curPage) {
			mData = null;
		} else {
			mData = this.curPage.lines;
	        if (null != mData) {
	            this.curPage.lastLineIndex = mData.size()-1;
	        } else {
	            this.curPage.lastLineIndex = 0;
	        }
			
			boolean postInvalidateFlag = false; 
			if (pageCanvas == null) {
				initFlipBookCanvases();
				postInvalidateFlag = true;
			}

			generateFrameBitmap(this.firstPageBitmap, PAGE_FLAG_CUR);

			if (postInvalidateFlag) {
				postInvalidate();
			}
		}
	}

	/**
	 * As in updateCurPage, only a null replacement clears the old page's lines; the allow flag
	 * follows the new page and no redraw is requested.
	 */
	@Override
	public void updateNextPage(BookPage page) {

		if(null == page && null != this.nextPage)
		{
			this.nextPage.clearLines();
		}

		this.nextPage = page;		
		bAllowNext = this.nextPage != null && this.nextPage.lineCount > 0;
	}

	/**
	 * Same as updateNextPage for the previous page and bAllowPrev.
	 */
	@Override
	public void updatePrePage(BookPage page) {

		if(null == page && null != this.prePage)
		{
			this.prePage.clearLines();
		}

		this.prePage = page;
		bAllowPrev = this.prePage != null && this.prePage.lineCount > 0;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}
	
	/**
	 * Compares by identity, so only a change to one of the three held pages triggers a redraw.
	 */
	@Override
	public void notifyPageDataChanged(BookPage pageData)
	{
		if(prePage == pageData || curPage == pageData || nextPage == pageData)
		{			
			postInvalidate();
		}
	}
		
	/**
	 * Every event is consumed. Nothing is done while touch is disabled, no current page exists, or
	 * a page is loading or locked. Otherwise the gesture detector sees the event first, then the
	 * current page may consume it; on up or cancel inside a flip region, the release position
	 * decides whether the flip completes or rolls back, and the view is invalidated.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 
		//touch gesture
			int action = event.getAction();
		
		// Tracks whether a finger is down for isUiIdle, before any early return.
		isUserTouch = !(action == MotionEvent.ACTION_UP
            || action == MotionEvent.ACTION_CANCEL);

		if (bAllowTouch && this.curPage != null) {

			if (mReadingListener.isPageLoading() || mReadingListener.isPageLocked()) {
				return true;
			}

			mDetector.onTouchEvent(event);

            float Xf = event.getX();
            float Yf = event.getY();
			int X = (int) Xf;
			int Y = (int) Yf;

			// textPaint is passed to onTouchUp, so it is set to the page font size first.
			textPaint.setTextSize(fontSize);

			 if (this.curPage.onTouchUp(event, action, textPaint_X, textPaint_Y, textPaint, mTouchListener, 0)) {					 
				 return true;
			 }

			// Turn page both for full-screen and narrow-screen.
			if ((action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) 
					&& this.isAllowFlip()
					&& !this.isAutoScroll 
					&& this.isInsideFlipCorner()) {
				// No flip completes or rolls back while mCanDraw is false or the selection state
				// is 0, the state in which cancelSelStatus clears highlights.
				if (mCanDraw && SelectionHandler.selectionState != 0) {
					
					// click event
					if (CENTER_PART == getTouchPart(X, Y, true) && !isAnimating()) {
						// A release in the centre square with no queued animation is a tap, so any
						// partial curl is discarded; getTouchPart gets true here, so no xOffset
						// shift applies.
						resetValues();	
						
					} else if (DIR_NEXT == this.iFlipDir) {
						// Forward release on width 1080 uses a 540 threshold. Corner 2 adds back
						// the xOffset taken off in resetCorner, so touchX 500 counts as 560 and
						// rolls back; elsewhere touchX 400 completes the flip and 700 rolls back.
						if (2 == mCorner) 
						{
							if (this.touchX + xOffset > view_W * TOUCHFLIP_WIDTH)
                            {
								restoreFlip((int) this.touchX, (int) this.touchY);
                            }
                            else
                            {
                            	startFlip(true);
                            }
						} 
						else
						{
							if (this.touchX > view_W * TOUCHFLIP_WIDTH) {
								restoreFlip((int) this.touchX, (int) this.touchY);
                            } 
                            else 
                            {
								startFlip(true);
                            }
                        }
						
					} 
					else if (DIR_PREV == this.iFlipDir) {											
						// Backward release is the reverse: beyond half the width the flip
						// completes, otherwise it rolls back; corner 5 also adds xOffset back.
						if (5 == mCorner) {				
							if (this.touchX + xOffset > view_W * TOUCHFLIP_WIDTH) 
                            {
                            	startFlip(false);
                            } 
                            else 
                            {
								restoreFlip((int) this.touchX, (int) this.touchY);
                            }	
						} 
						else
						{
							if (this.touchX > view_W * TOUCHFLIP_WIDTH) {
								startFlip(false);								
                            } else {
								restoreFlip((int) this.touchX, (int) this.touchY);
                            }
                        }
                    }
		        }
		    }
			// Uses invalidate rather than the overridden postInvalidate, so firstPageBitmap is not
			// re-rendered for touch frames.
			invalidate();
		}
		return true;
	}
	
	/**
	 * Clears extras on every item of the current page, through mData, and of the previous and next
	 * pages; no redraw is requested.
	 */
	public void onClearLabel(){
			
		if (mData  != null ){
			Iterator<PageItem> it = mData.iterator();
			while (it.hasNext()) {
				PageItem item = it.next();
				item.setExtras(null);
			}
		}
		if (prePage != null && prePage.lines != null) {
			Iterator<PageItem> it2 = prePage.lines.iterator();
			while (it2.hasNext()) {
				PageItem item2 = it2.next();
				item2.setExtras(null);
			}
		}
		
		if (nextPage != null && nextPage.lines != null) {
			Iterator<PageItem> it3 = nextPage.lines.iterator();
			while (it3.hasNext()) {
				PageItem item3 = it3.next();
				item3.setExtras(null);
			}
		}		
	}
	
	/**
	 * Removes the link with this index from every item of all three pages; no redraw is requested.
	 */
	@Override
	public void onDelLabel(int index){
		if (mData  != null ){
			Iterator<PageItem> it = mData.iterator();
			while (it.hasNext()) {
				PageItem item = it.next();
				item.removeLink(index);
			}
		}
		if (prePage != null && prePage.lines != null) {
			Iterator<PageItem> it2 = prePage.lines.iterator();
			while (it2.hasNext()) {
				PageItem item2 = it2.next();
				item2.removeLink(index);
			}
		}
		
		if (nextPage != null && nextPage.lines != null) {
			Iterator<PageItem> it3 = nextPage.lines.iterator();
			while (it3.hasNext()) {
				PageItem item3 = it3.next();
				item3.removeLink(index);
			}
		}		
	}
	
	/**
	 * Sets the text of the link with this index on each item of the three pages that has one; no
	 * redraw is requested.
	 */
	@Override
	public void onLabelTextChange(int index,String text){		
		 if (mData  != null ){
				Iterator<PageItem> it = mData.iterator();
				while (it.hasNext()) {
					PageItem item = it.next();
					TextLine l = item.findLink(index);
 					if(l !=null){
						l.text = text;
					}
				}
			}
			if (prePage != null && prePage.lines != null) {
				Iterator<PageItem> it2 = prePage.lines.iterator();
				while (it2.hasNext()) {
					PageItem item2 = it2.next();
					TextLine l = item2.findLink(index);
 					if(l !=null){
 						l.text = text;
					}
				}
			}
			
			if (nextPage != null && nextPage.lines != null) {
				Iterator<PageItem> it3 = nextPage.lines.iterator();
				while (it3.hasNext()) {
					PageItem item3 = it3.next();
					TextLine l = item3.findLink(index);
 					if(l !=null){
 						l.text = text;
					}
				}
			}
	}

	/**
	 * Releasing resources is the same as clearCache.
	 */
	@Override
	public void onReleaseRes() {
		clearCache();
	}

	/**
	 * Every postInvalidate, including this class's own calls, also asks the next onDraw to
	 * re-render the current page into firstPageBitmap.
	 */
	@Override
	public void postInvalidate() {
		this.updateStaticFrameBitmapFlag = true;
		super.postInvalidate();
	}
	/**
	 * Updates the shared size and centre square, applies the typeface, reapplies layout and pages,
	 * and posts a redraw. After a size change onDraw first rebuilds the bitmaps and then
	 * re-renders the current page into them, in that order.
	 */
	@Override
	public void updateViewConfigure(int w, int h, Rect margin, int fontSize,
			int offsetHeight, Typeface tf, BookPage prePage, BookPage curPage,
			BookPage nextPage) {
		
		view_W = w;
		view_H = h;
        int minSize = Math.round(Math.min(view_W, view_H) * CENTER_SIZE);
        center = null;
        center = new Rect(view_W / 2 - minSize / 2, view_H / 2 - minSize / 2, view_W / 2 + minSize / 2, view_H / 2 + minSize / 2);
        
		textPaint.setTypeface(tf);

		updateViewConfigure_(margin, fontSize, offsetHeight, prePage, curPage, nextPage);
		
		postInvalidate();					
	}
	/**
	 * Volume-down and page-down keys share flipToNext; volume-up and page-up share flipToPre.
	 */
	@Override
	public void volumeDownPage() {
		flipToNext();
	}
	@Override
	public void volumePrevPage() {
		flipToPre();
	}
	
	public void onKeyPageDown() {
		flipToNext();
	}
	
	public void onKeyPageUp() {
		flipToPre();
	}
	
}
