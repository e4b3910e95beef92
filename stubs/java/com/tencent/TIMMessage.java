/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private TIMConversation conversation;
    private final List<TIMElem> elements = new ArrayList<>();

    public TIMMessage() {
    }

    /** A message received in a conversation. */
    TIMMessage(TIMConversation conversation, TIMElem elem) {
        this.conversation = conversation;
        elements.add(elem);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }
}
