/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps groups and their member maps in IMHost, under the IMHost class lock, rather than on
 * Tencent's servers, and reports every outcome through IMHost.post.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    private static <T> void fail(TIMValueCallBack<T> cb, int code, String desc) {
        IMHost.post(() -> cb.onError(code, desc));
    }

    private static void fail(TIMCallBack cb, int code, String desc) {
        IMHost.post(() -> cb.onError(code, desc));
    }

    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        createGroup(type, members, name, null, cb);
    }

    /** Creates the group with the logged-in user as owner and the given members; an id already taken fails. */
    public void createGroup(String type, List<String> memberIds, String name, String groupId, TIMValueCallBack<String> cb) {
        String id;
        synchronized (IMHost.class) {
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            id = groupId == null || groupId.isEmpty() ? IMHost.newGroupId() : groupId;
            if (IMHost.groups.containsKey(id)) {
                fail(cb, 10025, "group id already used: " + id);
                return;
            }
            TIMGroupDetailInfo g = new TIMGroupDetailInfo();
            g.groupId = id;
            g.groupName = name;
            g.groupType = type;
            g.groupOwner = IMHost.self;
            g.createTime = System.currentTimeMillis() / 1000;
            Map<String, TIMGroupMemberInfo> m = new LinkedHashMap<>();
            m.put(IMHost.self, new TIMGroupMemberInfo(IMHost.self));
            for (String uid : memberIds) {
                m.put(uid, new TIMGroupMemberInfo(uid));
            }
            g.memberNum = m.size();
            IMHost.groups.put(id, g);
            IMHost.members.put(id, m);
        }
        IMHost.post(() -> cb.onSuccess(id));
    }

    /** The groups the logged-in user is a member of. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        synchronized (IMHost.class) {
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (Map.Entry<String, Map<String, TIMGroupMemberInfo>> e : IMHost.members.entrySet()) {
                if (e.getValue().containsKey(IMHost.self)) {
                    list.add(new TIMGroupBaseInfo(e.getKey()));
                }
            }
        }
        IMHost.post(() -> cb.onSuccess(list));
    }

    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> list = new ArrayList<>();
        synchronized (IMHost.class) {
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (String id : groupIds) {
                TIMGroupDetailInfo g = IMHost.groups.get(id);
                if (g != null) {
                    list.add(g);
                }
            }
        }
        IMHost.post(() -> cb.onSuccess(list));
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (IMHost.class) {
            Map<String, TIMGroupMemberInfo> m = IMHost.members.get(groupId);
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (m == null || m.remove(IMHost.self) == null) {
                fail(cb, m == null ? IMHost.ERR_NO_SUCH_GROUP : IMHost.ERR_NOT_MEMBER, "not a member of " + groupId);
                return;
            }
            IMHost.groups.get(groupId).memberNum = m.size();
        }
        IMHost.post(cb::onSuccess);
    }

    public void modifyGroupMemberInfoSetNameCard(String groupId, String userId, String nameCard, TIMCallBack cb) {
        synchronized (IMHost.class) {
            Map<String, TIMGroupMemberInfo> m = IMHost.members.get(groupId);
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            // Any logged-in user may set any member's name card here, with none of the owner or
            // admin check the real SDK makes.
            if (m == null || !m.containsKey(userId)) {
                fail(cb, m == null ? IMHost.ERR_NO_SUCH_GROUP : IMHost.ERR_NOT_MEMBER, userId + " not in " + groupId);
                return;
            }
            m.get(userId).nameCard = nameCard;
        }
        IMHost.post(cb::onSuccess);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> list;
        synchronized (IMHost.class) {
            Map<String, TIMGroupMemberInfo> m = IMHost.members.get(groupId);
            if (IMHost.self == null) {
                fail(cb, IMHost.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (m == null) {
                fail(cb, IMHost.ERR_NO_SUCH_GROUP, "no group " + groupId);
                return;
            }
            list = new ArrayList<>(m.values());
        }
        IMHost.post(() -> cb.onSuccess(list));
    }
}
