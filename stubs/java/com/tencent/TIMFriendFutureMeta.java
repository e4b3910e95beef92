/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public class TIMFriendFutureMeta {
    long reqNum;
    long pendencySeq;
    TIMPageDirectionType directionType;

    public void setReqNum(long reqNum) {
        this.reqNum = reqNum;
    }

    public void setPendencySeq(long pendencySeq) {
        this.pendencySeq = pendencySeq;
    }

    public void setDirectionType(TIMPageDirectionType directionType) {
        this.directionType = directionType;
    }
}
