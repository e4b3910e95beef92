/*
 * Application base that sets up Bugly crash reporting and Tinker patching. attachBaseContext
 * installs MultiDex and then Tinker before onCreate runs. onCreate registers a patch listener,
 * whose callbacks only write log lines for each patch event, and then initialises Bugly.
 */
package com.elviro.annetconsultation;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.elviro.annetconsultation.util2.LogUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;

import java.util.Locale;

public class AnnetBuglyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //tinker 监听器
        initTinkerListener();
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void initTinkerListener(){
        Beta.betaPatchListener = new BetaPatchListener() {
            @Override
            public void onPatchReceived(String patchFile) {
                LogUtil.log("补丁下载地址" + patchFile);
            }

            @Override
            public void onDownloadReceived(long savedLength, long totalLength) {
                // The percentage is savedLength*100/totalLength in long arithmetic, so 512 of 2048
                // gives 25. A zero total logs 0 instead of dividing by zero.
                LogUtil.log(String.format(Locale.getDefault(),
                        "%s %d%%",
                        Beta.strNotificationDownloading,
                        (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
            }

            @Override
            public void onDownloadSuccess(String msg) {
                LogUtil.log("补丁下载成功");

            }

            @Override
            public void onDownloadFailure(String msg) {
                LogUtil.log("补丁下载失败");

            }

            @Override
            public void onApplySuccess(String msg) {
                LogUtil.log("补丁应用成功");

            }

            @Override
            public void onApplyFailure(String msg) {
                LogUtil.log("补丁应用失败");

            }

            @Override
            public void onPatchRollback() {
                LogUtil.log("补丁回滚");
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed first, then Tinker, both inside attachBaseContext and so ahead of
        // onCreate.
        MultiDex.install(base);
        Beta.installTinker();
    }
}
