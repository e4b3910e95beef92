/*
 * Draws a vertical strip of 28 index labels (an up arrow, A to Z, then #) evenly spaced over the
 * view height, and maps touch positions back to a label. Two independent listener types are
 * supported and both fire when set. They fire on each down or move inside the strip, and once on
 * release or cancel.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条：按下或滑动到某个字母时回调该字母，抬起时回调结束。
 */
public class AssortView extends View {
    private static final String[] LETTERS = {"↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnAssortTouchListener assortTouchListener;
    private TouchAssortListener touchAssortListener;

    public interface OnAssortTouchListener {
        void onTouchAssortChanged(String letter);

        void onTouchAssortUp();
    }

    public interface TouchAssortListener {
        void onLetterTouched(String letter);

        void onTouchReleased();
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchAssortListener(OnAssortTouchListener listener) {
        this.assortTouchListener = listener;
    }

    public void setOnTouchAssortListener(TouchAssortListener listener) {
        this.touchAssortListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal cell. With a height of 560 the cell is 20 and the text size is
        // the smaller of 16 and 80% of the width. Label i sits on a baseline at 20*(i+1) - 4, a
        // fifth of a cell above its bottom.
        float cell = getHeight() / (float) LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (assortTouchListener != null) {
                assortTouchListener.onTouchAssortUp();
            }
            if (touchAssortListener != null) {
                touchAssortListener.onTouchReleased();
            }
            return true;
        }
        // The touch's fraction of the height is scaled to a label index: y 45 on a 560-high view
        // gives 2.25, so index 2, "B". The cast truncates toward zero, so touches slightly above
        // the top still map to index 0. Positions at or past the bottom are ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index >= 0 && index < LETTERS.length) {
            if (assortTouchListener != null) {
                assortTouchListener.onTouchAssortChanged(LETTERS[index]);
            }
            if (touchAssortListener != null) {
                touchAssortListener.onLetterTouched(LETTERS[index]);
            }
        }
        return true;
    }
}
