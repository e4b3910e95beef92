/*
 * Hosts the medical-record page for a consultation, read from the consultation and
 * consultationMode extras. For type 1002 it builds a HoloMedicalPacsFragment. In consultation mode
 * it first requests patient info and PACS data on the background executor, then posts the fragment
 * back to the main thread. onScreenTask forwards tasks to the listeners in fragments, and
 * sendImageMessage sends a screenshot file to the consultation's group conversation.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.core.CdsRequestManager;
import com.elviro.annetconsultation.fragment.pacs.HoloMedicalPacsFragment;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.MainHandler;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊病历主页面：按 medicalType 显示病历页（1002 影像），会诊中（consultationMode）先载入会诊病人的影像检查
 * （全景病历缓存索引 1），并转发同屏任务
 */
public class ConsultationMedicalMainActivity extends BaseActivity_ {

    /**
     * Callback for pages that receive same-screen tasks; this class never adds to the fragments
     * list itself.
     */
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
        int consultationMode = getIntent().getIntExtra("consultationMode", 0);
        // medicalType defaults to 1002 only in consultation mode: mode 1 with no extra gives 1002,
        // while mode 0 gives 0 and no page is added.
        int medicalType = getIntent().getIntExtra("medicalType", consultationMode > 0 ? 1002 : 0);
        // The null check keeps recreation from adding a second fragment, because the fragment
        // manager restores the earlier one.
        if (savedInstanceState == null && medicalType == 1002) {
            Fragment fragment = new HoloMedicalPacsFragment();
            Bundle args = new Bundle();
            args.putInt("SAMESCREENMODE", consultationMode);
            if (consultation != null) {
                args.putString("orgName", consultation.getOrgName());
            }
            fragment.setArguments(args);
            if (consultationMode > 0 && consultation != null) {
                // Both requests run in order on a worker thread, and the fragment is shown only
                // after both calls return.
                AppExecutor.getInstance().execute(() -> {
                    CdsRequestManager.requestPatientInfo(consultation.getPatientSno(), 1);
                    CdsRequestManager.getInstance().requestPacs(1, "", 1);
                    MainHandler.getHandler().post(() -> showFragment(fragment));
                });
            } else {
                showFragment(fragment);
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // The worker may finish after the user leaves. isFinishing skips the transaction in that
        // case, and commitAllowingStateLoss avoids the exception a commit after
        // onSaveInstanceState raises.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    public Consultation getConsultation() {
        return consultation;
    }

    /** 收到的同屏任务交给当前的病历页 */
    public void onScreenTask(ScreenTask task) {
        // Iterates a copy, so a listener that adds or removes entries in fragments during its
        // callback causes no ConcurrentModificationException.
        for (ScreenTaskListener listener : new ArrayList<>(fragments)) {
            listener.onScreenTask(task);
        }
    }

    /**
     * 影像截图发到会诊会话（群聊）：图片已保存在 path，会话消息由 MessageStore 记录
     */
    public void sendImageMessage(Bitmap bitmap, String path) {
        TIMMessage message = new TIMMessage();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(path);
        message.addElement(elem);
        // The group is looked up by the consultation's session id; the send result is only logged.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, consultation.getSessionId()).sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Logger.log("发送影像截图失败：" + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Logger.log("发送影像截图成功");
            }
        });
    }

    /**
     * VPN 登录成功（VpnLoginManager 回调）：本页面无需再做什么
     */
    public void onVpnLoginSuccess() {
    }
}
