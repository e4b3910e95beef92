/*
 * Lists push messages grouped by patient. Each row shows the first message's name and time and a
 * count whose kind depends on readFilter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;

import java.util.List;

/**
 * 推送消息列表，每行一个患者；readFilter 0 显示未读条数，1 显示全部条数
 */
public class PushListAdapter extends BaseListAdapter<PushSamePatientBean> {

    /**
     * Defaults to 1, the total count. setReadFilter does not refresh the list, so callers notify
     * afterwards.
     */
    private int readFilter = 1;

    public PushListAdapter(Context context, List<PushSamePatientBean> data, int layoutId) {
        super(context, data, layoutId);
    }

    public void setReadFilter(int readFilter) {
        this.readFilter = readFilter;
    }

    @Override
    public void convertItem(AdapterViewHolder holder, PushSamePatientBean item) {
        List<PushBaseBean> pushes = item.getPushBaseBeanList();
        // Each group must hold at least one push, since the first entry supplies the name and
        // time.
        PushBaseBean first = pushes.get(0);
        holder.setText(R.id.tv_name, first.getName());
        holder.setText(R.id.tv_time, first.getPushTime());
        int unread = 0;
        for (PushBaseBean push : pushes) {
            // Only an isRead of exactly "0" counts as unread; null or any other value is treated
            // as read.
            if ("0".equals(push.getIsRead())) {
                unread++;
            }
        }
        // For example, 5 pushes with 2 unread show "2条未读" when readFilter is 0, and "共5条" for any
        // other value.
        holder.setText(R.id.tv_count, readFilter == 0 ? unread + "条未读" : "共" + pushes.size() + "条");
    }
}
