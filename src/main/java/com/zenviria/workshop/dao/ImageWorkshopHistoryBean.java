package com.zenviria.workshop.dao;

/**
 * Entity for IMAGE_WORKSHOP_HISTORY_BEAN: one use of an image workshop tool.
 */
public class ImageWorkshopHistoryBean {
    private Long id;
    private String toolType;
    private String summary;
    //创建时间(毫秒)
    private long createdAt;

    public ImageWorkshopHistoryBean(Long id, String toolType, String summary, long createdAt) {
        this.id = id;
        this.toolType = toolType;
        this.summary = summary;
        this.createdAt = createdAt;
    }

    public ImageWorkshopHistoryBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToolType() {
        return this.toolType;
    }

    public void setToolType(String toolType) {
        this.toolType = toolType;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
