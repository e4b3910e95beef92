/*
 * Receives the graphical check code as a Drawable to display.
 */
package com.garsadex.ssl;

import android.graphics.drawable.Drawable;

/**
 * 图形校验码回调。
 */
public interface RandCodeListener {
    void onShowRandCode(Drawable drawable);
}
