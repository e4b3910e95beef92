/*
 * Listens for the system's close-system-dialogs broadcast and reports Home and Recent Apps presses
 * to a single callback. The constructor prepares the receiver and filter, and setHomePressCallback
 * stores the listener. register and unregister attach and detach the receiver on the context given
 * at construction. Each unregister must follow a matching register, because unregisterReceiver
 * throws IllegalArgumentException for a receiver that is not registered.
 */
package com.elviro.annetconsultation.util2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeKeyReceiver receiver;
    /**
     * Read when a broadcast arrives, so it can be set or replaced before or after register();
     * while it is null, broadcasts are only logged.
     */
    private HomePressCallback listener;

    /**
     * A non-static inner class, so onReceive reads the enclosing watcher's current listener.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only with the close-system-dialogs filter, so this check
            // passes for everything it receives.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the "homekey" and "recentapps" reasons reach the callback; any other
                // reason, such as "globalactions", stops after the log line.
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    Log.i("HomeWatcher", "action:" + action + ",reason:" + reason);
                    if (listener != null) {
                        // 短按Home键
                        if (reason.equals(homeKeyValue)) {
                            listener.onHomePressed();
                        }
                        // 最近任务键
                        else if (reason.equals(recentAppsValue)) {
                            listener.onRecentAppsPressed();
                        }
                    }
                }
            }
        }
    }

    public interface HomePressCallback {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    public HomeKeyWatcher(Context context) {
        this.context = context;
        receiver = new HomeKeyReceiver();
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setHomePressCallback(HomePressCallback listener) {
        this.listener = listener;
    }

    public void register() {
        if (receiver != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
