/*
 * Shows patients in one of two layouts chosen by viewType. The enum ordinal serves as the
 * RecyclerView view type, which picks the card or the list layout in onCreateViewHolder. Each row
 * shows the bed, the name, a gender, age and serial line, and a concern toggle. Row clicks pass
 * the position to PatientItemClickListener, and concern taps pass the patient to
 * PatientConcernListener. setViewType does not notify, so callers refresh the adapter after
 * switching.
 */
package com.elviro.annetconsultation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.PatientConcernListener;

import java.util.List;

/**
 * 患者列表：列表或卡片样式，每行可关注/取消关注。
 */
public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.Holder> {
    public enum ViewType {
        TYPE_LIST,
        TYPE_CARD,
    }

    private final List<PatientBean> patients;
    /**
     * Applies to every row at once; the list layout is the default.
     */
    private ViewType viewType = ViewType.TYPE_LIST;
    private PatientItemClickListener itemClickListener;
    private PatientConcernListener concernListener;

    public PatientAdapter(List<PatientBean> patients) {
        this.patients = patients;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public void setItemClickListener(PatientItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setConcernListener(PatientConcernListener listener) {
        this.concernListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type. Switching viewType and refreshing makes RecyclerView create
        // holders with the other layout instead of reusing the old ones.
        return viewType.ordinal();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        // Any type other than the card ordinal falls back to the list layout.
        int layout = type == ViewType.TYPE_CARD.ordinal() ? R.layout.item_patient_grid : R.layout.item_patient_list;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PatientBean patient = patients.get(position);
        holder.bed.setText(patient.getBedNo());
        holder.name.setText(patient.getPatientName());
        // For example, gender 男, age 45 and serial S1 read "男 45岁 S1".
        holder.info.setText(patient.getGender() + " " + patient.getAge() + "岁 " + patient.getPatientSno());
        holder.concern.setText(patient.getConcerned() ? "已关注" : "关注");
        // The selected state is set on every bind, like the text, so a recycled row does not keep
        // another patient's state.
        holder.concern.setSelected(patient.getConcerned());
        // Without a concern listener the button is hidden, so its click lambda, which calls that
        // listener, cannot be reached.
        holder.concern.setVisibility(concernListener == null ? View.GONE : View.VISIBLE);
        // Captures the bound patient object rather than a position, so the listener receives the
        // patient itself.
        holder.concern.setOnClickListener(v -> concernListener.concern(patient));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // The position is read at click time and can be NO_POSITION while the row is being
                // removed.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    /**
     * Looks up the four text views once per holder, so binding does not search the view tree. Both
     * layouts must contain all four ids.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView bed, name, info, concern;

        Holder(View itemView) {
            super(itemView);
            bed = itemView.findViewById(R.id.tv_patient_bed_no);
            name = itemView.findViewById(R.id.tv_patient_name);
            info = itemView.findViewById(R.id.tv_patient_info);
            concern = itemView.findViewById(R.id.tv_patient_concern);
        }
    }
}
