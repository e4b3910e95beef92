/* Stand-in for Tencent QAL (the message channel under the old IM SDK): a host, so this only keeps the environment it is given. */
package com.tencent.qalsdk;

public class QALSDKManager {
    private static final QALSDKManager instance = new QALSDKManager();
    private int env;

    public static QALSDKManager getInstance() {
        return instance;
    }

    public void setEnv(int env) {
        this.env = env;
    }
}
