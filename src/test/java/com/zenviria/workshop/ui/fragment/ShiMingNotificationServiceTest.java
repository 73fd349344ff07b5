/*
 * Follows a reminder from the memo editor to the posted notification. The test opens
 * MemoMainActivity, adds a list with two rows in NewAddLifeListFragment and sets a reminder on
 * each row through its dialog. It checks that AlarmManager holds one RTC_WAKEUP alarm per row, set
 * for the next whole hour. It then hands one alarm's saved intent straight to
 * ShiMingNotificationService and reads the notification that the service posts.
 */
package com.zenviria.workshop.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.dao.SqlEnu;
import com.zenviria.workshop.newui.home.memo.MemoHomeFragment;
import com.zenviria.workshop.newui.home.memo.MemoMainActivity;
import com.zenviria.workshop.ui.fragment.data.NewAddLifeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ShiMingNotificationServiceTest {

    /**
     * SqlEnu keeps its database helper in the static field helper_local, which outlives a single
     * test; clearing it by reflection keeps it from carrying over from an earlier test.
     */
    @Before
    public void freshDatabase() throws Exception {
        Field helper = SqlEnu.class.getDeclaredField("helper_local");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Advances the main looper clock by one second and runs whatever is due, so fragment
     * transactions and posted work finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void rowReminderSchedulesAnAlarmThatPostsTheNotification() {
        Context app = RuntimeEnvironment.getApplication();
        MemoMainActivity activity = Robolectric.buildActivity(MemoMainActivity.class,
                new Intent(app, MemoMainActivity.class)).setup().get();
        idle();
        activity.getSupportFragmentManager().findFragmentByTag(MemoHomeFragment.class.getName())
                .requireView().findViewById(R.id.mFloatingActionButtonText).performClick();
        idle();
        View editor = activity.getSupportFragmentManager()
                .findFragmentByTag(NewAddLifeListFragment.class.getName()).requireView();
        ((EditText) editor.findViewById(R.id.userToDoDescription)).setText("周末");
        EditText input = editor.findViewById(R.id.et_show_msg);
        input.setText("买牛奶");
        // Each tap on the sure button adds the current text as a new row; the text is then
        // replaced for the second row.
        editor.findViewById(R.id.mSureCardView).performClick();
        input.setText("买面包");
        editor.findViewById(R.id.mSureCardView).performClick();
        idle();

        // Each row keeps its own reminder.
        RecyclerView rows = editor.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < 2; i++) {
            // Each row's tip icon opens a reminder dialog, and confirming it schedules that row's
            // alarm, so two rows give two alarms.
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.mTip).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.mSureCardView).performClick();
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // The dialog proposes the next whole hour.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "买牛奶".equals(shadowOf(a.operation).getSavedIntent()
                        .getStringExtra(ShiMingNotificationService.TODOTEXT)))
                .findFirst().get();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Compared in whole seconds, so only the second of the trigger time has to match.
        assertEquals(next.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isServiceIntent());
        int flags = shadowOf(operation).getFlags();
        // Masks the flags so only these two bits are checked; other flags on the PendingIntent are
        // allowed.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                flags & (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        assertTrue(new LifeListItemBeanDaoDt().getAll().get(0).getMHasReminder());

        Intent fired = shadowOf(operation).getSavedIntent();
        assertEquals(ShiMingNotificationService.class.getName(), fired.getComponent().getClassName());
        // The shadow AlarmManager only records alarms, so the service is set up here and its
        // onHandleIntent gets the intent the alarm holds.
        Robolectric.setupService(ShiMingNotificationService.class).onHandleIntent(fired);

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The notification title comes from the list description, and its text comes from the row.
        assertEquals("周末", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("买牛奶", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
