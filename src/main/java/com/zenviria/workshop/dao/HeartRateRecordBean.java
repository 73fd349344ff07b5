/*
 * A plain entity that HeartRateRecordBeanDao maps to one row: id is the primary key, and bpm and
 * createdAt are the stored values.
 */
package com.zenviria.workshop.dao;

/**
 * Entity for HEART_RATE_RECORD_BEAN: one heart rate measurement.
 */
public class HeartRateRecordBean {
    /**
     * Null until the row is inserted, when the DAO writes the new row id back through setId.
     */
    private Long id;
    //心率(次/分)
    private int bpm;
    //测量时间(毫秒)
    private long createdAt;

    /**
     * readEntity builds entities through this constructor, in column order.
     */
    public HeartRateRecordBean(Long id, int bpm, long createdAt) {
        this.id = id;
        this.bpm = bpm;
        this.createdAt = createdAt;
    }

    public HeartRateRecordBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBpm() {
        return this.bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
