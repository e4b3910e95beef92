/*
 * Bottom popup that lists AI findings. setResult flattens the result's sparse index map into two
 * parallel lists, the map keys in indexes and the display text in rows, and show builds a list
 * over rows. A tap closes the popup and passes the key at the same position to the listener.
 * setResult must run before show, because show uses the rows as they are at that moment.
 */
package com.elviro.annetconsultation.fragment.pacs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.bean.image.AIResultMode;
import com.elviro.annetconsultation.bean.image.AISliceMode;
import com.elviro.annetconsultation.bean.image.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * AI 分析结果列表：每层一行，点击跳到该层
 */
class AiResultPopup {
    interface OnSliceListener {
        void onSlice(int index);
    }

    private final Context context;
    private final OnSliceListener listener;
    private final List<Integer> indexes = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private PopupWindow window;

    AiResultPopup(Context context, OnSliceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void setResult(AIResultMode result) {
        indexes.clear();
        rows.clear();
        if (result != null) {
            for (int i = 0; i < result.getIndexMap().size(); i++) {
                AISliceMode slice = result.getIndexMap().valueAt(i);
                Node node = slice.getNode();
                indexes.add(result.getIndexMap().keyAt(i));
                // Rows show 1-based layer numbers, so a node with sliceIndex 2 appears as layer 3.
                rows.add("第" + (node.getSliceIndex() + 1) + "层  " + node.getType() + "  " + node.getDiameter() + "mm");
            }
        }
    }

    void show(View parent) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        // Focusable popup; the background drawable is set so that touches outside it can dismiss
        // it.
        window = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listView.setOnItemClickListener((p, v, position, id) -> {
            window.dismiss();
            // Passes the map key rather than the list position, so the listener receives the slice
            // index to jump to.
            listener.onSlice(indexes.get(position));
        });
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
