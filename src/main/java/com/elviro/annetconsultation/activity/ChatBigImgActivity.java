/*
 * Shows one image from the imgUrl list extra, chosen by the position extra. Glide loads it, it is
 * scaled to fit, and a tap closes the page.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 大图查看：imgUrl 中第 position 张，点击关闭
 */
public class ChatBigImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("imgUrl");
        int position = getIntent().getIntExtra("position", 0);
        // A missing list or an out-of-range position leaves the view blank instead of throwing;
        // for example, position 3 with two urls shows nothing.
        if (urls != null && position >= 0 && position < urls.size()) {
            imageView.setContentDescription(urls.get(position));
            Glide.with(this).load(urls.get(position)).into(imageView);
        }
        imageView.setOnClickListener(v -> finish());
    }
}
