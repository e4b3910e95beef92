/*
 * Posts the offline push notification and also holds two small view helpers.
 * showOfflineNotification makes sure the channel exists on Android 8 and later and builds a
 * notification that reopens the app's launch activity. It posts the notification under one fixed
 * id, so each new call replaces the one already shown. setText and setAdapter fill views directly.
 */
package com.elviro.annetconsultation.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.R;
import com.tencent.TIMOfflinePushNotification;

/**
 * 通知栏与文本显示工具
 */
public class NotificationHelper {

    /**
     * The channel creation and the builder must use the same id; from Android 8 on, a notification
     * is shown only if its channel exists.
     */
    private static final String CHANNEL_ID = "offline_message";
    /**
     * Every call to notify with this id replaces the notification already shown; the same id can
     * be passed to cancel.
     */
    public static final int OFFLINE_NOTIFICATION_ID = 1;

    /** 离线推送消息显示到通知栏，num 为离线消息数量 */
    public static void showOfflineNotification(Context context, TIMOfflinePushNotification notification, int num) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists adds no duplicate, so this runs on every
            // call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 0 with the same intent gives back the same PendingIntent each time;
        // FLAG_IMMUTABLE keeps the sender from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // num is set as the notification's count; auto-cancel removes the notification when it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setNumber(num)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(OFFLINE_NOTIFICATION_ID, builder.build());
    }

    public static void setText(TextView textView, Object text) {
        // null becomes an empty string instead of the text "null"; any other object shows its
        // toString.
        textView.setText(text == null ? "" : String.valueOf(text));
    }

    /** 把适配器的每一行放进线性布局（列表嵌在滚动视图里时用） */
    public static void setAdapter(LinearLayout layout, BaseAdapter adapter) {
        // Old rows are cleared first, so repeated calls do not stack duplicates. Every row is
        // built fresh with no recycling, so all rows exist at once.
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }
}
