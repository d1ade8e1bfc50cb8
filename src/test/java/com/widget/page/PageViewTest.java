/*
 * Robolectric tests that build a PageView holding three PageData pages, measure and lay it out at
 * 480 by 800, and then turn pages by dispatching raw MotionEvents or by calling slide. The first
 * page splits its area into two regions, each with a SlidePageAnimation and a number that matches
 * the one a neighbor page is added with. Each test checks isAnimating and getCurrentPage after its
 * gestures.
 */
package com.widget.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jb.page.turn.SlidePageAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Turning pages by drag and in code, on a 480 by 800 page view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageViewTest {

    private PageView view;
    private PageData first;

    /** The first page drags across in its top half and down in its bottom half; it has a right and a lower neighbor. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        view = new PageView(context);
        first = new PageData(context, new View(context));
        // The halves meet at y = 400, so a touch at y = 200 lands in the upper region and one at y
        // = 700 in the lower one.
        first.addRegion(new Rect(0, 0, 480, 400), new SlidePageAnimation(), 1);
        first.addRegion(new Rect(0, 400, 480, 800), new SlidePageAnimation(), 3);
        view.addPage(first, 1, false, false);
        view.addPage(new PageData(context, new View(context)), 1, false, false);
        view.addPage(new PageData(context, new View(context)), 3, false, false);
        // Laid out at exactly the size the region rects assume, so that touch coordinates and
        // regions agree.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private void touch(int action, float x, float y) {
        // downTime, eventTime and metaState are all 0, and the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDragThatTheParentCancelsLeavesThePageIdle() {
        touch(MotionEvent.ACTION_DOWN, 400, 200);
        // A move of 100 px to the left inside the upper region, which starts the page animation.
        touch(MotionEvent.ACTION_MOVE, 300, 200);
        assertTrue(view.isAnimating());
        touch(MotionEvent.ACTION_CANCEL, 300, 200);
        // The cancel must stop the animation and keep the first page in place rather than finish
        // the turn.
        assertFalse(view.isAnimating());
        assertSame(first, view.getCurrentPage());
    }

    @Test
    public void aDragUpInTheLowerRegionTurnsTowardTheLowerPage() {
        touch(MotionEvent.ACTION_DOWN, 240, 700);
        // A move of 100 px upward inside the lower region.
        touch(MotionEvent.ACTION_MOVE, 240, 600);
        assertTrue(view.isAnimating());
    }

    @Test
    public void slidingInCodeTowardNoNeighborKeepsThePage() {
        // No neighbor was added under 0 or 2 in setUp, so both slides leave the first page
        // current.
        view.slide(0, false);
        view.slide(2, false);
        assertSame(first, view.getCurrentPage());
    }
}
