/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
    String identifier;
    String nickName = "";
    String faceUrl = "";
    String remark = "";
    TIMFriendAllowType allowType = TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY;
    final Map<String, byte[]> customInfo = new HashMap<>();

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    /** A copy as the given viewer sees it: with the remark the viewer gave this user. */
    TIMUserProfile copyFor(String remark) {
        TIMUserProfile p = new TIMUserProfile(identifier);
        p.nickName = nickName;
        p.faceUrl = faceUrl;
        p.remark = remark == null ? "" : remark;
        p.allowType = allowType;
        p.customInfo.putAll(customInfo);
        return p;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getRemark() {
        return remark;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
