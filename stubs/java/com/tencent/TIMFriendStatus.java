/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC, TIM_ADD_FRIEND_STATUS_PENDING, TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD,
    TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND, TIM_DEL_FRIEND_STATUS_NO_FRIEND, TIM_FRIEND_STATUS_UNKNOWN
}
