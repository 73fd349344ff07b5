package com.zenviria.workshop.newui.laboratory.quitsmoking;

/**
 * Computed snapshot for UI and sharing — derived from profile + daily records.
 */
@SuppressWarnings("unused")
public class QuitSmokingStats {
    /**
     * Wall-clock millis when user started / restarted streak.
     */
    public long streakStartMillis;
    /**
     * Elapsed duration since streakStartMillis.
     */
    public long elapsedMillis;
    /**
     * Display days: floor(elapsedMillis / 86_400_000).
     */
    public int displayDays;
    /**
     * Total hours elapsed since streak start.
     */
    public int totalHours;
    /**
     * Minutes remainder inside the current hour.
     */
    public int totalMinutesInHour;
    /**
     * Inclusive calendar days from streak start day through today, at least 1.
     */
    public int streakCalendarDays;

    /**
     * Totals are summed over every calendar day of the streak, today included.
     */
    public int cigarettesAvoided;
    public double moneySavedYuan;
    public double tarAvoidedMg;
    public double nicotineAvoidedMg;

    public String stageTitle;
    public String dailyEncourageLine;
}
