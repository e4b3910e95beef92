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

    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public UserCertificationDao(Context context) {
        helper = new DatabaseHelper(context);
        // The database is opened writable once, here, and kept for the lifetime of this object.
        db = helper.getWritableDatabase();
    }

    public UserCertificationBean findByUserId(String userId) {
        Cursor c = db.rawQuery(
                "select * from usercertification_table where userId = ? ",
                new String[]{userId});
        // When no row matches, a bean with no fields set is returned, never null.
        UserCertificationBean userCertification = new UserCertificationBean();
        // Only the first matching row is read. save keeps at most one row per userId.
        if (c.moveToFirst()) {
            userCertification.setUserId(c.getString(c.getColumnIndex("userId")));
            userCertification.setIdCardNo(c.getString(c.getColumnIndex("idCardNo")));
            userCertification.setIdCardUrl(c.getString(c.getColumnIndex("idCardUrl")));
            userCertification.setLicenseUrl(c.getString(c.getColumnIndex("licenseUrl")));
            userCertification.setUploadTime(c.getString(c.getColumnIndex("uploadTime")));
            userCertification.setState(c.getString(c.getColumnIndex("state")));
            userCertification.setRemark(c.getString(c.getColumnIndex("remark")));
            userCertification.setResult(c.getString(c.getColumnIndex("result")));
            userCertification.setApprovalTime(c.getString(c.getColumnIndex("approvalTime")));
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userCertification;
    }

    public void save(UserCertificationBean bean) {
        ContentValues cv = new ContentValues();
        cv.put("userId", bean.getUserId());
        cv.put("idCardNo", bean.getIdCardNo());
        cv.put("idCardUrl", bean.getIdCardUrl());
        cv.put("licenseUrl", bean.getLicenseUrl());
        cv.put("uploadTime", bean.getUploadTime());
        cv.put("state", bean.getState());
        cv.put("remark", bean.getRemark());
        cv.put("result", bean.getResult());
        cv.put("approvalTime", bean.getApprovalTime());
        // Update when a row for this userId exists, otherwise insert. This keeps one row per user
        // id.
        if (exists(bean)) {
            db.update("usercertification_table", cv, "userId = ? ", new String[]{bean.getUserId()});
        } else {
            db.insert("usercertification_table", null, cv);
        }
    }

    /**
     * 判断该用户的认证记录是否已存在
     */
    public boolean exists(UserCertificationBean userCertificationBean) {
        String userId = userCertificationBean.getUserId();
        Cursor cursor = db.rawQuery("select * from usercertification_table where userId = ?", new String[]{userId});
        // True when at least one row matches.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }


}
