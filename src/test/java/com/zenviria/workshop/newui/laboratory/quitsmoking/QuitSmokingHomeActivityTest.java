/*
 * Robolectric tests for the quit-smoking home screen, driven only through its own form and
 * dialogs. setUp picks a start day in the date dialog and fills the baseline, price and reason.
 * record fills and saves the daily-record or relapse dialog. The dashboard figures checked after
 * each step follow from the start day, the baseline per day and the price. The database outlives a
 * test, so the @Before method empties both quit-smoking tables first.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.dao.DaoSession;
import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.LocalDate;

/** Quit smoking (lab item 1019): the profile, the live dashboard, daily records, relapse and the gated extra-life view. */
@RunWith(RobolectricTestRunner.class)
public class QuitSmokingHomeActivityTest {

    /** The quit-smoking tables belong to these screens alone; the database outlives a test. */
    @Before
    public void clearQuitSmokingTables() {
        // GreenDaoHelper is reached through getInstance, and its session persists across tests;
        // without these deletes, a profile from an earlier test would skip the setup form.
        DaoSession session = GreenDaoHelper.getInstance().getDaoSession();
        session.getQuitSmokingProfileBeanDao().deleteAll();
        session.getQuitSmokingDailyRecordBeanDao().deleteAll();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private QuitSmokingHomeActivity open() {
        QuitSmokingHomeActivity a = LabScreens.start(QuitSmokingHomeActivity.class, 1019, "戒烟助手");
        // Idling runs the work the screen posted while it started, so its first layout is settled
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Fills the setup form (start day picked in the date dialog, daysAgo before today) and saves it. */
    static void setUp(QuitSmokingHomeActivity a, int daysAgo, String baseline, String price, String reason) {
        a.findViewById(R.id.btn_pick_start).performClick();
        // The start-day button shows a DatePickerDialog, which is the latest dialog; updateDate
        // takes a zero-based month, hence the − 1.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button commits the date; idling then runs the screen's posted updates
        // before the fields are filled.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_baseline)).setText(baseline);
        ((EditText) a.findViewById(R.id.et_price)).setText(price);
        ((EditText) a.findViewById(R.id.et_reason)).setText(reason);
        // Idling after the save lets the dashboard replace the form before the caller asserts.
        a.findViewById(R.id.btn_save_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The button opens the record dialog. Its closing after save shows that the count and note
     * were accepted.
     */
    private static void record(QuitSmokingHomeActivity a, int button, String cigs, String note) {
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog_cigs)).setText(cigs);
        ((EditText) d.findViewById(R.id.et_dialog_note)).setText(note);
        d.findViewById(R.id.btn_dialog_record_save).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void newProfile_showsTheLiveDashboard_andDailyRecordsLowerTheSavings() throws Exception {
        QuitSmokingHomeActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_setup).getVisibility());
        // Saving the form while the count and price are empty only shows a toast and leaves the
        // form visible.
        a.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("请填写每日支数和单价", ShadowToast.getTextOfLatestToast());

        setUp(a, 0, "20", "1.5", "为了孩子");
        assertEquals(View.GONE, a.findViewById(R.id.layout_setup).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_dashboard).getVisibility());
        // Starting today counts as day 1, so 20 cigarettes are avoided, and 20 × 1.5 = 30.00 is
        // saved; the health line works out to 10 mg tar and 1 mg nicotine per cigarette.
        assertEquals("1 天", text(a, R.id.tv_big_days));
        assertEquals("第一天 · 启程者", text(a, R.id.tv_stage));
        assertEquals("20", text(a, R.id.tv_cigs));
        assertEquals("30.00", text(a, R.id.tv_money));
        assertEquals("约少摄入焦油 200 mg · 尼古丁 20 mg（估算）", text(a, R.id.tv_health_est));
        assertEquals("历史最佳连续 0 天 · 本轮第 1 天", text(a, R.id.tv_best));

        // Checking in raises the best streak from 0 to the current 1 day.
        a.findViewById(R.id.btn_checkin).performClick();
        assertEquals("历史最佳连续 1 天 · 本轮第 1 天", text(a, R.id.tv_best));
        // Logging 5 smoked today lowers the avoided count to 20 − 5 = 15 and the savings to 15 ×
        // 1.5 = 22.50.
        record(a, R.id.btn_log_today, "5", "饭后一支");
        assertEquals("15", text(a, R.id.tv_cigs));
        assertEquals("22.50", text(a, R.id.tv_money));

        // Sharing writes a PNG under the cache directory's images folder and sends it through the
        // FileProvider authority; bytes 1 to 3 of the PNG signature are ASCII "PNG".
        a.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", png.getAuthority());
        try (InputStream in = new FileInputStream(new File(a.getCacheDir(), "images/" + png.getLastPathSegment()))) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void pastStartDay_countsEveryDay_relapseRestartsButKeepsTheBest_editKeepsTheStreak() {
        QuitSmokingHomeActivity a = open();
        // A start day 10 days back counts both ends, giving 11 days and 11 × 20 = 220 cigarettes
        // avoided.
        setUp(a, 10, "20", "1", "");
        assertEquals("11 天", text(a, R.id.tv_big_days));
        assertEquals("进阶自律者", text(a, R.id.tv_stage));
        assertEquals("220", text(a, R.id.tv_cigs));

        // Editing changes the figures but not the streak.
        a.findViewById(R.id.btn_edit_profile).performClick();
        assertEquals("20", ((EditText) a.findViewById(R.id.et_baseline)).getText().toString());
        ((EditText) a.findViewById(R.id.et_baseline)).setText("10");
        a.findViewById(R.id.btn_save_profile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11 天", text(a, R.id.tv_big_days));
        assertEquals("110", text(a, R.id.tv_cigs));

        // A relapse restarts the round at day 1. The 3 smoked come off that day's 10, leaving 7,
        // and the best streak keeps the earlier 11 days.
        record(a, R.id.btn_relapse, "3", "聚会");
        assertEquals("1 天", text(a, R.id.tv_big_days));
        assertEquals("7", text(a, R.id.tv_cigs));
        assertEquals("历史最佳连续 11 天 · 本轮第 1 天", text(a, R.id.tv_best));
        // The stored profile's streak start is set to the same moment as its last relapse.
        assertEquals(new QuitSmokingRepository().loadProfile().getLastRelapseAtMillis(),
                new QuitSmokingRepository().loadProfile().getStreakStartMillis());
    }

    @Test
    public void extraLife_isForVipOrAfterTheRewardVideo() {
        QuitSmokingHomeActivity a = open();
        setUp(a, 10, "20", "1", "");
        // Without VIP, the button carries the lock label, and a click opens the reward gate
        // instead of the result.
        assertEquals("🔒  能多活多久（会员专属）", text(a, R.id.btn_extra_life));
        a.findViewById(R.id.btn_extra_life).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertEquals("解锁「能多活多久」", text(gate, R.id.rewardDialogTitle));

        gate.findViewById(R.id.btnWatchAd).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        // Building and idling the reward activity from the started intent completes the video
        // flow; the screen then shows the extra-life dialog, which is read as the latest dialog.
        Robolectric.buildActivity(MediationRewardActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // 220 cigarettes avoided x 11 minutes = 2420 minutes = 1 day 16 hours.
        Dialog life = ShadowDialog.getLatestDialog();
        assertEquals("1", text(life, R.id.tv_extra_life_days));
        assertEquals("≈ 1 天 16 小时", text(life, R.id.tv_extra_life_subtitle));
        assertEquals("根据你少抽的 220 支烟估算", text(life, R.id.tv_extra_life_basis));
        // At a price of 1 per cigarette, the 220 avoided cigarettes amount to ¥220.
        assertEquals("¥220", text(life, R.id.tv_extra_life_money));
        assertEquals("开始恢复", text(life, R.id.tv_extra_life_heart));
        assertEquals("≈ 多看了 1 次日出 🌅", text(life, R.id.tv_extra_life_compare));
        assertEquals("✨", text(life, R.id.tv_extra_life_emoji));
    }
}
