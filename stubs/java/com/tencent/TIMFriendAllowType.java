/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public enum TIMFriendAllowType {
    TIM_FRIEND_ALLOW_ANY, TIM_FRIEND_DENY_ANY, TIM_FRIEND_NEED_CONFIRM
}
