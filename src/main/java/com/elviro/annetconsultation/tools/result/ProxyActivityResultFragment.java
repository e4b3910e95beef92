/*
 * Routes activity results to callbacks keyed by request code. startActivityForResultWithCallback
 * registers the callback and then launches the intent. onActivityResult looks up the code, removes
 * the entry and invokes the callback, so each registration fires at most once. The fragment
 * retains its instance so the map outlives configuration changes of its host.
 */
package com.elviro.annetconsultation.tools.result;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

/**
 * 代理fragment, 用于处理ActivityResult的返回
 */

public class ProxyActivityResultFragment extends Fragment {
    /**
     * Keyed by request code; a second registration for the same code replaces the first.
     */
    private final SparseArray<ActivityResultHelper.ActivityResultCallback> callbacks = new SparseArray<>();

    public void registerCallback(int requestCode, ActivityResultHelper.ActivityResultCallback callback){
        callbacks.put(requestCode,callback);
    }

    public void startActivityForResultWithCallback(Intent intent, int requestCode, ActivityResultHelper.ActivityResultCallback callback){
        registerCallback(requestCode,callback);
        startActivityForResult(intent,requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActivityResultHelper.ActivityResultCallback callback = callbacks.get(requestCode);
        if (callback != null){
            // Removed before the callback runs, so a callback that registers again under the same
            // code keeps its new entry.
            callbacks.remove(requestCode);
            callback.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
