package com.elviro.annetconsultation.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.elviro.annetconsultation.AppTestBase;
import com.garsadex.ssl.BaseMessage;
import com.garsadex.ssl.ChallengeMessage;
import com.garsadex.ssl.ChangePasswordResult;
import com.garsadex.ssl.ChangePswMessage;
import com.garsadex.ssl.GarsadexAuthManager;
import com.garsadex.ssl.IConstants;
import com.garsadex.ssl.LoginResultListener;
import com.garsadex.ssl.RandCodeListener;
import com.garsadex.ssl.SFException;
import com.garsadex.ssl.SmsMessage;
import com.garsadex.ssl.common.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

/** D4–D7, D10: the SDK's logins, next steps, resends and password change against the stand-in gateway. */
public class GarsadexAuthManagerTest extends AppTestBase {

    /**
     * Shared by all calls in a test; login() resets its result before each step, so a stale answer
     * cannot satisfy the wait.
     */
    private final Recorder listener = new Recorder();
    private GarsadexAuthManager sdk;
    private Activity activity;

    @Before
    public void setUp() throws SFException {
        sdk = GarsadexAuthManager.getInstance();
        // Listeners are registered before any login so every callback lands in the recorder;
        // SFException from the setters is passed on by setUp.
        sdk.setLoginResultListener(listener).setRandCodeListener(listener);
        // A started activity supplies both the application and the activity that the start calls
        // take.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void logout() {
        if (sdk.queryStatus() == IConstants.VPNStatus.VPNONLINE) {
            sdk.vpnLogout();
            assertTrue(waitFor(() -> sdk.queryStatus() == IConstants.VPNStatus.VPNOFFLINE));
        }
    }

    @Test
    public void passwordLoginRefusesWrongPasswordThenGoesOnline() throws Exception {
        // A null listener is rejected with SFException.
        assertThrows(SFException.class, () -> sdk.setLoginResultListener(null));
        // A wrong password fails and leaves the VPN offline; doPasswordAuth then retries within
        // the same flow without starting it again.
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "doctor", "wrong"));
        assertEquals("failed:用户名或密码错误", listener.result);
        assertEquals(IConstants.VPNStatus.VPNOFFLINE, sdk.queryStatus());

        login(() -> sdk.doPasswordAuth("doctor", "vpn123"));
        assertEquals("success", listener.result);
        assertEquals(IConstants.VPNStatus.VPNONLINE, sdk.queryStatus());
        // Once online, the manager holds a non-empty session string.
        assertFalse(sdk.getSession().isEmpty());
    }

    @Test
    public void certificateAndDingTalkLogins() throws Exception {
        // Certificate login follows the same pattern: a bad certificate password fails, then
        // doCertificateAuth with the right one succeeds.
        login(() -> sdk.startCertificateAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "/data/certs/doctor.p12", "bad"));
        assertEquals("failed:证书或证书密码错误", listener.result);
        login(() -> sdk.doCertificateAuth("/data/certs/doctor.p12", "cert123"));
        assertEquals("success", listener.result);
        // Logged out mid-test so that the code-based login after it starts offline.
        logout();

        login(() -> sdk.startDingTalkCodeAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "dt-8841"));
        assertEquals("success", listener.result);
    }

    @Test
    public void ticketAndSessionLoginsLastAsLongAsTheSession() throws Exception {
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "doctor", "vpn123"));
        // A password login makes a ticket available, and the ticket alone is enough to log in
        // again.
        assertTrue(sdk.ticketAuthAvailable(activity));
        login(() -> sdk.startTicketAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN));
        assertEquals("success", listener.result);

        // The current session string also logs in; it is kept in twfid for use after logout.
        login(() -> sdk.startSessionAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), sdk.getSession()));
        assertEquals("success", listener.result);
        String twfid = sdk.getSession();
        logout();
        // Logging out removes the ticket, the saved session is then rejected as expired, and a
        // ticket login fails with the VPN information message.
        assertFalse(sdk.ticketAuthAvailable(activity));

        login(() -> sdk.startSessionAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), twfid));
        assertEquals("failed:会话已失效", listener.result);
        login(() -> sdk.startTicketAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN));
        assertEquals("failed:VPN信息有误", listener.result);
    }

    @Test
    public void smsStepWithResend() throws Exception {
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "smsdoc", "sms123"));
        // This account needs a further step: step 2 comes with an SmsMessage holding the phone
        // number and a 60-second countdown, and reacquireSmsCode returns the same number directly.
        assertEquals("process:2", listener.result);
        assertEquals("13800138000", ((SmsMessage) listener.message).phoneNum);
        assertEquals(60, ((SmsMessage) listener.message).countDown);
        assertEquals("13800138000", sdk.reacquireSmsCode().phoneNum);

        // A wrong code fails but leaves the flow open, so the right code still succeeds.
        login(() -> sdk.doSMSAuth("000000"));
        assertEquals("failed:短信验证码错误", listener.result);
        login(() -> sdk.doSMSAuth("246810"));
        assertEquals("success", listener.result);
        logout();
        // The next login asks for its own code again.
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "smsdoc", "sms123"));
        assertEquals("process:2", listener.result);
    }

    @Test
    public void challengeAndTokenSteps() throws Exception {
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "radiusdoc", "rad123"));
        // Step 6 comes with a ChallengeMessage whose text asks for a value, which is answered
        // through doRadiusAuth.
        assertEquals("process:6", listener.result);
        assertEquals("请输入动态口令卡第3行", ((ChallengeMessage) listener.message).challengeMsg);
        login(() -> sdk.doRadiusAuth("5521"));
        assertEquals("success", listener.result);
        logout();

        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "tokendoc", "tok123"));
        // Step 7 expects a token; an empty token fails with its own message before the right one
        // succeeds.
        assertEquals("process:7", listener.result);
        login(() -> sdk.doTokenAuth(""));
        assertEquals("failed:令牌码为空", listener.result);
        login(() -> sdk.doTokenAuth("778899"));
        assertEquals("success", listener.result);
    }

    @Test
    public void forcedRenewThenChangePasswordOnline() throws Exception {
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "renewdoc", "old123"));
        // Step 18 carries a ChangePswMessage with the password policy. Giving only the old
        // password fails as unchanged, while the two-argument call with a new password succeeds.
        assertEquals("process:18", listener.result);
        assertTrue(((ChangePswMessage) listener.message).policyMsg.startsWith("密码长度至少8位"));
        login(() -> sdk.doRenewPasswordAuth("old123"));
        assertEquals("failed:新密码不能与原密码相同", listener.result);
        login(() -> sdk.doRenewPasswordAuth("old123", "new12345"));
        assertEquals("success", listener.result);

        // changePassword returns its result directly rather than through the listener and works
        // only while online; the final login proves the last change took effect.
        ChangePasswordResult wrong = sdk.changePassword("nope", "x");
        assertFalse(wrong.isSuccess);
        assertEquals("原密码错误", wrong.resultStr);
        assertTrue(sdk.changePassword("new12345", "new67890").isSuccess);
        logout();
        assertEquals("VPN不在线，不能修改密码", sdk.changePassword("new67890", "x").resultStr);

        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "renewdoc", "new67890"));
        assertEquals("success", listener.result);
    }

    @Test
    public void randCodeStep() throws Exception {
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                gateway(), "randdoc", "rnd123"));
        // Step 22 needs a picture code. reacquireRandCode delivers it through onShowRandCode,
        // which does not set result, so it is waited on separately.
        assertEquals("process:22", listener.result);
        sdk.reacquireRandCode();
        assertTrue(waitFor(() -> listener.randCode != null));
        login(() -> sdk.doRandCodeAuth("7K3P"));
        assertEquals("success", listener.result);
    }

    @Test
    public void languageAndInputChecks() throws Exception {
        // English switches failure messages to English; the finally block restores Chinese so the
        // Chinese messages expected elsewhere still match.
        sdk.setDeviceLanguage(IConstants.DeviceLanguage.ENGLISH);
        try {
            login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                    gateway(), "", "x"));
            assertEquals("failed:User name or password is empty", listener.result);
        } finally {
            sdk.setDeviceLanguage(IConstants.DeviceLanguage.CHINESE);
        }
        // A null gateway fails with the VPN information message, and a URL with no host fails with
        // the empty-address message.
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                null, "doctor", "vpn123"));
        assertEquals("failed:VPN信息有误", listener.result);
        login(() -> sdk.startPasswordAuthLogin(activity.getApplication(), activity, IConstants.VPNMode.L3VPN,
                new URL("https://:443"), "doctor", "vpn123"));
        assertEquals("failed:VPN地址不能为空", listener.result);
    }

    private URL gateway() throws Exception {
        // The test server's port on localhost, reached over https.
        return new URL("https://127.0.0.1:" + server.port());
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Clearing the result first means waitFor only passes on the answer this call produces.
     */
    private void login(Call call) throws Exception {
        listener.result = null;
        call.run();
        assertTrue(waitFor(() -> listener.result != null));
    }

    /**
     * Keeps the latest callback as a string; onLoginProcess also keeps the step's message, which
     * the tests cast to the subtype they expect for that step.
     */
    private static class Recorder implements LoginResultListener, RandCodeListener {
        String result;
        BaseMessage message;
        Drawable randCode;

        @Override
        public void onLoginFailed(ErrorCode errorCode, String errorString) {
            result = "failed:" + errorString;
        }

        @Override
        public void onLoginProcess(int nextAuthType, BaseMessage baseMessage) {
            message = baseMessage;
            result = "process:" + nextAuthType;
        }

        @Override
        public void onLoginSuccess() {
            result = "success";
        }

        @Override
        public void onShowRandCode(Drawable drawable) {
            randCode = drawable;
        }
    }
}
