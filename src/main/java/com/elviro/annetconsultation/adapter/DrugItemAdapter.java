/*
 * Shows mixed prescription search results from one list of ItemBean wrappers. A DrugState payload
 * shows its name on one line and its specification and stock on the next. Any other payload is
 * treated as a NonDrugInfo and shows its name. Clicks report the adapter position to an optional
 * listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.dictionary.DrugState;
import com.elviro.annetconsultation.bean.dictionary.NonDrugInfo;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;

import java.util.List;

/**
 * 处方项目搜索结果：药品显示名称、规格、库存；非药品显示名称
 */
public class DrugItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so the owner changes this list and notifies the adapter itself.
     */
    private final List<ItemBean> items;
    private ItemClickListener onItemClickListener;

    public DrugItemAdapter(List<ItemBean> items) {
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        textView.setPadding(24, 20, 24, 20);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object data = items.get(position).getData();
        String text;
        // Anything that is not a DrugState is cast to NonDrugInfo, so any other payload type
        // throws ClassCastException.
        if (data instanceof DrugState) {
            DrugState drug = (DrugState) data;
            text = drug.getDrugName() + "\n" + drug.getSpecification() + "　库存：" + drug.getRealQty();
        } else {
            text = ((NonDrugInfo) data).getItemName();
        }
        ((TextView) holder.itemView).setText(text);
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, clicks are ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
