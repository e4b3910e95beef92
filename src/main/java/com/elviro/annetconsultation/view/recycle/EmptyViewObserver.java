package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表没有数据时隐藏列表、显示空视图，有数据时反之。
 */
public class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView content;
    private final View emptyView;

    public EmptyViewObserver(RecyclerView content, View emptyView) {
        this.content = content;
        this.emptyView = emptyView;
    }

    @Override
    public void onChanged() {
        boolean empty = content.getAdapter() == null || content.getAdapter().getItemCount() == 0;
        content.setVisibility(empty ? View.GONE : View.VISIBLE);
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
