/*
 * ScrollView that reports each scroll position change to a single optional listener. It passes
 * itself along with the new and old horizontal and vertical offsets.
 */
package com.evrotia.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenableScrollView extends ScrollView {

    public interface OnScrollListener {
        public void onScrolled(ScrollView scrollView,
                               int l,
                               int t,
                               int oldl,
                               int oldt);
    }

    public ListenableScrollView(Context context) {
        super(context);
    }

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnScrollListener scrollListener;
    /**
     * Only one listener is held: setting another replaces it, and null turns reporting off.
     */
    public void setScrollListener(OnScrollListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first; with no listener set, the change is simply not reported.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }
}
