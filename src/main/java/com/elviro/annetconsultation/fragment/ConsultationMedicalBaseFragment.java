/*
 * Base for consultation record pages; all instances share one static screenMode, and screen-sync
 * tasks are posted to the default EventBus.
 */
package com.elviro.annetconsultation.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.elviro.annetconsultation.bean.ScreenTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 会诊病历页（电子病历、影像、检验、医嘱）的基类：同屏模式与同屏任务的发送
 */
public class ConsultationMedicalBaseFragment extends Fragment {
    /**
     * 0 非会诊；大于 0 为会诊模式，2 为同屏广播
     */
    public static int screenMode = 0;

    /**
     * Returns null when the fragment is not attached to an activity.
     */
    public FragmentActivity getFActivity() {
        return getActivity();
    }

    /**
     * 同屏任务交给会诊界面发给其他成员
     */
    public void sendScreenTask(ScreenTask task) {
        // Delivery depends on whichever subscriber is registered for ScreenTask on the default
        // bus.
        EventBus.getDefault().post(task);
    }
}
