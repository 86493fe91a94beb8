// Stands in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), the members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** Holds its content (the first child); a pull down at the content's top refreshes, a pull up at its end loads more. */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean pulled;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the refresh listener. */
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Sets the load-more listener. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    /** Enables or disables load-more. */
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    /** Finishes the refresh, so a later pull can start another. */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    /** Finishes the load-more, so a later pull can start another. */
    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pull(ev);
        return true;
    }

    /** Follows a gesture; once it moves past the touch slop toward an edge the content has reached, calls the listener and returns true. */
    private boolean pull(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulled = false;
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || pulled) {
            return pulled;
        }
        float dy = ev.getY() - downY;
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        boolean busy = refreshing || loading;
        if (dy > touchSlop && (content == null || !content.canScrollVertically(-1))) {
            pulled = true;
            if (!busy && refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh(this);
            }
        } else if (dy < -touchSlop && loadMoreEnabled && (content == null || !content.canScrollVertically(1))) {
            pulled = true;
            if (!busy && loadMoreListener != null) {
                loading = true;
                loadMoreListener.onLoadMore(this);
            }
        }
        return pulled;
    }
}
