/*
 * Runs the welcome screen's startup sequence. onCreate builds a set of StartupTask objects and
 * registers them on the shared TaskChain, then starts the chain. The chain's dispatcher sends
 * background work to AppExecutor and main-thread work to MainHandler. Dependencies order the
 * privacy agreement, permission, update check and login state in that sequence, while the native
 * library load and UI config are added with no declared dependency. When the chain is done, the
 * login result and a stored first-start flag pick the next screen.
 */
package com.elviro.annetconsultation.v2.welcome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elviro.annetconsultation.AppExecutor;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.WelcomeGuideActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.m.StartupTask;
import com.elviro.annetconsultation.m.TaskChain;
import com.elviro.annetconsultation.m.TaskDispatcher;
import com.elviro.annetconsultation.permission.PermissionUtil;
import com.elviro.annetconsultation.utils.Logger;
import com.elviro.annetconsultation.utils.MainHandler;
import com.elviro.annetconsultation.utils.ToastUtils;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.elviro.annetconsultation.tools.UpdateChecker;
import com.elviro.annetconsultation.tools.TextViewUtils;

import java.util.Objects;

public class V2WelcomeActivity extends AppCompatActivity {

    // 记录版本更新检查的结果
    private static void logUpdateResult(StartupTask<?> task, Integer code) {
        switch (code) {
            case -4:
                Logger.info("距离上一次更新时间过短");
                break;
            case -3:
                Logger.info("用户标志了7天内不更新");
                break;
            case -2:
                Logger.info("取消更新");
                break;
            case -1:
                Logger.info("检查更新:失败");
                break;
            case 0:
                Logger.info("当前版本为最新");
                break;
            case 1:
                Logger.info("更新成功");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextViewUtils.setAppIcon(findViewById(R.id.iv_welcome_app_icon));
        // 任务链
        StartupTask<Void> loadDicom = StartupTask.create(() -> {
            System.loadLibrary("dicom");
            return null;
        });
        loadDicom.setRequired(false);
        StartupTask<Boolean> privacyAgreement = new PrivacyAgreementTask(this);
        StartupTask<Boolean> permission = new PermissionTask(this);
        StartupTask<Boolean> uiConfig = new UiConfigTask();
        // 版本更新检查
        StartupTask<Integer> checkUpdate = new StartupTask<Integer>() {
            @Override
            protected Integer run() {
                // The update code is not this method's return value: UpdateChecker reports it
                // through the callback, which hands it to onResult. The method itself returns null
                // and only logs an exception thrown while starting the check.
                try {
                    UpdateChecker.checkUpdate(V2WelcomeActivity.this, true, code -> {
                        onResult(code);
                        Logger.debug("检查更新结果: " + code);
                    });
                } catch (Exception e) {
                    Logger.error(e);
                }
                return null;
            }
        };
        checkUpdate.setRequired(true);
        checkUpdate.setRetryable(false);

        StartupTask<Boolean> loginState = new LoginStateTask();

        // getInstance yields a shared chain object, so the dispatcher is set on it before any task
        // is added or start() is called.
        TaskChain chain = TaskChain.getInstance();
        chain.setDispatcher(new TaskDispatcher() {
            @Override
            public void runOnBackground(Runnable runnable) {
                AppExecutor.getInstance().execute(runnable);
            }

            @Override
            public void runOnMain(Runnable runnable) {
                MainHandler.get().post(runnable);
            }
        });
        chain.add(loadDicom);
        // By the convention the update validator's comment states, returning true rejects a
        // result. Here a false UI config result is rejected after a toast and finish(), and the
        // privacy and permission validators below follow the same pattern.
        uiConfig.setValidator((task, result) -> {
            // 确保 UI 设置获取成功才继续
            if (!result) {
                ToastUtils.show("UI设置获取失败");
                finish();
            }
            return !result;
        });
        chain.add(uiConfig);
        privacyAgreement.setValidator((task, result) -> {
            // 确保同意隐私协议才继续，否则退出应用
            if (!result) {
                ToastUtils.show("不同意隐私协议");
                finish();
            }
            return !result;
        });
        chain.add(privacyAgreement);
        // Each of these dependsOn links makes a task wait on the one before it: privacy agreement,
        // then permission, then update check, then login state.
        permission.dependsOn(privacyAgreement);
        permission.setValidator((task, result) -> {
            // 确保拒绝权限时在应用内显示提示并且退出应用
            if (!result) {
                ToastUtils.show("拒接权限");
                finish();
            }
            return !result;
        });
        chain.add(permission);
        checkUpdate.dependsOn(permission);
        // Objects.equals tolerates a null result. Only code 1 rejects the result and fails the task.
        checkUpdate.setValidator((task, result) -> Objects.equals(result, Integer.valueOf(1)));
        checkUpdate.setFailureHandler(V2WelcomeActivity::logUpdateResult);
        chain.add(checkUpdate);
        loginState.dependsOn(checkUpdate);
        chain.add(loginState);
        chain.whenDone(() -> {
            // Routes by login state. A logged-in user opens MainActivity. Otherwise the
            // activity-private "isFirstStart" flag, read as true when absent, sends the first
            // launch to the guide and later launches to the login screen. The finish() at the end
            // closes the welcome screen on every path.
            Boolean loggedIn = loginState.getResult();
            if (loggedIn) {
                MainActivity.launch(this);
            } else {
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                boolean isFirstStart = preferences.getBoolean("isFirstStart", true);
                if (isFirstStart) {
                    // The flag is cleared before the guide starts so the guide appears only once,
                    // and apply() writes it asynchronously.
                    preferences.edit().putBoolean("isFirstStart", false).apply();
                    startActivity(new Intent(this, WelcomeGuideActivity.class));
                    finish();
                } else {
                    V2LoginActivity.launch(this);
                }
            }
            finish();
        });
        chain.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the request code and grant results to PermissionUtil, which handles the outcome
        // of runtime permission requests made from this activity.
        PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
    }

}
