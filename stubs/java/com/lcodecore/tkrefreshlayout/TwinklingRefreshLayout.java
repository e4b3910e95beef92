/*
 * Stand-in for TwinklingRefreshLayout (com.lcodecorex:tkrefreshlayout, not served): a layout around one
 * scrolling child. Pulling down at the top starts a refresh, pulling up at the bottom a load-more; the
 * listener is told, and the header shows until finishRefreshing()/finishLoadmore().
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Unlike TwinklingRefreshLayout, the header does not follow the finger and no footer shows for
 * load-more: the header is only shown or hidden, and the listener is told once the finger lifts
 * after a pull of more than four touch slops.
 */
public class TwinklingRefreshLayout extends LinearLayout {
    private IHeaderView headerView;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setHeaderView(IHeaderView headerView) {
        if (this.headerView != null) {
            removeView(this.headerView.getView());
        }
        this.headerView = headerView;
        headerView.getView().setVisibility(GONE);
        addView(headerView.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.getView().setVisibility(VISIBLE);
            // The real layout passes the header's actual heights here, while this stub always
            // passes zero.
            headerView.startAnim(0, 0);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (headerView != null) {
            headerView.reset();
            headerView.getView().setVisibility(GONE);
        }
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            View content = content();
            return dy > touchSlop && !content.canScrollVertically(-1)
                    || dy < -touchSlop && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop) {
                startRefresh();
            } else if (dy < -touchSlop) {
                startLoadMore();
            }
        }
        return true;
    }
}
