/*
 * Draws a bar, one page wide, under a ViewPager and moves it as the pages scroll. The pager's
 * scroll callbacks update the current position and offset, and onDraw turns them into a bar
 * position across the padded width. Fading lowers the paint alpha to 0 a short time after
 * scrolling stops. The next scroll sets it back to full.
 */
package com.evrotia.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.evrotia.app.news.ResourceStyleables;

/**
 * A line under the pages of a ViewPager, one page wide, that follows the page on screen. With
 * fading on it fades out a moment after the pages stop.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private boolean fades;
    private int fadeDelay;
    private int position;
    private float offset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without XML attributes the bar uses the default colour, fades, and waits 300 ms before
        // fading.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.Styleable.UnderlinePageIndicator);
        paint.setColor(a.getColor(ResourceStyleables.Styleable.UnderlinePageIndicator_selectedColor, 0xFF33B5E5));
        fades = a.getBoolean(ResourceStyleables.Styleable.UnderlinePageIndicator_fades, true);
        fadeDelay = a.getInteger(ResourceStyleables.Styleable.UnderlinePageIndicator_fadeDelay, 300);
        a.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Takes the pager's single page-change listener slot, replacing any listener set before.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setFadeEnabled(boolean fades) {
        this.fades = fades;
        // Restores full opacity so turning fading off can't leave the bar hidden.
        paint.setAlpha(0xFF);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager, no adapter or no pages there is nothing to draw, which also avoids
        // dividing by a count of 0.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // With 3 pages in 300 px, pageWidth is 100; halfway from page 1 to 2 (position 1, offset
        // 0.5) the bar runs from 150 to 250.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (position + offset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        // Any movement makes the bar fully visible again, undoing an earlier fade.
        paint.setAlpha(0xFF);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // Zeroing the offset snaps the bar to the selected page.
        this.offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            // Each idle state posts its own fade after fadeDelay ms, and the next scroll sets
            // alpha back to full.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    paint.setAlpha(0);
                    invalidate();
                }
            }, fadeDelay);
        }
    }
}
