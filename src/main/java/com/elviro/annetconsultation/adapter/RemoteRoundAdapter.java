/*
 * Binds remote ward-round records into list rows through BaseListAdapter, filling four text views
 * per record and wiring a long press that asks the hosting RemoteRoundsActivity to confirm
 * deletion. The activity given to the constructor serves both as the adapter's context and as the
 * target of delete requests, and the outcome is shown as a toast.
 */
package com.elviro.annetconsultation.adapter;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.util2.ToastUtil;

import java.util.List;

/**
 * 远程查房记录列表：病人、时间、查房医生、内容，长按删除
 */
public class RemoteRoundAdapter extends BaseListAdapter<RemoteRoundBean> {
    private final RemoteRoundsActivity activity;

    public RemoteRoundAdapter(RemoteRoundsActivity activity, List<RemoteRoundBean> data, int layoutRes) {
        super(activity, data, layoutRes);
        this.activity = activity;
    }

    /**
     * Swaps the backing list reference and redraws every row; the caller still owns the list, so
     * later edits to it appear only after another notify.
     */
    public void setData(List<RemoteRoundBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(AdapterViewHolder holder, RemoteRoundBean round) {
        holder.setText(R.id.tv_round_patient, round.getPatientName());
        holder.setText(R.id.tv_round_time, round.getRoundTime());
        holder.setText(R.id.tv_round_user, round.getUserName());
        holder.setText(R.id.tv_round_content, round.getContent());
        // The listener captures this row's record, so a recycled view gets a new listener on each
        // bind and always deletes the record it currently shows.
        holder.getConvertView().setOnLongClickListener(v -> {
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
            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        });
    }
}
