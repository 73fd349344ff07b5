/*
 * Holds one daily entry for a profile: a relapse flag, a cigarette count and an optional note,
 * keyed by profileId and dateKey. QuitSmokingDailyRecordBeanDao maps each field to a column and
 * allows at most one row per profileId and dateKey pair.
 */
package com.zenviria.workshop.dao;

public class QuitSmokingDailyRecordBean {
    /**
     * Null until the row is inserted; the DAO then stores the generated row id here.
     */
    private Long id;
    private long profileId;
    private int dateKey;
    private boolean hadRelapse;
    private int cigarettesSmoked;
    /**
     * The only nullable column; a null note is written as SQL NULL.
     */
    private String note;

    /**
     * Argument order matches the column order that the DAO's readEntity passes in.
     */
    public QuitSmokingDailyRecordBean(Long id, long profileId, int dateKey, boolean hadRelapse, int cigarettesSmoked,
            String note) {
        this.id = id;
        this.profileId = profileId;
        this.dateKey = dateKey;
        this.hadRelapse = hadRelapse;
        this.cigarettesSmoked = cigarettesSmoked;
        this.note = note;
    }

    public QuitSmokingDailyRecordBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getProfileId() {
        return this.profileId;
    }

    public void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public int getDateKey() {
        return this.dateKey;
    }

    public void setDateKey(int dateKey) {
        this.dateKey = dateKey;
    }

    public boolean getHadRelapse() {
        return this.hadRelapse;
    }

    public void setHadRelapse(boolean hadRelapse) {
        this.hadRelapse = hadRelapse;
    }

    public int getCigarettesSmoked() {
        return this.cigarettesSmoked;
    }

    public void setCigarettesSmoked(int cigarettesSmoked) {
        this.cigarettesSmoked = cigarettesSmoked;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
