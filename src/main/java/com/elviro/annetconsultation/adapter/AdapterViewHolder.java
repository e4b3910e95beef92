/*
 * Caches the child views of one ListView row. The holder inflates the row and tags itself onto it,
 * and later lookups of the same id are served from a SparseArray instead of findViewById. get()
 * returns the holder of a recycled row or builds a new one, so every call that passes a given
 * convertView must use the same layout.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ListView 条目的视图缓存
 */
public class AdapterViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the row back to this holder, and get() reads it when the row is recycled.
        convertView.setTag(this);
    }

    public static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId);
        }
        // Assumes every non-null convertView was created by this class. A view from elsewhere has
        // a different or missing tag.
        return (AdapterViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // A missing id is stored as null, and null reads as not cached, so findViewById runs again
        // on each lookup of that id.
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public void setText(int id, String text) {
        TextView textView = getView(id);
        textView.setText(text);
    }

    public void setTextColor(int id, int colorRes) {
        TextView textView = getView(id);
        // colorRes is a color resource id, resolved through ContextCompat, not a color value.
        textView.setTextColor(ContextCompat.getColor(convertView.getContext(), colorRes));
    }
}
