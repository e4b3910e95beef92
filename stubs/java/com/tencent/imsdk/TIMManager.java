/* Stand-in for the Tencent imsdk package (the newer IM SDK API): sends through the same in-memory IM host as com.tencent (IMHost). */
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }
}
