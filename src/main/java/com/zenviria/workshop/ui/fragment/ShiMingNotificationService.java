/*
 * Posts one high-importance notification for each intent this service receives, working on the
 * IntentService worker thread. onHandleIntent reads two string extras, gets a channel id from
 * createNotificationChannel, and builds a notification whose tap opens WorkShopMainActivity and
 * whose dismissal starts DeleteNotificationService. The fixed id passed to notify means each new
 * notification replaces the one before it.
 */
package com.zenviria.workshop.ui.fragment;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.WorkShopMainActivity;

public class ShiMingNotificationService  extends IntentService {
    private static final String ONGOING_NOTIFICATION_CHANNEL = "ongoing_notification_channel";
    public static final String TODOTEXT = "com.zenviria.workshop.title";
    public static final String TODOTEXT_DETAIL = "com.zenviria.workshop.detail";
    private Context mContext;

    private String mDetail;
    private String mTodoText;

    public static final String TODOUUID = "com.zenviria.workshop.uuid";

    public ShiMingNotificationService() {
        super("ShiMingNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        mTodoText = intent.getStringExtra(TODOTEXT);
        mDetail = intent.getStringExtra(TODOTEXT_DETAIL);

        LogUtils.Sming(" TodoNotifier onHandleIntent called  mTodoText " + mTodoText);
        NotificationManager detectorNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Both PendingIntents below use request code 0 and carry no extras, so every call produces
        // matching PendingIntents for the same targets.
        Intent intents = new Intent(this, WorkShopMainActivity.class);
        Intent deleteIntent = new Intent(this, DeleteNotificationService.class);

        // Runs on every intent; on API 26+ re-registering an existing channel id keeps the
        // importance the channel was first created with.
        String chanelid = createNotificationChannel("my_channel_ID","my_channel_NAME",
                NotificationManager.IMPORTANCE_HIGH);

        //build the notification object with the data to be shown
        //建立Notification + 显示通知 （优先级：importance）高低
        Notification notificationBuilder =
                new NotificationCompat.Builder(this,chanelid)
                .setContentTitle(mDetail)
                .setContentText(mTodoText)
                        .setSmallIcon(R.mipmap.new_bg_logo)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intents, PendingIntent.FLAG_IMMUTABLE))
                        .setDeleteIntent(PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true).
                        setWhen(System.currentTimeMillis()).build();

        detectorNotificationManager.notify(16657,notificationBuilder);
    }

    // Channels exist only from API 26 on; older versions get a null channel id
    private String createNotificationChannel(
            String channelId, String channelName, int importance) {

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel =
                    new NotificationChannel(channelId, channelName, importance);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            return channelId;
        } else {
            // NotificationCompat.Builder accepts a null channel id and ignores it below API 26.
            return null;
        }
    }
}
