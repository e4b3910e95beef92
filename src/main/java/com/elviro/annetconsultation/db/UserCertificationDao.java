/*
 * Reads and writes a user's certification record in usercertification_table, keyed by userId,
 * through one writable database opened when the object is built. findByUserId copies the first
 * matching row onto a bean. save() calls exists() to choose between updating that user's rows and
 * inserting a new row.
 */
package com.elviro.annetconsultation.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elviro.annetconsultation.bean.UserCertificationBean;

/**
 * 用户认证记录数据
 */
public class UserCertificationDao {

    /**
     * Opened once in the constructor; every method uses this handle.
     */
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public UserCertificationDao(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * When no row matches, the result is a freshly constructed bean with no setter called, not
     * null.
     */
    public UserCertificationBean findByUserId(String userId) {
        Cursor cursor = db.rawQuery(
                "select * from usercertification_table where userId = ? ",
                new String[]{userId});
        UserCertificationBean userCertification = new UserCertificationBean();
        // Only the first matching row is read, and columns are looked up by name.
        if (cursor.moveToFirst()) {
            userCertification.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            userCertification.setIdCardNo(cursor.getString(cursor.getColumnIndex("idCardNo")));
            userCertification.setIdCardUrl(cursor.getString(cursor.getColumnIndex("idCardUrl")));
            userCertification.setLicenseUrl(cursor.getString(cursor.getColumnIndex("licenseUrl")));
            userCertification.setUploadTime(cursor.getString(cursor.getColumnIndex("uploadTime")));
            userCertification.setState(cursor.getString(cursor.getColumnIndex("state")));
            userCertification.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            userCertification.setResult(cursor.getString(cursor.getColumnIndex("result")));
            userCertification.setApprovalTime(cursor.getString(cursor.getColumnIndex("approvalTime")));
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userCertification;
    }

    /**
     * All nine columns are put every time, so a null getter value stores NULL in that column on
     * update as well as on insert.
     */
    public void save(UserCertificationBean bean) {
        ContentValues values = new ContentValues();
        values.put("userId", bean.getUserId());
        values.put("idCardNo", bean.getIdCardNo());
        values.put("idCardUrl", bean.getIdCardUrl());
        values.put("licenseUrl", bean.getLicenseUrl());
        values.put("uploadTime", bean.getUploadTime());
        values.put("state", bean.getState());
        values.put("remark", bean.getRemark());
        values.put("result", bean.getResult());
        values.put("approvalTime", bean.getApprovalTime());
        // The update touches every row with this userId; the insert runs only when exists() found
        // none.
        if (exists(bean)) {
            db.update("usercertification_table", values, "userId = ? ", new String[]{bean.getUserId()});
        } else {
            db.insert("usercertification_table", null, values);
        }
    }

    /**
     * 判断该用户的认证记录是否已存在
     */
    public boolean exists(UserCertificationBean userCertificationBean) {
        String userId = userCertificationBean.getUserId();
        Cursor cursor = db.rawQuery("select * from usercertification_table where userId = ?", new String[]{userId});
        // On a fresh cursor, moveToNext is true only when at least one row matches.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }


}
