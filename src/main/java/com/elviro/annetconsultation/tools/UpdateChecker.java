/*
 * Asks the version service about the newest release of this app and reports the outcome to a
 * Callback as one of the codes listed below. The request sends the platform type and the app's
 * display name, and the reply JSON is read into a ResponseMessage wrapping a VersionUpdateBean. A
 * failed request, a code other than OK or missing data all give -1. A release that is not
 * important and not newer gives 0. Otherwise install opens the download address and reports 1,
 * either at once or after the user agrees in a dialog, where cancel reports -2.
 */
package com.elviro.annetconsultation.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.http.HttpClient;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新，结果码：-2 取消更新，-1 检查失败，0 当前版本为最新，1 已开始更新
 */
public class UpdateChecker {

    public interface Callback {
        void onResult(Integer code);
    }

    /**
     * @param showDialog 有新版本时询问用户；否则直接更新
     */
    public static void checkUpdate(Activity activity, boolean showDialog, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("systemType", "Android");
        params.put("appName", activity.getString(R.string.app_name));
        // The error lambda reports -1, the same code as a bad reply, so a caller cannot tell a
        // network failure from a refusal by the server.
        HttpClient.getInstance().request(ServerConfig.apiBaseUrl + "/version/getInfo/", response -> {
            ResponseMessage<VersionUpdateBean> message = new Gson().fromJson(response.toString(),
                    new TypeToken<ResponseMessage<VersionUpdateBean>>() {
                    }.getType());
            VersionUpdateBean bean = message.getData();
            // The null check on bean must come before any later line reads bean's fields.
            if (!"OK".equals(message.getCode()) || bean == null) {
                callback.onResult(-1);
            } else if (!bean.getIsImportant() && !StringUtil.needsUpdate(StringUtil.getVersionCode(activity),
                    bean.getVersionName(), bean.getVersionCode(),
                    StringUtil.versionNameToNumber(StringUtil.getVersionName(activity)))) {
                // Reached only when the release is not marked important and needsUpdate finds
                // neither a higher remote version code nor a higher version-name number. An
                // important release skips this test and always goes on to install.
                callback.onResult(0);
            } else if (!showDialog) {
                install(activity, bean, callback);
            } else {
                // Not cancelable, so back or an outside touch cannot close it silently; the
                // callback fires only when the user picks update (1) or cancel (-2).
                new AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle("发现新版本 " + bean.getVersionName())
                        .setMessage(bean.getUpdateNotes())
                        .setPositiveButton("更新", (dialog, which) -> install(activity, bean, callback))
                        .setNegativeButton("取消", (dialog, which) -> callback.onResult(-2))
                        .show();
            }
        }, error -> callback.onResult(-1), params);
    }

    private static void install(Activity activity, VersionUpdateBean bean, Callback callback) {
        // Hands the address to whatever handles ACTION_VIEW and reports 1 right after the launch,
        // without waiting for the download or the install.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getAddress())));
        callback.onResult(1);
    }
}
