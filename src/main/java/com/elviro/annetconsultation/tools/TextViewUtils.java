/*
 * Null-tolerant text setters, Glide image loading into ImageViews, the app icon, and a scroll
 * helper for RecyclerView.
 */
package com.elviro.annetconsultation.tools;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * 文本与图片显示工具
 */
public class TextViewUtils {

    /** null 显示为空串 */
    public static void setText(TextView view, CharSequence text) {
        // A null view is ignored, so callers may pass views that were not found.
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    public static void setTextWithPrefix(TextView view, String prefix, String text) {
        // Only a null text is replaced. A null prefix is concatenated as "null", while prefix
        // "Age: " with null text shows "Age: ".
        setText(view, prefix + (text == null ? "" : text));
    }

    public static void loadImage(String url, ImageView view) {
        // Glide.with(view) ties the load to the lifecycle of the view's host.
        Glide.with(view).load(url).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        // The same placeholder is shown while loading and when loading fails.
        Glide.with(view).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(view);
    }

    public static void loadAvatar(String url, ImageView view) {
        // The circle crop renders avatars round.
        Glide.with(view).load(url).apply(RequestOptions.circleCropTransform()).into(view);
    }

    public static void setAppIcon(ImageView view) {
        // The icon is loaded from the application info through the package manager.
        view.setImageDrawable(view.getContext().getApplicationInfo().loadIcon(view.getContext().getPackageManager()));
    }

    /** 滚动到指定位置并置顶 */
    public static void scrollTo(RecyclerView recyclerView, int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A linear layout puts the item at the top edge, while other layout managers only scroll
        // it into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }
}
