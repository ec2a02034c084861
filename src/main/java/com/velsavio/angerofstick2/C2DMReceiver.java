/*
 * Receives push messages for the library base class configured with the sender account, and turns
 * each message into a status-bar notification that opens the main activity. Every notification
 * uses the same fixed ID, so a new one replaces the previous one. After posting, it records in
 * shared preferences that a notification was shown and with which ID.
 */
package com.velsavio.angerofstick2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velsavio.nativeJNI.LibC2DMReceiver;

public class C2DMReceiver extends LibC2DMReceiver {
    
    public final static String C2DM_SENDER = "pushsender@mail.example";
    
    public final static String AUTHORITY = "com.velsavio.gravityguypaid";
    public final static String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String C2DM_ACCOUNT_EXTRA = "account_name";

    public static final String C2DM_MESSAGE_EXTRA = "message";
   

    public static final String C2DM_MESSAGE_SYNC = "sync";
    
    public static final String NOTIFICATION_MESSAGE = "Gravity Guy News";
    public static final String NOTIFICATION_MESSAGE_ALERT = "Gravity Guy News";
    
    static final String TAG = "NewsfeedPush";
        
    public C2DMReceiver() {
        super(C2DM_SENDER);
    }

    @Override
    public void showNotification(final Context context, final String message, int id) {
        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The icon is looked up by resource name at runtime, giving 0 if no drawable called "icon"
        // exists.
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());

        Notification note = new Notification(icon, NOTIFICATION_MESSAGE_ALERT, System
            .currentTimeMillis());

        Intent intent = new Intent(this, AngerOfStick2Activity.class);

        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);

        // Finish setting up the notification
        note.setLatestEventInfo(this, NOTIFICATION_MESSAGE, message, pi);
        note.defaults |= Notification.DEFAULT_LIGHTS;
        // FLAG_NO_CLEAR keeps the notification through a clear-all until it is opened, and the
        // fixed ID below makes each message replace the last.
        note.flags = note.flags | Notification.FLAG_NO_CLEAR;
        // Display the notification
        notifManager.notify(37820, note);

        // Saves a "notified" marker and the message ID for code that reads these preferences
        // later.
        SharedPreferences settings = getSharedPreferences("NewsfeedPrefsNotified",
            Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("notified", "true");
        editor.putInt("notified_id", id);
        editor.commit();

    }

}
