/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no registry
 * serves; written from the app's calls. Takes over the activity's content, keeps the menu behind
 * it, and slides the content aside to show the menu (toggle, or a horizontal drag), leaving
 * behindOffset pixels of the content in view.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    /** Width (px) of the left edge that starts a drag in TOUCHMODE_MARGIN. */
    private static final int MARGIN = 48;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private int behindOffset;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(INVISIBLE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        // The menu is as wide as what the content leaves free beside it.
        behind.setPadding(0, 0, offset, 0);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Moves the activity's content (or whole window) into this view and puts this in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup target = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (target.getChildCount() > 0) {
            View child = target.getChildAt(0);
            target.removeViewAt(0);
            above.addView(child);
        }
        target.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(VISIBLE);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        behind.setVisibility(INVISIBLE);
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slidingEnabled) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // While the menu shows, a touch on the content still in view belongs to the menu.
            return menuShowing && downX >= above.getTranslationX();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            boolean horizontal = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
            if (menuShowing) {
                return horizontal && dx < 0 && (touchModeBehind == TOUCHMODE_FULLSCREEN || downX >= above.getTranslationX());
            }
            return horizontal && dx > 0 && (touchModeAbove == TOUCHMODE_FULLSCREEN || downX <= MARGIN);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - downX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                behind.setVisibility(VISIBLE);
                float start = menuShowing ? Math.max(0, getWidth() - behindOffset) : 0;
                above.setTranslationX(Math.max(0, Math.min(getWidth() - behindOffset, start + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap on the content beside the open menu, or a drag past half way, decides.
                if (Math.abs(dx) <= touchSlop) {
                    showContent();
                } else if (above.getTranslationX() > (getWidth() - behindOffset) / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
