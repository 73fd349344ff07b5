/*
 * Robolectric tests for the three screens the quit-smoking dashboard opens: the health timeline,
 * the daily history and the craving helper. Rather than going through the setup form, the tests
 * write a profile and daily records directly through QuitSmokingRepository. openFromDashboard then
 * taps the dashboard button, checks which screen it targets, and starts that screen with the very
 * intent the dashboard sent. Both tables are emptied before each test because the database
 * outlives a test.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.DaoSession;
import com.zenviria.workshop.dao.GreenDaoHelper;
import com.zenviria.workshop.dao.QuitSmokingDailyRecordBean;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** The screens the quit-smoking dashboard opens: health timeline, daily history, craving helper. */
@RunWith(RobolectricTestRunner.class)
public class QuitSmokingScreensTest {

    /**
     * Used only to seed data; the screens under test read it back themselves.
     */
    private final QuitSmokingRepository repository = new QuitSmokingRepository();

    @Before
    public void clearQuitSmokingTables() {
        DaoSession session = GreenDaoHelper.getInstance().getDaoSession();
        session.getQuitSmokingProfileBeanDao().deleteAll();
        session.getQuitSmokingDailyRecordBeanDao().deleteAll();
    }

    /**
     * The journey start is set equal to the streak start, so the seeded profile has never
     * relapsed.
     */
    private void profile(long streakStartMillis, int baseline, double price, String reason) {
        QuitSmokingProfileBean p = new QuitSmokingProfileBean();
        p.setStreakStartMillis(streakStartMillis);
        p.setJourneyStartMillis(streakStartMillis);
        p.setBaselineCigarettesPerDay(baseline);
        p.setPricePerCigarette(price);
        p.setReason(reason);
        repository.insertOrReplaceProfile(p);
    }

    /**
     * dateKey is the day written as a yyyyMMdd integer, such as 20240305, which the history shows
     * as day "05" of March 2024.
     */
    private void daily(int dateKey, boolean relapse, int cigs, String note) {
        QuitSmokingDailyRecordBean d = new QuitSmokingDailyRecordBean();
        d.setProfileId(1L);
        d.setDateKey(dateKey);
        d.setHadRelapse(relapse);
        d.setCigarettesSmoked(cigs);
        d.setNote(note);
        repository.insertOrReplaceDaily(d);
    }

    /** Opens the dashboard and taps the button; the screen starts with the Intent the dashboard gives. */
    private <T extends Activity> T openFromDashboard(int button, Class<T> screen) {
        Activity home = LabScreens.start(QuitSmokingHomeActivity.class, 1019, "戒烟助手");
        home.findViewById(button).performClick();
        // The component check proves the button targets the expected screen; building that screen
        // from the same intent passes along any extras the dashboard set.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void health_marksTheMilestonesTheStreakHasReached() {
        // A streak of 73 hours passes the 72-hour milestone, the fifth of eight, but not the next
        // one at about 2 weeks; the bar counts 100 per milestone, so it reads 500 of 800.
        profile(System.currentTimeMillis() - Duration.ofHours(73).toMillis(), 20, 1, "");
        QuitSmokingHealthActivity a = openFromDashboard(R.id.btn_health, QuitSmokingHealthActivity.class);
        assertEquals("已达成 5/8 里程碑", text(a.getWindow().getDecorView(), R.id.tv_health_progress));
        ProgressBar bar = a.findViewById(R.id.pb_health_progress);
        assertEquals(500, bar.getProgress());
        assertEquals(800, bar.getMax());
        assertEquals("太棒了！已完成 5 个里程碑，继续加油 💪", text(a.getWindow().getDecorView(), R.id.tv_health_encourage));

        LinearLayout rows = a.findViewById(R.id.ll_health_root);
        // The list holds one leading child, the eight milestone rows and one trailing child, so
        // child 5 is the fifth milestone and child 6 the sixth.
        assertEquals(1 + 8 + 1, rows.getChildCount());
        assertEquals("约 72 小时", text(rows.getChildAt(5), R.id.tv_milestone_title));
        assertEquals("✅ 已达成", text(rows.getChildAt(5), R.id.tv_milestone_status));
        assertEquals("约 2 周", text(rows.getChildAt(6), R.id.tv_milestone_title));
        assertEquals("⏳ 待达成", text(rows.getChildAt(6), R.id.tv_milestone_status));
    }

    @Test
    public void health_andHistory_withoutAProfile_showNothingReached() {
        // Started with no intent extras and with empty tables, both screens must fall back to
        // their nothing-yet state.
        QuitSmokingHealthActivity health = Robolectric.buildActivity(QuitSmokingHealthActivity.class).setup().get();
        assertEquals("已达成 0/8 里程碑", text(health.getWindow().getDecorView(), R.id.tv_health_progress));
        assertEquals("坚持就是胜利，每一天都在变好 🌱", text(health.getWindow().getDecorView(), R.id.tv_health_encourage));

        QuitSmokingHistoryActivity history = Robolectric.buildActivity(QuitSmokingHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.scroll_content).getVisibility());
    }

    @Test
    public void history_listsDaysNewestFirst_byKind() {
        profile(System.currentTimeMillis(), 20, 1, "");
        // The records are inserted out of date order, and the list must still come out newest
        // first. 0305 has a relapse, so it shows as a relapse. 0304 smoked 0, so it shows as
        // smoke-free with its empty note hidden. 0303 smoked 4, so it shows as a plain record.
        daily(20240303, false, 4, null);
        daily(20240305, true, 2, "聚会");
        daily(20240304, false, 0, "");
        QuitSmokingHistoryActivity a = openFromDashboard(R.id.btn_history, QuitSmokingHistoryActivity.class);

        LinearLayout rows = a.findViewById(R.id.ll_history_root);
        assertEquals(3, rows.getChildCount());
        View relapse = rows.getChildAt(0);
        assertEquals("05", text(relapse, R.id.tv_history_day));
        assertEquals("3月 2024", text(relapse, R.id.tv_history_month));
        assertEquals("2 支", text(relapse, R.id.tv_history_cigs));
        assertEquals("复吸", text(relapse, R.id.tv_history_status));
        assertEquals("聚会", text(relapse, R.id.tv_history_note));
        assertEquals("无烟", text(rows.getChildAt(1), R.id.tv_history_status));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_history_note).getVisibility());
        assertEquals("4 支", text(rows.getChildAt(2), R.id.tv_history_cigs));
        assertEquals("记录", text(rows.getChildAt(2), R.id.tv_history_status));
    }

    @Test
    public void craving_remindsTheReasonAndGains_countsDownAndOffersTips() {
        // Midnight ten days ago counts as 11 days, so 11 × 20 = 220 cigarettes are avoided and
        // 220.00 is saved at a price of 1.
        long tenDaysAgo = LocalDate.now().minusDays(10).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        profile(tenDaysAgo, 20, 1, "为了孩子");
        QuitSmokingCravingActivity a = openFromDashboard(R.id.btn_craving, QuitSmokingCravingActivity.class);
        View root = a.getWindow().getDecorView();
        assertEquals("为了孩子", text(root, R.id.tv_craving_reason));
        assertEquals("本轮已坚持 11 天 · 少抽 220 支 · 省下 220.00 元", text(root, R.id.tv_craving_streak));

        // The countdown starts at five minutes. One idle second shows 04:59, and after five more
        // minutes the timer text becomes the success message.
        assertEquals("05:00", text(root, R.id.tv_craving_timer));
        a.findViewById(R.id.btn_craving_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("04:59", text(root, R.id.tv_craving_timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("烟瘾过去了，你做到了！", text(root, R.id.tv_craving_timer));

        String[] tips = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.quit_smoking_craving_tips);
        // The first tip in the array shows at start, and each button press advances to the next
        // one.
        assertEquals(tips[0], text(root, R.id.tv_craving_tip));
        a.findViewById(R.id.btn_craving_tip).performClick();
        assertEquals(tips[1], text(root, R.id.tv_craving_tip));
    }
}
