/*
 * Shows a QR code for the "CodeUrl" Intent extra and raises this window to full brightness. When
 * the extra is empty, the QR image is hidden and the success layout is shown instead. Tapping the
 * QR image opens BigQRCodeActivity with the same URL, tapping the success layout opens
 * PaySuccessActivity and closes this screen, and the close button just finishes. initViews must
 * run before showQrCode because it fills the view fields used there.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util.QRCodeUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.google.zxing.WriterException;

public class WechatQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private String codeUrl;
    private View successLayout;
    private ImageView qrImageView, closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wechat_qr_code);
        initViews();
        showQrCode();
        setMaxBrightness();
    }

    private void showQrCode() {
        codeUrl = getIntent().getStringExtra("CodeUrl");
        if (!StringUtil.isEmpty(codeUrl)) {
            try {
                // If encoding throws WriterException, only the stack trace is printed and the
                // image view keeps whatever its layout gave it; the success layout is not shown in
                // that case.
                qrImageView.setImageBitmap(QRCodeUtil.createQRCode(codeUrl, 200));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            qrImageView.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        successLayout = findViewById(R.id.ll_test);
        qrImageView = findViewById(R.id.iv_wechatqr);
        qrImageView.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_nav_close_black);
        closeButton.setOnClickListener(this);
        successLayout.setOnClickListener(this);
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The brightness override applies only to this window while it is shown; the system
        // brightness setting is left unchanged.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wechatqr: // 二维码图片
                Intent intent = new Intent();
                // codeUrl cannot be empty here in practice, because an empty URL hides the QR
                // image, so it cannot be tapped.
                intent.putExtra("CodeUrl", codeUrl);
                intent.setClass(this, BigQRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_test:// 成功页面
                intent = new Intent();
                intent.setClass(this, PaySuccessActivity.class);
                startActivity(intent);
                // Finishing after opening the success page means Back from there does not return
                // to the QR code.
                finish();
                break;
            case R.id.iv_nav_close_black:// 关闭按钮
                this.finish();
                break;
            default:
                break;
        }
    }

}
