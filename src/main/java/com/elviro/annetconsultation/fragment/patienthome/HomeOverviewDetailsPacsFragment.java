/*
 * Bottom sheet that shows the full details of one imaging exam: its modality as the title, the
 * conclusion as the subtitle, and the findings as the content. setOverview and onCreateView both
 * call updateViews, which writes the texts only once the view is inflated and an exam is set, so
 * either call order works. The view is inflated once and reused across showings.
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
import com.elviro.annetconsultation.bean.personalized.OverviewEXAM;
import com.elviro.annetconsultation.fragment.dialogfragment.BaseBottomSheetFragment;
import com.elviro.annetconsultation.tools.TextViewUtils;
import com.elviro.annetconsultation.view.listener.ClickCountListener;

/**
 * Description:概览-检验PACS-最详细的fragment
 */
public class HomeOverviewDetailsPacsFragment extends BaseBottomSheetFragment {

    private View rootView;
    private OverviewEXAM overview;

    private TextView titleView;
    private TextView subtitleView;
    private TextView contentView;

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_pacs_title);
        subtitleView = view.findViewById(R.id.tv_pacs_subtitle);
        // One listener instance is set on both the subtitle and the content, so its textSize state
        // is shared. A double tap on either view resizes both of them together.
        final ClickCountListener clickCountListener = new ClickCountListener() {
            // Starts at 0, so the first double tap gives 16, then 24, then alternates between the
            // two.
            int textSize;

            @Override
            public void onClickCount(int clickCount) {
                // Only a click count of exactly 2 changes the size.
                if (clickCount != 2) {
                    return;
                }
                // 双击切换字号
                textSize = 16 == textSize ? 24 : 16;
                subtitleView.setTextSize(textSize);
                contentView.setTextSize(textSize);
            }
        };
        subtitleView.setOnClickListener(clickCountListener);
        // The listener reads contentView only when a click arrives, so assigning the field after
        // the listener is created is enough.
        contentView = view.findViewById(R.id.tv_pacs_content);
        contentView.setOnClickListener(clickCountListener);
    }

    private void updateViews() {
        if (rootView == null || overview == null) {
            return;
        }

        // Each field is shown after a fixed label. For example, a modality value of CT becomes the
        // title "医学影像 CT".
        TextViewUtils.setText(titleView, "医学影像 " + overview.getMODALITY());
        TextViewUtils.setText(subtitleView, "检查结论:\n" + overview.getEXAMDESC());
        TextViewUtils.setText(contentView, "影像所见:\n" + overview.getIMAGEDESC());
    }

    public void setOverview(OverviewEXAM overview) {
        this.overview = overview;
        updateViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == rootView) {
            // Inflated and wired only once; later calls reuse the same view.
            rootView = inflater.inflate(R.layout.fragment_home_overview_pacs_details, container, false);
            initViews(rootView);
        } else {
            // Detaches the reused view from any previous parent, because a view cannot be added to
            // a second parent.
            ViewParent parent = rootView.getParent();
            if (null != parent) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        updateViews();
        return rootView;
    }
}
