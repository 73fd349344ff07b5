/*
 * Turns a quit-smoking profile and a list of daily records into one QuitSmokingStats snapshot.
 * Elapsed fields come from raw milliseconds, and streak length comes from calendar dates in the
 * given zone. Cigarettes avoided add up, day by day, the baseline minus what was smoked, and
 * money, tar and nicotine scale from that total. A null profile returns a snapshot with every
 * field left at zero or null.
 */
package com.zenviria.workshop.newui.laboratory.quitsmoking;

import com.zenviria.workshop.dao.QuitSmokingDailyRecordBean;
import com.zenviria.workshop.dao.QuitSmokingProfileBean;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges profile + ledger into {@link QuitSmokingStats}.
 */
@SuppressWarnings("unused")
public final class QuitSmokingStatsCalculator {

    /**
     * Simplified per-cigarette tar and nicotine estimates, in mg.
     */
    private static final double TAR_PER_CIG = 10.0;
    private static final double NIC_PER_CIG = 1.0;

    private QuitSmokingStatsCalculator() {
    }

    public static QuitSmokingStats compute(
            QuitSmokingProfileBean profile,
            List<QuitSmokingDailyRecordBean> ledger,
            long nowMillis,
            ZoneId zone
    ) {
        QuitSmokingStats out = new QuitSmokingStats();

        if (profile == null) {
            return out;
        }

        out.streakStartMillis = profile.getStreakStartMillis();
        // A streak start in the future is clamped to zero elapsed time instead of a negative
        // value.
        out.elapsedMillis = Math.max(0L, nowMillis - profile.getStreakStartMillis());
        // For example, 90,061,000 ms (1 d 1 h 1 m 1 s) gives displayDays 1, totalHours 25 and
        // totalMinutesInHour 1.
        out.displayDays = (int) (out.elapsedMillis / 86_400_000L);
        out.totalHours = (int) (out.elapsedMillis / 3_600_000L);
        out.totalMinutesInHour = (int) ((out.elapsedMillis % 3_600_000L) / 60_000L);

        LocalDate start = QuitSmokingDateUtils.toLocalDate(profile.getStreakStartMillis(), zone);
        // "Today" comes from the system clock in the zone, not from nowMillis.
        LocalDate today = LocalDate.now(zone);
        // The day count is inclusive, so a start yesterday gives 2. A start after today gives 0 or
        // less and is raised to 1.
        out.streakCalendarDays = (int) (ChronoUnit.DAYS.between(start, today) + 1L);
        if (out.streakCalendarDays < 1) {
            out.streakCalendarDays = 1;
        }

        Map<Integer, QuitSmokingDailyRecordBean> byDate = new HashMap<>();
        if (ledger != null) {
            for (QuitSmokingDailyRecordBean rec : ledger) {
                // If two records share a dateKey, the later one in the list wins.
                byDate.put(rec.getDateKey(), rec);
            }
        }

        int baseline = Math.max(0, profile.getBaselineCigarettesPerDay());
        int avoided = 0;
        // Each calendar day from start through today is visited, and days with no record count as
        // zero smoked. With a baseline of 20 and records of 5, none and 25, the total is 15 + 20 +
        // 0 = 35. A start after today runs no iterations.
        for (LocalDate d = start; !d.isAfter(today); d = d.plusDays(1)) {
            int key = QuitSmokingDateUtils.toDateKey(d);
            QuitSmokingDailyRecordBean rec = byDate.get(key);
            int smoked = rec == null ? 0 : Math.max(0, rec.getCigarettesSmoked());
            // A day smoked over the baseline adds zero rather than subtracting.
            avoided += Math.max(0, baseline - smoked);
        }
        out.cigarettesAvoided = avoided;
        out.moneySavedYuan = avoided * profile.getPricePerCigarette();
        out.tarAvoidedMg = avoided * TAR_PER_CIG;
        out.nicotineAvoidedMg = avoided * NIC_PER_CIG;

        out.stageTitle = titleForStreakDays(out.streakCalendarDays);
        out.dailyEncourageLine = encourageForStreak(out.streakCalendarDays);
        return out;
    }

    /**
     * The stage label changes at 1, 2–3, 4–7, 8–30, 31–100 and above 100 days.
     */
    private static String titleForStreakDays(int days) {
        if (days <= 0) return "启程者";
        if (days == 1) return "第一天 · 启程者";
        if (days <= 3) return "新手坚持者";
        if (days <= 7) return "7 日挑战者";
        if (days <= 30) return "进阶自律者";
        if (days <= 100) return "里程碑行者";
        return "百日强者";
    }

    /**
     * The encouragement changes at up to 1, 2–7, 8–30 and above 30 days.
     */
    private static String encourageForStreak(int days) {
        if (days <= 1) return "今天的你，比昨天少依赖一点点。";
        if (days <= 7) return "一周之内，每一小时都算数。";
        if (days <= 30) return "你在重写自己的习惯，这很了不起。";
        return "你已经走了很远，值得被自己看见。";
    }
}
