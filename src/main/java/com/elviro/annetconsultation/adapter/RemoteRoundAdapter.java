package com.elviro.annetconsultation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.util2.ToastUtil;

import java.util.List;

/**
 * 远程查房记录列表：病人、时间、查房医生、内容，长按删除
 */
public class RemoteRoundAdapter extends BaseAdapter {
    private final RemoteRoundsActivity activity;
    private List<RemoteRoundBean> data;
    private final int layoutRes;

    public RemoteRoundAdapter(RemoteRoundsActivity activity, List<RemoteRoundBean> data, int layoutRes) {
        this.activity = activity;
        this.data = data;
        this.layoutRes = layoutRes;
    }

    public void setData(List<RemoteRoundBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RemoteRoundBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layoutRes, parent, false);
        RemoteRoundBean round = getItem(position);
        ((TextView) view.findViewById(R.id.tv_round_patient)).setText(round.getPatientName());
        ((TextView) view.findViewById(R.id.tv_round_time)).setText(round.getRoundTime());
        ((TextView) view.findViewById(R.id.tv_round_user)).setText(round.getUserName());
        ((TextView) view.findViewById(R.id.tv_round_content)).setText(round.getContent());
        view.setOnLongClickListener(v -> {
            activity.confirmDeleteRound(round, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("删除成功");
                }

                @Override
                public void onFailure(String message) {
                    ToastUtil.showToast(message);
                }
            });
            return true;
        });
        return view;
    }
}
