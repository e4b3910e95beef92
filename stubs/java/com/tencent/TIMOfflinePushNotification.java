/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public class TIMOfflinePushNotification {
    private final String senderIdentifier;
    private final String senderNickName;
    private final String content;

    TIMOfflinePushNotification(String senderIdentifier, String senderNickName, String content) {
        this.senderIdentifier = senderIdentifier;
        this.senderNickName = senderNickName;
        this.content = content;
    }

    public String getTitle() {
        return senderNickName;
    }

    public String getContent() {
        return content;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getConversationId() {
        return senderIdentifier;
    }

    public TIMConversationType getConversationType() {
        return TIMConversationType.C2C;
    }
}
