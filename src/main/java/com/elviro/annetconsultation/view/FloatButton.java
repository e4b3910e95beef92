/*
 * A TextView subclass that adds nothing beyond the two-argument constructor used when inflating
 * from layout XML.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 悬浮在影像上的圆形文字按钮
 */
public class FloatButton extends TextView {
    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
