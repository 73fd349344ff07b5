/*
 * An IntentService whose only work, for every intent it receives, is to cancel notification id
 * 16657; the posting side must use that same id for the dismissal to clear anything.
 */
package com.zenviria.workshop.ui.fragment;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Runs when the user dismisses the reminder notification of ShiMingNotificationService, and
 * clears it (id 16657).
 */
public class DeleteNotificationService extends IntentService {

    public DeleteNotificationService() {
        super("DeleteNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(16657);
    }
}
