/*
 * Stores user profiles in the users JSON table, keyed and indexed by user id with no tag.
 * saveUserInfo does the same as saveUser, and saving an existing id replaces the profile.
 */
package com.elviro.annetconsultation.db;

import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;

import java.util.List;

/**
 * 本地用户资料（本人和联系人）
 */
public class UserInfoStore extends JsonTable<UserBaseInfoBean> {

    UserInfoStore(SQLiteDatabase db) {
        super(db, "users", UserBaseInfoBean.class);
    }

    public void saveUser(UserBaseInfoBean user) {
        put(user.getUserId(), user.getUserId(), null, user);
    }

    public void saveUserInfo(UserBaseInfoBean user) {
        saveUser(user);
    }

    public void saveUsers(List<UserBaseInfoBean> users) {
        for (UserBaseInfoBean user : users) {
            saveUser(user);
        }
    }

    public UserBaseInfoBean getUser(String userId) {
        return get(userId);
    }

    public boolean exists(String userId) {
        // Decodes the row and reports whether one was found for the id.
        return get(userId) != null;
    }

    public List<UserBaseInfoBean> getUsers() {
        // A null filter returns all users in rowid order, so a re-saved user moves to the end.
        return query(null);
    }
}
