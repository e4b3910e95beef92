package com.elviro.annetconsultation.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ScreenTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊病历主页面：会诊单与同屏任务的转发
 */
public class ConsultationMedicalMainActivity extends BaseActivity_ {

    public interface ScreenTaskListener {
        void onScreenTask(ScreenTask task);
    }

    /** 当前显示、接收同屏任务的病历页 */
    public final List<ScreenTaskListener> fragments = new ArrayList<>();
    private Consultation consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consultation = (Consultation) getIntent().getSerializableExtra("consultation");
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /** 收到的同屏任务交给当前的病历页 */
    public void onScreenTask(ScreenTask task) {
        for (ScreenTaskListener listener : new ArrayList<>(fragments)) {
            listener.onScreenTask(task);
        }
    }

    /**
     * 影像截图发到会诊会话：图片已保存在 path，会话消息由 MessageStore 记录
     */
    public void sendImageMessage(Bitmap bitmap, String path) {
    }

    /**
     * VPN 登录成功（VpnLoginManager 回调）：本页面无需再做什么
     */
    public void onVpnLoginSuccess() {
    }
}
