/*
 * Turns vertical drags on a ListView into refresh and load-more requests. On ACTION_DOWN
 * dispatchTouchEvent records where the touch started and whether the list was at its top or
 * bottom. On ACTION_UP it compares the travel with an 80 dp threshold: a downward pull from the
 * top calls refresh, and an upward push from the bottom calls onDragLoadMore. mRefreshing blocks a
 * second refresh until onRefreshComplete. Every event still goes on to ListView, so normal
 * scrolling works.
 */
package com.belnovo.wait.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that refreshes when pulled down at its top, and asks for more when pushed up at its
 * bottom.
 */
public class DragListView extends ListView {

    public interface OnRefreshLoadingMoreListener {
        void onDragRefresh();

        void onDragLoadMore();
    }

    /**
     * Distance in dp a drag must cover to count as a pull.
     */
    private static final int PULL_DISTANCE_DP = 80;

    private OnRefreshLoadingMoreListener mListener;
    /**
     * Set by refresh and cleared only by onRefreshComplete; while it is true, pulls from the top
     * are ignored.
     */
    private boolean mRefreshing = false;
    private float mStartY;
    private boolean mStartAtTop, mStartAtBottom;

    public DragListView(Context context) {
        super(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
        mListener = listener;
    }

    /**
     * Starts a refresh; the listener ends it with onRefreshComplete.
     */
    public void refresh() {
        mRefreshing = true;
        if (mListener != null)
            mListener.onDragRefresh();
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartAtTop = isAtTop();
                // Edge state is taken at touch-down so that a drag which only scrolls the list to
                // an edge doesn't count as a pull; the same edge must still hold at touch-up.
                mStartAtBottom = isAtBottom();
                break;

            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mStartY;
                // Converts dp to pixels. Example: at density 2.0 the threshold is 160 px, so a 170
                // px drag qualifies and a 150 px one does not.
                float pull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (dy > pull && mStartAtTop && isAtTop() && !mRefreshing) {
                    refresh();
                } else if (-dy > pull && mStartAtBottom && isAtBottom() && mListener != null) {
                    mListener.onDragLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as being both at the top and at the bottom, so either gesture
        // qualifies on it.
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = getChildCount();
        return count == 0
                || (getLastVisiblePosition() == getCount() - 1
                && getChildAt(count - 1).getBottom() <= getHeight() - getPaddingBottom());
    }
}
