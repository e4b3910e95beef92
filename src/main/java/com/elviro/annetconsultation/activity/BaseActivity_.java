/*
 * Root of the page hierarchy. Each page registers itself with the application on create and
 * unregisters on destroy, so the application can track open pages. Permission results go to
 * PermissionUtil after the framework handler has run.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.permission.PermissionUtil;

/**
 * 所有页面的基类：登记到 ActivityStack，并把权限申请结果转交给 PermissionUtil
 */
public class BaseActivity_ extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCPApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CCPApplication.getInstance().activityRemove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on; the permission names are dropped.
        PermissionUtil.onRequestPermissionsResult(requestCode, grantResults);
    }
}
