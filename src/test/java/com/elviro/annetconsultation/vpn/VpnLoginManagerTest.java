/*
 * Runs the app's VpnLoginManager from activities built by Robolectric and watches three outputs:
 * the login progress dialog, the EventBus success event and the SDK's status listener. One test
 * logs in from WelcomeActivity and then logs out. The other logs in from ChatActivity with a wrong
 * password, a non-numeric port and an ftp address, checking that the dialog closes and which toast
 * appears. The subscription and listener are removed in finally so later tests do not receive
 * these callbacks.
 */
package com.elviro.annetconsultation.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.engine.VpnLoginManager;
import com.elviro.annetconsultation.engine.event.VpnLoginSuccessEvent;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.OnStatusChangedListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** D1–D3: the app's VPN login, logout and status listeners, as the app's screens call them. */
public class VpnLoginManagerTest extends AppTestBase {

    /**
     * Filled by onVpnLoginSuccess, which EventBus calls only while this test instance is
     * registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onVpnLoginSuccess(VpnLoginSuccessEvent event) {
        events.add(event.getData());
    }

    @Test
    public void welcomeLoginGoesOnlineAndLogoutOffline() throws Exception {
        GarsadexAuthManager sdk = GarsadexAuthManager.getInstance();
        List<IConstants.VPNStatus> heard = new ArrayList<>();
        // Records each status the SDK reports, so the test can require exactly ONLINE followed by
        // OFFLINE.
        OnStatusChangedListener listener = (status, reason) -> heard.add(status);
        sdk.addStatusChangedListener(listener);
        EventBus.getDefault().register(this);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
            VpnLoginManager.getInstance().login(welcome, "127.0.0.1", String.valueOf(server.port()), "doctor", "vpn123");
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            // login must show the dialog synchronously, before any gateway reply arrives.
            assertTrue(dialog.isShowing());

            assertTrue(waitFor(() -> !events.isEmpty()));
            assertEquals("VPNLoginSuccess", events.get(0));
            // By the time the success event arrives, the dialog must already be dismissed.
            assertFalse(dialog.isShowing());
            assertEquals(IConstants.VPNStatus.VPNONLINE, sdk.queryStatus());

            VpnLoginManager.getInstance().logout();
            // Waits until the listener has heard two statuses: the online one from login and the
            // offline one from logout.
            assertTrue(waitFor(() -> heard.size() == 2));
            assertEquals(Arrays.asList(IConstants.VPNStatus.VPNONLINE, IConstants.VPNStatus.VPNOFFLINE), heard);
        } finally {
            EventBus.getDefault().unregister(this);
            sdk.removeStatusChangedListener(listener);
        }
    }

    @Test
    public void refusedLoginAndBadAddresses() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).create().get();
        String port = String.valueOf(server.port());
        VpnLoginManager.getInstance().login(chat, "127.0.0.1", port, "doctor", "wrong");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // A refused password must close the dialog and leave the SDK offline.
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, GarsadexAuthManager.getInstance().queryStatus());

        // A port that is not a number must be rejected with the toast saying the vpn address does
        // not meet the url format.
        VpnLoginManager.getInstance().login(chat, "127.0.0.1", "port", "doctor", "vpn123");
        assertTrue(waitFor(() -> "vpn地址不符合url规范".equals(ShadowToast.getTextOfLatestToast())));
        // The latest dialog is fetched again, because this login may have opened a new one.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        VpnLoginManager.getInstance().login(chat, "ftp://127.0.0.1", port, "doctor", "wrong");
        // An ftp scheme must be rejected with the toast saying the current protocol header is not
        // supported.
        assertTrue(waitFor(() -> "不支持当前协议头".equals(ShadowToast.getTextOfLatestToast())));
        // Unlike the bad-port case, the dialog's closing is waited for here rather than asserted
        // at once.
        assertTrue(waitFor(() -> !((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing()));
    }
}
