/*
 * Clips a FrameLayout's children to rounded corners, with a separate radius for each corner.
 * dispatchDraw draws the children into an offscreen layer and then fills each corner's outer area,
 * between the corner square and a quarter circle, with a DST_OUT paint that erases those pixels.
 * Restoring the layer composites the result with transparent corners. The radii come from XML
 * attributes read once in the constructor.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elviro.annetconsultation.R;

/**
 * 圆角FrameLayout
 */
public class RoundAngleFrameLayout extends FrameLayout {
    /**
     * DST_OUT uses only the source alpha, so the white color never shows, and the opaque fill
     * removes the layer pixels under each corner path.
     */
    private final Paint cornerPaint;
    /**
     * A null xfermode means the layer is composited back with normal blending on restore.
     */
    private final Paint layerPaint;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Corner shape for radius r: start r above the bottom-left point, go to the corner, then go r
     * to the right. From there it follows the quarter arc of the 2r oval from 90° to 180° back to
     * the start. A radius of 0 or less leaves the corner square.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius <= 0) {
            return;
        }
        int height = getHeight();
        Path path = new Path();
        path.moveTo(0, height - bottomLeftRadius);
        path.lineTo(0, height);
        path.lineTo(bottomLeftRadius, height);
        path.arcTo(new RectF(0, height - 2 * bottomLeftRadius, 2 * bottomLeftRadius, height), 90, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius <= 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        // Example with r = 20: the oval is (0,0,40,40). The arc starts at -90°, the top point
        // (20,0), and sweeps -90° to the left point (0,20), enclosing the area outside the curve.
        path.arcTo(new RectF(0, 0, 2 * topLeftRadius, 2 * topLeftRadius), -90, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius <= 0) {
            return;
        }
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - topRightRadius, 0);
        path.lineTo(width, 0);
        path.lineTo(width, topRightRadius);
        // The arc starts at 0°, the right point (width, r), and sweeps back to -90°, the top point
        // (width - r, 0).
        path.arcTo(new RectF(width - 2 * topRightRadius, 0, width, 2 * topRightRadius), 0, -90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius <= 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        Path path = new Path();
        path.moveTo(width - bottomRightRadius, height);
        path.lineTo(width, height);
        path.lineTo(width, height - bottomRightRadius);
        // Sweeping from 0° to 90° runs from the right point (width, height - r) to the bottom
        // point (width - r, height).
        path.arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height), 0, 90);
        path.close();
        canvas.drawPath(path, cornerPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Without the offscreen layer, DST_OUT would erase whatever lies beneath this view on the
        // canvas, not only the children's pixels. Corners are cut after super.dispatchDraw so they
        // apply to children already drawn.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);
        canvas.restore();
    }

    /**
     * The two-argument constructor delegates here with defStyleAttr 0.
     */
    public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (null != attrs) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleFrameLayout);
            // The shared radius is the default for the four per-corner attributes.
            // Without attrs every radius stays 0 and no corner is cut.
            float radius = array.getDimension(R.styleable.RoundAngleFrameLayout_radius, 0);
            topLeftRadius = array.getDimension(R.styleable.RoundAngleFrameLayout_topLeftRadius, radius);
            topRightRadius = array.getDimension(R.styleable.RoundAngleFrameLayout_topRightRadius, radius);
            bottomLeftRadius = array.getDimension(R.styleable.RoundAngleFrameLayout_bottomLeftRadius, radius);
            bottomRightRadius = array.getDimension(R.styleable.RoundAngleFrameLayout_bottomRightRadius, radius);
            array.recycle();
        }
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        layerPaint = new Paint();
        layerPaint.setXfermode(null);
    }
}
