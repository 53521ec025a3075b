/*
 * Turns vertical touches and scroll stops into refresh and load-more requests for a linear list.
 * dispatchTouchEvent compares where the finger went down and came up, and onScrollStateChanged
 * checks for the last row when scrolling stops. Both paths go through refresh or loadMore, which
 * share the two busy flags. The owner must call refreshComplete or loadMoreComplete when its work
 * ends, or no further request of either kind is ever made.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 纵向列表: 在顶部下拉松手刷新, 滑到底部 (或在底部上拉) 加载更多.
 * 刷新/加载进行中不再触发, 直到 refreshComplete/loadMoreComplete.
 */
public class xRecyclerView extends RecyclerView {

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final float pullDistance;

    public xRecyclerView(Context context) {
        this(context, null);
    }

    public xRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        // This is 60 dp in pixels, so at density 3 a pull must exceed 180 px.
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only down and up are read; the moves in between are ignored, and every event still
            // reaches normal scrolling through super.
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            // A positive dy is a downward drag, and canScrollVertically(-1) being false means the
            // list is already at its top.
            if (dy > pullDistance && !canScrollVertically(-1)) {
                refresh();
            } else if (dy < -pullDistance && !canScrollVertically(1)) {
                loadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // For example, with 20 items the request fires once scrolling stops with row 19 visible.
        // An empty adapter never triggers it.
        if (state == SCROLL_STATE_IDLE && getAdapter() != null && getAdapter().getItemCount() > 0
                && manager.findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            loadMore();
        }
    }

    private void refresh() {
        // Either flag blocks both requests, so a refresh and a load-more never run at the same
        // time.
        if (!refreshing && !loadingMore && listener != null) {
            refreshing = true;
            listener.onRefresh();
        }
    }

    private void loadMore() {
        if (!refreshing && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
