/*
 * Shows a title above a wrapping row of text chips and tracks which single chip is selected.
 * setConditions adds one chip per string and tags it with its list index. Clicks go to
 * onOptionClicked, which moves the selected styling from the old chip to the new one and records
 * selectedIndex. The first chip is selected as it is added. getStartTime turns selectedIndex into
 * a span through getSpanMillis and formats now minus that span, while getEndTime formats now.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.util.CommonHelper;
import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

public class SelectionConditionView extends LinearLayout {

    private TextView titleView;
    private FlexboxLayout optionLayout;
    /**
     * Chips are kept in insertion order, selectedIndex indexes into this list, and -1 means none
     * is selected.
     */
    private final List<TextView> optionViews = new ArrayList<>();
    private int selectedIndex = -1;

    public SelectionConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    /**
     * A selected chip gets the select drawable with white text, and an unselected one gets the
     * unselect drawable with gray text. A null view is ignored.
     */
    private void setOptionSelected(TextView view, boolean selected) {
        if (view == null) {
            return;
        }
        if (selected) {
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_search_criteria_select));
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_search_criteria_unselect));
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.common_font_gray));
        }
    }

    /**
     * New chips start unselected, with 12dp horizontal and 8dp vertical padding.
     */
    private TextView createOptionView() {
        int verticalPadding = CommonHelper.dpToPx(8f);
        int horizontalPadding = CommonHelper.dpToPx(12f);
        TextView view = new TextView(getContext());
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        view.setTextSize(14f);
        setOptionSelected(view, false);
        return view;
    }


    private void initViews(Context context) {
        int padding = CommonHelper.dpToPx(8f);

        titleView = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        titleView.setLayoutParams(titleParams);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.holomedical_tab_consultation));
        titleView.setTextSize(12f);

        optionLayout = new FlexboxLayout(context);
        LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        optionLayout.setLayoutParams(optionLayoutParams);
        optionLayout.setPadding(0, padding, 0, 0);
        optionLayout.setAlignContent(AlignContent.FLEX_START);
        optionLayout.setAlignItems(AlignItems.CENTER);
        optionLayout.setFlexDirection(FlexDirection.ROW);
        optionLayout.setFlexWrap(FlexWrap.WRAP);
        optionLayout.setJustifyContent(JustifyContent.FLEX_START);
        // Dividers appear at the beginning and between chips, in addition to the 8dp margins set
        // on each chip.
        optionLayout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_BEGINNING | FlexboxLayout.SHOW_DIVIDER_MIDDLE);


        setOrientation(LinearLayout.VERTICAL);
        addView(titleView);
        addView(optionLayout);
    }

    private void onOptionClicked(View view) {
        // The tag holds the Integer index set in setConditions. Clicking the chip that is already
        // selected does nothing, so the selection can move but never be cleared.
        int index = (int) view.getTag();
        if (index == selectedIndex) {
            return;
        }
        if (selectedIndex != -1) {
            setOptionSelected(optionViews.get(selectedIndex), false);
        }
        selectedIndex = index;
        setOptionSelected(optionViews.get(selectedIndex), true);
    }

    public String getEndTime() {
        return DateUtil.formatDateTime(System.currentTimeMillis());
    }

    public int getSelectViewIndex() {
        return selectedIndex;
    }

    /**
     * Span examples: 0 gives 180 days (15,552,000,000 ms), 1 gives 360 days, 2 gives 720 days and
     * 3 gives 10,800 days. Each int product stays below Integer.MAX_VALUE before the multiply by
     * 1000L (for example 360·30·24·3600 = 933,120,000), so the long result does not overflow. Any
     * other index, including -1, gives 0.
     */
    public long getSpanMillis(int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                return 180 * 24 * 3600 * 1000L;
            case 1:
                return 360 * 24 * 3600 * 1000L;
            case 2:
                return 720 * 24 * 3600 * 1000L;
            case 3:
                return 360 * 30 * 24 * 3600 * 1000L;
            default:
                return 0;
        }
    }

    /**
     * With nothing selected the span is 0, so the start equals the current time. Start and end
     * each read the clock separately, so they can differ by the time between the two calls.
     */
    public String getStartTime() {
        long spanMillis = getSpanMillis(selectedIndex);
        long startMillis = System.currentTimeMillis() - spanMillis;
        return DateUtil.formatDateTime(startMillis);
    }

    public SelectionConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * A null list is ignored, and an empty one adds no chips and leaves selectedIndex at -1. New
     * chips are appended after any already present.
     */
    public void setConditions(List<String> conditions) {
        if (conditions == null) {
            return;
        }
        int padding = CommonHelper.dpToPx(8f);

        for (int i = 0; i < conditions.size(); i++) {
            String condition = conditions.get(i);

            TextView view = createOptionView();
            view.setTag(i);
            view.setText(condition);
            view.setOnClickListener(v -> onOptionClicked(v));

            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT,
                    FlexboxLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins(padding, padding, padding, padding);
            optionLayout.addView(view, layoutParams);
            optionViews.add(view);

            // Selecting through onOptionClicked rather than styling the chip directly keeps
            // selectedIndex in step with the styled chip.
            if (i == 0) {
                onOptionClicked(view);
            }
        }

        // Layout and redraw are requested once after all chips are added, so the new children are
        // measured and drawn.
        requestLayout();
        invalidate();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
