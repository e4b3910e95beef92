/*
 * Acts as the launch screen and decides where the app goes next. onCreate initializes the app,
 * loads the native "dicom" library, opens the "user_info" preferences and requests storage
 * permissions; any Throwable there leads to a non-cancellable dialog whose OK button throws. After
 * permissions are granted, an optional server version check may offer an APK download, and every
 * path then reaches handleLaunchData. handleLaunchData validates login data passed by another app
 * in the "DoctorData" extra and auto-logs in with it, or falls back to goToNextPage, which opens
 * the guide on first boot or auto-logs in with the stored credentials. The presenter's login
 * callbacks then open MainActivity or V2LoginActivity.
 */
package com.elviro.annetconsultation.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.about.AboutPresenter;
import com.elviro.annetconsultation.activity.login.LoginContract;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.app.AppInitializer;
import com.elviro.annetconsultation.bean.LoginAccount;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.VersionUpdateBean;
import com.elviro.annetconsultation.db.BehaviorRecorder;
import com.elviro.annetconsultation.net.VolleyClient;
import com.elviro.annetconsultation.permission.PermissionCallback;
import com.elviro.annetconsultation.permission.PermissionUtil;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.Call;

public class WelcomeActivity extends MVPBaseActivity<LoginContract.View, LoginPresenter> implements LoginContract.View {

    private Context context;
    private static int splashDuration = 1500;
    private ProgressDialog downloadDialog;

    /**
     * The preferences and the two flags are only valid after initPrefs, which onCreate calls
     * before requesting permissions, so every later path can use them.
     */
    private PreferenceHelper2 prefs;
    private boolean firstBoot;
    private boolean loginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        context = this;

        AppInitializer.getInstance().init(CCPApplication.getInstance());

        try {
            // Throwable is caught, not Exception, so that an UnsatisfiedLinkError from loading the
            // native library also reaches the unsupported-device dialog.
            System.loadLibrary("dicom");
            initPrefs();
            // 动态获取读写权限
            String[] permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Results arrive through permissionCallback: a grant continues the launch flow, a
            // denial only shows a tip and leaves this screen open.
            PermissionUtil.requestPermissions((Activity) context, 1, permissions, permissionCallback);
        } catch (Throwable e) {
            showNotSupportDialog(e.getMessage()); // app关闭，提示不支持
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing context lets the version-check callbacks detect that the activity is gone and
        // return without touching dialogs or starting activities.
        permissionCallback = null;
        context = null;
    }

    /**
     * 动态获取权限回调接口
     */
    PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // When no version check is required, the launch data is handled at once; otherwise
            // checkVersion reaches handleLaunchData through one of its callbacks or dialogs.
            if (StringUtil.shouldCheckVersion()) {
                checkVersion();
            } else {
                handleLaunchData();
            }
        }

        @Override
        public void onDenied() {
            PermissionUtil.showDeniedTip(WelcomeActivity.this, StringUtil.getString(R.string.write_external_storage_fail_tip));
        }
    };

    private void showNotSupportDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(StringUtil.getString(R.string.annet_prompt));
        builder.setMessage(StringUtil.getString(R.string.welcome_no_support));
        builder.setPositiveButton(StringUtil.getString(R.string.annet_ok), (dialog, which) -> {
            // The exception is thrown from the click handler on the main thread and carries the
            // original error message, so pressing OK ends the app instead of continuing the
            // launch.
            throw new RuntimeException(message);
        });
        builder.create().show();
    }

    /**
     * Missing stored or passed credentials go straight to the login screen. Otherwise the
     * presenter performs the login and answers through onLoginSuccess or onLoginFailure, which
     * dismiss the progress dialog shown here.
     */
    private void autoLogin(String username, String password, boolean isAuto) {
        if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
            startActivity(new Intent(this, V2LoginActivity.class));
            finish();
        } else {
            LogUtil.log("自动登录用户：" + username);
            CommonHelper.showProgressDialog(this, StringUtil.getString(R.string.on_login_str));
            presenter.login(username, password, false,true, isAuto);
        }
    }

    private void checkVersion() {
        CommonHelper.showWaitingDialog(this);
        // A one-element array so the lambdas can change the flag. It is shared by the delayed
        // timeout task and the request callbacks, so whichever handles the outcome first turns the
        // others into no-ops.
        boolean[] isDialogShow = {true};
        final AlertDialog dialog = new AlertDialog.Builder(this).setMessage("请求网络时间过长，可能是VPN未启动")
                .setPositiveButton("确定", (dialogInterface, which) -> {
                    startActivity(new Intent(WelcomeActivity.this, V2LoginActivity.class));
                    finish();
                }).create();

        // Runs once after 8000 ms on the main thread and is never cancelled; only the flag stops
        // it from acting after the request has been answered.
        new Handler().postDelayed(() -> {
            if (isDialogShow[0] && "http://172.16.100.129:9876/".equals("http://app.example:8080/")) {
                CommonHelper.dismissProgressDialog();
                isDialogShow[0] = false;
                if (!WelcomeActivity.this.isFinishing()) {
                    dialog.show();
                }
            }
        }, 8000);

        HashMap<String, String> params = new HashMap<>();
        params.put("systemType", "Android");
        params.put("appName", getResources().getString(R.string.app_name));

        VolleyClient.getInstance().postMap(ServerConfig.apiBaseUrl + "/version/getInfo/", response -> {
            LogUtil.logWithTag(AboutPresenter.class, response.toString());
            if (context == null) { // 页面已关闭
                return;
            }
            Type type = new TypeToken<ResponseMessage<VersionUpdateBean>>() {}.getType();
            ResponseMessage<VersionUpdateBean> result = JsonUtil.fromJson(response, type);
            if (result.getCode().equals("OK") && "success".equals(result.getMessage())) {
                VersionUpdateBean versionUpdateBean = result.getData();
                if (versionUpdateBean != null) {
                    // A version marked important is always flagged for update; otherwise the
                    // installed version code and name are compared with the server's values.
                    if (versionUpdateBean.getIsImportant()) {
                        versionUpdateBean.setUpdate(true);
                    } else {
                        String currentVersion = StringUtil.getVersionName(context);
                        if (StringUtil.needsUpdate(StringUtil.getVersionCode(context), versionUpdateBean.getVersionName(),
                                versionUpdateBean.getVersionCode(), StringUtil.versionNameToNumber(currentVersion))) {
                            versionUpdateBean.setUpdate(true);
                        }
                    }
                    // Any update mode other than FILE clears the flag, even for an important
                    // version, so showUpdateDialog then goes straight to handleLaunchData without
                    // asking.
                    if (versionUpdateBean.getUpdateMode() != VersionUpdateBean.UpDateMode.FILE) {
                        versionUpdateBean.setUpdate(false);
                    }
                    showUpdateDialog(context, versionUpdateBean);
                    LogUtil.logWithTag(AboutPresenter.class, "versionBean =" + versionUpdateBean.toString());
                } else {
                    handleLaunchData();
                }
            } else {
                LogUtil.log("获取App版本更新信息失败");
                handleLaunchData();
            }
            // Clearing the flag after handling the response keeps the pending timeout task from
            // showing its dialog later.
            isDialogShow[0] = false;
            CommonHelper.dismissProgressDialog();
        }, error -> {
            LogUtil.logWithTag(AboutPresenter.class, error);
            // After onDestroy has nulled context, an error arriving late is only logged.
            if (context == null) { // 页面已关闭
                return;
            }
            CommonHelper.dismissProgressDialog();
            if ("http://172.16.100.129:9876/".equals("http://app.example:8080/")) {
                if (isDialogShow[0] == true && !WelcomeActivity.this.isFinishing()) {
                    isDialogShow[0] = false;
                    dialog.show();
                }
            } else {
                handleLaunchData();
            }
            isDialogShow[0] = false;
        }, params);
    }

    void showUpdateDialog(Context context, final VersionUpdateBean versionUpdateBean) {
        StringUtil.canInstall();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A dialog is shown only when an update is flagged; otherwise the launch continues at
        // once.
        if (versionUpdateBean.getUpdate()) {
            builder.setTitle("提示");
            builder.setMessage(versionUpdateBean.getUpdateNotes());
            builder.setPositiveButton("确定", (dialog, which) -> {
                if(versionUpdateBean.getUpdate()){
                    downloadApk(context, versionUpdateBean);
                }else{
                    handleLaunchData();
                }
            });
            // Declining the update continues the normal launch.
            builder.setNegativeButton("放弃", (dialog, which) -> {
                LogUtil.log("放弃更新");
                handleLaunchData();
            });
            builder.create().show();
        } else {
            handleLaunchData();
        }
    }

    private void downloadApk(Context context, VersionUpdateBean versionUpdateBean) {
        downloadDialog = new ProgressDialog(context);
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(100);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Cancelling the dialog is the only way this method returns to handleLaunchData, either
        // through the user backing out or through onError calling cancel(). A successful download
        // only dismisses it, so the cancel listener does not fire and the installer is opened
        // instead.
        downloadDialog.setCancelable(true);
        // 下载文件
        downloadDialog.setTitle("正在下载最新版APP");
        downloadDialog.show();

        String downloadUrl = versionUpdateBean.getAddress();
        // The file is written to AppDirs.APK_PATH under the APK name supplied by the server.
        OkHttpUtils.get().url(downloadUrl).build().execute(new FileCallBack(AppDirs.APK_PATH, versionUpdateBean
                .getApkName()) {
            @Override
            public void onResponse(Object response) {
                installApk((File) response);
            }

            public void installApk(File file) {
                downloadDialog.dismiss(); // 结束掉进度条对话框
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package-archive MIME type makes the system installer handle the file, and
                // FLAG_ACTIVITY_NEW_TASK is added because the intent is started through the passed
                // Context.
                intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

            @Override
            public void onError(Call call, Exception e) {
                downloadDialog.cancel(); // 同用户取消：继续进入下一页
                ToastUtil.showToast(e.getMessage());
                LogUtil.log(e.toString());
            }

            @Override
            public void inProgress(float progress) {
                // progress is a fraction of the download and is scaled to the dialog's maximum of
                // 100; for example, 0.42 becomes 42.
                downloadDialog.setProgress((int) (100 * progress));
            }
        });
        downloadDialog.setOnCancelListener((dialogInterface) -> {
            handleLaunchData();
        });
    }

    /**
     * Checks run in order: bundle, non-empty "DoctorData", parsable JSON, user name, password,
     * then a password length of exactly 32. The first failure logs, shows a toast and falls back
     * to goToNextPage; for example, a 31-character password shows the format error and uses the
     * stored account flow instead.
     */
    private void handleLaunchData() {
        // 提取其他App调用的启动参数，并进行有效合法性检验
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String doctorData = bundle.getString("DoctorData");
            if (!StringUtil.isEmpty(doctorData)) {
                LoginAccount loginDoctorInfo = JsonUtil.fromJsonString(doctorData, LoginAccount.class);
                if (null == loginDoctorInfo) {
                    String msg = "自动登录账号信息不能为空";
                    LogUtil.log(msg);
                    ToastUtil.showToast(msg);
                    goToNextPage();
                } else {
                    LogUtil.log(loginDoctorInfo.toString());
                    if (StringUtil.isEmpty(loginDoctorInfo.getUserName())) {
                        String msg = "自动登录账号名称不能为空";
                        LogUtil.log(msg);
                        ToastUtil.showToast(msg);
                        goToNextPage();
                    } else if (StringUtil.isEmpty(loginDoctorInfo.getPassword())) {
                        String msg = "自动登录账号密码不能为空";
                        LogUtil.log(msg);
                        ToastUtil.showToast(msg);
                        goToNextPage();
                    } else {
                        // Only the length is checked; the characters themselves are not checked.
                        if (loginDoctorInfo.getPassword().length() != 32) {
                            String msg = "自动登录账号密码格式错误，应该为32位MD5加密密文";
                            LogUtil.log(msg);
                            ToastUtil.showToast(msg);
                            goToNextPage();
                        } else {
                            // Passed credentials use isAuto false, while stored credentials in
                            // goToNextPage use true.
                            autoLogin(loginDoctorInfo.getUserName(), loginDoctorInfo.getPassword(), false);
                        }
                    }
                }
            } else {
                LogUtil.log("获取其他App启动参数错误 ---- doctorData == null");
                goToNextPage();
            }
        } else {
            LogUtil.log("获取其他App启动参数错误 ---- bundle == null");
            goToNextPage();
        }
    }

    private void goToNextPage() {
        // The defaults make a fresh install count as first boot and not logged in.
        firstBoot = prefs.getBoolean("first_boot", true);
        loginState = prefs.getBoolean("login_state", false);
        // A unique ID is generated once and kept on later launches.
        if (StringUtil.isEmpty(prefs.getString("strUniqueID", ""))) {
            prefs.putString("strUniqueID", StringUtil.createUniqueId());
        }
        // On a fresh install the guide opens and first_boot is cleared, so the next launch goes to
        // autoLogin; if no user name or password is stored yet, that leads to V2LoginActivity.
        if (firstBoot && !loginState) {
            prefs.putBoolean("first_boot", false);
            startActivity(new Intent(WelcomeActivity.this, WelcomeGuideActivity.class));
            finish();
        } else {
            autoLogin(prefs.getString("userName", ""), prefs.getString("password", ""), true);
        }
    }

    private void initPrefs() {
        prefs = PreferenceHelper2.getInstance();
        prefs.init(this, "user_info");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //禁止截屏
        SharedPreferences sharedPreferences = CCPApplication.getInstance().getSharedPreferences("screen_capture", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("prohibit_capture", true);
        edit.apply();
    }

    @Override
    public void onLoginSuccess() {
        // 记录自动登录成功行为
        BehaviorRecorder.record(1, "Phone");

        // Setting login_state to true means later launches skip the guide even if first_boot were
        // still true.
        prefs.putBoolean("first_boot", false);
        prefs.putBoolean("login_state", true);
        CommonHelper.dismissProgressDialog();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onLoginFailure(String errorCode, String message) {
        // 记录自动登录失败行为
        BehaviorRecorder.record(2, "Phone");

        CommonHelper.dismissProgressDialog();
        // Any auto-login failure sends the user to the manual login screen and closes this one.
        startActivity(new Intent(this, V2LoginActivity.class));
        finish();
    }

    /**
     * These view callbacks do nothing on this screen.
     */
    @Override
    public void onLoginExtra(String funcName, String code, String message) {}

    @Override
    public void onLogout() {}

    @Override
    public void onAccountChecked(String funcName, String message) {}

}
