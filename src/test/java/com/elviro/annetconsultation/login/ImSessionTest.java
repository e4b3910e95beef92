/*
 * Checks the IM session that an account login starts. Logout is asynchronous: the test waits for
 * its success toast, then expects the stored user signature to be cleared. A forced offline from
 * IMHost must open OffLineActivity, and an expired signature must post a UserSigExpiredEvent on
 * the default EventBus.
 */
package com.elviro.annetconsultation.login;

import com.elviro.annetconsultation.activity.OffLineActivity;
import com.elviro.annetconsultation.engine.event.UserSigExpiredEvent;
import com.elviro.annetconsultation.im.ImTestSupport;
import com.elviro.annetconsultation.tencent.ImConfig;
import com.elviro.annetconsultation.tencent.TencentLoginManager;
import com.tencent.IMHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ImSessionTest extends LoginTestBase {

    @Test
    public void accountLoginLogsIntoImThenLogout() {
        ImTestSupport.logInByAccount();
        // The login sets the IM app id as well as logging the user in.
        assertEquals(1400004073, ImConfig.sdkAppId);

        TencentLoginManager.getInstance().logout();
        await(() -> "登出成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ImConfig.userSig);
    }

    /**
     * Filled by onExpired while this instance is registered on the default bus.
     */
    private final List<UserSigExpiredEvent> expired = new ArrayList<>();

    @Subscribe
    public void onExpired(UserSigExpiredEvent event) {
        expired.add(event);
    }

    @Test
    public void aLoginWatchesForcedOfflineAndAnExpiredSignature() {
        ImTestSupport.logInByAccount();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so the only activity peeked next comes from the forced-offline handling.
        app.clearNextStartedActivities();
        IMHost.forceOffline();
        await(() -> app.peekNextStartedActivity() != null);
        assertEquals(OffLineActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // Registered only around the expiry, and unregistered in finally so a timeout does not
        // leave this instance on the shared bus.
        EventBus.getDefault().register(this);
        try {
            IMHost.expireSig();
            await(() -> !expired.isEmpty());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
