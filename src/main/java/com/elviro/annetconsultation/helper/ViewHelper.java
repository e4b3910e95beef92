/*
 * Static helpers that put a value's string form into a TextView, showing null as empty text, and
 * load an image URL into an ImageView with Glide.
 */
package com.elviro.annetconsultation.helper;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * 视图赋值
 */
public class ViewHelper {

    public static void setText(TextView view, Object value) {
        view.setText(value == null ? "" : String.valueOf(value));
    }

    /** 加载头像 */
    public static void loadFace(String url, String userId, ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
