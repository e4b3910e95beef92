/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public class TIMAddFriendRequest {
    String identifier;
    String remark;
    String addWording;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }
}
