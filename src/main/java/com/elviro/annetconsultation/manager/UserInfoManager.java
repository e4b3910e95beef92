/*
 * Eagerly created singleton that exposes a UserInfoDao. The DAO looks up a stored user's profile
 * by id in DataManager's user info store on every call, without caching. It holds no state, so the
 * single instance serves all callers.
 */
package com.elviro.annetconsultation.manager;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;

/**
 * 本地保存的用户资料（登录与 IM 同步存入的 UserInfoStore）
 */
public class UserInfoManager {
    private static final UserInfoManager INSTANCE = new UserInfoManager();
    private final UserInfoDao userInfoDao = new UserInfoDao();

    public static UserInfoManager getInstance() {
        return INSTANCE;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public static class UserInfoDao {
        public UserBaseInfoBean getUserInfo(String userId) {
            return DataManager.getInstance().getUserInfoStore().getUser(userId);
        }
    }
}
