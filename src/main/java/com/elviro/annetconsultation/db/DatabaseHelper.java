/*
 * Opens a separate database file that holds the user certification table, which is created the
 * first time the file is made. onCreate runs only for a new file, so a changed CREATE statement
 * reaches existing installs only through a version bump and upgrade code.
 */
package com.elviro.annetconsultation.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "annet_consultation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes the statement harmless if the table is already there.
        db.execSQL("CREATE TABLE IF NOT EXISTS usercertification_table (userId TEXT, idCardNo TEXT, idCardUrl TEXT,"
                + " licenseUrl TEXT, uploadTime TEXT, state TEXT, remark TEXT, result TEXT, approvalTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
