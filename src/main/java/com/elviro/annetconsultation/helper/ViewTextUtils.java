/*
 * Null-tolerant TextView helpers. A null view is ignored and a null value shows as empty text. A
 * colour is resolved from its resource id against the view's own context.
 */
package com.elviro.annetconsultation.helper;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 给 TextView 设置文字（null 显示为空）和颜色资源
 */
public class ViewTextUtils {

    public static void setText(TextView view, Object text) {
        if (view != null) {
            view.setText(text == null ? "" : String.valueOf(text));
        }
    }

    public static void setTextColor(TextView view, int colorRes) {
        if (view != null) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
    }
}
