package com.example.alexa.ole.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.example.alexa.ole.TestSupport;
import com.example.alexa.ole.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    @Test
    public void tokenIsStoredAndSubscribesToGlobal_messageIsShownThenClearedOnResume() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onNewToken("token-1");
        waitFor("subscription", () -> FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));
        assertEquals("token-1", context().getSharedPreferences("ah_firebase", 0).getString("regId", null));

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Oferta")));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        main.pause().resume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
