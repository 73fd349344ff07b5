/*
 * Sets a reminder on NotifySelfActivity and follows it through AlarmManager, NotifySelfReceiver
 * and NotificationManager. The flow is: exact alarm at the chosen minute, then the notification
 * with its snooze action, then a new alarm about ten minutes later. A blank text sets no alarm.
 * The static nextTime rule moves a time that is already reached today to tomorrow.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Remind yourself (lab item 24): a text at a time, a notification then, snooze. */
@RunWith(RobolectricTestRunner.class)
public class NotifySelfActivityTest {

    @Test
    public void remindsAtTheChosenTimeAndSnoozes() throws Exception {
        // Exact alarms are allowed here, so the screen can schedule one. The later assertion
        // requires an exact window.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NotifySelfActivity screen = LabScreens.start(NotifySelfActivity.class, 24, "提醒自己");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);

        // The TimePicker holds only hour and minute, so seconds and milliseconds are zeroed to
        // match the trigger time. If the run is past 23:00, the hour wraps and both this Calendar
        // and nextTime land on tomorrow.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ((EditText) screen.findViewById(R.id.et_notify_text)).setText("喝水");
        TimePicker time = screen.findViewById(R.id.tp_notify_time);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        ((Spinner) screen.findViewById(R.id.sp_notify_snooze)).setSelection(1);
        screen.findViewById(R.id.btn_notify_set).performClick();

        // %tm-%<td %<tH:%<tM formats month-day hour:minute, and each %< reuses the same Calendar
        // argument.
        assertEquals(String.format("将在 %tm-%<td %<tH:%<tM 提醒：喝水", at),
                ((TextView) screen.findViewById(R.id.tv_notify_status)).getText().toString());
        // getNextScheduledAlarm removes this alarm, so the later peek can only see the snooze
        // alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());

        // Firing the alarm's PendingIntent broadcasts to the receiver. Idling the main looper
        // delivers it before the notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(NotifySelfReceiver.NOTIFICATION_ID);
        assertEquals("喝水", shadowOf(shown).getContentText().toString());
        assertEquals("自我提醒", notifications.getNotificationChannel(shown.getChannelId()).getName().toString());
        assertEquals("10 分钟后再提醒", shown.actions[0].title.toString());

        // The wall-clock time is taken before snoozing. The new trigger should be about 600,000 ms
        // later, and the 5 s tolerance covers time spent running the test.
        long snoozed = System.currentTimeMillis();
        shown.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Snoozing removes the current notification.
        assertNull(shadowOf(notifications).getNotification(NotifySelfReceiver.NOTIFICATION_ID));
        long again = alarms.peekNextScheduledAlarm().getTriggerAtMs() - snoozed;
        assertTrue(String.valueOf(again), Math.abs(again - 10 * 60_000L) < 5_000);
    }

    @Test
    public void emptyTextSetsNoReminder() {
        NotifySelfActivity screen = LabScreens.start(NotifySelfActivity.class, 24, "提醒自己");
        ((EditText) screen.findViewById(R.id.et_notify_text)).setText("   ");
        screen.findViewById(R.id.btn_notify_set).performClick();

        assertEquals("请先输入提醒内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void aTimeAlreadyPastTodayMeansTomorrow() {
        // At 22:30:15 on 31 March, 23:05 is still ahead the same day. 22:30 has already passed by
        // 15 s, so it becomes 22:30 on 1 April, crossing the month end, and the seconds are
        // dropped.
        Calendar now = new GregorianCalendar(2024, Calendar.MARCH, 31, 22, 30, 15);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 31, 23, 5).getTime(),
                NotifySelfActivity.nextTime(now, 23, 5).getTime());
        assertEquals(new GregorianCalendar(2024, Calendar.APRIL, 1, 22, 30).getTime(),
                NotifySelfActivity.nextTime(now, 22, 30).getTime());
    }
}
