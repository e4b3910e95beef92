/* Stand-in for the Tencent imsdk package (the newer IM SDK API): sends through the same in-memory IM host as com.tencent (IMHost). */
package com.tencent.imsdk;

import com.tencent.IMHost;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    /** Stores the message with the IM host; a custom element travels as its data, an image element as its file path. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        Object payload = null;
        for (TIMElem e : msg.getElements()) {
            if (e instanceof TIMCustomElem) {
                payload = ((TIMCustomElem) e).getData();
            } else if (e instanceof TIMImageElem) {
                payload = ((TIMImageElem) e).path;
            }
        }
        if (!IMHost.send(peer, type.name(), payload)) {
            IMHost.post(() -> cb.onError(6014, "not logged in"));
            return;
        }
        IMHost.post(() -> cb.onSuccess(msg));
    }
}
