/*
 * Reads and deletes friends in the local friends table through DataManager, always filtering by
 * friend type "1". getFriends copies each stored row into a new user bean and fills its sort name
 * for grouped display. isFriend scans the same rows by user id. Nothing is cached, so each call
 * hits the database again.
 */
package com.elviro.annetconsultation.manager;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.tencent.GroupManager;
import com.elviro.annetconsultation.util2.BeanCopier;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地好友（friendType "1"）
 */
public class FriendManager {
    private static final String FRIEND = "1";

    private FriendsBaseInfoDB db() {
        return DataManager.getInstance().getFriendsDB();
    }

    public List<UserBaseInfoBean> getFriends() {
        List<UserBaseInfoBean> users = new ArrayList<>();
        for (FriendsBaseInfoBean friend : db().getFriends(FRIEND)) {
            UserBaseInfoBean user = new UserBaseInfoBean();
            BeanCopier.copy(user, friend);
            GroupManager.fillSortName(user);
            users.add(user);
        }
        return users;
    }

    public boolean isFriend(String userId) {
        for (FriendsBaseInfoBean friend : db().getFriends(FRIEND)) {
            // Compares each stored user id in turn and stops at the first match. A user missing
            // from the local table yields false.
            if (userId.equals(friend.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /** 删除本地好友，返回是否删除了 */
    public boolean removeLocalFriend(String userId) {
        return db().deleteFriend(FRIEND, userId);
    }
}
