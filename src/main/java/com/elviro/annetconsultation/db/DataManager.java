/*
 * A lazily opened singleton that owns one SQLite database file and hands out the stores built on
 * it. The constructor opens the database for writing, and each JSON store creates its own table
 * when it is built, which is why the helper's onCreate and onUpgrade are empty. The user
 * certification store is built from the context instead of this database handle. reset only drops
 * the reference, so the next getInstance call builds a fresh manager and fresh stores.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.annetconsultation.CCPApplication;

/**
 * 本地数据的入口：用户、通讯录、消息表
 */
public class DataManager {
    private static DataManager instance;
    private final SQLiteDatabase db;
    private final AppStorage appStorage = new AppStorage();
    private final UserInfoStore userInfoStore;
    private final FriendsBaseInfoDB friendsDB;
    private final JsonTable<String> messageDB;
    private final UserCertificationDao userCertificationDao;

    private DataManager(Context context) {
        // getWritableDatabase creates the file on first use and returns the open handle that all
        // the tables below share.
        db = new SQLiteOpenHelper(context, "im.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        userInfoStore = new UserInfoStore(db);
        friendsDB = new FriendsBaseInfoDB(db);
        // Messages are stored as JSON strings in a table of their own.
        messageDB = new JsonTable<>(db, "messages", String.class);
        userCertificationDao = new UserCertificationDao(context);
    }

    /**
     * Synchronized so two threads cannot each build a manager on first use.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager(CCPApplication.getInstance());
        }
        return instance;
    }

    /**
     * Package-private so that other classes in this package, such as HospitalSession, can build
     * more tables on the same handle.
     */
    SQLiteDatabase getDatabase() {
        return db;
    }

    public AppStorage getAppStorage() {
        return appStorage;
    }

    public UserInfoStore getUserInfoStore() {
        return userInfoStore;
    }

    public FriendsBaseInfoDB getFriendsDB() {
        return friendsDB;
    }

    public JsonTable<String> getMessageDB() {
        return messageDB;
    }

    public UserCertificationDao getUserCertificationDao() {
        return userCertificationDao;
    }

    /** 登出时放下当前实例，下次使用时重新打开 */
    public void reset() {
        // Takes the class monitor, which is the lock getInstance holds, so a reset cannot
        // interleave with creation.
        synchronized (DataManager.class) {
            instance = null;
        }
    }
}
