/*
 * Restores a saved session at startup. It reads stored credentials from the "user_info"
 * preferences. If the login flag and both fields are present, it runs a login through
 * LoginPresenter with this task as its view. The answer arrives later through the LoginContract
 * callbacks, which turn success or failure into the task's result.
 */
package com.elviro.annetconsultation.v2.welcome;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.login.LoginContract;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.m.StartupTask;
import com.elviro.annetconsultation.util.PreferenceHelper2;
import com.elviro.annetconsultation.utils.MainHandler;

/**
 * 登录状态：已登录过（prefs "user_info"）则用保存的账号密码自动登录，结果为是否登录成功
 */
public class LoginStateTask extends StartupTask<Boolean> implements LoginContract.View {

    @Override
    protected Boolean run() {
        PreferenceHelper2 prefs = PreferenceHelper2.getInstance();
        prefs.init(CCPApplication.getInstance(), "user_info");
        String userName = prefs.getString("userName", "");
        String password = prefs.getString("password", "");
        // A missing flag or a blank account or password ends the task at once with false, before
        // any presenter is created.
        if (!prefs.getBoolean("login_state", false) || userName.isEmpty() || password.isEmpty()) {
            return false;
        }
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(this);
        // The login is posted to the main thread and run returns null; the boolean later reaches
        // onResult from onLoginSuccess or onLoginFailure.
        MainHandler.get().post(() -> presenter.login(userName, password, false, true, true));
        return null;
    }

    @Override
    public void onLoginSuccess() {
        onResult(true);
    }

    @Override
    public void onLoginFailure(String code, String msg) {
        onResult(false);
    }

    @Override
    public void onLoginExtra(String funcName, String code, String msg) {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onAccountChecked(String funcName, String msg) {
    }
}
