/*
 * Lists imaging categories with the number of exams in each, shown in blue for the selected
 * category; for example, type CT with 3 entries reads "CT(3)".
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PacsTypeBean;

import java.util.List;

/**
 * 影像分类（全部、CT、MR…），选中的分类高亮
 */
public class PacsTypeAdapter extends BaseListAdapter<PacsTypeBean> {

    public PacsTypeAdapter(Context context, List<PacsTypeBean> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void bindItem(AdapterViewHolder holder, PacsTypeBean bean) {
        // A null exam list counts as 0.
        int count = bean.getPacsTypeData() == null ? 0 : bean.getPacsTypeData().size();
        holder.setText(R.id.tv_pacs_type_name, bean.getPacsType() + "(" + count + ")");
        holder.setTextColor(R.id.tv_pacs_type_name, bean.isSelect() ? R.color.common_font_blue : R.color.common_font_black);
    }
}
