/*
 * Home tab page that shows a fixed set of four function cards in a four-column grid. Every card
 * uses the same icon from AppConfig, and tapping one only shows a toast with its name. The refresh
 * and reloadPatient hooks required by the base class do nothing here, since the page reads no
 * patient data.
 */
package com.elviro.annetconsultation.fragment.patienthome;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.AppConfig;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 患者首页的功能选择页：功能卡片，点击提示其名称。
 */
public class HomeFunctionSelectionFragment extends HomeBaseFragment {
    private static final List<String> FUNCTIONS = Arrays.asList("电子病历", "检验检查", "医学影像", "远程会诊");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The grid itself is the root view; no layout file is inflated.
        RecyclerView functionGrid = new RecyclerView(inflater.getContext());
        // Four columns match the four entries, so all the cards fit in one row.
        functionGrid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        functionGrid.setAdapter(new BaseRecyclerAdapter<String>(R.layout.item_card_home_horizontal, FUNCTIONS) {
            @Override
            public void convert(RecyclerView.ViewHolder holder, String name, int position) {
                ViewHolderHelper.get(holder).setImageResource(R.id.item_card_button_image, AppConfig.getCardIcon())
                        .setText(R.id.item_card_button_headline, name)
                        .setOnClickListener(v -> ToastUtils.show(name));
            }
        });
        return functionGrid;
    }

    @Override
    void refresh() {
    }

    @Override
    void reloadPatient() {
    }
}
