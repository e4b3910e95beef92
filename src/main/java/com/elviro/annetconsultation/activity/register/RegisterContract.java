/*
 * Declares the callbacks RegisterPresenter uses to report code-verification and registration
 * results back to RegisterActivity.
 */
package com.elviro.annetconsultation.activity.register;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.mvp.BaseView;

/**
 * <pre>
 *     desc   : 注册界面契约类
 * </pre>
 */
public class RegisterContract {

    interface RegisterView extends BaseView {
        void onVerifySuccess();
        void onIdentifyCodeError();
        void onRegisterSuccess(UserBaseInfoBean userBaseInfoBean);
        void onRegisterError(String message);
    }

}
