/*
 * Adapter in which each item is a list of results for one lab test. The last entry supplies the
 * name, unit, reference and time, and all values are chained in list order.
 */
package com.elviro.annetconsultation.fragment.patienthome.adapter;

import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.personalized.OverviewLAB;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;

import java.util.List;

/**
 * 概览-检验：每组为同一检验项目按报告时间排好的结果，显示各次结果的变化、参考值与最近报告时间。
 */
public class ExamineOverviewAdapter extends BaseRecyclerAdapter<List<OverviewLAB>> {

    public ExamineOverviewAdapter(int layoutRes) {
        super(layoutRes);
    }

    @Override
    public void convert(RecyclerView.ViewHolder holder, List<OverviewLAB> group, int position) {
        // Each group must be non-empty, and its last element is treated as the newest.
        OverviewLAB latest = group.get(group.size() - 1);
        StringBuilder values = new StringBuilder();
        for (OverviewLAB lab : group) {
            // Joins values with arrows; for example, 5.1, 6.3 and 7.0 become "5.1 → 6.3 → 7.0".
            values.append(values.length() == 0 ? "" : " → ").append(lab.getVALUE());
        }
        ViewHolderHelper.get(holder)
                .setText(R.id.tv_examine_name, "检验 " + latest.getITEMCNNAME() + "(" + latest.getITEMENNAME() + ")")
                .setText(R.id.tv_examine_value, values + " " + latest.getUNIT())
                .setText(R.id.tv_examine_reference, "参考值: " + latest.getREFERENCE())
                .setText(R.id.tv_examine_time, latest.getREPORTTIME());
    }
}
