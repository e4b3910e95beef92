/*
 * Stores contacts in the friends JSON table, with the id "org/userId", the user id column and the
 * friend type as the tag. Lookups use the id for an exact org match, the userId column across all
 * orgs, or the tag for a whole category.
 */
package com.elviro.annetconsultation.db;

import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;

import java.util.List;

/**
 * 本地通讯录：好友、机构好友、陌生人（按机构和用户ID保存）
 */
public class FriendsBaseInfoDB extends JsonTable<FriendsBaseInfoBean> {

    FriendsBaseInfoDB(SQLiteDatabase db) {
        super(db, "friends", FriendsBaseInfoBean.class);
    }

    public void saveFriend(FriendsBaseInfoBean friend) {
        // A null org code becomes empty, so user u1 with no org gets the id "/u1"; findFriend
        // applies the same rule, so the two agree.
        String orgCode = friend.getOrgCode() == null ? "" : friend.getOrgCode();
        // Saving the same org and user again replaces the row, including a changed friend type.
        put(orgCode + "/" + friend.getUserId(), friend.getUserId(), friend.getFriendType(), friend);
    }

    public void saveFriends(List<FriendsBaseInfoBean> friends) {
        for (FriendsBaseInfoBean friend : friends) {
            saveFriend(friend);
        }
    }

    public FriendsBaseInfoBean getFriend(String userId) {
        List<FriendsBaseInfoBean> list = query("userId = ?", userId);
        // If the user appears under several orgs, the row with the lowest rowid is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public FriendsBaseInfoBean findFriend(String orgCode, String userId) {
        return get((orgCode == null ? "" : orgCode) + "/" + userId);
    }

    /** 某一类（friendType）的全部联系人 */
    public List<FriendsBaseInfoBean> getFriends(String friendType) {
        return query("tag = ?", friendType);
    }

    /** 删除某一类中的一个联系人，返回是否删除了 */
    public boolean deleteFriend(String friendType, String userId) {
        // Deletes the matching rows across all orgs and returns true if at least one was removed.
        return delete("tag = ? AND userId = ?", friendType, userId) > 0;
    }
}
