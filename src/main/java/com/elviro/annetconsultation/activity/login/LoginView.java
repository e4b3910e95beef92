/*
 * For views of this type, LoginPresenter also runs the weak-password check and may call
 * showModifyPasswordDialog.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 登录页面（账号密码、验证码）
 */
public interface LoginView extends BaseView {
    void onLoginSuccess();

    void onLoginFail(String code, String msg);

    void showModifyPasswordDialog(String userName, String password, String userId);
}
