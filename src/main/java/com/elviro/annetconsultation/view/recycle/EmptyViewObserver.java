/*
 * Tracks a single list. After the parent has set emptyView's visibility, the list takes the
 * opposite state: GONE when it is empty and VISIBLE when it has items.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表没有数据时隐藏列表、显示空视图，有数据时反之（空视图见 EmptyStateObserver）。
 */
public class EmptyViewObserver extends EmptyStateObserver {
    private final RecyclerView content;

    public EmptyViewObserver(RecyclerView content, View emptyView) {
        super(emptyView, content);
        this.content = content;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        content.setVisibility(emptyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
