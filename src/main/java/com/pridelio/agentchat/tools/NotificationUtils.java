/*
 * Posts a single notification that plays the default sound, vibration and lights and removes
 * itself when tapped.
 */
package com.pridelio.agentchat.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.pridelio.agentchat.R;

public class NotificationUtils {

    /**
     * A fixed id taken from a constant string's hash, so each new notification replaces the
     * previous one instead of adding another.
     */
    private static int notificationId = "NotificationUtil".hashCode();

    /**
     * 发送消息推送通知
     *
     * @param context
     * @param title
     * @param content
     * @param iconId
     * @param pendingIntent
     */
    public static void showNotification(Context context, String title, String content, int iconId, PendingIntent pendingIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);

        // setShowWhen exists only from API 17, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }
        builder.setSmallIcon(R.drawable.icon_)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        // getNotification is the older name for build(), so it yields the finished notification.
        Notification notification = builder.getNotification();
        notificationManager.notify(NotificationUtils.notificationId, notification);
    }

}
