/*
 * Receives the adapter position of a clicked list item, as BaseRecyclerAdapter sends it.
 */
package com.elviro.annetconsultation.view.recycle;

/**
 * 列表条目点击
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
