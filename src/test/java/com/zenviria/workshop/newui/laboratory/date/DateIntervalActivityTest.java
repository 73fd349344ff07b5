/*
 * Drives the date interval screen. Two moments are picked through a dialog, then the span texts,
 * the locked extras, the swap button, the quick fills, the history, the birth-date readouts and
 * poster sharing are checked. The default time zone is fixed before each test and restored after
 * it, and every picker confirm is followed by an idle so that posted updates land. Extras stay
 * masked until the reward flow runs MediationRewardActivity; the unlock lasts only for that
 * activity, while the birth date is kept.
 */
package com.zenviria.workshop.newui.laboratory.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Date interval (lab item 3): the span between two moments, and the gated birth, workday and history extras. */
@RunWith(RobolectricTestRunner.class)
public class DateIntervalActivityTest {

    private TimeZone saved;

    /** A zone without daylight saving, so whole days stay 24 hours. */
    @Before
    public void fixTimeZone() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreTimeZone() {
        // Restores the saved zone so that later tests in the same JVM see the usual default.
        TimeZone.setDefault(saved);
    }

    private static DateIntervalActivity open() {
        return LabScreens.start(DateIntervalActivity.class, 3, "日期间隔");
    }

    private static String text(DateIntervalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Month m is 1-based here and is shifted to the DatePicker's 0-based month before the confirm.
     */
    private static void pick(DateIntervalActivity a, int field, int y, int m, int d, int hour, int minute) {
        a.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(y, m - 1, d);
        TimePicker time = dialog.findViewById(R.id.time_picker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the dialog's watch-ad button, checks that the started activity is
     * MediationRewardActivity, runs it through setup, and idles so its reward reaches this screen.
     */
    private static void watchRewardVideo(DateIntervalActivity a) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoPickedMoments_giveTheSpanInEveryUnit_evenWhenSwapped() {
        DateIntervalActivity a = open();
        assertEquals("日期间隔", a.getSupportActionBar().getTitle().toString());
        pick(a, R.id.tv_start_time, 2024, 1, 1, 8, 0);
        pick(a, R.id.tv_end_time, 2025, 2, 4, 10, 30);
        assertEquals("2024-01-01 08:00", text(a, R.id.tv_start_time));
        // 2024 is a leap year: 366 days to 2025-01-01 plus 34 to 2025-02-04 gives 400 days, with 2
        // h 30 min left over.
        assertEquals("400 天", text(a, R.id.tv_result_hero));
        // 400 × 24 + 2 = 9602 hours, and 9602 × 60 + 30 = 576150 minutes.
        assertEquals("9602 小时 · 576150 分钟\n其中零头 2 小时 30 分钟", text(a, R.id.tv_result_sub));
        assertEquals("400 天", text(a, R.id.day_show));
        // Months count as 30 days: 400 = 13 × 30 + 10.
        assertEquals("13 月 10 天", text(a, R.id.month_show));
        // Years count as 365 days: 400 = 365 + 30 + 5, which gives 1 year, 1 month and 5 days.
        assertEquals("1 年 1 月 5 天", text(a, R.id.year_show));
        assertEquals("9602 小时 30 分钟", text(a, R.id.hour_show));
        assertEquals("576150 分钟", text(a, R.id.minute_show));
        // Locked: the extras stay covered and are not worked out.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mask_date_vip).getVisibility());
        assertEquals("工作日统计：先完成日期间隔计算", text(a, R.id.tv_workday));

        a.findViewById(R.id.btn_swap).performClick();
        assertEquals("2025-02-04 10:30", text(a, R.id.tv_start_time));
        assertEquals("400 天", text(a, R.id.tv_result_hero));
        // Swapped ends give a span of the same size, marked as ending before it starts.
        assertTrue(text(a, R.id.tv_result_sub).startsWith("（结束早于开始）9602 小时"));
    }

    @Test
    public void quickFills_setOneEndAtWholeMinutes() {
        DateIntervalActivity a = open();
        a.findViewById(R.id.btn_quick_today).performClick();
        assertEquals("已填充快捷时间", ShadowToast.getTextOfLatestToast());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime()) + " 00:00",
                text(a, R.id.tv_start_time));
        // With only one end set, no result is shown.
        assertEquals("", text(a, R.id.tv_result_hero));

        a.findViewById(R.id.btn_quick_week).performClick();
        a.findViewById(R.id.btn_quick_now).performClick();
        // The week fill and the now fill set ends exactly 7 days apart: 7 × 24 = 168 hours and 168
        // × 60 = 10080 minutes, so no remainder line follows.
        assertEquals("7 天", text(a, R.id.tv_result_hero));
        assertEquals("168 小时 · 10080 分钟", text(a, R.id.tv_result_sub));
    }

    @Test
    public void extrasAreGated_rewardVideoUnlocksWorkdaysBirthHistoryAndPoster() {
        DateIntervalActivity a = open();
        a.findViewById(R.id.btn_share_poster).performClick();
        // Sharing the poster while locked opens the reward dialog titled for that feature.
        assertEquals("解锁「分享海报」", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rewardDialogTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        pick(a, R.id.tv_start_time, 2024, 1, 1, 8, 0);
        pick(a, R.id.tv_end_time, 2025, 2, 4, 10, 30);
        a.findViewById(R.id.btn_history).performClick();
        watchRewardVideo(a);
        assertEquals(View.GONE, a.findViewById(R.id.mask_date_vip).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_date_vip_tag).getVisibility());
        // 287 + 114 = 401, one more than the 400-day span, which matches counting both end dates
        // inclusively.
        assertEquals("工作日统计：工作日 287 天 · 周末 114 天", text(a, R.id.tv_workday));

        a.findViewById(R.id.btn_history).performClick();
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first history item records the interval picked above.
        assertEquals("2024-01-01 08:00 → 2025-02-04 10:30 · 400天", shadowOf(history).getItems()[0].toString());

        a.findViewById(R.id.tv_birth_date).performClick();
        AlertDialog birth = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) shadowOf(birth).getView()).updateDate(1995, 5, 15);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker was given month 5, which is June when counted from 0, so it is shown as 06.
        assertEquals("1995年06月15日", text(a, R.id.tv_birth_date));
        assertTrue(text(a, R.id.tv_zodiac_fun).startsWith("属相：猪 · 虚岁约 "));
        // Life progress and the birthday countdown depend on today's date, so only their wording
        // is matched.
        assertTrue(text(a, R.id.tv_life_progress_label).matches("人生进度：已走过 \\d+ 天 · 约 \\d+%（按 80 岁估算）"));
        assertTrue(text(a, R.id.tv_anniversary).matches("纪念日：距下次生日还有 \\d+ 天（将满 \\d+ 岁）"));

        a.findViewById(R.id.btn_share_poster).performClick();
        // The poster is made asynchronously, so the test waits until a chooser has been started.
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri poster = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points to a file named date_interval.png.
        assertTrue(poster.getPath().endsWith("date_interval.png"));

        // The birth date is kept; the unlock is not.
        DateIntervalActivity again = open();
        assertEquals("1995年06月15日", text(again, R.id.tv_birth_date));
        assertEquals(View.VISIBLE, again.findViewById(R.id.mask_date_vip).getVisibility());
    }
}
