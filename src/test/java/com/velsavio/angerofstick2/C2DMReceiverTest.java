/*
 * Delivers a receive intent with a message and an id to the game's C2DMReceiver, waits for its
 * worker thread, then checks the posted notification, the screen it opens and the preferences it
 * writes.
 */
package com.velsavio.angerofstick2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {

    @Test
    public void aPushMessageIsShownAndRemembered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, C2DMReceiver.class)
                .putExtra("message", "新关卡上线").putExtra("id", 12);
        // startCommand hands the intent to the IntentService, which handles it on its own worker
        // thread, so the test must wait for the result.
        Robolectric.buildService(C2DMReceiver.class, push).create().startCommand(0, 1);

        SharedPreferences notified = app.getSharedPreferences("NewsfeedPrefsNotified", Context.MODE_PRIVATE);
        // Polls up to 250 times at 20 ms, about five seconds, until the id is stored; on timeout
        // it falls through and the asserts below fail.
        for (int i = 0; i < 250 && notified.getInt("notified_id", 0) == 0; i++) {
            Thread.sleep(20);
        }
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under a fixed id, not under the pushed id 12.
        Notification note = shadowOf(notices).getNotification(37820);
        assertEquals("新关卡上线", shadowOf(note).getContentText().toString());
        // Tapping the notification must open the game activity.
        assertEquals(AngerOfStick2Activity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("true", notified.getString("notified", null));
        assertEquals(12, notified.getInt("notified_id", 0));
    }
}
