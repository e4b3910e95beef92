/*
 * Lets a caller receive an activity result through a callback. Each call finds or adds one
 * view-less ProxyActivityResultFragment under a fixed tag in the activity's support fragment
 * manager, and that fragment starts the intent and later hands the result to the callback.
 */
package com.elviro.annetconsultation.tools.result;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 以回调方式接收 startActivityForResult 的结果：结果由挂在 Activity 上的 ProxyActivityResultFragment 转交。
 */
public class ActivityResultHelper {
    private static final String TAG = "ProxyActivityResultFragment";

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static void startForResult(Fragment fragment, Intent intent, int requestCode, ActivityResultCallback callback) {
        // The result is routed through the hosting activity; requireActivity throws if the
        // fragment is not attached.
        startForResult(fragment.requireActivity(), intent, requestCode, callback);
    }

    public static void startForResult(FragmentActivity activity, Intent intent, int requestCode, ActivityResultCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProxyActivityResultFragment proxy = (ProxyActivityResultFragment) fm.findFragmentByTag(TAG);
        if (proxy == null) {
            proxy = new ProxyActivityResultFragment();
            // commitNow attaches the proxy synchronously, so it is ready to start the activity on
            // the next line.
            fm.beginTransaction().add(proxy, TAG).commitNow();
        }
        proxy.startActivityForResultWithCallback(intent, requestCode, callback);
    }
}
