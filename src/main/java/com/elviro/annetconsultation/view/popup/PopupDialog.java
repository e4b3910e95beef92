/*
 * Extends PopupWindow so that showing it sets the host Activity window's alpha to a chosen value,
 * and any dismissal restores alpha 1. Instances come only from PopupDialogBuilder. The builder
 * collects the content view, size (wrap content by default), dimming alpha, animation style and
 * outside-touch flag, then build copies them onto a new popup. The popup is focusable, and dimming
 * happens only when the context is an Activity.
 */
package com.elviro.annetconsultation.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 弹出窗口：显示时把所在窗口调暗到给定透明度，关闭时恢复
 */
public class PopupDialog extends PopupWindow {
    private final Context context;
    /**
     * Alpha applied to the Activity window while the popup shows; 1 means no dimming.
     */
    private float backgroundAlpha = 1f;

    private PopupDialog(Context context, View contentView, int width, int height) {
        // The final true makes the popup focusable, so it takes key input such as the back key.
        super(contentView, width, height, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Restores full opacity on every dismissal, whether it comes from code, an outside touch
        // or the back key.
        setOnDismissListener(() -> setWindowAlpha(1f));
    }

    /**
     * Only an Activity has a window to dim; with any other context the alpha is left unchanged.
     */
    private void setWindowAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
            params.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(params);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Alpha is applied before showing. Only this method and showAsDropDown(View) dim the
        // window; other show overloads, such as showAsDropDown with offsets, show the popup
        // without dimming.
        setWindowAlpha(backgroundAlpha);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor) {
        setWindowAlpha(backgroundAlpha);
        super.showAsDropDown(anchor);
    }

    public static class PopupDialogBuilder {
        private final Context context;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float backgroundAlpha = 1f;
        /**
         * -1 means no style was chosen, and build then leaves the popup's default animation.
         */
        private int animationStyle = -1;
        private boolean outsideTouchable;

        public PopupDialogBuilder(Context context) {
            this.context = context;
        }

        public PopupDialogBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupDialogBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopupDialogBuilder setBackgroundAlpha(float alpha) {
            this.backgroundAlpha = alpha;
            return this;
        }

        public PopupDialogBuilder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public PopupDialogBuilder setOutsideTouchable(boolean touchable) {
            this.outsideTouchable = touchable;
            return this;
        }

        public PopupDialog build() {
            PopupDialog dialog = new PopupDialog(context, contentView, width, height);
            // Read at show time, so this value is applied on every show of the built popup.
            dialog.backgroundAlpha = backgroundAlpha;
            dialog.setOutsideTouchable(outsideTouchable);
            if (animationStyle != -1) {
                dialog.setAnimationStyle(animationStyle);
            }
            return dialog;
        }
    }
}
