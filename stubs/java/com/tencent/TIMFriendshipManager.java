/* Stand-in for the old Tencent IM SDK (TIM, package com.tencent): the IM service is a host; this keeps its state in IMHost, in memory. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers friendship calls from IMHost's in-memory users, friend lists and pending requests, under
 * the IMHost class lock, instead of from Tencent's servers, and reports every outcome through
 * IMHost.post.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    private static boolean notLoggedIn(TIMCallBack cb) {
        if (IMHost.self != null) return false;
        IMHost.post(() -> cb.onError(IMHost.ERR_NOT_LOGGED_IN, "not logged in"));
        return true;
    }

    private static boolean notLoggedIn(TIMValueCallBack<?> cb) {
        if (IMHost.self != null) return false;
        IMHost.post(() -> cb.onError(IMHost.ERR_NOT_LOGGED_IN, "not logged in"));
        return true;
    }

    /** A profile as the logged-in user sees it: its remark, and only the custom tags registered at login. */
    private static TIMUserProfile view(String id) {
        TIMUserProfile p = IMHost.user(id).copyFor(IMHost.friendsOf(IMHost.self).get(id));
        p.getCustomInfo().keySet().retainAll(TIMManager.getInstance().getCustomTags());
        return p;
    }

    private static <T> void answer(TIMValueCallBack<T> cb, T value) {
        IMHost.post(() -> cb.onSuccess(value));
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (notLoggedIn(cb)) return;
        List<TIMUserProfile> list = new ArrayList<>();
        synchronized (IMHost.class) {
            for (String id : IMHost.friendsOf(IMHost.self).keySet()) {
                list.add(view(id));
            }
        }
        answer(cb, list);
    }

    public void getUsersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (notLoggedIn(cb)) return;
        List<TIMUserProfile> list = new ArrayList<>();
        synchronized (IMHost.class) {
            for (String id : ids) {
                if (!IMHost.users.containsKey(id)) {
                    IMHost.post(() -> cb.onError(40006, "user not found: " + id));
                    return;
                }
                list.add(view(id));
            }
        }
        answer(cb, list);
    }

    public void setNickName(String nick, TIMCallBack cb) {
        if (notLoggedIn(cb)) return;
        synchronized (IMHost.class) {
            IMHost.user(IMHost.self).nickName = nick;
        }
        IMHost.post(cb::onSuccess);
    }

    public void setCustomInfo(String tag, byte[] value, TIMCallBack cb) {
        if (notLoggedIn(cb)) return;
        synchronized (IMHost.class) {
            IMHost.user(IMHost.self).customInfo.put(tag, value);
        }
        IMHost.post(cb::onSuccess);
    }

    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        if (notLoggedIn(cb)) return;
        synchronized (IMHost.class) {
            IMHost.user(IMHost.self).allowType = type;
        }
        IMHost.post(cb::onSuccess);
    }

    /** Each request becomes a friendship (target allows anyone) or a pending request (target confirms). */
    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (notLoggedIn(cb)) return;
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (IMHost.class) {
            String self = IMHost.self;
            for (TIMAddFriendRequest r : reqs) {
                TIMFriendStatus status;
                TIMUserProfile target = IMHost.users.get(r.identifier);
                if (target == null || r.identifier.equals(self)) {
                    status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
                } else if (IMHost.areFriends(self, r.identifier)) {
                    status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND;
                } else if (target.allowType == TIMFriendAllowType.TIM_FRIEND_DENY_ANY) {
                    status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD;
                } else if (target.allowType == TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM) {
                    IMHost.requests.add(new String[]{self, r.identifier, r.addWording == null ? "" : r.addWording});
                    status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING;
                } else {
                    IMHost.makeFriends(self, r.identifier);
                    IMHost.friendsOf(self).put(r.identifier, r.remark == null ? "" : r.remark);
                    status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
                }
                results.add(new TIMFriendResult(r.identifier, status));
            }
        }
        answer(cb, results);
    }

    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (notLoggedIn(cb)) return;
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (IMHost.class) {
            String self = IMHost.self;
            for (TIMAddFriendRequest r : reqs) {
                boolean was = IMHost.friendsOf(self).remove(r.identifier) != null;
                if (was && type == TIMDelFriendType.TIM_FRIEND_DEL_BOTH) {
                    IMHost.friendsOf(r.identifier).remove(self);
                }
                results.add(new TIMFriendResult(r.identifier,
                        was ? TIMFriendStatus.TIM_FRIEND_STATUS_SUCC : TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND));
            }
        }
        answer(cb, results);
    }

    /** Pending requests in and out of the logged-in user, newest first, at most meta's count. */
    public void getFutureFriends(long flags, long profileFlags, List<String> customTags, TIMFriendFutureMeta meta,
                                 TIMValueCallBack<TIMGetFriendFutureListSucc> cb) {
        // flags, profileFlags, customTags and meta's pendencySeq and directionType are ignored
        // here, so there is no paging past the newest reqNum items, unlike the real SDK, which
        // pages on pendencySeq.
        if (notLoggedIn(cb)) return;
        List<TIMFriendFutureItem> items = new ArrayList<>();
        synchronized (IMHost.class) {
            String self = IMHost.self;
            collect(items, IMHost.requests, self, TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE,
                    TIMFutureFriendType.TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE);
        }
        int max = meta == null || meta.reqNum <= 0 ? items.size() : (int) Math.min(meta.reqNum, items.size());
        answer(cb, new TIMGetFriendFutureListSucc(new ArrayList<>(items.subList(0, max))));
    }

    private static void collect(List<TIMFriendFutureItem> items, List<String[]> from, String self,
                                TIMFutureFriendType in, TIMFutureFriendType out) {
        for (int i = from.size() - 1; i >= 0; i--) {
            String[] r = from.get(i);
            if (r[1].equals(self)) {
                items.add(new TIMFriendFutureItem(r[0], r[2], view(r[0]), in));
            } else if (r[0].equals(self)) {
                items.add(new TIMFriendFutureItem(r[1], r[2], view(r[1]), out));
            }
        }
    }
}
