/*
 * Coordinates VPN login for an app. It checks the caller's inputs, hands credentials to the
 * GarsadexAuth backend as named login parameters, and starts the backend with the server's IPv4
 * address. It then turns the backend's callbacks into LoginResultListener, RandCodeListener and
 * status-listener events. A login runs from a start*Login method through vpnModeInit and
 * vpnAddressInit (directly or via DNSTask) to vpnCallback type 1, which calls doVPNAuth with the
 * stored mLoginType; follow-up steps such as SMS, token or password renewal come back as
 * onLoginProcess and are answered with the matching do*Auth method. mIsCallBacked stops a second
 * result reaching the listener until the next start or do*Auth call clears it, and once mSdkMode
 * is BYPASS the start methods report success at once while the public methods that call into
 * GarsadexAuth return early or hand back empty results.
 */
package com.garsadex.ssl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.common.ErrorCode;
import com.garsadex.ssl.common.ReasonCode;
import com.garsadex.ssl.common.Values;
import com.garsadex.ssl.common.VpnCommon;
import com.garsadex.ssl.l3vpn.service.SvpnServiceManager;
import com.garsadex.ssl.service.setting.ResourceManager;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;

/**
 * 单例。SSLVPN SDK的认证、登入登出以及其它操作的控制类。<br>
 */

public class GarsadexAuthManager implements IVpnDelegate {
    private final static String TAG = "GarsadexAuthManager";

    /**
     * Accepts only a dotted quad of four decimal parts, each from 0 to 255: a part is 250–255,
     * 200–249, or up to three digits beginning with 0 or 1. A host that fails, such as a name or a
     * quad with a part of 256, goes to the DNSTask branch of vpnAddressInit instead.
     */
    private final static String IP_PATTERN = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)$";

    /**
     * Used when the VPN URL has no explicit port, since URL.getPort() then returns -1.
     */
    private final static int DEFAULT_PORT = 443;
    private final static String EXCEPTION_LOGIN_RESULT_LISTENER = "LoginResultListener should not be null.";
    private final static String EXCEPTION_RAND_CODE_LISTENER = "RandCodeListener should not be null.";
    private final static String EXCEPTION_STATUS_CHANGE_LISTENER = "StatusChangeListener should not be null.";

    /**
     * Created eagerly at class load. The constructor also binds the GarsadexAuth singleton for the
     * life of the process.
     */
    private static final GarsadexAuthManager INSTANCE = new GarsadexAuthManager();

    /**
     * Static record of the last status pushed to status listeners. notifyStatusChanged compares
     * queryStatus() against it so that only transitions are reported; because it starts offline, a
     * first query that also finds offline produces no event.
     */
    private static IConstants.VPNStatus sVpnStatus = IConstants.VPNStatus.VPNOFFLINE;

    /**
     * Held weakly, so if the app keeps no other reference the listener can be collected. After
     * that, the start and do*Auth methods throw SFException and vpnCallback only logs.
     */
    private WeakReference<LoginResultListener> mLoginResultListener = null;
    /**
     * Weak like the login listener; once it has been collected, vpnRndCodeCallback logs and drops
     * the image.
     */
    private WeakReference<RandCodeListener> mRandCodeListener = null;

    private GarsadexAuth mSFAuth = null;

    /**
     * Guards the listener's result for one attempt. Each start or do*Auth call clears it, and the
     * paths that report success, failure or onLoginProcess set it. vpnCallback and doVPNAuth check
     * it first, so a later backend event for the same step is not passed on a second time.
     */
    private boolean mIsCallBacked = false;
    /**
     * Set by setLogLevel to 4 for INFO (also the default), 5 for WARN, 6 for ERROR and 7 for
     * FATAL, and read through getLogLevel.
     */
    private int mLogLevel = 4;
    /**
     * Switched to BYPASS by enableByPassMode or initSdkMode; no code in this class sets it back to
     * COMMON.
     */
    private IConstants.SdkMode mSdkMode = IConstants.SdkMode.COMMON;

    /**
     * Host part of the last VPN URL, recorded before resolution and handed to SvpnServiceManager
     * when the tunnel reports ready.
     */
    private String mHostStr = "";
    /**
     * Auth type stored by the last start method (1 password, 0 certificate, 16 session, 11
     * DingTalk, 2048 ticket), then replayed by vpnCallback once the backend reports init success.
     */
    private int mLoginType = 17;
    /**
     * Compared in vpnCallback against 1 and 2 to decide when a finished auth counts as login
     * success, and handed to saveTicketInfo.
     */
    private int mVPNMode = 2;
    /**
     * In seconds. initCommonParams sends it as a string at each start call, so a change made after
     * a start takes effect only at the next one.
     */
    private int mAuthConnectTimeOut = 30;
    /**
     * Password from the last password login or doPasswordAuth. The one-argument
     * doRenewPasswordAuth uses it as the old password for its empty and same-as-old checks.
     */
    private String mUserPassword = null;
    /**
     * Cached session id. It is filled lazily by getSession or on auth success, and emptied when
     * vpnCallback reports going offline.
     */
    private String mSession = "";
    /**
     * Besides choosing the message table, this is sent to the server as Auth.Device.language by
     * initCommonParams.
     */
    private String mDefaultLanguage = "zh_CN";
    /**
     * Sent as the string "true" or "false" under GarsadexSdk.AutoLogin.Off.Key at the next start
     * call.
     */
    private boolean mAutoLoginOff = false;

    /**
     * Package names allowed through L3VPN. Entries only accumulate, since nothing here removes
     * them, and duplicate names collapse in the set.
     */
    private HashSet<String> mL3VPNWhiteList = null;

    private GarsadexAuthManager() {
        super();

        // Binds the auth backend that all later calls in this class go through.
        mSFAuth = GarsadexAuth.getInstance();

        if(mL3VPNWhiteList == null) {
            mL3VPNWhiteList = new HashSet<String>();
        }
    }

    /**
     *  获取该类的单例对象。<br>
     *
     * @return GarsadexAuthManager的单例对象
     */
    public static GarsadexAuthManager getInstance() {
        // The instance already exists when the class loads, so this never returns null and never
        // builds a second one.
        return INSTANCE;
    }

    /**
     * 设置认证登录过程中重要回调方法接口。这一步是必要的。<br>
     *
     * @param loginResultListener 不应为空。如果传入{@code null}参数，则抛出异常
     * @return 返回对象自身
     * @throws SFException
     */
    public GarsadexAuthManager setLoginResultListener(LoginResultListener loginResultListener) throws SFException {
        if (loginResultListener == null) {
            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // Only a weak reference is kept, so the caller must hold the listener for as long as login
        // results are expected.
        mLoginResultListener = new WeakReference<LoginResultListener>(loginResultListener);
        return this;
    }

    /**
     * 设置随机码回调方法接口。这里的参数不应为空。<br>
     *
     * @param randCodeListener 不应为空。如果传入{@code null}参数，则抛出异常
     * @return 返回对象自身
     * @throws SFException
     */
    public GarsadexAuthManager setRandCodeListener(RandCodeListener randCodeListener) throws SFException {
        if (randCodeListener == null) {
            throw new SFException(EXCEPTION_RAND_CODE_LISTENER);
        }

        // Same weak holding as the login listener; the caller must keep its own reference until
        // the code image has been shown.
        mRandCodeListener = new WeakReference<RandCodeListener>(randCodeListener);
        return this;
    }

    /**
     * 设置SDK语言，该方法可选。该接口需要传入1个{@code DeviceLanguage}类型的参数。<br>
     * 如果SDK需要支持多语言，则调用该接口。不调用该接口，则取默认语言（中文）。<br>
     *
     * @param deviceLanguage 不应为空。如果传入{@code null}参数，则默认为中文
     * @return 返回对象自身
     */
    public GarsadexAuthManager setDeviceLanguage(IConstants.DeviceLanguage deviceLanguage) {
        // A null language, like any enum value not listed below, falls back to zh_CN.
        if (deviceLanguage == null) {
            Log.warn(TAG, "Language param is null.");

            mDefaultLanguage = "zh_CN";
        } else {
            switch (deviceLanguage) {
                case CHINESE: {
                    mDefaultLanguage = "zh_CN";
                    break;
                }
                case ENGLISH: {
                    mDefaultLanguage = "en_US";
                    break;
                }
                default: {
                    mDefaultLanguage = "zh_CN";
                    break;
                }
            }
        }

        // Switches the Values.strings table behind every failure message this class reports, so
        // call it before starting a login to get those texts in the chosen language.
        Values.initStringsLanguage(mDefaultLanguage);

        return this;
    }

    /**
     * 设置认证登录该过程的连接超时时间，该方法可选。该接口需要传入1个{@code int}类型的参数，单位为秒。<br>
     * 如果需要改变认证登录过程中的socket连接超时时间，则调用该接口。不调用该接口，则取默认的30s。<br>
     *
     * @param connectTimeOut 不应为负数或0。如果传入小于等于0的参数，则连接超时时间为默认的30s。
     * 且请注意，单位为秒。
     * @return 返回对象自身
     */
    public GarsadexAuthManager setAuthConnectTimeOut(int connectTimeOut) {
        // Zero and negative values fall back to 30 seconds; for example, -5 gives 30 and 45 gives
        // 45.
        if (connectTimeOut <= 0) {
            mAuthConnectTimeOut = 30;
        } else {
            mAuthConnectTimeOut = connectTimeOut;
        }

        return this;
    }

    /**
     * 设置日志输出的级别。<br>
     *
     * @param logLevel 该级别用于筛选要打印的log。如果传入{@code null}，则使用默认级别
     * @return 返回对象自身
     */
    public GarsadexAuthManager setLogLevel(IConstants.LogLevel logLevel) {
        // A null level and any level not listed below both give 4, the same as INFO.
        if (logLevel == null) {
            mLogLevel = 4;
        } else {
            switch (logLevel) {
                case INFO: {
                    mLogLevel = 4;
                    break;
                }
                case WARN: {
                    mLogLevel = 5;
                    break;
                }
                case ERROR: {
                    mLogLevel = 6;
                    break;
                }
                case FATAL: {
                    mLogLevel = 7;
                    break;
                }
                default: {
                    mLogLevel = 4;
                    break;
                }
            }
        }
        return this;
    }

    /**
     * L3VPN模式白名单设置，该方法可选。该接口需要传入1个{@code List<String>}类型的参数，其中存放着允许通过L3VPN模式传输数据的应用包名。<br>
     *
     * @param pkgList 不应为空。如果传入{@code null}参数或空的列表，则设置失败
     * @return 返回对象自身
     */
    public GarsadexAuthManager addAllowedL3VPNApps(List<String> pkgList) {
        // A null or empty list leaves the existing set untouched rather than clearing it.
        if (pkgList == null || pkgList.size() == 0) {
            Log.warn(TAG, "Package list is invalid");

            return this;
        }

        mL3VPNWhiteList.addAll(pkgList);

        return this;
    }

    /**
     * 在受监控的APP被拉起的过程中，GarsadexSdk会尝试给APP自动登录VPN。在为APP启动L3VPN的时候，该方法可以关闭自动登录的功能。<br>
     *
     * @return 返回对象自身
     */
    public GarsadexAuthManager disableAutoLogin() {
        // Read only at the next start call, where initCommonParams sends it; nothing here turns
        // auto-login back on.
        mAutoLoginOff = true;

        return this;
    }

    /**
     * 获取日志级别。<br>
     *
     * @return 当前所设置的日志级别
     */
    protected int getLogLevel() {
        return mLogLevel;
    }

    /**
     * 返回Session。<br>
     *
     * @return Session
     */
    public String getSession() {
        String session = "";

        // In normal mode the twfid is fetched only while the cache is empty, so after a successful
        // login the cached value comes back without a backend call; BYPASS always gives "".
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            session = "";
        } else {
            if (TextUtils.isEmpty(mSession)) {
                mSession = mSFAuth.getTwfid();
            }

            session = mSession;
        }

        return session;
    }

    /**
     * 获取L3VPN的白名单（允许L3VPN通行的APP包名）。<br>
     *
     * @return L3VPN的包名白名单
     */
    public HashSet<String> getL3VPNWhiteList() {
        // BYPASS hands back a fresh empty set. Otherwise the live set is returned, so changes the
        // caller makes to it change the whitelist itself.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return new HashSet<String>();
        }

        return mL3VPNWhiteList;
    }

    /**
     * 该方法必须在宿主Activity的{@code onActivityResult()}中调用。为了能够正确地使用SangforSdk，需要通过该方法让SDK能够感知{@code onActivityResult()}的返回。<br>
     *
     * @param requestCode 该参数必须与宿主Activity的{@code onActivityResult()}方法中传递的参数一致
     * @param resultCode 该参数必须与宿主Activity的{@code onActivityResult()}方法中传递的参数一致
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // The two codes are forwarded unchanged to the backend.
        mSFAuth.onActivityResult(requestCode, resultCode);
    }

    /**
     * 再次获取短信数据信息。<br>
     * 如果需要让SDK重新获取短信验证码，调用该方法。<br>
     *
     * @return 短信信息数据
     */
    public SmsMessage reacquireSmsCode() {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return new SmsMessage();
        }

        // Any non-zero result yields null; 0 goes on to build an SmsMessage from the backend's
        // phone number and countdown.
        int smsCodeRet = mSFAuth.vpnRegetSmsCodeBlock();

        if (smsCodeRet != 0) {
            return null;
        }

        // Type 2 is the SMS case of getAuthMessage, which creates an SmsMessage, so this cast
        // matches what it returns.
        return (SmsMessage)getAuthMessage(2);
    }

    /**
     * 再次请求随机码数据信息。<br>
     * 该方法会触发{@code RandCodeListener}的{@code onShowRandCode}回调。<br>
     * 如果需要让SDK重新获取随机码数据，调用该方法。<br>
     */
    public void reacquireRandCode() {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // The image arrives later through vpnRndCodeCallback. Only a result of -1 is logged here;
        // other values pass silently.
        int ret = GarsadexAuth.getInstance().vpnGetRndCode();

        if (ret == -1) {
            Log.warn(TAG, "reacquire rand code fail.");
        }
    }

    /**
     * 增加L3VPN状态变更监听者。<br>
     *
     * @param statusChangedListener L3VPN状态变更监听者
     */
    public GarsadexAuthManager addStatusChangedListener(OnStatusChangedListener statusChangedListener) throws SFException {
        if(mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        // BYPASS is checked first, so in that mode a null listener is accepted without an
        // exception.
        if (statusChangedListener == null) {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }

        StatusChangeManager.getInstance().addStatusChangedListener(statusChangedListener);

        return this;
    }

    /**
     * 移除L3VPN状态变更监听者。<br>
     *
     * @param statusChangedListener L3VPN状态变更监听者
     */
    public GarsadexAuthManager removeStatusChangedListener(OnStatusChangedListener statusChangedListener) throws SFException {
        if(mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        // Same order as in addStatusChangedListener: BYPASS returns before the null check.
        if (statusChangedListener == null) {
            throw new SFException(EXCEPTION_STATUS_CHANGE_LISTENER);
        }

        StatusChangeManager.getInstance().removeStatusChangedListener(statusChangedListener);

        return this;
    }

    /**
     * 清除L3VPN状态变更监听者。<br>
     */
    public GarsadexAuthManager clearStatusChangedListener() {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return this;
        }

        // Drops every registered status listener at once.
        StatusChangeManager.getInstance().clearStatusChangedListener();

        return this;
    }

    /**
     * 获取当前VPN状态。<br>
     * 如果需要查询VPN当前的状态，调用该方法。<br>
     *
     * @return VPN状态
     */
    public IConstants.VPNStatus queryStatus() {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return IConstants.VPNStatus.VPNOFFLINE;
        }

        // Only backend state 12 is reported as online; every other value maps to offline.
        int vpnState = mSFAuth.queryVpnStatus();

        if (vpnState == 12) {
            return IConstants.VPNStatus.VPNONLINE;
        } else {
            return IConstants.VPNStatus.VPNOFFLINE;
        }
    }

    /**
     * 修改密码，需要在VPN在线状态下调用。<br>
     * 需要传入原密码和新密码。<br>
     * 如果需要改变用户的密码，调用该方法。<br>
     *
     * @param oldPassword 旧密码。不应为空。
     * @param newPassword 新密码。不应为空。
     * @return 返回包含两个参数：boolean和String。其中String返回了修改结果的提示。
     */
    public ChangePasswordResult changePassword(String oldPassword, String newPassword) {
        ChangePasswordResult ret = new ChangePasswordResult();

        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            // In BYPASS the freshly built result is returned with whatever defaults its
            // constructor gives.
            return ret;
        }

        ret.isSuccess = false;

        // Online status is checked before the arguments, so an offline call with null passwords
        // reports CHANGE_PASSWORD_ILLEGAL rather than the empty-value text.
        IConstants.VPNStatus vpnStatus = queryStatus();

        if (vpnStatus == IConstants.VPNStatus.VPNOFFLINE) {
            ret.resultStr = Values.strings.CHANGE_PASSWORD_ILLEGAL;

            return ret;
        }
        if (oldPassword == null || newPassword == null) {
            ret.resultStr = Values.strings.CHANGE_PASSWORD_VALUE_EMPTY;
        } else if (TextUtils.equals(oldPassword, newPassword)) {
            ret.resultStr = Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD;
        } else {
            // The backend's result object replaces ret entirely, including isSuccess.
            ret = mSFAuth.changePassword(oldPassword, newPassword);
        }

        return ret;
    }

    /**
     * 用用户名和密码的方式开始登录。调用前需要设置listener。<br>
     * 如果需要用账号密码方式登录VPN，调用该方法。<br>
     * 认证结束情况回调在{@code LoginResultListener}。<br>
     *
     * @param application Application
     * @param activity 必须是一个基于Activity的类。
     * @param vpnMode VPN工作模式
     * @param url VPN地址
     * @param username 用户名
     * @param password 密码
     * @throws SFException
     */
    public void startPasswordAuthLogin(Application application, Activity activity, IConstants.VPNMode vpnMode,
                                       URL url, String username, String password) throws SFException {
        //setSdkMode
        initSdkMode(application);

        // Saved ticket data is dropped before the listener and parameter checks, so even a
        // rejected call clears it.
        clearTicketInfo();

        // Two separate cases: no listener was ever set, or the weakly held one has been collected.
        // Both throw, because there is no listener to report the failure to.
        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // initSdkMode may just have switched to BYPASS for an encapsulated app, in which case
        // success is reported without contacting any server.
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();

            return;
        }

        // Cleared here so this attempt's first result reaches the listener even if an earlier
        // attempt already reported one.
        mIsCallBacked = false;

        // Each early failure sets mIsCallBacked before calling the listener, so a backend event
        // that still arrives for this attempt is not reported a second time.
        if (!checkVPNInitParameters(application, activity, vpnMode) || url == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);

            return;
        }

        // An empty username is refused, but an empty password passes; only a null password is
        // refused.
        if (TextUtils.isEmpty(username) || password == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_PASSWORD_VALUE_EMPTY);

            return;
        }

        try {
            // Initialises the backend with this object as its IVpnDelegate, which is how the
            // events that follow vpnInit reach vpnCallback.
            vpnModeInit(application, activity, vpnMode);
        } catch (SFException sslVpnException) {
            mIsCallBacked = true;

            Log.error(TAG, Log.getExceptionContent(sslVpnException));

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

            return;
        }

        // Timeout, auto-login flag and language are set before the credentials. All of them are in
        // place before vpnInit, so they are present when the type-1 event triggers vpnLogin.
        initCommonParams();

        mSFAuth.setLoginParam("NamePasswordAuth.name", username);
        mSFAuth.setLoginParam("NamePasswordAuth.password", password);
        // The type is only stored here; vpnCallback submits it later. The password is kept for the
        // one-argument doRenewPasswordAuth.
        mLoginType = 1;
        mUserPassword = password;

        // From here every result reaches the listener asynchronously, through vpnCallback or the
        // DNS callback.
        vpnAddressInit(url, loginResultListener);
    }

    /**
     * 用证书的方式开始登录。调用前需要设置listener。<br>
     * 如果需要用证书方式登录VPN，调用该方法。<br>
     * 在调用该方法之前，需要预先将证书(*.p12)文件放置在APP的私有目录中。<br>
     * 认证结束情况回调在{@code LoginResultListener}。<br>
     *
     * @param application Application
     * @param activity 必须是一个基于Activity的类。
     * @param vpnMode VPN工作模式
     * @param url VPN地址
     * @param certFilePath *.p12证书路径
     * @param certPassword 证书密码
     * @throws SFException
     */
    public void startCertificateAuthLogin(Application application, Activity activity, IConstants.VPNMode vpnMode,
                                          URL url, String certFilePath, String certPassword) throws SFException {
        //setSdkMode
        initSdkMode(application);

        // Same sequence as the password login; only the parameter names and the stored type
        // differ.
        clearTicketInfo();

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();

            return;
        }

        mIsCallBacked = false;

        if (!checkVPNInitParameters(application, activity, vpnMode) || url == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);

            return;
        }

        // A null certificate password is refused; an empty one is accepted and passed to the
        // backend.
        if (TextUtils.isEmpty(certFilePath) || certPassword == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY);

            return;
        }

        try {
            vpnModeInit(application, activity, vpnMode);
        } catch (SFException sslVpnException) {
            mIsCallBacked = true;

            Log.error(TAG, Log.getExceptionContent(sslVpnException));

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

            return;
        }

        initCommonParams();

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certFilePath);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", certPassword);
        // Stored type 0 is replayed by vpnCallback. mUserPassword is left as it was.
        mLoginType = 0;

        vpnAddressInit(url, loginResultListener);
    }

    /**
     * 用Session的方式开始登录。调用前需要设置listener。<br>
     * 需要在登录前调用服务器接口取得twfidCode。<br>
     * 如果需要免密登录VPN，调用该方法。<br>
     * 认证结束情况回调在{@code LoginResultListener}。<br>
     *
     * @param application Application
     * @param activity 必须是一个基于Activity的类。
     * @param vpnMode VPN工作模式
     * @param url VPN地址
     * @param twfidCode 登录session码（twfid）
     * @throws SFException
     */
    public void startSessionAuthLogin(Application application, Activity activity, IConstants.VPNMode vpnMode,
                                      URL url, String twfidCode) throws SFException {
        //setSdkMode
        initSdkMode(application);

        clearTicketInfo();

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();

            return;
        }

        mIsCallBacked = false;

        if (!checkVPNInitParameters(application, activity, vpnMode) || url == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);

            return;
        }

        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(twfidCode)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SESSION_VALUE_EMPTY);

            return;
        }

        try {
            vpnModeInit(application, activity, vpnMode);
        } catch (SFException sslVpnException) {
            mIsCallBacked = true;

            Log.error(TAG, Log.getExceptionContent(sslVpnException));

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

            return;
        }

        initCommonParams();

        mSFAuth.setLoginParam("ZkyTwfidAuth.twfid", twfidCode);
        // Type 16 is replayed once the backend reports init success.
        mLoginType = 16;

        vpnAddressInit(url, loginResultListener);
    }

    /**
     * 用DingTalk AuthCode的方式开始登录。调用前需要设置listener。<br>
     * 如果需要使用DingTalk授权码登录VPN，调用该方法。<br>
     * <strong>注意: </strong>SDK目前只提供集成DingTalk授权码登录的接口，具体如何获得DingTalk的授权码，请参考DingTalk官方文档。<br>
     * 认证结束情况回调在{@code LoginResultListener}。<br>
     *
     * @param application Application
     * @param activity 必须是一个基于Activity的类。
     * @param vpnMode VPN类型
     * @param url 设备地址
     * @param authCode DingTalk授权码
     * @throws SFException
     */
    public void startDingTalkCodeAuthLogin(Application application, Activity activity, IConstants.VPNMode vpnMode,
                                           URL url, String authCode) throws SFException {
        // setSdkMode
        initSdkMode(application);

        clearTicketInfo();

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();

            return;
        }

        mIsCallBacked = false;

        if (!checkVPNInitParameters(application, activity, vpnMode) || url == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);

            return;
        }

        if (TextUtils.isEmpty(authCode)) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SESSION_VALUE_EMPTY);

            return;
        }

        try {
            vpnModeInit(application, activity, vpnMode);
        } catch (SFException sslVpnException) {
            mIsCallBacked = true;

            Log.error(TAG, Log.getExceptionContent(sslVpnException));

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

            return;
        }

        initCommonParams();

        // The type is set before the parameter here. Both still come before vpnAddressInit, so the
        // replay in vpnCallback sees them either way.
        mLoginType = 11;
        mSFAuth.setLoginParam("DingTalk.Auth.Code", authCode);
        vpnAddressInit(url, loginResultListener);
    }

    /**
     * 用ticket的方式开始登录，使用该接口，需要{@code TicketAuthManager}中已保存ticket和VPN地址（上次登录成功时保存），且调用该接口前需要设置listener。<br>
     * 如果需要使用ticket认证, 调用该方法。<br>
     * <strong>注意：</strong>使用ticket认证的前提条件是已保存的ticket和VPN地址均不为空。<br>
     * 认证结束情况回调在{@code LoginResultListener}。<br>
     *
     * @param application Application
     * @param activity 必须是一个基于Activity的类。
     * @param vpnMode L3VPN工作模式
     * @throws SFException
     */
    public void startTicketAuthLogin(Application application, Activity activity, IConstants.VPNMode vpnMode) throws SFException {
        //setSdkMode
        initSdkMode(application);

        // Unlike the other start methods, this one does not clear ticket info, because it reads
        // the saved ticket and address.
        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            loginResultListener.onLoginSuccess();

            return;
        }

        mIsCallBacked = false;

        // TicketAuthManager is initialised with the application before ticketAuthAvailable reads
        // the saved data.
        TicketAuthManager.getInstance().init(application);

        // Both the parameter check and ticket availability must pass; either failure ends in the
        // same VPN_INFOS_HAVE_ERROR text.
        if (checkVPNInitParameters(application, activity, vpnMode) && ticketAuthAvailable(application)) {
            try {
                vpnModeInit(application, activity, vpnMode);
            } catch (SFException sslVpnException) {
                mIsCallBacked = true;

                Log.error(TAG, Log.getExceptionContent(sslVpnException));

                loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

                return;
            }

            //登录
            String ticketCode = TicketAuthManager.getInstance().getmTicketCode();
            // The saved address is parsed as a URL only after vpnModeInit, so a malformed address
            // fails after the backend has already been initialised.
            String vpnAddress = TicketAuthManager.getInstance().getmVpnAddress();

            initCommonParams();

            mSFAuth.setLoginParam("auth.ticket.key", ticketCode);
            // 2048 is also the nOpt that, on a failure carrying the ticket error text, makes
            // vpnCallback clear the saved ticket.
            mLoginType = 2048;

            URL url = null;

            try {
                url = new URL(vpnAddress);
            } catch (MalformedURLException malformedUrlException) {
                Log.error(TAG, "vpn address invalid");

                loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);

                return;
            }

            vpnAddressInit(url, loginResultListener);
        } else {
            mIsCallBacked = true;

            Log.info(TAG, "ticket auth invalid");

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INFOS_HAVE_ERROR);
        }
    }

    /**
     * Ticket可用性检查。<br>
     *
     * @param context 未使用：只检查已保存的ticket和VPN地址
     * @return Ticket认证是否可用
     */
    public boolean ticketAuthAvailable(Context context) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return false;
        }

        // In normal mode the answer comes entirely from TicketAuthManager.
        return TicketAuthManager.getInstance().ticketAuthAvailable(context);
    }

    /**
     * 进入BYPASS模式，在该模式下，SDK停止工作。<br>
     */
    public void enableByPassMode() {
        // Lasts for the life of the process, since no code in this class resets mSdkMode.
        mSdkMode = IConstants.SdkMode.BYPASS;
    }

    private void initCommonParams() {
        // Values go in as strings: the timeout in decimal seconds and the flag as true or false.
        mSFAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(mAuthConnectTimeOut));
        mSFAuth.setLoginParam("GarsadexSdk.AutoLogin.Off.Key", String.valueOf(mAutoLoginOff));
        mSFAuth.setLoginParam("Auth.Device.language", mDefaultLanguage);
    }

    private void initSdkMode(Context context) {
        // Runs on every start call, so an encapsulated app enters BYPASS on its first login
        // attempt even if enableByPassMode was never called.
        if (VpnCommon.isEncapsulationApp(context)) {
            mSdkMode = IConstants.SdkMode.BYPASS;
        }
    }

    /**
     * Answers a graphic-code step. The code is added as a login parameter and the attempt is
     * resubmitted through doVPNAuth's type 22 branch.
     */
    public void doRandCodeAuth(String randCodeNumber) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        // Cleared before validation, so after the previous step reported onLoginProcess this
        // answer can still produce the next listener result.
        mIsCallBacked = false;

        if (TextUtils.isEmpty(randCodeNumber)) {
            Log.error(TAG, "the graphic code is not set.");

            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.RAND_CODE_IS_NOT_SET);

            return;
        }

        mSFAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", randCodeNumber);
        doVPNAuth(22, loginResultListener);
    }

    /**
     * Resubmits a name and password as type 1. It also replaces the stored password used by the
     * one-argument renewal.
     */
    public void doPasswordAuth(String username, String userPassword) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(username) || userPassword == null) {
            mIsCallBacked = true;
            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_PASSWORD_VALUE_EMPTY);

            return;
        }

        mUserPassword = userPassword;
        mSFAuth.setLoginParam("NamePasswordAuth.name", username);
        mSFAuth.setLoginParam("NamePasswordAuth.password", userPassword);

        doVPNAuth(1, loginResultListener);
    }

    /**
     * Resubmits certificate credentials as type 0, with the same null and empty rules as
     * startCertificateAuthLogin.
     */
    public void doCertificateAuth(String certFileName, String certPassword) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(certFileName) || certPassword == null) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_CERTIFICATE_VALUE_EMPTY);

            return;
        }

        mSFAuth.setLoginParam("CertAuth.Certs.P12File", certFileName);
        mSFAuth.setLoginParam("CertAuth.Certs.PassWord", certPassword);

        doVPNAuth(0, loginResultListener);
    }

    /**
     * Answers the SMS step (onLoginProcess type 2) with the received code, submitted as type 2.
     */
    public void doSMSAuth(String smsCodeNumber) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(smsCodeNumber)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_SMS_CODE_VALUE_EMPTY);

            return;
        }

        mSFAuth.setLoginParam("Message.Auth.Code", smsCodeNumber);

        doVPNAuth(2, loginResultListener);
    }

    /**
     * Answers a challenge step. getAuthMessage type 6 supplies the challenge text, and the reply
     * goes back as type 6.
     */
    public void doRadiusAuth(String radiusCodeNumber) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(radiusCodeNumber)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_RADIUS_CODE_VALUE_EMPTY);

            return;
        }

        mSFAuth.setLoginParam("Challenge.Auth.Reply", radiusCodeNumber);

        doVPNAuth(6, loginResultListener);
    }

    /**
     * Answers a token step with the entered code, submitted as type 7.
     */
    public void doTokenAuth(String tokenCodeNumber) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (TextUtils.isEmpty(tokenCodeNumber)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_TOKEN_VALUE_EMPTY);

            return;
        }

        mSFAuth.setLoginParam("Token.Auth.Code", tokenCodeNumber);

        doVPNAuth(7, loginResultListener);
    }

    /**
     * Forced renewal using mUserPassword as the old password. Certificate, session, DingTalk and
     * ticket logins do not set it, so without an earlier password login it stays null and the call
     * fails with the empty-value text. Submitted as type 18.
     */
    public void doRenewPasswordAuth(String newPwd) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        // Worked case: a stored "abc" and a newPwd of "abc" reach the same-as-old branch, while a
        // null newPwd hits the empty branch first.
        if (mUserPassword == null || newPwd == null) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_VALUE_EMPTY);

            return;
        } else if (TextUtils.equals(mUserPassword, newPwd)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD);

            return;
        }

        mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPwd);

        doVPNAuth(18, loginResultListener);
    }

    /**
     * Renewal where the caller supplies the old password, which overwrites the name-password
     * parameter before submission as type 20.
     */
    public void doRenewPasswordAuth(String oldPwd, String newPwd) throws SFException {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            throw new SFException(EXCEPTION_LOGIN_RESULT_LISTENER);
        }

        mIsCallBacked = false;

        if (oldPwd == null || newPwd == null) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_VALUE_EMPTY);

            return;
        } else if (TextUtils.equals(oldPwd, newPwd)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.CHANGE_PASSWORD_NEW_PASSWORD_SAME_AS_OLD);

            return;
        }

        mSFAuth.setLoginParam("NamePasswordAuth.password", oldPwd);
        mSFAuth.setLoginParam("NamePasswordAuth.password.new", newPwd);

        doVPNAuth(20, loginResultListener);
    }

    /**
     * Checks only for nulls; the vpnMode value itself is not inspected beyond that.
     */
    private boolean checkVPNInitParameters(Application application, Activity activity, IConstants.VPNMode vpnMode) {
        boolean isValid = false;

        if (application == null || activity == null) {
            Log.error(TAG, "Application or context should not be null.");
        } else if (vpnMode == null) {
            Log.error(TAG, "VPN type is invlid.");
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * mVPNMode becomes 2 on every login; that value is what init receives and what vpnCallback
     * later compares against.
     */
    private void vpnModeInit(Application application, Activity activity, IConstants.VPNMode vpnMode) throws SFException {
        mVPNMode = 2;

        mSFAuth.init(application, activity, this, mVPNMode);
    }

    /**
     * Splits the URL into host and port and starts the backend. An IPv4 literal goes straight to
     * vpnInit, while a name is resolved on a background thread first. Success is silent here, and
     * the backend then calls vpnCallback.
     */
    private void vpnAddressInit(URL url, LoginResultListener loginResultListener) {
        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            return;
        }

        String vpnHost = url.getHost();

        int port = DEFAULT_PORT;

        // Stored before validation, so even an empty host overwrites the previous value.
        mHostStr = vpnHost;

        // Example: a URL with explicit port 8443 uses 8443, while one without a port returns -1
        // here and keeps 443.
        if (url.getPort() >= 0) {
            port = url.getPort();
        }

        if (TextUtils.isEmpty(vpnHost)) {
            mIsCallBacked = true;

            loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_HOST_SHOULD_NOT_BE_EMPTY);
        } else if (vpnHost.matches(IP_PATTERN)) {
            // The dotted string becomes the long that vpnInit takes.
            long vpnHostIp = VpnCommon.ipToLong(vpnHost);

            Log.info(TAG, "VPN HOST:" + vpnHost);

            if (!mSFAuth.vpnInit(vpnHostIp, port)) {
                Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());

                // Reported only if nothing has reached the listener yet for this attempt, so a
                // failure event the backend already delivered is not doubled.
                if (!mIsCallBacked) {
                    mIsCallBacked = true;

                    loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
                }
            }
        } else {
            // Copied into a final local so the anonymous callback can use it after this method
            // returns.
            final int vpnPort = port;

            // The callback runs later in onPostExecute on the main thread, so for a named host
            // vpnInit starts after this method has returned. The captured listener stays strongly
            // reachable until then.
            DNSTask dnsTask = new DNSTask(new DNSCallback() {
                @Override
                public void doAfterDNSTask(boolean isSuccess, String ipAddress) {
                    if (isSuccess) {
                        long vpnHostIp = VpnCommon.ipToLong(ipAddress);

                        Log.info(TAG, "Vpn Host: " + vpnHostIp);

                        if (!mSFAuth.vpnInit(vpnHostIp, vpnPort)) {
                            Log.error(TAG, "vpn init fail, error is " + mSFAuth.vpnGeterr());

                            if (!mIsCallBacked) {
                                mIsCallBacked = true;

                                loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_INIT_FAIL);
                            }
                        }
                    } else {
                        // A DNS failure, including an empty address, reports VPN_DNS_PARSE_FAIL
                        // without checking mIsCallBacked.
                        mIsCallBacked = true;

                        loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_DNS_PARSE_FAIL);
                    }
                }
            });

            // AsyncTask.execute has to be called on the main thread; the host name becomes
            // params[0].
            dnsTask.execute(vpnHost);
        }
    }

    /**
     * Clears the saved ticket before the backend logout, so a later ticket login finds nothing to
     * reuse. It is also reached from notifyStatusChanged and reloginCallback.
     */
    public void vpnLogout() {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        clearTicketInfo();

        mSFAuth.vpnLogout();
    }

    /**
     * Single entry point for backend events: nType is the event and nOpt the auth type or step it
     * concerns. It moves the login forward (init success submits the stored type), reports results
     * and next steps to the listener at most once per attempt, and handles ticket and
     * forced-password failures.
     */
    @Override
    public void vpnCallback(int nType, int nOpt) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mLoginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            return;
        }

        LoginResultListener loginResultListener = mLoginResultListener.get();

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            return;
        }

        Log.info(TAG, "vpnCallback, vpnResult:%d, authType:%d", nType, nOpt);

        // Fetched once up front, with null turned into "" so the contains checks below cannot
        // throw.
        String errorInfo = mSFAuth.vpnGeterr() == null ? "" : mSFAuth.vpnGeterr();

        switch (nType) {
            case 5: { //L3VPN启动成功
                Log.info(TAG, "L3VPN startup successful.");

                break;
            }
            case 1: { //vpn初始化成功,启动认证
                Log.info(TAG, "vpn init success, current vpn status is " + mSFAuth.vpnQueryStatus());

                // This is where the type stored by a start method is finally submitted.
                doVPNAuth(mLoginType, loginResultListener);

                break;
            }
            case 2: {//认证成功,启动隧道
                // nOpt 17 finishes authentication. Success is reported here only when the mode and
                // resource checks below pass; otherwise the listener hears nothing, and success
                // comes from the nOpt 100 branch if that event follows.
                if (17 == nOpt) {
                    Log.info(TAG, "welcome to garsadex sslvpn!");

                    if (1 == mVPNMode) {
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");

                        if (!mIsCallBacked) {
                            mIsCallBacked = true;
                            loginResultListener.onLoginSuccess();
                        }
                    }

                    // In mode 2, success is reported here only when ResourceManager holds no L3VPN
                    // resource.
                    if (2 == mVPNMode
                            && !ResourceManager.getInstance().containL3vpnRc()) { //下载证书、获取应用列表等都已经完成
                        notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");

                        if (!mIsCallBacked) {
                            mIsCallBacked = true;
                            loginResultListener.onLoginSuccess();
                        }
                    }

                    // The ticket is saved and the session cached on every nOpt 17 event, whether
                    // or not success was reported above.
                    saveTicketInfo(true);

                    mSession = mSFAuth.getTwfid();
                } else if (100 == nOpt) {
                    // Hands the original host name to the tunnel service before the status event
                    // and success report.
                    SvpnServiceManager.getInstance().setRunTimeInfo("Vpn.orignal.host", mHostStr);
                    notifyStatusChanged(ReasonCode.STATUS_LOGIN_SUCCESS.value(), "");
                    Log.info(TAG, "L3VPN tunnel OK!");

                    if (!mIsCallBacked) {
                        mIsCallBacked = true;
                        loginResultListener.onLoginSuccess();
                    }

                    mSession = mSFAuth.getTwfid();
                } else {
                    // A step 22 after a non-password login is answered by resubmitting the stored
                    // type. For a password login it goes to the app, with a null message because
                    // getAuthMessage has no case for 22, and the app answers with doRandCodeAuth.
                    if (22 == nOpt && 1 != mLoginType) {
                        doVPNAuth(mLoginType, loginResultListener);
                    } else {
                        Log.info(TAG, "auth success, and need next auth, next auth type is " + nOpt);

                        // Null for any step type other than 2, 6, 18 and 20.
                        BaseMessage authMessage = getAuthMessage(nOpt);

                        if (!mIsCallBacked) {
                            mIsCallBacked = true;
                            loginResultListener.onLoginProcess(nOpt, authMessage);
                        }
                    }

                }

                break;
            }
            case -1: {//认证失败
                Log.info(TAG, "vpn auth fail, error info:" + errorInfo);

                //检查ticket认证
                if (nOpt == 2048 && errorInfo.contains(Values.strings.AUTH_TICKET_FAILED)) {
                    // A ticket the server rejected is dropped so it is not reused by the next
                    // ticket login.
                    clearTicketInfo();
                }

                //检查强制改密码认证
                if (nOpt == 18 && errorInfo.contains(Values.strings.FORCE_CHANGE_PASSWORD_ERROR)) {
                    // The message is rebuilt as the fixed text, a newline and the server's
                    // password policy, so the app can show the rules that apply.
                    errorInfo = Values.strings.FORCE_CHANGE_PASSWORD_ERROR
                            + "\n" + mSFAuth.getPasswordPolicy();
                }

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errorInfo);
                }
                break;
            }
            case 4: {//认证取消
                Log.info(TAG, "vpn auth cancel.");

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.VPN_AUTH_CANCEL);
                }

                break;
            }
            case -2: {//vpn内核初始化失败
                Log.info(TAG, "init vpn fail, error info:" + errorInfo);

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errorInfo);
                }

                break;
            }
            case -3: {//l3vpn启动失败
                Log.info(TAG, "L3VPN failed to start, error:" + errorInfo);

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, errorInfo);
                }

                break;
            }
            case 3: {//vpn下线
                // Going offline empties the session cache, so the next getSession fetches again.
                mSession = "";

                notifyStatusChanged(ReasonCode.STATUS_USER_LOGOUT.value(), "");

                break;
            }
            case -5: {//vpnlogin.
                Log.info(TAG, "L3VPN relogin.");

                break;
            }
            default:
                break;
        }
    }

    private void saveTicketInfo(boolean isVpnLogin) {
        Log.info(TAG, "save ticket info");

        TicketAuthManager.getInstance().saveTicketInfo(mVPNMode, isVpnLogin);
    }

    private void clearTicketInfo() {
        Log.info(TAG, "clear ticket info");

        TicketAuthManager.getInstance().clearTicketInfo();
    }

    /**
     * Pushes a status event only on a real change, comparing the current queried status with the
     * static sVpnStatus. Example: two login-success notifications while online produce one event,
     * because the second finds sVpnStatus already online.
     */
    private void notifyStatusChanged(int reasonCode, String reasonDesc) {
        IConstants.VPNStatus status = queryStatus();
        IConstants.VPNStatus prevStatus = sVpnStatus;

        if (status != prevStatus) {
            StatusChangedReason changedReason = new StatusChangedReason();
            // The int from vpnCallback or statusChangedCallback is mapped back to the ReasonCode
            // enum.
            changedReason.reasonCode = ReasonCode.valueOf(reasonCode);
            changedReason.reasonDes = reasonDesc;

            StatusChangeManager.getInstance().notifyStatusListener(status, changedReason);

            // Updated after the listeners have run, so during the notification sVpnStatus still
            // holds the previous status.
            sVpnStatus = status;

            switch (changedReason.reasonCode) {
                case STATUS_VPNINFO_ERROR: {
                    // An info-error reason triggers logout, which also clears the saved ticket.
                    vpnLogout();
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Builds the details an app needs for a follow-up step; types 18 and 20 share the
     * password-policy message.
     */
    private BaseMessage getAuthMessage(int type) {
        BaseMessage ret = null;

        switch (type) {
            case 2: {
                ret = new SmsMessage();

                SmsMessage sms = (SmsMessage)ret;

                sms.phoneNum = mSFAuth.getSmsPhoneNum();
                // Integer.parseInt throws NumberFormatException if the countdown text is not a
                // decimal integer, and that exception reaches the caller.
                sms.countDown = Integer.parseInt(mSFAuth.getSmsCountDown());

                break;
            }
            case 6: {
                ret = new ChallengeMessage();

                ChallengeMessage challengeMsg = (ChallengeMessage)ret;

                challengeMsg.challengeMsg = mSFAuth.getChallengeMessage();

                break;
            }
            case 18:
            case 20: {
                ret = new ChangePswMessage();

                ChangePswMessage changePasswordMsg = (ChangePswMessage)ret;

                changePasswordMsg.policyMsg = mSFAuth.getPasswordPolicy();

                break;
            }
            default: {
                break;
            }
        }

        return ret;
    }

    @Override
    public void reloginCallback(int reloginState, int authType) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // State 0 is a start notice logged by auth type. State 1 is the outcome: an authType of -1
        // is logged as success, and any other value logs the user out.
        switch (reloginState) {
            case 0: {
                if (authType == 1)
                    Log.info(TAG, "start reLogin, reLogin type：ticket auth");
                else if (authType == 2)
                    Log.info(TAG, "start reLogin, reLogin type：password auth");
                break;
            }
            case 1: {
                if (authType == -1)
                    Log.info(TAG, "reLogin success!");
                else {
                    // A failed relogin logs the user out, which also clears the saved ticket.
                    vpnLogout();
                    Log.error(TAG, "reLogin failed!");
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] vpnRndCodeData) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (mRandCodeListener == null) {
            Log.warn(TAG, "RandCodeListener is null");

            return;
        }

        RandCodeListener randCodeListener = mRandCodeListener.get();

        if (randCodeListener == null) {
            Log.warn(TAG, "RandCodeListener is null");

            return;
        }

        // The bytes are decoded as an image stream. Drawable.createFromStream returns null if they
        // don't decode, and that null is still passed to the listener.
        if (vpnRndCodeData != null) {
            Drawable randCodeDrawable = Drawable.createFromStream(new ByteArrayInputStream(
                    vpnRndCodeData), "rand_code");

            randCodeListener.onShowRandCode(randCodeDrawable);
        } else {
            Log.error(TAG, "Randcode data is empty");
        }
    }

    public void statusChangedCallback(int statusCode) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        // Status codes arriving here go through the same change filter as those from vpnCallback.
        notifyStatusChanged(statusCode, "");
    }

    /**
     * Submits an auth type to the backend. A false return from vpnLogin means the submission did
     * not start, and the backend's error text becomes the failure message if nothing was reported
     * yet; a true return leaves the outcome to vpnCallback.
     */
    public void doVPNAuth(int authType, LoginResultListener loginResultListener) {
        if (mSdkMode == IConstants.SdkMode.BYPASS) {
            return;
        }

        if (loginResultListener == null) {
            Log.warn(TAG, "LoginResultListener is null");

            return;
        }

        Log.info(TAG, "start certification:" + authType);

        switch (authType) {
            case 1:
            case 0:
            case 2:
            case 11:
            case 18:
            case 20:
            case 2048:
            case 16:
            case 7:
            case 6:
            case 3: {
                boolean started = mSFAuth.vpnLogin(authType);

                if (!started && !mIsCallBacked) {
                    Log.warn(TAG, "authentication failed.");
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, mSFAuth.vpnGeterr());
                }

                break;
            }
            // The rand code parameter set by doRandCodeAuth travels with this type-1 submission.
            case 22: {
                // 随机码认证按用户名密码认证重新提交
                boolean started = mSFAuth.vpnLogin(1);
                if (!started && !mIsCallBacked) {
                    Log.warn(TAG, "authentication failed.");
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, mSFAuth.vpnGeterr());
                }
                break;
            }
            // Any other type, including the initial mLoginType of 17, ends in
            // AUTH_NO_SUPPORT_AUTH_TYPE.
            default: {
                Log.error(TAG, "incorrect authentication type.");

                if (!mIsCallBacked) {
                    mIsCallBacked = true;
                    loginResultListener.onLoginFailed(ErrorCode.OTHER, Values.strings.AUTH_NO_SUPPORT_AUTH_TYPE);
                }
                break;
            }
        }
    }

    /**
     * Resolves one host name off the main thread and reports through DNSCallback on the main
     * thread. onPostExecute ignores the Boolean result and decides from inetAddress, which stays
     * null when the lookup threw.
     */
    private class DNSTask extends AsyncTask<String, Void, Boolean> {
        private DNSCallback mCallback = null;
        private InetAddress inetAddress = null;

        DNSTask(DNSCallback callback) {
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean ret = true;

            try {
                // Only the first parameter is looked up, and a single address is taken for it.
                inetAddress = InetAddress.getByName(params[0]);
            } catch (UnknownHostException e) {
                Log.error(TAG, "Unknown Host. ", e);

                ret = false;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (inetAddress != null) {
                String ipString = inetAddress.getHostAddress();

                // An address whose text is empty is treated as a failure and still passed on as
                // "".
                if (TextUtils.isEmpty(ipString)) {
                    Log.error(TAG, "DNS parse fail! Please check your VPN address or Contact administrator");

                    mCallback.doAfterDNSTask(false, ipString);
                } else {
                    mCallback.doAfterDNSTask(true, ipString);
                }
            } else {
                mCallback.doAfterDNSTask(false, "");
            }
        }
    }

    /**
     * Implemented inline in vpnAddressInit. When isSuccess is true, ipAddress is non-empty.
     */
    interface DNSCallback {
        void doAfterDNSTask(boolean isSuccess, String ipAddress);
    }
}
