package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PACSDetailedBean;

import java.util.List;

/**
 * 影像检查列表：设备类型与部位、检查时间，选中的检查高亮
 */
public class PacsDetailAdapter extends BaseAdapter {
    private final Context context;
    private final List<PACSDetailedBean> list;
    private final int layoutId;

    public PacsDetailAdapter(Context context, List<PACSDetailedBean> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PACSDetailedBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        PACSDetailedBean bean = list.get(position);
        TextView name = view.findViewById(R.id.tv_pacs_detail_name);
        TextView time = view.findViewById(R.id.tv_pacs_detail_time);
        name.setText(bean.getFEXAM_MODALITY() + "  " + bean.getFEXAM_PART());
        time.setText(bean.getFEXAM_TIME());
        name.setTextColor(ContextCompat.getColor(context, bean.getSelected() == 1 ? R.color.common_font_blue : R.color.common_font_black));
        return view;
    }
}
