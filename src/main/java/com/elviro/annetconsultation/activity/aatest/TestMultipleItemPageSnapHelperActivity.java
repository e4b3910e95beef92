/*
 * Exercises PageSnapHelper on a full-screen vertical list of 100 rows numbered 0 to 99. Each row
 * is a tenth of the RecyclerView's height. The list also gets SpaceItemDecoration spacing, and a
 * PageSnapHelper built with 10 is attached to drive the snapping.
 */
package com.elviro.annetconsultation.activity.aatest;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.view.SpaceItemDecoration;
import com.elviro.annetconsultation.view.recycle.PageSnapHelper;

/**
 * 测试多样式分页事件
 */
public class TestMultipleItemPageSnapHelperActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The RecyclerView itself is the content view, so its height is the window's content
        // height.
        setContentView(recyclerView);
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                // Holders are created during the RecyclerView's layout, when its height is already
                // known. For example, a 2000-pixel list gives 200-pixel rows.
                textView.setHeight(recyclerView.getHeight() / 10);
                // ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
                return new RecyclerView.ViewHolder(textView) {};
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        PageSnapHelper pageSnapHelper = new PageSnapHelper(10);
        // Attached after the adapter and layout manager are set, so the helper works on a fully
        // configured list.
        pageSnapHelper.attachToRecyclerView(recyclerView);
    }
}
