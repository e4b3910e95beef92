/*
 * A full-screen dialog that shows one lab result's indicator name and value, plus an expandable
 * list of its bacts entries. The data can arrive before or after the view exists, because
 * setLabResultDto and onCreateView both call bindData. bindData does nothing until both the root
 * view and the DTO are present, so whichever of them comes second fills the views.
 * onActivityCreated stretches the dialog window to fill the screen.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.critical.LabResult;
import com.elviro.annetconsultation.bean.critical.LabResultDto;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseFullScreenDialogFragment;
import com.elviro.annetconsultation.tools.TextViewUtils;

public class AbnormalValueItemDetailsFragment extends BaseFullScreenDialogFragment {

    private View rootView;
    private TextView titleView;
    private TextView resultView;
    /**
     * Created with the fragment, so initViews attaches it once and bindData only swaps in data.
     */
    private final BactAdapter bactAdapter = new BactAdapter();
    private LabResultDto labResultDto;

    private void initViews() {
        ImageButton closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> dismiss());
        titleView = rootView.findViewById(R.id.tv_title);
        resultView = rootView.findViewById(R.id.tv_result);

        ExpandableListView bactListView = rootView.findViewById(R.id.expandable_list_view);
        bactListView.setAdapter(bactAdapter);
    }

    private void bindData() {
        // Either precondition missing means there is nothing to bind yet, and the later of the two
        // calls repeats this.
        if (rootView == null || labResultDto == null) {
            return;
        }
        LabResult labResult = labResultDto.getLabResult();
        // If the lab result is null, the title and result keep their earlier text, but the
        // bacteria list is still replaced below.
        if (labResult != null) {
            TextViewUtils.setText(titleView, labResult.getTestIndicatorName());
            TextViewUtils.setTextWithPrefix(resultView, "结果: ", labResult.getResultValue());
        }
        bactAdapter.setData(labResultDto.getBacts());
        bactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window may be null, so the size and gravity are only applied when it exists.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across calls, so a recreated view reuses the same hierarchy
        // and initViews and the first bind run only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_abnormal_value_item_details, container, false);
            initViews();
            bindData();
        }
        return rootView;
    }

    public void setLabResultDto(LabResultDto labResultDto) {
        this.labResultDto = labResultDto;
        bindData();
    }
}
