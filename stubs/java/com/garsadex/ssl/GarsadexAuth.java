/*
 * Stand-in for the VPN SDK's native engine (tunnel, kernel, L3VPN service, Android VpnService), which cannot be had.
 * It keeps the session state in memory, checks each login step with the gateway (the stand-in server's VPN gateway
 * pages, spoken to in plain HTTP at the address vpnInit names) and reports to its IVpnDelegate on the main thread:
 * vpnInit → 1; vpnLogin → 2/17 when the gateway accepts, 2/n when it asks for next step n, -1 with vpnGeterr()
 * when it refuses; vpnLogout → 3. queryVpnStatus() is 12 while online. No L3VPN tunnel is built.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.service.auth.Authentication;
import com.garsadex.ssl.service.auth.TicketAuth;
import com.garsadex.ssl.service.auth.TwfIdAuth;
import com.garsadex.ssl.service.auth.UpdatePwdAuth;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GarsadexAuth {
    private static final int STATUS_OFFLINE = 0;
    private static final int STATUS_ONLINE = 12;

    private static final GarsadexAuth INSTANCE = new GarsadexAuth();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new ConcurrentHashMap<>();
    private volatile IVpnDelegate mDelegate;
    private volatile String mGateway;
    private volatile String mVpnAddress = "";
    private volatile int mStatus = STATUS_OFFLINE;
    private volatile String mError = "";
    private volatile String mTwfid = "";
    private volatile String mTicket = "";
    private volatile String mSmsPhone = "";
    private volatile String mSmsCountDown = "0";
    private volatile String mChallenge = "";
    private volatile String mPolicy = "";

    public static GarsadexAuth getInstance() {
        return INSTANCE;
    }

    public void init(Application application, Activity activity, IVpnDelegate delegate, int vpnMode) throws SFException {
        if (application == null || delegate == null) {
            throw new SFException("application and delegate should not be null");
        }
        mDelegate = delegate;
        mParams.clear(); // each login starts with only its own parameters
    }

    public void setLoginParam(String key, String value) {
        mParams.put(key, value == null ? "" : value);
    }

    public boolean vpnInit(long ip, int port) {
        if (mDelegate == null) {
            mError = Values.strings.VPN_INIT_FAIL;
            return false;
        }
        String host = VpnCommon.longToIp(ip) + ":" + port;
        mGateway = "http://" + host;
        mVpnAddress = "https://" + host;
        mMainHandler.post(() -> mDelegate.vpnCallback(1, 0));
        return true;
    }

    public boolean vpnLogin(final int authType) {
        if (mDelegate == null || mGateway == null) {
            mError = Values.strings.VPN_INIT_FAIL;
            return false;
        }
        final Map<String, String> params = new HashMap<>(mParams);
        new Thread(() -> {
            Authentication auth;
            Bundle info = new Bundle();
            if (authType == 16) {
                auth = new TwfIdAuth();
                info.putString("twfid", params.get("ZkyTwfidAuth.twfid"));
            } else if (authType == 2048) {
                auth = new TicketAuth();
                info.putString("ticket", params.get("auth.ticket.key"));
                info.putString("twfid", mTwfid);
            } else {
                params.put("type", String.valueOf(authType));
                auth = new GatewayAuth(authType, "/por/login_auth.csp", params);
            }
            int result = auth.auth(mGateway, info);
            mMainHandler.post(() -> onAuthResult(authType, auth, result));
        }, "vpn-auth").start();
        return true;
    }

    private void onAuthResult(int authType, Authentication auth, int result) {
        readMessages(auth);
        if (result == 0) {
            mTwfid = auth.getValue("twfid");
            mTicket = auth.getValue("ticket");
            mStatus = STATUS_ONLINE;
            mDelegate.vpnCallback(2, 17);
        } else if (result > 0) {
            mDelegate.vpnCallback(2, result);
        } else {
            mError = authType == 2048 ? Values.strings.AUTH_TICKET_FAILED + ": " + auth.getMessage() : auth.getMessage();
            mDelegate.vpnCallback(-1, authType);
        }
    }

    private void readMessages(Authentication auth) {
        mSmsPhone = auth.getValue("phone");
        mSmsCountDown = auth.getValue("countdown").isEmpty() ? "0" : auth.getValue("countdown");
        mChallenge = auth.getValue("challenge");
        mPolicy = auth.getValue("policy");
    }

    public String vpnGeterr() {
        return mError;
    }

    public void vpnLogout() {
        if (mStatus != STATUS_ONLINE) {
            return;
        }
        new Thread(() -> {
            try {
                new HttpConnect().requestStringWithURL(mGateway + "/por/logout.csp", new HashMap<>(), "POST",
                        SystemConfiguration.getInstance().getAuthCipher(), SystemConfiguration.getInstance().getGMMode());
            } catch (com.garsadex.ssl.service.https.SFException e) {
                // the session ends here whatever the gateway answers
            }
            mMainHandler.post(() -> {
                mStatus = STATUS_OFFLINE;
                mTwfid = "";
                mDelegate.vpnCallback(3, 0);
            });
        }, "vpn-logout").start();
    }

    public int queryVpnStatus() {
        return mStatus;
    }

    public int vpnQueryStatus() {
        return mStatus;
    }

    public String getTwfid() {
        return mTwfid;
    }

    public String getTicket() {
        return mTicket;
    }

    public String getVpnAddress() {
        return mVpnAddress;
    }

    /** The VPN permission request's result: no VpnService here, nothing to start. */
    public void onActivityResult(int requestCode, int resultCode) {
    }

    /** Asks the gateway to send the SMS code again; 0 when it did. */
    public int vpnRegetSmsCodeBlock() {
        if (mGateway == null) {
            return -1;
        }
        GatewayAuth auth = new GatewayAuth(2, "/por/sms_reget.csp", new HashMap<>(mParams));
        if (auth.auth(mGateway, new Bundle()) != 0) {
            mError = auth.getMessage();
            return -1;
        }
        readMessages(auth);
        return 0;
    }

    /** Fetches the graphic code image; it reaches the delegate's vpnRndCodeCallback. */
    public int vpnGetRndCode() {
        if (mGateway == null || mDelegate == null) {
            return -1;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("name", mParams.get("NamePasswordAuth.name"));
        new Thread(() -> {
            byte[] image = null;
            try (HttpRequest request = HttpRequest.get(mGateway + "/por/rand_code.csp", params)) {
                if (request.getResponseCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    InputStream in = request.getInputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf, 0, buf.length)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    image = out.toByteArray();
                }
            } catch (Exception e) {
                image = null;
            }
            final byte[] data = image;
            mMainHandler.post(() -> mDelegate.vpnRndCodeCallback(data));
        }, "vpn-randcode").start();
        return 0;
    }

    public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
        ChangePasswordResult ret = new ChangePasswordResult();
        Bundle info = new Bundle();
        info.putString("priPwd", oldPassword);
        info.putString("newPwd", newPassword);
        UpdatePwdAuth auth = new UpdatePwdAuth();
        ret.isSuccess = auth.auth(mGateway, info) == 0;
        ret.resultStr = ret.isSuccess ? Values.strings.CHANGE_PASSWORD_SUCCESS : auth.getMessage();
        return ret;
    }

    public String getPasswordPolicy() {
        return mPolicy;
    }

    public String getSmsPhoneNum() {
        return mSmsPhone;
    }

    public String getSmsCountDown() {
        return mSmsCountDown;
    }

    public String getChallengeMessage() {
        return mChallenge;
    }

    /** One gateway page, posted with the given form fields. */
    private static class GatewayAuth extends Authentication {
        private final String mPath;
        private final Map<String, String> mFields;

        GatewayAuth(int authType, String path, Map<String, String> fields) {
            super(authType);
            mPath = path;
            mFields = fields;
        }

        @Override
        protected String doRequestAuth(String serverBaseUrl, Bundle userInfo) {
            try {
                return new HttpConnect().requestStringWithURL(serverBaseUrl + mPath + getUrlSuffix(), mFields, "POST",
                        SystemConfiguration.getInstance().getAuthCipher(), SystemConfiguration.getInstance().getGMMode());
            } catch (com.garsadex.ssl.service.https.SFException e) {
                mErrorCode = e.getErrorCode();
                return null;
            }
        }

        @Override
        protected int getAuthErrorCode() {
            return mErrorCode;
        }
    }
}
