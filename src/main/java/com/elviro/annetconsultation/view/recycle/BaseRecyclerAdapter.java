/*
 * Adapter base for lists whose rows all share one layout. onCreateViewHolder inflates that layout
 * into a plain holder and attaches a click handler. onBindViewHolder hands each item and its
 * position to the subclass's convert. Row clicks reach the ItemClickListener with the holder's
 * current adapter position. The data list is kept by reference, so changes made to it from outside
 * only appear after a notify call.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的列表 Adapter：子类在 convert 中绑定数据，条目点击交给 ItemClickListener。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int layoutRes;
    private List<T> data;
    private ItemClickListener itemClickListener;

    public BaseRecyclerAdapter(int layoutRes) {
        this(layoutRes, new ArrayList<>());
    }

    public BaseRecyclerAdapter(int layoutRes, List<T> data) {
        this.layoutRes = layoutRes;
        this.data = data;
    }

    public abstract void convert(RecyclerView.ViewHolder holder, T item, int position);

    public List<T> getData() {
        return data;
    }

    /** null 视为空列表 */
    public void setData(List<T> data) {
        // Every row is rebound after the list is replaced.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Calls the overload below, which subclasses can override to change how the view is
        // inflated; the click handler is attached after it returns.
        RecyclerView.ViewHolder holder = onCreateViewHolder(layoutRes, parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not when the holder is created, because a holder
            // is reused for different items. NO_POSITION, for example during a removal, is
            // ignored.
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    /** Inflates the item layout; subclasses may adjust the holder's view. */
    protected RecyclerView.ViewHolder onCreateViewHolder(int layoutId, ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}
