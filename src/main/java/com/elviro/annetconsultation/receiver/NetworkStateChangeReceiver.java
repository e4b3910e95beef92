/*
 * Broadcast receiver for connectivity changes that only logs whether the network is currently
 * available. It registers with a runtime IntentFilter for the connectivity action. A boolean guard
 * makes repeated register or unregister calls do nothing, but the guard does not record which
 * Context registered it.
 */
package com.elviro.annetconsultation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.utils.Logger;

/**
 * 网络状态变化监听
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    private boolean registered;

    public void register(Context context) {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregister(Context context) {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks the current availability instead of reading the intent's extras, so the log shows
        // the state at the moment of delivery.
        Logger.log("网络状态变化: " + (CommonHelper.isNetworkAvailable(context) ? "已连接" : "已断开"));
    }
}
