/*
 * Lets a view tell its parent page container whether a touch may be intercepted.
 */
package com.widget.page;

import android.view.MotionEvent;

/**
 * 要求View有能力控制是否拦截事件
 */
public interface TouchInterceptor {

	boolean canbeIntercept(MotionEvent ev);

}
