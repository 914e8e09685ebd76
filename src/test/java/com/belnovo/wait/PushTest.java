/*
 * Sends the broadcast Parse uses to deliver a push, with a payload holding a type and an alert
 * text. The app must post a notification showing that text whose tap opens MainActivity and clears
 * it.
 */
package com.belnovo.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnovo.wait.ui.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A received push becomes a notification whose tap opens the list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void receivedPushPostsANotificationThatOpensTheList() throws Exception {
        TestSupport.signUp("Push Tester");
        Application app = RuntimeEnvironment.getApplication();
        // com.parse.Data carries the payload as a JSON string.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data",
                new JSONObject().put("type", 3).put("alert", "Wait time updated").toString()));
        // Idles the main looper so the broadcast is delivered before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification, since only one push was sent.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Wait time updated", shadowOf(notification).getContentText());
        // The intent saved in the content PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0); // and the tap clears it
    }
}
