/*
 * Draws a horizontal indicator of a value against a normal range. It shows a full-width track, a
 * thicker bar over rangeStart..rangeEnd, and the current value as text above a dot, with the range
 * bounds and the label "正常" below. setRangeValues stores the five numbers and invalidates, and
 * onDraw maps each value linearly to an x position across the padded width. The value text and dot
 * are red_dark when the value lies outside the range and green_start inside it.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.elviro.annetconsultation.R;

public class RangeSelectionView extends View {
    private Paint trackPaint;
    private Paint rangePaint;
    private Paint thumbPaint;
    private Paint textPaint;
    /**
     * All values start at 0, so min equals max and onDraw draws nothing until setRangeValues
     * supplies different bounds.
     */
    private float minValue = 0f;
    private float maxValue = 0f;
    private float currentValue = 0f;
    private float rangeStart = 0f;
    private float rangeEnd = 0f;

    public RangeSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    /**
     * Paints are created once. onDraw changes the size and color of textPaint and thumbPaint per
     * element, so each draw sets them before use.
     */
    private void initPaints() {
        trackPaint = new Paint();
        trackPaint.setColor(ContextCompat.getColor(getContext(), R.color.orange));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(10);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        rangePaint = new Paint();
        rangePaint.setColor(ContextCompat.getColor(getContext(), R.color.green_end));
        rangePaint.setStyle(Paint.Style.FILL);
        rangePaint.setStrokeWidth(15);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(0);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
    }

    public void drawCenteredText(Canvas canvas, String text, float centerX, float centerY) {
        float textWidth = textPaint.measureText(text);
        float xPos = centerX - textWidth / 2f;

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float descent = fontMetrics.descent;
        float ascent = fontMetrics.ascent;
        // ascent is negative, so descent - ascent is the text height, and adding half of it then
        // subtracting descent centres the glyph box on centerY. Example: ascent -48 and descent 12
        // give yPos = centerY + 30 - 12 = centerY + 18.
        float yPos = centerY + (descent - ascent) / 2f - descent;

        canvas.drawText(text, xPos, yPos, textPaint);
    }

    public void setRangeValues(float curValue, float min, float max, float start, float end) {
        this.currentValue = curValue;
        this.minValue = min;
        this.maxValue = max;
        this.rangeStart = start;
        this.rangeEnd = end;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Equal bounds would divide by zero in the x mapping below.
        if (minValue == maxValue) return;

        float trackLeft = getPaddingLeft();
        float trackRight = getWidth() - getPaddingRight();
        float trackWidth = trackRight - trackLeft;
        float centerY = getHeight() / 2f;

        // Linear mapping example: with padding 0, width 200, min 0 and max 100, a start of 25
        // lands at x = 50. Values outside min..max are not clamped and fall off the track.
        float startX = trackLeft + ((rangeStart - minValue) / (maxValue - minValue)) * trackWidth;
        float endX = trackLeft + ((rangeEnd - minValue) / (maxValue - minValue)) * trackWidth;

        canvas.drawLine(trackLeft, centerY, trackRight, centerY, trackPaint);
        canvas.drawLine(startX, centerY, endX, centerY, rangePaint);

        textPaint.setTextSize(64);

        if (currentValue < rangeStart || currentValue > rangeEnd) {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.red_dark));
        } else {
            textPaint.setColor(ContextCompat.getColor(getContext(), R.color.green_start));
        }
        // The value text is centred 70.4 px above the track, at the same x as the dot drawn last.
        drawCenteredText(canvas, String.valueOf(currentValue), trackLeft + (currentValue - minValue) / (maxValue - minValue) * trackWidth, centerY - 70.4f);

        textPaint.setTextSize(48);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.common_font_gray));
        drawCenteredText(canvas, String.valueOf(rangeStart), startX, centerY + 64.0f);
        drawCenteredText(canvas, String.valueOf(rangeEnd), endX, centerY + 64.0f);
        drawCenteredText(canvas, "正常", startX + (endX - startX) / 2f, centerY + 64.0f);

        if (currentValue < rangeStart || currentValue > rangeEnd) {
            thumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.red_dark));
        } else {
            thumbPaint.setColor(ContextCompat.getColor(getContext(), R.color.green_start));
        }
        canvas.drawCircle(trackLeft + (currentValue - minValue) / (maxValue - minValue) * trackWidth, centerY, 15f, thumbPaint);
    }
}
