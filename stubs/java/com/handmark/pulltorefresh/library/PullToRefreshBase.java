/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no registry serves; written from the app's calls. A vertical layout holding a header, the
 * refreshable view and a footer: dragging down at the top (or up at the end) past a threshold and
 * letting go starts a refresh and tells the listener; onRefreshComplete puts the header away.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Pull distance (px) past which letting go refreshes. */
    private static final int THRESHOLD = 60;

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private boolean scrollingWhileRefreshing;
    private float downY;
    private TextView pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = makeIndicator(context);
        footer = makeIndicator(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header);
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer);
    }

    private static TextView makeIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view is scrolled to its start, so that a pull down can begin. */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setScrollingWhileRefreshingEnabled(boolean allow) {
        scrollingWhileRefreshing = allow;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Shows the header as refreshing and tells the listener, as a pull down would. */
    public final void setRefreshing(boolean doScroll) {
        // doScroll is ignored in this stub, while the library uses it to decide whether the view
        // scrolls to show the refreshing header.
        if (!refreshing) {
            startRefresh(header, true);
        }
    }

    public final void onRefreshComplete() {
        // The indicators are hidden at once here, whereas the library scrolls the header back out
        // of view.
        refreshing = false;
        setIndicatorHeight(header, 0, null);
        setIndicatorHeight(footer, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || (refreshing && !scrollingWhileRefreshing)) {
            return refreshing;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
                    pulling = header;
                } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
                    pulling = footer;
                }
                return pulling != null;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null || refreshing) {
            return super.onTouchEvent(event);
        }
        int distance = (int) Math.abs(event.getY() - downY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setIndicatorHeight(pulling, distance, distance >= THRESHOLD ? "松开刷新" : pulling == header ? "下拉刷新" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                TextView released = pulling;
                pulling = null;
                if (distance >= THRESHOLD && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(released, released == header);
                } else {
                    setIndicatorHeight(released, 0, null);
                }
                return true;
            default:
                return true;
        }
    }

    private void startRefresh(TextView indicator, boolean fromStart) {
        refreshing = true;
        setIndicatorHeight(indicator, THRESHOLD, "正在刷新...");
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static void setIndicatorHeight(TextView indicator, int height, String text) {
        indicator.setText(text);
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
    }
}
