/*
 * Backs an ExpandableListView of contacts. groupNames fixes the group order, and each name is the
 * key for that group's member list in data. Group rows show the name as a letter heading, hidden
 * for the "♥" group. Child rows show the user's sort name, or the name when that is null, plus a
 * notice marker. setData and setGroupNames swap the backing collections without notifying, so
 * callers must call notifyDataSetChanged and keep every group name present as a key in data.
 */
package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：按首字母分组的联系人
 */
public class ContactsAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    /**
     * Every entry in groupNames must map to a non-null list here, because child lookups use
     * data.get directly.
     */
    private Map<String, List<UserBaseInfoBean>> data;
    private List<String> groupNames;

    public ContactsAdapter(Activity activity, LinkedHashMap<String, List<UserBaseInfoBean>> data, List<String> groupNames, boolean selectable) {
        this.activity = activity;
        this.data = data;
        this.groupNames = groupNames;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(List<String> groupNames) {
        this.groupNames = groupNames;
    }

    public void setData(Map<String, List<UserBaseInfoBean>> data) {
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if the group name has no entry in data.
        return data.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public UserBaseInfoBean getChild(int groupPosition, int childPosition) {
        return data.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group and hasStableIds is false, so an id does not
        // identify a contact across changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise inflates the group layout without
        // attaching it, as AdapterView requires.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_contacts_group, parent, false);
        }
        String name = groupNames.get(groupPosition);
        TextView letter = convertView.findViewById(R.id.tv_contacts_letter);
        letter.setText(name);
        // The "♥" group keeps its row but hides the letter, so that group has no visible heading
        // text.
        letter.setVisibility("♥".equals(name) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_contacts_child, parent, false);
        }
        UserBaseInfoBean user = getChild(groupPosition, childPosition);
        // 好友显示排序所用的名字（无昵称时为手机号或 ID）；固定项没有排序名
        ((TextView) convertView.findViewById(R.id.tv_contacts_name)).setText(user.getSortName() == null ? user.getName() : user.getSortName());
        // Visibility is set on every bind because rows are recycled; otherwise a marker could
        // carry over from another contact.
        convertView.findViewById(R.id.tv_contacts_notice).setVisibility(user.isNotice() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click listeners fire.
        return true;
    }
}
