/*
 * Binds departments into rows showing name and patient count, and highlights the row whose code
 * equals selectedDepCode. The list is held by reference, not copied, so the owner's changes show
 * after a notify. setSelectedDepCode redraws every row. A click reports the row's current adapter
 * position to the listener.
 */
package com.elviro.annetconsultation.activity.patientlist.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;

import java.util.List;

/**
 * 科室列表：名称与人数，所选科室高亮。
 */
public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.Holder> {
    private final List<PatientDepartmentBean> departments;
    /**
     * A null or empty value highlights no row.
     */
    private String selectedDepCode;
    private ItemClickListener itemClickListener;

    public DepartmentAdapter(List<PatientDepartmentBean> departments) {
        this.departments = departments;
    }

    public void setSelectedDepCode(String depCode) {
        this.selectedDepCode = depCode;
        // A full refresh is used because both the old and the new selected rows need rebinding.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_department, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PatientDepartmentBean department = departments.get(position);
        // Example: a selected code of D1 highlights only rows with depCode D1. An empty code never
        // matches, not even departments whose own code is empty.
        boolean selected = !TextUtils.isEmpty(selectedDepCode) && selectedDepCode.equals(department.getDepCode());
        holder.name.setText(department.getDepartmentName());
        // The count is shown with a people suffix, for example 12 becomes 12人.
        holder.num.setText(department.getPatientNum() + "人");
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), selected ? R.color.blue : R.color.common_font_black));
        // Colour and selected state are set on every bind, because a recycled row would otherwise
        // keep its previous highlight.
        holder.itemView.setSelected(selected);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at click time rather than bind time, so it stays correct
                // after items shift.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return departments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView num;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_department_name);
            num = itemView.findViewById(R.id.tv_patient_num);
        }
    }
}
