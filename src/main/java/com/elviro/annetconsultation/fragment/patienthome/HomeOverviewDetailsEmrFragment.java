/*
 * Bottom sheet that shows the full title and content of one medical record entry. The entry can
 * arrive before or after the view exists. Both setOverview and onCreateView call updateViews,
 * which fills the text only once both the inflated view and the entry are present. The view is
 * inflated once and reused, so a sheet that is shown again keeps its click listener and current
 * text size.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.personalized.OverviewEMR;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseBottomSheetFragment;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.listener.ClickCountListener;

/**
 * Description:概览-电子病历-最详细的fragment
 */
public class HomeOverviewDetailsEmrFragment extends BaseBottomSheetFragment {

    private View rootView;
    private OverviewEMR overview;

    private TextView titleView;
    private TextView contentView;

    private void updateViews() {
        // With either one missing nothing is written; whichever of setOverview or onCreateView
        // runs second fills the text.
        if (rootView == null || overview == null) {
            return;
        }
        TextViewUtils.setText(titleView, overview.getTITLE());
        TextViewUtils.setText(contentView, overview.getCONTENT());
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_emr_title);
        contentView = view.findViewById(R.id.tv_emr_content);
        contentView.setOnClickListener(new ClickCountListener() {
            // Starts at 0, so the first double tap sets 16, the next sets 24, and later taps
            // alternate between the two.
            int textSize;

            @Override
            public void onClickCount(int clickCount) {
                // Any click count other than 2 is ignored.
                if (clickCount != 2) {
                    return;
                }
                // 双击切换字号
                textSize = 16 == textSize ? 24 : 16;
                contentView.setTextSize(textSize);
            }
        });
    }

    public void setOverview(OverviewEMR overview) {
        this.overview = overview;
        updateViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            // Inflated only on the first call; later calls reuse this view and its listener.
            rootView = inflater.inflate(R.layout.fragment_home_overview_emr_details, container, false);
            initViews(rootView);
        } else {
            // A reused view may still be attached to the container of a previous showing, and a
            // view can have only one parent, so it is detached before being returned again.
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        updateViews();
        return rootView;
    }
}
