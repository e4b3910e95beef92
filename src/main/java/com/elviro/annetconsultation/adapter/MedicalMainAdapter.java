package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.MedicalMainBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 全景病历首页的入口格子，按 LinkedHashMap 的顺序排列
 */
public class MedicalMainAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<MedicalMainBean> items = new ArrayList<>();

    public MedicalMainAdapter(Context context, LinkedHashMap<String, MedicalMainBean> map, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        items.addAll(map.values());
    }

    public void setData(LinkedHashMap<String, MedicalMainBean> map) {
        items.clear();
        items.addAll(map.values());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MedicalMainBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        MedicalMainBean bean = items.get(position);
        ImageView icon = view.findViewById(R.id.iv_medical_main_icon);
        TextView title = view.findViewById(R.id.tv_medical_main_title);
        icon.setImageResource(bean.getDrawableRes());
        icon.setImageAlpha(bean.getImageAlpha());
        title.setText(bean.getTitle());
        title.setTextColor(ContextCompat.getColor(context, bean.getTextColor()));
        return view;
    }
}
