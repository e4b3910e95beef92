/*
 * Shows one non-cancellable progress dialog at a time, held in a static field, and also offers
 * confirm dialogs and dp-to-pixel conversion. Dismissal is always posted to the main thread, so
 * dismissing works from any thread, while showing creates a dialog and must run on the main
 * thread.
 */
package com.elviro.annetconsultation.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.utils.MainHandler;

/**
 * 加载框、确认框与 dp 换算。同一时间只有一个加载框，可从任意线程关闭。
 */
public class DialogUtils {
    private static ProgressDialog loadingDialog;

    public static void showLoading(Activity activity) {
        showLoading(activity, "加载中...");
    }

    public static void showLoading(Activity activity, String msg) {
        // The previous dialog is dismissed first. The posted dismissal leaves the new dialog alone
        // because it checks identity before clearing the field.
        dismissLoading();
        // No dialog is shown for a missing or finishing activity, since a window there would fail
        // to show.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void showLoadingDialog(Activity activity) {
        showLoading(activity);
    }

    public static void showProgress(Activity activity, String msg) {
        showLoading(activity, msg);
    }

    public static void dismissLoading() {
        // Captures the current dialog now, so the posted task closes this one even if another is
        // shown in the meantime.
        ProgressDialog dialog = loadingDialog;
        MainHandler.getHandler().post(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException ignored) {
                    // 窗口已随 Activity 销毁
                }
            }
            // Clears the field only if no newer dialog has replaced it, so a dialog shown after
            // this call stays reachable.
            if (loadingDialog == dialog) {
                loadingDialog = null;
            }
        });
    }

    public static void dismissProgress() {
        dismissLoading();
    }

    public static void dismiss() {
        dismissLoading();
    }

    /** 确认框：确定 → successCallBack，取消 → failCallBack */
    public static void showConfirm(Context context, String title, String msg, ResponseCallBack callBack) {
        // Closing with Back or by tapping outside calls neither callback.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", (dialog, which) -> callBack.successCallBack(null))
                .setNegativeButton("取消", (dialog, which) -> callBack.failCallBack("取消"))
                .show();
    }

    public static int dip2px(float dp) {
        // Uses the system density and rounds half up, e.g. 10 dp at density 2.75 gives (int)(27.5
        // + 0.5) = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }
}
