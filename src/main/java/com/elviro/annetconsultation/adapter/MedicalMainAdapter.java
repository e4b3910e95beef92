/*
 * Shows the entry tiles of the panoramic record home from a LinkedHashMap, flattening its values
 * to a list in insertion order; the keys are not displayed. bindItem sets the icon, icon alpha,
 * title and title colour.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MedicalMainBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 全景病历首页的入口格子，按 LinkedHashMap 的顺序排列
 */
public class MedicalMainAdapter extends BaseListAdapter<MedicalMainBean> {

    public MedicalMainAdapter(Context context, LinkedHashMap<String, MedicalMainBean> map, int layoutId) {
        // Copies the values into a new ArrayList, so later changes to the map do not appear until
        // setData.
        super(context, new ArrayList<>(map.values()), layoutId);
    }

    public void setData(LinkedHashMap<String, MedicalMainBean> map) {
        // Clears and refills the same list the base class holds, then notifies, so the rows follow
        // the new map's insertion order.
        data.clear();
        data.addAll(map.values());
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(AdapterViewHolder holder, MedicalMainBean bean) {
        ImageView icon = holder.getView(R.id.iv_medical_main_icon);
        icon.setImageResource(bean.getDrawableRes());
        icon.setImageAlpha(bean.getImageAlpha());
        holder.setText(R.id.tv_medical_main_title, bean.getTitle());
        // getTextColor must return a color resource id, which setTextColor resolves.
        holder.setTextColor(R.id.tv_medical_main_title, bean.getTextColor());
    }
}
