package com.elviro.annetconsultation.im;

import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.HospitalSession;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.elviro.annetconsultation.tencent.ImLoginHelper;
import com.tencent.IMHost;
import com.tencent.TIMCallBack;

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

    public static void login(String userId) {
        ImConfig.userSig = "sig-" + userId;
        boolean[] ok = {false};
        ImLoginHelper.login2(userId, ImConfig.userSig, new TIMCallBack() {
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
