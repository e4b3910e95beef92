/*
 * RecyclerView adapter that binds each PatientRoot to a card and reports clicks by adapter
 * position. A holder's bind sets the text fields, counts abnormal labs and picks the background,
 * then calls refresh to show or hide the critical mark. prepareRefresh flips one static flag
 * shared by all holders, so calling it and then refresh on each bound holder toggles every visible
 * mark together.
 */
package com.elviro.annetconsultation.fragment.home.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.personalized.PatientLab;
import com.elviro.annetconsultation.bean.personalized.PatientRoot;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室首页的患者卡片：床号、姓名、性别年龄与异常检验数；有危急值的卡片标红，危急值标记随定时刷新闪烁。
 */
public class PatientCardAdapter extends RecyclerView.Adapter<PatientCardAdapter.PatientCardHolder> {
    /**
     * Never null, because setData swaps in an empty list for null; getItemCount can therefore read
     * the size directly.
     */
    private List<PatientRoot> data = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<PatientRoot> data) {
        // Keeps the caller's list by reference, so later changes made by the caller appear on the
        // next bind.
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PatientCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_card, parent, false);
        PatientCardHolder holder = new PatientCardHolder(view);
        // The listener is set once per holder and reads the position at click time, so it stays
        // correct after items move. NO_POSITION occurs while a removal is still pending.
        view.setOnClickListener(v -> {
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PatientCardHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class PatientCardHolder extends RecyclerView.ViewHolder {
        /** 本轮刷新中危急值标记是否显示，每轮翻转一次 */
        private static boolean markShown = true;
        private final TextView bedView, nameView, infoView, abnormalView, criticalView;
        private PatientRoot patient;

        PatientCardHolder(View itemView) {
            super(itemView);
            bedView = itemView.findViewById(R.id.tv_card_bed_no);
            nameView = itemView.findViewById(R.id.tv_card_name);
            infoView = itemView.findViewById(R.id.tv_card_info);
            abnormalView = itemView.findViewById(R.id.tv_card_abnormal);
            criticalView = itemView.findViewById(R.id.tv_card_critical);
        }

        public static void prepareRefresh() {
            markShown = !markShown;
        }

        void bind(PatientRoot patient) {
            this.patient = patient;
            bedView.setText(patient.getBEDNO() + "床");
            nameView.setText(patient.getNAME());
            infoView.setText(patient.getGENDER() + " " + patient.getAGE() + "岁");
            int abnormalCount = 0;
            // A null lab list counts as zero abnormal labs.
            for (PatientLab lab : patient.getAllPatientLab() == null ? new ArrayList<PatientLab>() : patient.getAllPatientLab()) {
                // EXCEPTION values "1" and "2" each count as abnormal. For example, labs flagged
                // 1, 0 and 2 give a count of 2, while a count of zero leaves the text empty.
                abnormalCount += "1".equals(lab.getEXCEPTION()) || "2".equals(lab.getEXCEPTION()) ? 1 : 0;
            }
            abnormalView.setText(abnormalCount == 0 ? "" : "异常 " + abnormalCount);
            // Set on every bind because holders are recycled; without this, a red background could
            // stay on a non-critical patient.
            itemView.setBackgroundResource(patient.isCritical() ? R.drawable.shape_home_item_red_gradient_ramp : R.drawable.shape_patient_card);
            refresh();
        }

        public void refresh() {
            // INVISIBLE keeps the mark's space so the card layout does not shift while it blinks.
            // A holder that has not been bound has no patient, so its mark stays hidden.
            criticalView.setVisibility(patient != null && patient.isCritical() && markShown ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
