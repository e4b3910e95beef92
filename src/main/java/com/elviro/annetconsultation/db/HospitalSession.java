/*
 * A lazily created singleton that gives the group and group chat tables built on DataManager's
 * database, plus the selected hospital through DataCache. The tables are bound to the database
 * handle that exists when the session is created. A session made before DataManager.reset keeps
 * using that earlier handle until it is reset too.
 */
package com.elviro.annetconsultation.db;

import com.elviro.annetconsultation.data.DataCache;

/**
 * 当前登录会话的本地数据：群组、群聊、选中的医院
 */
public class HospitalSession {
    private static HospitalSession instance;
    private final GroupDB groupDB;
    private final JsonTable<String> groupChatDB;

    private HospitalSession() {
        groupDB = new GroupDB(DataManager.getInstance().getDatabase());
        // Group chats are stored as JSON strings in a table of their own.
        groupChatDB = new JsonTable<>(DataManager.getInstance().getDatabase(), "group_chats", String.class);
    }

    public static synchronized HospitalSession getInstance() {
        if (instance == null) {
            instance = new HospitalSession();
        }
        return instance;
    }

    public GroupDB getGroupDB() {
        return groupDB;
    }

    public JsonTable<String> getGroupChatDB() {
        return groupChatDB;
    }

    /** 当前选中的医院 */
    public DataCache.HospitalCache getHospitalCache() {
        return DataCache.getInstance().getHospitalCache();
    }

    /** 登出时放下当前会话，下次使用时重新建立 */
    public void reset() {
        // Uses the same class lock as getInstance, so a reset cannot interleave with creation.
        synchronized (HospitalSession.class) {
            instance = null;
        }
    }
}
