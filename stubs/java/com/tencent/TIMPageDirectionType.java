/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public enum TIMPageDirectionType {
    TIM_PAGE_DIRECTION_UP_TYPE, TIM_PAGE_DIRECTION_DOWN_TYPE
}
