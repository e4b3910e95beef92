/*
 * Sets a view's background to a watermark bitmap when the selected hospital's organization config
 * enables it, and to plain white otherwise. applyWatermark checks, in order, the context, the
 * view, the cached hospital, its config, the "1" flag and the text. Only when every check passes
 * does it draw the text four times along the diagonal of a white width-by-height bitmap and
 * install that as the background. The flag is read from DataCache on each call, so calling again
 * after the selected hospital changes updates the background.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;

public class WatermarkHelper {

    /**
     * Returns null if drawing fails, for example when width or height is 0 or less, since
     * Bitmap.createBitmap rejects such sizes.
     */
    private Bitmap createWatermarkBitmap(String watermarkText, int width, int height) {
        Bitmap bitmap = null;
        try {

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.GRAY); // setting color
            // 80 of 255 is about 31 % opacity over white, so the text comes out light grey.
            paint.setAlpha(80); // setting alpha of characters
            paint.setAntiAlias(true);
            paint.setTextSkewX(0.25f); // setting skew of characters
            paint.setTextSize(40);

            // 文字沿左下到右上的对角线绘制
            Path path = new Path();
            // The text runs from the bottom-left corner to the top-right, and anything longer than
            // the diagonal is cut off: a 400 by 300 bitmap gives a 500-pixel line.
            path.moveTo(0, height);
            path.lineTo(width, 0);
            canvas.drawTextOnPath(buildWatermarkText(watermarkText), path, 0f, 0f, paint);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private String buildWatermarkText(String watermarkText) {
        // Four copies, each framed by two spaces, to fill the diagonal.
        return "  " + watermarkText + "  " + watermarkText + "  " + watermarkText + "  " + watermarkText + "  ";
    }

    public void applyWatermark(Context context, View view, String watermarkText, int width, int height) {
        if (context == null) {
            LogUtil.log(WatermarkHelper.class, "act == null");
            return;
        }
        if (view == null) {
            LogUtil.log(WatermarkHelper.class, "view == null");
            return;
        }
        NewHospitalBean selectedHospital = DataCache.getInstance().getHospitalCache().getSelectedHospital();
        if (selectedHospital == null) {
            LogUtil.log(WatermarkHelper.class, "selectedHospital == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }

        if (selectedHospital.getOrganizationConfig() == null) {
            LogUtil.log(WatermarkHelper.class, "organizationConfig == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }

        String isWatermark = selectedHospital.getOrganizationConfig().getIsWatermark();
        // Comparing from the literal also handles a null flag; any value other than "1" leaves a
        // plain white background.
        if (!"1".equals(isWatermark)) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }

        if (watermarkText == null) {
            LogUtil.log(WatermarkHelper.class, "gText == null");
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
            return;
        }

        // A background drawable is stretched to the view's bounds, so passing the view's own size
        // keeps the text undistorted.
        Bitmap bitmap = createWatermarkBitmap(watermarkText, width, height);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setDither(true);
        // View.setBackground exists from API 16; older devices get plain white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.common_bg_white));
        }

    }
}
