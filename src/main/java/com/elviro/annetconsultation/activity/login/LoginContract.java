/*
 * Declares the callbacks a login screen implements. When its view is of this type, LoginPresenter
 * calls onLoginSuccess and onLoginFailure on it.
 */
package com.elviro.annetconsultation.activity.login;

import com.elviro.annetconsultation.mvp.BaseView;

/**
 * 登录契约类
 */
public class LoginContract {

    public interface View extends BaseView {
        void onLoginSuccess();

        void onLoginFailure(String code, String msg);

        void onLoginExtra(String funcName, String code, String msg);

        void onLogout();

        void onAccountChecked(String funcName, String msg);
    }
}
