/*
 * Shows children of a RelativeLayout as popups around a current index, mCurrentIndex.
 * setDisplayedChild() or showChild() picks a child; with isShowOnlyOneView the other children go
 * through startOutAnimation(), which sets them GONE and clears the background, before the chosen
 * one goes through startInAnimation(), which makes it VISIBLE and restores the background now or
 * via InAnimationListener. The background from construction is saved in mbackgroundDrawable and
 * shown only while a child is shown. Touches outside the current child are swallowed or close it,
 * per isOutSideTouchable, and the remove overrides keep mCurrentIndex on a valid child, or -1 when
 * empty.
 */
package com.jb.viewlib;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

public class PopupLayout extends RelativeLayout {
    /**
     * One of the OUT_SIDE_TOUCH_* values: TRUE passes touches to RelativeLayout, TRUE_CLOSE closes
     * the current child on an outside touch, FALSE swallows outside touches.
     */
    public byte isOutSideTouchable = OUT_SIDE_TOUCH_TRUE_CLOSE;
    public static final String TAG = PopupLayout.class.getSimpleName();
    
    /**
     * Package-private so InAnimationListener can restore it.
     */
    Drawable mbackgroundDrawable;
    private int mCurrentIndex = -1;
    /**
     * True until the first startInAnimation(); re-armed whenever all children are removed.
     */
    private boolean mFirstTime = true;
    private PopupListener mListener = null;
    public boolean isAnimateFirstView = true;
    
    public static final byte OUT_SIDE_TOUCH_FALSE = 0;
    public static final byte OUT_SIDE_TOUCH_TRUE_CLOSE = 1;
    public static final byte OUT_SIDE_TOUCH_TRUE = 2;
    
    public Animation inAnimation;
    public Animation outAnimation;
    
    public boolean isShowOnlyOneView = true;
    /**
     * On an outside-touch close, true detaches the child via removeViewWithAnimation(); false only
     * hides it via removeDisplayedChild().
     */
    public boolean isNoViewGoneFlag = false;
    
    public PopupLayout(Context context) {
        super(context);
        initData(context, null);
    }
    
    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context, attrs);
    }
    
    private void initData(Context context, AttributeSet attrs){
        // The background set during construction is kept aside and cleared, so the layout shows
        // none until a child is shown.
        this.mbackgroundDrawable=getBackground();
        setBackgroundDrawable(null);
    }
    
    private void notifyPopupClosed(View view) {
        if (mListener != null) {
            mListener.onPopupClosed(view);
        }
    }
    
    private void notifyPopupOpened(View view) {
        if (mListener != null) {
            mListener.onPopupOpened(view);
        }
    }

    private void showNotOnly(int which) {
        // Touches only the child at which; an out-of-range index shows nothing.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(i==which){
                startInAnimation(getChildAt(i)); 
            }  
        }
    }
    
    private void showOnly(int which) {
        // Each other child, even one already GONE, goes through startOutAnimation(), so the
        // listener hears onPopupClosed() for each.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(i!=which){
                startOutAnimation(getChildAt(i));
            } 
        }
        showNotOnly(which);
    }
    
    private void showView(int which) {
        if(isShowOnlyOneView){
            showOnly(which);
        }else{
            showNotOnly(which);
        }
        
    }
    
    private void startInAnimation(View view) {
        // The animation is skipped on the first show when isAnimateFirstView is false, or when
        // there is no inAnimation. The background is restored here whenever the animation is skipped.
        // Otherwise InAnimationListener restores it at animation end.
        if(mFirstTime&&!isAnimateFirstView||null==inAnimation){
            setBackgroundDrawable(mbackgroundDrawable);
        }else{
            inAnimation.setAnimationListener(new InAnimationListener(this));
            view.startAnimation(this.inAnimation);
        }
        
        view.setVisibility(VISIBLE);
        mFirstTime = false;
        notifyPopupOpened(view);
    }
    
    private void startOutAnimation(View view) {
        // The out-animation plays only on a visible child; otherwise a pending in-animation is
        // cancelled.
        if (outAnimation != null&& view.getVisibility() == View.VISIBLE) {
            view.startAnimation(outAnimation);
        } else if (view.getAnimation() == inAnimation) {
            view.clearAnimation();
        }
        
        setBackgroundDrawable(null);
        view.setVisibility(GONE);
        notifyPopupClosed(view);
    }
    
    @Override
    public int getBaseline() {
        return getCurrentView() != null ? getCurrentView().getBaseline() : super.getBaseline();
    }
    
    public View getCurrentView() {
        // mCurrentIndex -1 makes getChildAt() return null, meaning no current child.
        return getChildAt(mCurrentIndex);
    }
    
    public int getCurrentViewIndex() {
        return mCurrentIndex;
    }

    public int getDisplayedChild() {
        return mCurrentIndex;
    }
    
    public PopupListener getPopupListener(){
        return mListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isOutSideTouchable==OUT_SIDE_TOUCH_TRUE){
            return super.onTouchEvent(event);
        }else{
            View viewCur=getCurrentView();
            if(null!=viewCur){
                // Child bounds are in this layout's coordinates, the same space as the event's
                // getX() and getY().
                Rect rec=new Rect(viewCur.getLeft(),viewCur.getTop(),viewCur.getRight(),viewCur.getBottom());
                if(rec.contains((int)event.getX(), (int)event.getY())){
                    return true;
                }else{
                    // mCurrentIndex -1 means nothing is shown, so there is nothing to close.
                    if(isOutSideTouchable==OUT_SIDE_TOUCH_TRUE_CLOSE&&mCurrentIndex!=-1){
                        if(isNoViewGoneFlag){
                            removeViewWithAnimation(mCurrentIndex);
                        }else{
                            removeDisplayedChild(mCurrentIndex);
                        }
                        setVisibility(GONE);
                    }
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }
    
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clearing every child leaves no current index and re-arms the first-show flag.
        mCurrentIndex = -1;
        mFirstTime = true;
    }
    
    public void removeDisplayedChild(int index) {
        // Hides the child but keeps it attached; when it was current, mCurrentIndex drops by one,
        // e.g. 2 becomes 1 and 0 becomes -1, without showing the new current child.
        int count = getChildCount();

        if (index >= 0 && count >= 1 && index < count) {
            if (mCurrentIndex == index) {
                mCurrentIndex--;
                if (index >= count) {
                    mCurrentIndex = 0;
                } else if (index < 0) {
                    mCurrentIndex = count - 1;
                }
            }

            View view = getChildAt(index);
            if (view != null) {
                startOutAnimation(view);
            }
        }
    }
    
    public void removeDisplayedChild(View v) {
        int index = indexOfChild(v);
        if (index >= 0) {
            removeDisplayedChild(index);
        }
    }
    
    @Override
    public void removeView(View v) {
        // Routes through removeViewAt() so the index bookkeeping runs; a view that isn't a child
        // is ignored.
        int index = indexOfChild(v);
        if (index >= 0)
            removeViewAt(index);
    }

    @Override
    public void removeViewAt(int index) {
        // Keeps mCurrentIndex valid. Empty gives -1 and re-arms the first-show flag. Past the end
        // shows the last child. Removing the current child shows the one that slid into its index;
        // removing one before it moves the index down with the shown child.
        super.removeViewAt(index);
        int childCount = getChildCount();
        if (childCount == 0) {
            mCurrentIndex = -1;
            mFirstTime = true;
        } else if (mCurrentIndex >= childCount) {
            setDisplayedChild(childCount - 1);
        } else if (mCurrentIndex == index) {
            setDisplayedChild(mCurrentIndex);
        } else if (index < mCurrentIndex) {
            mCurrentIndex--;
        }
    }
    
    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView() so layout-pass removals keep mCurrentIndex consistent too.
        removeView(view);
    }
    
    public View removeViewWithAnimation(int index) {

        // With a visible child and an outAnimation, the child is set GONE now but detached only
        // when OutAnimationListener fires; otherwise it is detached at once and the layout made
        // INVISIBLE. Returns null for an invalid index.
        View view = getChildAt(index);
        if (null == view) {
            return view;
        }

        if ((View.VISIBLE == view.getVisibility()) && (null != outAnimation)) {
            outAnimation.setAnimationListener(new OutAnimationListener(this, view));
            startOutAnimation(view);
        } else {
            removeViewAt(index);
            this.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    
    @Override
    public void removeViews(int start, int count) {
        // Same index rules as removeViewAt() over a range; e.g. current 5, removing 2 from start 1
        // gives 3, and a current index inside the range reshows that index, wrapping to 0 when it
        // is past the end.
        super.removeViews(start, count);
        if (getChildCount() == 0) {
            mCurrentIndex = -1;
            mFirstTime = true;
        } else if ((mCurrentIndex >= start) && (mCurrentIndex < (start + count))) {
            setDisplayedChild(mCurrentIndex);
        } else if (mCurrentIndex >= (start + count)) {
            mCurrentIndex -= count;
        }
    }
    
    @Override
    public void removeViewsInLayout(int start, int count) {
        // Routed through removeViews() so the index bookkeeping applies.
        removeViews(start, count);
    }
    
    public void setDisplayedChild(int whichChild) {
        // Out-of-range indices wrap: with 3 children, 5 gives 0 and -1 gives 2.
        mCurrentIndex = whichChild;
        if(whichChild >= getChildCount()){
            mCurrentIndex = 0;
        }else if(whichChild < 0){
            mCurrentIndex = getChildCount() - 1;
        }
        // Focus is requested again after switching when a child held it, since that child may now
        // be GONE.
        boolean hasFocus = getFocusedChild() != null;
        showView(mCurrentIndex);
        if (hasFocus) {
            requestFocus(View.FOCUS_FORWARD);
        }
    }
    
    public void setDisplayedChild(View v) {
        int index = indexOfChild(v);
        if (index >= 0) {
            setDisplayedChild(index);
        }
    }
    
    public void setPopupListener(PopupListener listener){
        this.mListener = listener;
    }
    
    public void showChild(int which,int rule){
        // An invalid index gives a null child, and showChild() then does nothing.
        showChild(getChildAt(which),rule);
    }
    
    public void showChild(View view,int rule){
        if(null!=view){
            // Keeps the old width and height but drops the old rules, placing the child by rule
            // plus vertical centering, then adds it when it isn't a child yet and shows it.
            RelativeLayout.LayoutParams oldParams=(RelativeLayout.LayoutParams)view.getLayoutParams();
            int oldWidth=RelativeLayout.LayoutParams.WRAP_CONTENT;
            int oldHeight=RelativeLayout.LayoutParams.WRAP_CONTENT;
            if(oldParams!=null){
                oldWidth=oldParams.width;
                oldHeight=oldParams.height;
            }
            RelativeLayout.LayoutParams params=
                    new RelativeLayout.LayoutParams(oldWidth,oldHeight);
            params.addRule(rule);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            view.setLayoutParams(params);
            if(-1==indexOfChild(view)){
                addView(view);
            }
            setDisplayedChild(view);
        }
    }
}
