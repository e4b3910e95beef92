/*
 * Shows a full-width, wrap-height, focusable popup inflated from popup_more_menu and gives both of
 * its buttons the same click listener.
 */
package com.elviro.annetconsultation.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.R;

/**
 * 用户详情的"更多"菜单：修改备注、删除好友
 */
public class MoreMenuPopup extends PopupWindow {

    public MoreMenuPopup(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_more_menu, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Because one listener serves both buttons, it has to tell them apart by the clicked
        // view's id.
        getContentView().findViewById(R.id.btn_modify_friend_remark).setOnClickListener(listener);
        getContentView().findViewById(R.id.btn_delete_friend).setOnClickListener(listener);
    }
}
