/*
 * Holds the settings and running totals of a quit-smoking profile. These are the chosen mode,
 * start times in milliseconds, baseline consumption, price per cigarette, reason, best streak,
 * last relapse time and a share quote. QuitSmokingProfileBeanDao stores each field in one column
 * of quit_smoking_profile, where reason and shareQuote are the only nullable ones.
 */
package com.zenviria.workshop.dao;

public class QuitSmokingProfileBean {
    /**
     * Values for mode. A bean made with the no-argument constructor has mode 0, which equals
     * MODE_COLD_TURKEY.
     */
    public static final int MODE_COLD_TURKEY = 0;
    public static final int MODE_REDUCE = 1;
    /**
     * A fixed key value. The profile table's _id is INTEGER PRIMARY KEY and the DAO binds any
     * non-null id, so setting id to this value writes the row with _id 1.
     */
    public static final long SINGLE_PROFILE_ID = 1L;

    /**
     * Null until inserted or set explicitly; after insert the DAO writes the row id back here.
     */
    private Long id;

    private int mode;
    private long streakStartMillis;
    private long journeyStartMillis;
    private int baselineCigarettesPerDay;
    /**
     * Kept in a REAL column, so fractional prices keep their decimals.
     */
    private double pricePerCigarette;
    private String reason;
    private int bestStreakDays;
    /**
     * A primitive in a NOT NULL column, so it can never be null; a new bean holds 0 until it is
     * set.
     */
    private long lastRelapseAtMillis;
    private String shareQuote;

    /**
     * Used by the DAO's readEntity, which passes column values in this exact order.
     */
    public QuitSmokingProfileBean(Long id, int mode, long streakStartMillis, long journeyStartMillis,
            int baselineCigarettesPerDay, double pricePerCigarette, String reason, int bestStreakDays,
            long lastRelapseAtMillis, String shareQuote) {
        this.id = id;
        this.mode = mode;
        this.streakStartMillis = streakStartMillis;
        this.journeyStartMillis = journeyStartMillis;
        this.baselineCigarettesPerDay = baselineCigarettesPerDay;
        this.pricePerCigarette = pricePerCigarette;
        this.reason = reason;
        this.bestStreakDays = bestStreakDays;
        this.lastRelapseAtMillis = lastRelapseAtMillis;
        this.shareQuote = shareQuote;
    }

    /**
     * Leaves every number at 0 and both strings null.
     */
    public QuitSmokingProfileBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getStreakStartMillis() {
        return this.streakStartMillis;
    }

    public void setStreakStartMillis(long streakStartMillis) {
        this.streakStartMillis = streakStartMillis;
    }

    public long getJourneyStartMillis() {
        return this.journeyStartMillis;
    }

    public void setJourneyStartMillis(long journeyStartMillis) {
        this.journeyStartMillis = journeyStartMillis;
    }

    public int getBaselineCigarettesPerDay() {
        return this.baselineCigarettesPerDay;
    }

    public void setBaselineCigarettesPerDay(int baselineCigarettesPerDay) {
        this.baselineCigarettesPerDay = baselineCigarettesPerDay;
    }

    public double getPricePerCigarette() {
        return this.pricePerCigarette;
    }

    public void setPricePerCigarette(double pricePerCigarette) {
        this.pricePerCigarette = pricePerCigarette;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getBestStreakDays() {
        return this.bestStreakDays;
    }

    public void setBestStreakDays(int bestStreakDays) {
        this.bestStreakDays = bestStreakDays;
    }

    public long getLastRelapseAtMillis() {
        return this.lastRelapseAtMillis;
    }

    public void setLastRelapseAtMillis(long lastRelapseAtMillis) {
        this.lastRelapseAtMillis = lastRelapseAtMillis;
    }

    public String getShareQuote() {
        return this.shareQuote;
    }

    public void setShareQuote(String shareQuote) {
        this.shareQuote = shareQuote;
    }

}
