package com.zenviria.workshop.newui.laboratory.other;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenviria.workshop.R;

/**
 * Shows the reminder NotifySelfActivity set, when its alarm goes off; its snooze action sets the
 * same reminder again the chosen minutes later.
 */
public class NotifySelfReceiver extends BroadcastReceiver {
    static final String ACTION_REMIND = "com.zenviria.workshop.notifyself.REMIND";
    static final String ACTION_SNOOZE = "com.zenviria.workshop.notifyself.SNOOZE";
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_SNOOZE_MINUTES = "snooze_minutes";
    private static final String CHANNEL_ID = "notify_self";
    static final int NOTIFICATION_ID = 24;

    /** Sets the reminder for the wall-clock time at; a new one replaces the one set before. */
    static void schedule(Context context, String text, int snoozeMinutes, long at) {
        Intent remind = new Intent(context, NotifySelfReceiver.class).setAction(ACTION_REMIND)
                .putExtra(EXTRA_TEXT, text).putExtra(EXTRA_SNOOZE_MINUTES, snoozeMinutes);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, remind,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms need the user's leave from Android 12 on; without it the alarm may come a
        // little late.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, operation);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String text = intent.getStringExtra(EXTRA_TEXT);
        int snoozeMinutes = intent.getIntExtra(EXTRA_SNOOZE_MINUTES, 5);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_SNOOZE.equals(intent.getAction())) {
            manager.cancel(NOTIFICATION_ID);
            schedule(context, text, snoozeMinutes, System.currentTimeMillis() + snoozeMinutes * 60_000L);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.channel_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.channel_description));
            manager.createNotificationChannel(channel);
        }
        Intent snooze = new Intent(context, NotifySelfReceiver.class).setAction(ACTION_SNOOZE)
                .putExtra(EXTRA_TEXT, text).putExtra(EXTRA_SNOOZE_MINUTES, snoozeMinutes);
        Intent open = new Intent(context, NotifySelfActivity.class).putExtra("unitDataBean", 24)
                .putExtra("unitDataBeanTitle", context.getString(R.string.notify_self));
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.new_bg_logo)
                .setContentTitle(context.getString(R.string.notify_self))
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.ic_snooze_black_24dp,
                        context.getString(R.string.notify_self_snooze, snoozeMinutes),
                        PendingIntent.getBroadcast(context, 1, snooze,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, notification.build());
    }
}
