/*
 * Snaps a list laid out by a LinearLayoutManager so that a page of itemsPerPage items starts at
 * the list's leading padding edge; both finder methods cast the layout manager to that type.
 * findSnapView picks a view, and calculateDistanceToFinalSnap turns that view into the scroll
 * distance that brings its page's first item to the start. Positions of off-screen items are
 * worked out from the measured size of the view at hand, so all items are taken to share one size.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

/**
 * 按页吸附：每页 itemsPerPage 个条目，滑动停止时对齐到一页的第一个条目
 */
public class PageSnapHelper extends SnapHelper {

    /**
     * Must be at least 1, because it is used as a divisor and a modulus.
     */
    private final int itemsPerPage;

    public PageSnapHelper(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    /**
     * Distance of the view's decorated leading edge from the padding edge on the scroll axis; it
     * is negative when the view is partly scrolled off.
     */
    private static int offset(RecyclerView.LayoutManager layoutManager, View view) {
        return layoutManager.canScrollVertically()
                ? layoutManager.getDecoratedTop(view) - layoutManager.getPaddingTop()
                : layoutManager.getDecoratedLeft(view) - layoutManager.getPaddingLeft();
    }

    /**
     * 条目所在页第一个条目的位置（已滑出屏幕的条目按同样大小推算）
     */
    private int pageOffset(RecyclerView.LayoutManager layoutManager, View view) {
        int size = layoutManager.canScrollVertically()
                ? layoutManager.getDecoratedMeasuredHeight(view) : layoutManager.getDecoratedMeasuredWidth(view);
        // For example, with 3 per page and size 100, a view at position 4 with offset 20 gives 20
        // - 1*100 = -80, so the page's first item, position 3, sits 80 before the start.
        return offset(layoutManager, view) - layoutManager.getPosition(view) % itemsPerPage * size;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        // Only the axis the manager scrolls on is set; the other stays 0.
        out[layoutManager.canScrollVertically() ? 1 : 0] = pageOffset(layoutManager, targetView);
        return out;
    }

    /**
     * 当前页或下一页中离起点最近的一页：第一个可见条目代表当前页，吸附时对齐到它所在页的第一个条目
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        View best = layoutManager.findViewByPosition(first);
        // First position of the next page. It is null when that item is not laid out, for example
        // off screen or past the end of the list.
        View next = layoutManager.findViewByPosition(first - first % itemsPerPage + itemsPerPage);
        // For example, with 3 per page and size 100, first visible item 4 at -30: the current page
        // starts 130 back, while position 6 sits at 170, so the current page is chosen.
        if (next != null && Math.abs(offset(layoutManager, next)) < Math.abs(pageOffset(layoutManager, best))) {
            best = next;
        }
        return best;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = layoutManager.canScrollVertically() ? velocityY : velocityX;
        // A forward fling (positive velocity) moves one page on; otherwise the target is the page
        // of the first visible item. For example, with 3 per page and first visible item 4, a
        // forward fling gives position 6. In a list of 5 items it is clamped to 4.
        int page = first / itemsPerPage + (velocity > 0 ? 1 : 0);
        return Math.min(page * itemsPerPage, layoutManager.getItemCount() - 1);
    }
}
