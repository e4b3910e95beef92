/*
 * Stand-in for the Tencent IM service (the host behind the old TIM SDK and imsdk): users with their profiles and
 * custom tags, friends with remarks, pending friend requests, groups with members, and sent messages, all in memory.
 * The SDK stand-ins answer every call from this state and hand the answer to the caller's callback on the main
 * thread, as the SDK does. The public static methods stand for what other users and the service do (tests, the start).
 */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IMHost {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_SIG = 70001;
    static final int ERR_NO_SUCH_GROUP = 10010;
    static final int ERR_NOT_MEMBER = 10007;

    static final Map<String, TIMUserProfile> users = new LinkedHashMap<>();
    /** owner → (friend → remark the owner gave). */
    static final Map<String, Map<String, String>> friends = new LinkedHashMap<>();
    /** Pending requests: {from, to, wording}. */
    static final List<String[]> requests = new ArrayList<>();
    static final Map<String, TIMGroupDetailInfo> groups = new LinkedHashMap<>();
    static final Map<String, Map<String, TIMGroupMemberInfo>> members = new LinkedHashMap<>();
    /** Sent messages: {from, peer, type, payload}. */
    static final List<Object[]> messages = new ArrayList<>();
    /** The user logged in on this device, or null. */
    static String self;
    /** The last user logged in on this device: offline pushes go to this user. */
    static String deviceUser;
    private static int groupSeq;
    private static Handler main;

    private IMHost() {
    }

    public static void post(Runnable r) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    static TIMUserProfile user(String id) {
        TIMUserProfile p = users.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            users.put(id, p);
        }
        return p;
    }

    static Map<String, String> friendsOf(String id) {
        Map<String, String> m = friends.get(id);
        if (m == null) {
            m = new LinkedHashMap<>();
            friends.put(id, m);
        }
        return m;
    }

    static synchronized String newGroupId() {
        return "@TGS#" + (++groupSeq);
    }

    /** A user of the service with a nick name (and the face URL, if any). */
    public static synchronized void addUser(String id, String nickName, String faceUrl) {
        TIMUserProfile p = user(id);
        p.nickName = nickName;
        p.faceUrl = faceUrl == null ? "" : faceUrl;
    }

    /** A custom profile tag of a user, as its owner would set it. */
    public static synchronized void setCustomInfo(String id, String tag, String value) {
        user(id).customInfo.put(tag, value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Two users become friends on both sides. */
    public static synchronized void makeFriends(String a, String b) {
        user(a);
        user(b);
        friendsOf(a).put(b, "");
        friendsOf(b).put(a, "");
    }

    public static synchronized boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    public static synchronized TIMUserProfile getProfile(String id) {
        TIMUserProfile p = users.get(id);
        return p == null ? null : p.copyFor(null);
    }

    /** The group's member ids, or null when there is no such group. */
    public static synchronized List<String> getGroupMemberIds(String groupId) {
        Map<String, TIMGroupMemberInfo> m = members.get(groupId);
        return m == null ? null : new ArrayList<>(m.keySet());
    }

    /** The service refuses the logged-in user's signature as expired. */
    public static void expireSig() {
        TIMUserStatusListener l = TIMManager.getInstance().userStatusListener;
        if (l != null) {
            post(l::onUserSigExpired);
        }
    }

    /** The service logs this device out because the account logged in elsewhere. */
    public static void forceOffline() {
        TIMUserStatusListener l = TIMManager.getInstance().userStatusListener;
        self = null;
        if (l != null) {
            post(l::onForceOffline);
        }
    }

    /** The logged-in user sends to a peer; false when nobody is logged in. */
    public static synchronized boolean send(String peer, String type, Object payload) {
        if (self == null) {
            return false;
        }
        messages.add(new Object[]{self, peer, type, payload});
        return true;
    }

    /** Another user sends a text to a user; when that user is this device's user and is logged out, it is pushed. */
    public static synchronized void sendText(String from, String to, String text) {
        messages.add(new Object[]{from, to, "C2C", text});
        TIMOfflinePushListener l = TIMManager.getInstance().offlinePushListener;
        if (l != null && to.equals(deviceUser) && self == null) {
            TIMOfflinePushNotification n = new TIMOfflinePushNotification(from, user(from).nickName, text);
            post(() -> l.handleNotification(n));
        }
    }

    /** Another user or a service (ANNETPUSH) sends custom data to a user; if that user is logged in here, listeners get it. */
    public static synchronized void sendCustom(String from, String to, String data) {
        messages.add(new Object[]{from, to, "C2C", data});
        if (to.equals(self)) {
            TIMCustomElem elem = new TIMCustomElem();
            elem.data = data.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            List<TIMMessage> msgs = java.util.Collections.singletonList(
                    new TIMMessage(new TIMConversation(TIMConversationType.C2C, from), elem));
            for (TIMMessageListener l : new ArrayList<>(TIMManager.getInstance().messageListeners)) {
                post(() -> l.onNewMessages(msgs));
            }
        }
    }

    /** Every message a user sent, as {from, peer, type, payload}. */
    public static synchronized List<Object[]> getMessagesFrom(String from) {
        List<Object[]> r = new ArrayList<>();
        for (Object[] m : messages) {
            if (from.equals(m[0])) {
                r.add(m);
            }
        }
        return r;
    }

    /** Everything forgotten, nobody logged in. */
    public static synchronized void reset() {
        users.clear();
        friends.clear();
        requests.clear();
        groups.clear();
        members.clear();
        messages.clear();
        self = null;
        deviceUser = null;
    }
}
