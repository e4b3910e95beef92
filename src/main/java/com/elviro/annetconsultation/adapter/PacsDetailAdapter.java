/*
 * Lists imaging exams. Each row shows the modality and body part separated by two spaces, then the
 * exam time, and the name is blue for the exam whose selected value is 1.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSDetailedBean;

import java.util.List;

/**
 * 影像检查列表：设备类型与部位、检查时间，选中的检查高亮
 */
public class PacsDetailAdapter extends BaseListAdapter<PACSDetailedBean> {

    public PacsDetailAdapter(Context context, List<PACSDetailedBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void bindItem(AdapterViewHolder holder, PACSDetailedBean bean) {
        holder.setText(R.id.tv_pacs_detail_name, bean.getFEXAM_MODALITY() + "  " + bean.getFEXAM_PART());
        holder.setText(R.id.tv_pacs_detail_time, bean.getFEXAM_TIME());
        // Any selected value other than 1 gets black, which also resets the colour on recycled
        // rows.
        holder.setTextColor(R.id.tv_pacs_detail_name, bean.getSelected() == 1 ? R.color.common_font_blue : R.color.common_font_black);
    }
}
