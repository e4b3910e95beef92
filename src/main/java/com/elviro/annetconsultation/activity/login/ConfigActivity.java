/*
 * Lets the user view and edit an org code, server IP and port that are kept in the private
 * "IPConfig" preferences. onCreate fills the fields from the saved values or from built-in
 * defaults. The config button writes the three fields back and closes the screen. Touches that
 * reach the activity itself feed a click-counting listener, which fills in a preset.
 */
package com.elviro.annetconsultation.activity.login;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.view.listener.ClickCountListener;

public class ConfigActivity extends AppCompatActivity {

  private final ClickCountListener presetListener = new ClickCountListener() {
    @Override
    @SuppressLint("SetTextI18n")
    public void onClickCount(int count) {
      // Only an exact count of 5 fills the preset. Nothing is saved until the config button is
      // pressed.
      if (count == 5) {
        orgCodeInput.setText("455417101");
        ipInput.setText("203.0.113.13");
        portInput.setText("9878");
        ToastUtils.show("设置为示例医院的配置");
      }
    }
  };
  private EditText orgCodeInput, ipInput, portInput;
  private SharedPreferences prefs;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_config);
    // This must be assigned before loadSavedConfig, which reads from it.
    prefs = getSharedPreferences("IPConfig", MODE_PRIVATE);

    // 初始化视图
    initViews();

    // 加载已保存的配置
    loadSavedConfig();
  }

  private void loadSavedConfig() {
    // Only the saved IP decides which values are shown. If it is non-empty, orgCode and port are
    // shown as stored, even when they are empty. Otherwise all three fields get the defaults.
    String orgCode = prefs.getString("orgCode", "");
    String ip = prefs.getString("ip", "");
    String port = prefs.getString("port", "");

    // 如果有保存的数据则显示
    if (!TextUtils.isEmpty(ip)) {
      orgCodeInput.setText(orgCode);
      ipInput.setText(ip);
      portInput.setText(port);
    } else {
      orgCodeInput.setText("szset");
      ipInput.setText("172.16.240.106");
      portInput.setText("9878");
    }
  }

  private void initViews() {
    // 返回按钮
    ImageButton backButton = findViewById(R.id.iv_black);
    backButton.setOnClickListener(v -> finish());

    // 配置按钮
    TextView configButton = findViewById(R.id.tv_config);
    configButton.setOnClickListener(v -> saveConfig());

    // 输入框
    orgCodeInput = findViewById(R.id.et_org_code);
    ipInput = findViewById(R.id.et_ip);
    portInput = findViewById(R.id.et_port);
  }

  private void saveConfig() {
    // 从EditText获取文本内容
    String orgCode = orgCodeInput.getText().toString();
    String ip = ipInput.getText().toString();
    String port = portInput.getText().toString();

    // 保存到SharedPreferences
    SharedPreferences.Editor editor = prefs.edit();
    // There is no validation: any text, including an empty string, is stored under the keys that
    // loadSavedConfig reads. apply() writes asynchronously before the screen closes.
    editor.putString("orgCode", orgCode);
    editor.putString("ip", ip);
    editor.putString("port", port);
    editor.apply();

    // 关闭当前Activity
    finish();
  }

  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
    // 判断屏幕的触屏事件
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      // The activity's onTouchEvent only receives touches that no child view consumed, so only
      // taps on empty areas are counted. The view argument is null.
      presetListener.onClick(null);
    }
    return super.onTouchEvent(motionEvent);
  }
}
