/*
 * Full-screen page that shows a 600-pixel QR code built from the CodeUrl extra and closes when
 * tapped.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.QRCodeUtil;
import com.google.zxing.WriterException;

/**
 * 放大的二维码，点击关闭
 */
public class BigQRCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        try {
            imageView.setImageBitmap(QRCodeUtil.createQRCode(getIntent().getStringExtra("CodeUrl"), 600));
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        imageView.setOnClickListener(v -> finish());
        setContentView(imageView);
    }
}
