/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

public class TIMFriendFutureItem {
    private final String identifier;
    private final String addWording;
    private final TIMUserProfile profile;
    private final TIMFutureFriendType type;

    TIMFriendFutureItem(String identifier, String addWording, TIMUserProfile profile, TIMFutureFriendType type) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.profile = profile;
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }

    public TIMFutureFriendType getType() {
        return type;
    }
}
