/*
 * A dialog in which the signed-in staff member picks a handling type and a memo for one push
 * record and submits them. setPushHistory must be called before the submit button is used.
 * submitDeal copies the DTO's push record, fills in the operation fields and posts it as JSON. On
 * success the copy replaces the DTO's record, and if the host is the details screen its list is
 * redrawn. The view is inflated again on every onCreateView, so the spinner and memo start fresh
 * each time the dialog is shown.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.HistoryPushRecord;
import com.elviro.annetconsultation.bean.critical.PushHistoryDto;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.tools.DialogUtils;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 危机值处理
 */
public class DealAbnormalValueFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private ImageButton closeButton;
    private TextView titleView;
    private Spinner typeSpinner;
    private EditText memoEdit;
    private Button dealButton;
    private TextView titleTipView;
    private TextView typeTipView;
    private TextView memoTipView;
    /**
     * The same object the host's list holds, so replacing its record changes that list entry in
     * place.
     */
    private PushHistoryDto pushHistory;

    @SuppressLint("SimpleDateFormat")
    private void submitDeal() {
        if (pushHistory == null || pushHistory.getPushRecord() == null) {
            ToastUtils.showToast("数据异常");
            return;
        }
        // The index 0 to 2 follows the order of the three options built in initViews.
        int position = typeSpinner.getSelectedItemPosition();
        // A memo is required for every option except the first. For example, choosing the second
        // option with an empty memo only shows a toast.
        if (position != 0 && TextUtils.isEmpty(memoEdit.getText())) {
            ToastUtils.showToast("备注不能为空");
            return;
        }
        // The round trip through Gson produces a separate copy, so the DTO keeps its old record if
        // the request fails.
        HistoryPushRecord record = new Gson().fromJson(new Gson().toJson(pushHistory.getPushRecord()), HistoryPushRecord.class);
        // The current time formatted as fourteen digits, year down to seconds, is parsed into a
        // long, which holds it without overflow.
        record.setOprnTs(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        record.setOprnType("PVH_D");
        record.setOprnStfCode(UserManager.getStaffCode());
        record.setOprnStfName(UserManager.getStaffName());
        // The type is stored one-based: the first option gives "1" and the third gives "3". A
        // non-empty value is what moves the record to the handled tab in
        // AbnormalValueListFragment.
        record.setHmTypeId(String.valueOf(position + 1));
        record.setHmMemo(memoEdit.getText().toString());

        // The loading dialog is dismissed in both the success and the failure callback.
        DialogUtils.showLoading(requireActivity());
        String url = ServerConfig.criticalUrl + "/critical/handelCritical/103117";
        VolleyClient.getInstance().postString(url, response -> {
            DialogUtils.dismissLoading();
            if (response.optInt("code", -1) == 0) {
                ToastUtils.showToast("处理成功");
                // The record is stored before the host is asked to refresh, so the redraw shows
                // the new values.
                pushHistory.setPushRecord(record);
                dismiss();
                FragmentActivity activity = getActivity();
                // Only the details screen is told to refresh, and any other host gets no redraw.
                if (activity instanceof AbnormalValueDetailsActivity) {
                    ((AbnormalValueDetailsActivity) activity).refreshList();
                }
            } else {
                ToastUtils.showToast("处理失败");
            }
        }, throwable -> {
            DialogUtils.dismissLoading();
            ToastUtils.showToast("处理请求失败");
            Logger.logError(throwable);
        }, new Gson().toJson(record));
    }

    private void initViews() {
        closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> this.dismiss());
        titleTipView = rootView.findViewById(R.id.tv_title_tip);
        titleView = rootView.findViewById(R.id.tv_title);
        // The title shows the staff member who will be recorded as the operator.
        titleView.setText(UserManager.getStaffName());
        typeTipView = rootView.findViewById(R.id.tv_type_tip);
        typeSpinner = rootView.findViewById(R.id.spinner_type);

        // The order of these options fixes the hmTypeId value sent for each one.
        String[] operatorTypes = new String[]{"已处理", "无需处理", "暂不处理"};
        typeSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, operatorTypes));
        memoTipView = rootView.findViewById(R.id.tv_memo_tip);
        memoEdit = rootView.findViewById(R.id.et_memo);
        dealButton = rootView.findViewById(R.id.btn_deal);
        dealButton.setOnClickListener(v -> submitDeal());
    }

    public void setPushHistory(PushHistoryDto pushHistory) {
        this.pushHistory = pushHistory;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // Unlike the item details dialog, this one is sized to its content.
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deal_abnormal_value, container, false);
        initViews();
        return rootView;
    }
}
