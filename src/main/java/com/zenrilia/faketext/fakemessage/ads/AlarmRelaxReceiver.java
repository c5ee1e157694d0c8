/*
 * Turns a reminder broadcast into a notification that opens HomeActivity when tapped and clears
 * itself once opened. The "type" extra picks one of three texts. On API 26 and up the channel is
 * created before posting, because the platform does not show a notification whose channel does not
 * exist.
 */
package com.zenrilia.faketext.fakemessage.ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenrilia.faketext.fakemessage.R;
import com.zenrilia.faketext.fakemessage.home.HomeActivity;

/**
 * Posts the daily reminder of HomeActivity's alarms: the text follows "type", and "count" is the
 * notification's id, so the 9:00 reminder and the evening one stand side by side.
 */
public class AlarmRelaxReceiver extends BroadcastReceiver {
    private static final String CHANNEL = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        // For example, "notiSuccess" gives noti_success and "notiFirst" gives noti_first; any
        // other value, including a missing extra (null), gives noti_sub.
        int text = "notiSuccess".equals(type) ? R.string.noti_success
                : "notiFirst".equals(type) ? R.string.noti_first : R.string.noti_sub;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists only updates it, so repeating this on every
            // broadcast is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), 0);
        // A missing "count" gives id 0, and a later broadcast with the same count replaces the
        // earlier notification instead of adding a second one.
        manager.notify(intent.getIntExtra("count", 0), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_avata)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
