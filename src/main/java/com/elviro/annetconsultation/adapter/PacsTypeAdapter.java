package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PacsTypeBean;

import java.util.List;

/**
 * 影像分类（全部、CT、MR…），选中的分类高亮
 */
public class PacsTypeAdapter extends BaseAdapter {
    private final Context context;
    private final List<PacsTypeBean> list;
    private final int layoutId;

    public PacsTypeAdapter(Context context, List<PacsTypeBean> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PacsTypeBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        PacsTypeBean bean = list.get(position);
        TextView name = view.findViewById(R.id.tv_pacs_type_name);
        int count = bean.getPacsTypeData() == null ? 0 : bean.getPacsTypeData().size();
        name.setText(bean.getPacsType() + "(" + count + ")");
        name.setTextColor(ContextCompat.getColor(context, bean.isSelect() ? R.color.common_font_blue : R.color.common_font_black));
        return view;
    }
}
