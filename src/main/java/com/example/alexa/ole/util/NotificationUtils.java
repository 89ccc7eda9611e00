/*
 * Posts and clears the app's system notifications. showNotificationMessage builds a notification
 * on one fixed channel with one fixed id and can attach a tap intent. clearNotifications removes
 * every notification the app has shown.
 */
package com.example.alexa.ole.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.example.alexa.ole.R;

public class NotificationUtils {

    /**
     * Channel id used on Android 8 and later. It is created on each post; creating an existing
     * channel again does not change the importance the user may have set.
     */
    private static final String CHANNEL_ID = "ole_messages";
    /**
     * Because the id is fixed, each new notification replaces the one on screen rather than
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Cancels every notification this app posted, not only the one with NOTIFICATION_ID.
     */
    public static void clearNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Posts a notification that opens the given intent when tapped.
     */
    public static void showNotificationMessage(Context context, String title, String message, Intent intent) {
        // A null context, or a null or empty message, posts nothing.
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from Android 8; older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // BigTextStyle lets a long message expand past the single collapsed line; auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        if (intent != null) {
            // Mutates the caller's intent. If the target activity is already on top it receives
            // the intent instead of a new copy, and activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, each new post replaces the extras of
            // the previous pending intent. FLAG_IMMUTABLE exists from Android 6 and is required
            // when targeting Android 12 or later.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
