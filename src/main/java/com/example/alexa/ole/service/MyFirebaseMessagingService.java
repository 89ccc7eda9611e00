/*
 * Handles Firebase push callbacks. onNewToken saves the token in private preferences and announces
 * it within the app. onMessageReceived gathers a title and a message, preferring the data payload
 * over the notification payload. It then broadcasts the message locally and posts a system
 * notification that opens MainActivity. Both broadcasts go through LocalBroadcastManager, so only
 * receivers registered in this app's process see them.
 */
package com.example.alexa.ole.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.alexa.ole.R;
import com.example.alexa.ole.util.NotificationUtils;
import com.example.alexa.ole.view.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Push host callbacks: a new token goes to "ah_firebase"/"regId" and is announced with
 * "registrationComplete"; a message is announced with "pushNotification" and shown.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so this callback does not block on disk.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        pref.edit().putString("regId", token).apply();

        // The local announcement carries the token as well, so a listening screen does not have to
        // reread the preferences.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored before any field is read.
        if (remoteMessage == null) return;
        String title = null;
        String message = null;
        // Data-payload values are read first and take priority: a title or message found here is
        // kept even when the notification payload has its own.
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            title = data.get("title");
            message = data.get("message");
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            // Notification fields only fill what the data payload left null. An empty string from
            // data counts as present and is not replaced.
            if (title == null) title = notification.getTitle();
            if (message == null) message = notification.getBody();
        }
        // Without text in either payload nothing is broadcast or shown. An empty message still
        // passes this check and is broadcast, but NotificationUtils then posts nothing for it.
        if (message == null) {
            Log.d(TAG, "Message without text");
            return;
        }
        // Falls back to the app name so the posted notification always has a title.
        if (title == null) title = getString(R.string.app_name);

        // The in-app broadcast carries only the message; the title goes only into the system
        // notification.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // Tapping the notification opens MainActivity with the message as an extra.
        // NotificationUtils adds the flags and wraps it in a pending intent.
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.putExtra("message", message);
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, resultIntent);
    }
}
