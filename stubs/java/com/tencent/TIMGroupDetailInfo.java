/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public class TIMGroupDetailInfo {
    String groupId;
    String groupName;
    String groupType;
    String groupOwner;
    String groupIntroduction = "";
    long createTime;
    long maxMemberNum = 200;
    long memberNum;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public String getGroupIntroduction() {
        return groupIntroduction;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getMaxMemberNum() {
        return maxMemberNum;
    }

    public long getMemberNum() {
        return memberNum;
    }
}
