/*
 * Offers several entry points that forward the message text to ToastUtil.showToast; show,
 * showToast, showText, showError and showErrorToast differ only in name.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.util2.ToastUtil;

/**
 * 提示：交给 util2.ToastUtil（主线程上复用一个 Toast）。
 */
public class ToastUtils {

    public static void show(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showText(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showError(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showErrorToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showWithIcon(String msg, int iconRes) {
        ToastUtil.showToast(msg);
    }
}
