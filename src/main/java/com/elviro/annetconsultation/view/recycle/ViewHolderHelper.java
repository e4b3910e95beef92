/*
 * Wraps a holder's item view and offers chained setters that find a child by id and set its text,
 * image, visibility or click listener. Every call looks up the id again with findViewById, and
 * each get or from call makes a new wrapper.
 */
package com.elviro.annetconsultation.view.recycle;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 简化条目绑定：按 id 设置文字、图片、可见性与点击。
 */
public class ViewHolderHelper {
    private final View itemView;

    public interface ViewAction<V extends View> {
        void run(V view);
    }

    private ViewHolderHelper(View itemView) {
        this.itemView = itemView;
    }

    public static ViewHolderHelper get(RecyclerView.ViewHolder holder) {
        return new ViewHolderHelper(holder.itemView);
    }

    public static ViewHolderHelper from(RecyclerView.ViewHolder holder) {
        return get(holder);
    }

    /**
     * Null text is shown as an empty string.
     */
    public ViewHolderHelper setText(int id, CharSequence text) {
        ((TextView) itemView.findViewById(id)).setText(text == null ? "" : text);
        return this;
    }

    /** 文字为空时隐藏角标 */
    public ViewHolderHelper setBadgeText(int id, String text) {
        setText(id, text);
        return setVisible(id, !TextUtils.isEmpty(text));
    }

    public ViewHolderHelper setImageResource(int id, int resId) {
        ((ImageView) itemView.findViewById(id)).setImageResource(resId);
        return this;
    }

    public ViewHolderHelper setVisible(int id, boolean visible) {
        // Hidden views use GONE, so they take no space in the row.
        itemView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> ViewHolderHelper withView(int id, ViewAction<V> action) {
        // The cast is unchecked. If the action's view type does not match the view with that id, a
        // ClassCastException is thrown when the action runs.
        action.run((V) itemView.findViewById(id));
        return this;
    }

    /** 整个条目的点击 */
    public ViewHolderHelper setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
        return this;
    }
}
