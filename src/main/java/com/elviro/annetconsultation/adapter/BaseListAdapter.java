/*
 * Generic ListView and GridView adapter over a list of items and one row layout. getView fetches
 * or creates an AdapterViewHolder and passes it down a chain of hooks: convert, then convertItem,
 * then bindItem. Each hook defaults to calling the next, so a subclass overrides whichever level
 * gives it the arguments it needs.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView / GridView 通用适配器；子类覆盖 convert、convertItem 或 bindItem 之一来绑定数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;
    private final int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Has no null guard; it is only reached for positions below getCount.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder = AdapterViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, position, getItem(position));
        return holder.getConvertView();
    }

    public void convert(AdapterViewHolder holder, int position, T item) {
        convertItem(holder, item);
    }

    public void convertItem(AdapterViewHolder holder, T item) {
        bindItem(holder, item);
    }

    /**
     * Does nothing by default, so a subclass that overrides none of the hooks shows rows with the
     * layout's static content only.
     */
    public void bindItem(AdapterViewHolder holder, T item) {
    }
}
