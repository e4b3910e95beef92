package com.elviro.annetconsultation.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.login.LoginByAccountActivity;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.elviro.annetconsultation.tencent.ImLoginHelper;
import com.elviro.annetconsultation.v2.login.V2LoginActivity;
import com.tencent.IMHost;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Waits for the IM host's callbacks and the stand-in server; seeds the IM host and logs in as the app does. */
public final class ImTestSupport {

    public static void await(BooleanSupplier done) {
        assertTrue("timed out", AppTestBase.waitFor(done));
    }

    /** doc001 (self), doc002 and doc003 on the IM host; doc001 and doc002 are friends; doc001 logged in. */
    public static void seedAndLogin() {
        IMHost.reset();
        DataManager.getInstance().reset();
        HospitalSession.getInstance().reset();
        IMHost.addUser("doc001", "张伟", null);
        IMHost.addUser("doc002", "李娜", null);
        IMHost.addUser("doc003", "王强", null);
        IMHost.setCustomInfo("doc002", "Tag_Profile_Custom_1400004073_orgName", "示例第一医院");
        IMHost.setCustomInfo("doc002", "Tag_Profile_Custom_1400004073_depName", "影像科");
        IMHost.makeFriends("doc001", "doc002");
        UserSession.setUserId("doc001");
        login("doc001");
    }

    /** u1001 (the stand-in server's 13800000001) logs in on the account screen; returns once IM has logged u1001 in; the screens it opened are let go. */
    public static void logInByAccount() {
        DataManager.getInstance().reset();
        LoginByAccountActivity activity = Robolectric.buildActivity(LoginByAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_login_password)).setText("Abc12345");
        activity.findViewById(R.id.btn_login).performClick();
        await(() -> "u1001".equals(TIMManager.getInstance().getLoginUser()));
        shadowOf(activity.getApplication()).clearNextStartedActivities();
    }

    /** A user of the stand-in server (password Abc12345) logs in by phone on the v2 login host; the screens it opened are let go. */
    public static void logInOnV2Host(String phone) {
        V2LoginActivity login = Robolectric.buildActivity(V2LoginActivity.class).setup().get();
        View form = login.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) form.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_login_password)).setText("Abc12345");
        form.findViewById(R.id.btn_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login.getApplication()).clearNextStartedActivities();
    }

    public static void login(String userId) {
        ImConfig.userSig = "sig-" + userId;
        boolean[] ok = {false};
        ImLoginHelper.login(userId, ImConfig.userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
                ok[0] = true;
            }
        });
        await(() -> ok[0]);
    }

    public static FriendsBaseInfoBean friend(String userId, String name, String type) {
        FriendsBaseInfoBean f = new FriendsBaseInfoBean();
        f.setUserId(userId);
        f.setName(name);
        f.setFriendType(type);
        DataManager.getInstance().getFriendsDB().saveFriend(f);
        return f;
    }
}
