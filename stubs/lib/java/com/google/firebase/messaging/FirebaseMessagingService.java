// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service the app extends; the
// push host calls onNewToken and onMessageReceived on it. Not bindable.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
