/*
 * Expandable list adapter for bacterial culture results: each Bact is a group showing its name,
 * and its drugResults strings are the child rows. Rows are plain TextViews built in code and
 * reused when possible. setData does not call notifyDataSetChanged, so the caller triggers the
 * refresh.
 */
package com.elviro.annetconsultation.activity.abnormalvalue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.critical.Bact;

import java.util.ArrayList;
import java.util.List;

/**
 * 细菌培养结果：组为细菌，子项为药敏结果
 */
public class BactAdapter extends BaseExpandableListAdapter {

    private List<Bact> data = new ArrayList<>();

    public void setData(List<Bact> data) {
        // A null list is replaced with an empty one, so the counts never dereference null.
        this.data = data == null ? new ArrayList<>() : data;
    }

    /**
     * A null drugResults counts as no children, so that bacterium shows as a group that expands to
     * nothing.
     */
    private List<String> children(int groupPosition) {
        List<String> drugResults = data.get(groupPosition).getDrugResults();
        return drugResults == null ? new ArrayList<>() : drugResults;
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; because hasStableIds is false, the list does not rely on them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private View textView(View convertView, ViewGroup parent, String text, int paddingLeft) {
        // convertView is reused only when it is already a TextView, which holds for every view
        // this adapter creates.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Padding is in pixels: groups indent 60 and children 100, so a drug row starts 40 px to
        // the right of its bacterium.
        textView.setPadding(paddingLeft, 12, 12, 12);
        textView.setText(text);
        return textView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textView(convertView, parent, data.get(groupPosition).getBactName(), 60);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textView(convertView, parent, children(groupPosition).get(childPosition), 100);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and ignore selection.
        return false;
    }
}
