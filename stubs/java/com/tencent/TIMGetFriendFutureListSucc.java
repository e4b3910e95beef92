/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import java.util.List;

public class TIMGetFriendFutureListSucc {
    private final List<TIMFriendFutureItem> items;

    TIMGetFriendFutureListSucc(List<TIMFriendFutureItem> items) {
        this.items = items;
    }

    public List<TIMFriendFutureItem> getItems() {
        return items;
    }
}
