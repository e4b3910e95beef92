/*
 * Lists diagnoses in rows built in code: a weighted name TextView, prefixed with a main-diagnosis
 * marker, beside a red delete label. Row clicks and delete clicks report the adapter position to
 * two separate listeners, and both must be set before rows are bound and tapped. setData replaces
 * the list without notifying.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.dictionary.Diagnosis;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 已添加的诊断：名称（主诊断标记）和删除按钮
 */
public class DiagnosisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount works before setData. setData stores the caller's list as it
     * is.
     */
    private List<Diagnosis> data = new ArrayList<>();
    private ItemClickListener onItemClickListener;
    private ItemClickListener onItemDeleteListener;

    public void setData(List<Diagnosis> data) {
        this.data = data;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemDeleteListener(ItemClickListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setPadding(24, 20, 24, 20);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(parent.getContext());
        // Width 0 with weight 1 lets the name take all the space the delete label leaves, so a
        // long name wraps instead of pushing the label off screen.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(parent.getContext());
        delete.setText("删除");
        delete.setTextColor(Color.RED);
        row.addView(delete);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Diagnosis diagnosis = data.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        ((TextView) row.getChildAt(0)).setText(("1".equals(diagnosis.getMain_flag()) ? "【主】" : "") + diagnosis.getName());
        // The position is read at click time rather than captured at bind, so it stays correct
        // after items move. It can be NO_POSITION (-1) while the row is being removed.
        row.setOnClickListener(v -> onItemClickListener.onItemClick(holder.getAdapterPosition()));
        row.getChildAt(1).setOnClickListener(v -> onItemDeleteListener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
