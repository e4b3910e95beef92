/*
 * RecyclerView adapter for one patient's critical-value pushes. Each row shows the record's modify
 * date, a handling state derived from hmTypeId, and one line per lab result. Tapping a line opens
 * AbnormalValueItemDetailsFragment through the given FragmentManager. Tapping the row reports its
 * adapter position to the ItemClickListener.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.HistoryPushRecord;
import com.elviro.annetconsultation.bean.critical.LabResultDto;
import com.elviro.annetconsultation.bean.critical.PushHistoryDto;
import com.elviro.annetconsultation.view.recycle.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 患者的危急值列表：每条推送的时间、处理状态和检验结果；点结果看详情，点条目处理
 */
public class PushHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Indexed by hmTypeId minus one: 1 is 已处理, 2 is 无需处理 and 3 is 暂不处理.
     */
    private static final String[] HANDLE_TYPES = {"已处理", "无需处理", "暂不处理"};
    private final FragmentManager fragmentManager;
    private List<PushHistoryDto> data = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public PushHistoryAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<PushHistoryDto> data) {
        // Null is accepted, and getItemCount then reports zero.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_push_history, parent, false);
        // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract; child
        // views are looked up by id at bind time.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HistoryPushRecord record = data.get(position).getPushRecord();
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_time)).setText(record.getModifyDate());
        String type = record.getHmTypeId();
        // An empty type means unhandled; a non-numeric type makes parseInt throw
        // NumberFormatException.
        int index = TextUtils.isEmpty(type) ? -1 : Integer.parseInt(type) - 1;
        // Out-of-range values fall back to 未处理: "2" gives index 1, which is 无需处理, while "0" or "4"
        // give 未处理.
        String state = index < 0 || index >= HANDLE_TYPES.length ? "未处理" : HANDLE_TYPES[index];
        ((TextView) view.findViewById(R.id.tv_state)).setText(state);

        LinearLayout resultLayout = view.findViewById(R.id.ll_results);
        // A recycled row still holds the previous item's result lines, so they are cleared before
        // new ones are added.
        resultLayout.removeAllViews();
        List<LabResultDto> labResults = data.get(position).getLabResults();
        if (labResults != null) {
            for (LabResultDto labResultDto : labResults) {
                TextView resultView = new TextView(view.getContext());
                resultView.setPadding(0, 8, 0, 8);
                resultView.setText(labResultDto.getLabResult().getTestIndicatorName() + "：" + labResultDto.getLabResult().getResultValue());
                // The lambda captures this item's labResultDto, so each line opens the details of
                // its own result.
                resultView.setOnClickListener(v -> {
                    AbnormalValueItemDetailsFragment fragment = new AbnormalValueItemDetailsFragment();
                    fragment.setLabResultDto(labResultDto);
                    fragment.show(fragmentManager, "AbnormalValueItemDetailsFragment");
                });
                resultLayout.addView(resultView);
            }
        }
        // The position is read at click time rather than bind time, so the reported index stays
        // correct after items move.
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setData.
        return data == null ? 0 : data.size();
    }
}
