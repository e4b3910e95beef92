/*
 * Keeps user profiles in a map keyed by user ID, guarded by the class lock. A profile with an
 * existing ID replaces the old one, and getContact returns null for unknown IDs.
 */
package com.elviro.annetconsultation.tencent;

import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.db.DataManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 联系人资料的内存缓存
 */
public class ContactInfoCache {
    private static final Map<String, UserBaseInfoBean> contacts = new HashMap<>();

    public static synchronized void cacheContact(UserBaseInfoBean user) {
        contacts.put(user.getUserId(), user);
    }

    public static synchronized UserBaseInfoBean getContact(String userId) {
        return contacts.get(userId);
    }

    /** 从本地用户资料重新装入 */
    public static synchronized void loadAll() {
        // Clearing first drops profiles that are no longer in the local store before the store is
        // reloaded.
        contacts.clear();
        for (UserBaseInfoBean user : DataManager.getInstance().getUserInfoStore().getUsers()) {
            contacts.put(user.getUserId(), user);
        }
    }
}
