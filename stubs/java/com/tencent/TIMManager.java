/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private Context context;
    private int env;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;
    private boolean logPrint = true;
    private final List<String> customTags = new ArrayList<>();
    TIMOfflinePushListener offlinePushListener;
    TIMUserStatusListener userStatusListener;
    final List<TIMMessageListener> messageListeners = new ArrayList<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Empty here, so crash reporting is not switched off, unlike the real SDK, where this call
     * disables it.
     */
    public void disableCrashReport() {
    }

    public void setLogLevel(TIMLogLevel level) {
        logLevel = level;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void initLogSettings(boolean logPrintEnabled, String logPath) {
        logPrint = logPrintEnabled;
    }

    public void setLogPrintEnable(boolean enable) {
        logPrint = enable;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The custom profile tags that profile calls fetch along. */
    public void initFriendshipSettings(long flags, List<String> customTags) {
        this.customTags.clear();
        if (customTags != null) {
            this.customTags.addAll(customTags);
        }
    }

    List<String> getCustomTags() {
        return customTags;
    }

    public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack callBack) {
        final String id = user.getIdentifier();
        // Any non-empty user sig is accepted and sdkAppId is ignored, unlike the real SDK, which
        // verifies the sig with its servers.
        if (id == null || id.isEmpty() || userSig == null || userSig.isEmpty()) {
            IMHost.post(() -> callBack.onError(IMHost.ERR_INVALID_SIG, "invalid identifier or user sig"));
            return;
        }
        synchronized (IMHost.class) {
            IMHost.user(id);
            IMHost.self = id;
            IMHost.deviceUser = id;
        }
        IMHost.post(callBack::onSuccess);
    }

    public String getLoginUser() {
        return IMHost.self;
    }

    public void logout() {
        IMHost.self = null;
    }

    public void logout(final TIMCallBack callBack) {
        if (IMHost.self == null) {
            IMHost.post(() -> callBack.onError(IMHost.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        IMHost.self = null;
        IMHost.post(callBack::onSuccess);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
