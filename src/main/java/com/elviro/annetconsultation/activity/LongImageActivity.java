/*
 * Shows one image, named by the "url" extra, in a zoomable PhotoView with a watermark laid over
 * it. start() packs the URL into the intent, onCreate inflates the layout and has initView load
 * the image through Glide, and the watermark is posted so it runs after the views exist on screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.service.UserManager;
import com.elviro.annetconsultation.util2.WatermarkHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

public class LongImageActivity extends AppCompatActivity {


    private PhotoView photoView;

    private void initView() {
        findViewById(R.id.iv_black).setOnClickListener(v -> finish());
        photoView = findViewById(R.id.photo_view);
        // Lets the user zoom up to ten times, which matters for long images that first appear
        // scaled down to fit.
        photoView.setMaximumScale(10);
        String path = getIntent().getStringExtra("url");

        RequestBuilder<Drawable> request = Glide.with(photoView)
                .load(path);
        // SIZE_ORIGINAL on both axes asks Glide for the full-resolution bitmap rather than one
        // sized to the view, so detail holds up when zoomed in.
        request.apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));

        request.into(photoView);
    }

    public static void start(Context packageContext, String url) {
        Intent intent = new Intent(packageContext, LongImageActivity.class);
        intent.putExtra("url", url);
        packageContext.startActivity(intent);
    }


    private void showWatermark() {
        WatermarkHelper watermarkHelper = new WatermarkHelper();
        watermarkHelper.applyWatermark(this,
                findViewById(R.id.view_mark),
                UserManager.getMarkText(),
                1000,
                1000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_image);
        initView();
        // Posting to photoView's queue delays showWatermark until after onCreate returns, so
        // view_mark has been attached and laid out when the helper draws on it.
        photoView.post(this::showWatermark);
    }
}
