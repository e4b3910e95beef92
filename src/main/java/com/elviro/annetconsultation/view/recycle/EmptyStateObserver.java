/*
 * Shows emptyView when none of the given lists has an adapter with items, and sets it to GONE
 * otherwise. The whole check is redone whenever an adapter this observer is registered with
 * reports a change, an insertion or a removal.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 所有列表都没有数据时显示空视图。
 */
public class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Package-visible so EmptyViewObserver can read the result of the check from its visibility.
     */
    final View emptyView;
    private final RecyclerView[] lists;

    public EmptyStateObserver(View emptyView, RecyclerView... lists) {
        this.emptyView = emptyView;
        this.lists = lists;
    }

    @Override
    public void onChanged() {
        boolean empty = true;
        for (RecyclerView list : lists) {
            // A list with no adapter counts as empty. One list with items is enough to hide the
            // empty view.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                empty = false;
            }
        }
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
