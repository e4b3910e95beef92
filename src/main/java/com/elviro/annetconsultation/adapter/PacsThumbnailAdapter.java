/*
 * Drives a strip of image cells. Position 0 is a fixed report cell and position p from 1 upward
 * maps to list element p − 1, so the count is one more than the list size. Each cell is built
 * fresh in getView and shows a decoded local thumbnail when its file exists, plus a series label.
 * The cell at selectedPosition gets a highlight background. setData and setSelectedPosition both
 * redraw the strip.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PACSSmallPicBean;

import java.io.File;
import java.util.List;

/**
 * 影像底部的缩略图条：第 0 格是报告，第 p 格是第 p 个序列（本地缩略图存在时显示图片）
 */
public class PacsThumbnailAdapter extends BaseAdapter {
    private List<PACSSmallPicBean> list;
    private final Context context;
    /**
     * Uses strip positions, so 0 highlights the report cell and 1 the first series.
     */
    private int selectedPosition;

    public PacsThumbnailAdapter(List<PACSSmallPicBean> list, Context context, int selectedPosition) {
        this.list = list;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    public void setData(List<PACSSmallPicBean> data) {
        list = data;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getItemWidth() {
        // Converts 80 dp to pixels; at density 2.0 this is 160 px.
        return (int) (80 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        // An empty list still yields the report cell alone.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The report cell has no backing item, so it returns null.
        return position == 0 ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; a new cell is built on every call, so the thumbnail file is
        // also decoded again each time.
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        cell.setBackgroundColor(position == selectedPosition ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        if (position == 0) {
            label.setText("影像报告");
        } else {
            PACSSmallPicBean bean = list.get(position - 1);
            String path = bean.getLocalPATH();
            // A cell with no path, or whose file is missing, shows only the label.
            if (path != null && new File(path).exists()) {
                ImageView image = new ImageView(context);
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                cell.addView(image);
            }
            // The number is the strip position, so list element 0 is labelled 序列1. An isNewAI item
            // gets an "AI " prefix.
            label.setText((bean.isNewAI() ? "AI " : "") + "序列" + position);
        }
        cell.addView(label);
        return cell;
    }
}
