/*
 * Plain Gson model for one anniversary record, used both as the request body and as the parsed
 * response. The @SerializedName keys match the field names, so the JSON property names stay fixed
 * even if the Java fields are renamed. The user edits the date, repeat and reminder fields. The
 * countdown fields (daysUntilNext through nextOccurrenceDate) are only filled from responses.
 * getTypeDisplayName turns a type key into a Chinese label for display.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import com.google.gson.annotations.SerializedName;

/**
 * 纪念日数据模型。
 */
public class Anniversary {
    @SerializedName("id")
    private Long id;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    /**
     * Dates and times are kept as raw strings and are never parsed or checked here.
     */
    @SerializedName("targetDate")
    private String targetDate;

    @SerializedName("repeatType")
    private String repeatType;

    /**
     * Primitive, so it reads as false when the JSON omits it and is always written out on
     * serialization.
     */
    @SerializedName("remindEnabled")
    private boolean remindEnabled;

    /**
     * Primitive int, so a missing value reads as 0 rather than null.
     */
    @SerializedName("remindDaysBefore")
    private int remindDaysBefore;

    @SerializedName("remindTime")
    private String remindTime;

    @SerializedName("email")
    private String email;

    @SerializedName("note")
    private String note;

    /**
     * Boxed types let "absent in the response" stay null, unlike the primitives above. Gson's
     * default toJson also skips null fields, so these are not sent back while unset.
     */
    @SerializedName("daysUntilNext")
    private Integer daysUntilNext;

    @SerializedName("daysSinceStart")
    private Integer daysSinceStart;

    @SerializedName("anniversaryYears")
    private Integer anniversaryYears;

    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    @SerializedName("isToday")
    private Boolean isToday;

    @SerializedName("nextOccurrenceDate")
    private String nextOccurrenceDate;

    /**
     * No-arg constructor for Gson and for callers that build a record with setters.
     */
    public Anniversary() {}

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTargetDate() { return targetDate; }
    public void setTargetDate(String targetDate) { this.targetDate = targetDate; }
    public String getRepeatType() { return repeatType; }
    public void setRepeatType(String repeatType) { this.repeatType = repeatType; }
    public boolean isRemindEnabled() { return remindEnabled; }
    public void setRemindEnabled(boolean remindEnabled) { this.remindEnabled = remindEnabled; }
    public int getRemindDaysBefore() { return remindDaysBefore; }
    public void setRemindDaysBefore(int remindDaysBefore) { this.remindDaysBefore = remindDaysBefore; }
    public String getRemindTime() { return remindTime; }
    public void setRemindTime(String remindTime) { this.remindTime = remindTime; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public Integer getDaysUntilNext() { return daysUntilNext; }
    public void setDaysUntilNext(Integer daysUntilNext) { this.daysUntilNext = daysUntilNext; }
    public Integer getDaysSinceStart() { return daysSinceStart; }
    public void setDaysSinceStart(Integer daysSinceStart) { this.daysSinceStart = daysSinceStart; }
    public Integer getAnniversaryYears() { return anniversaryYears; }
    public void setAnniversaryYears(Integer anniversaryYears) { this.anniversaryYears = anniversaryYears; }
    public Boolean getIsToday() { return isToday; }
    public void setIsToday(Boolean isToday) { this.isToday = isToday; }
    public String getNextOccurrenceDate() { return nextOccurrenceDate; }
    public void setNextOccurrenceDate(String nextOccurrenceDate) { this.nextOccurrenceDate = nextOccurrenceDate; }

    /** 类型 key 映射为中文显示名 */
    public static String getTypeDisplayName(String typeKey) {
        // A null key falls back to the same label as "ANNIVERSARY", so the method never returns
        // null.
        if (typeKey == null) return "纪念日";
        switch (typeKey) {
            case "LOVE": return "恋爱";
            case "BIRTHDAY": return "生日";
            case "FESTIVAL": return "节日";
            case "ANNIVERSARY": return "纪念日";
            // WEDDING and MARRIAGE are two keys for the same label.
            case "WEDDING":
            case "MARRIAGE": return "结婚";
            case "ENGAGEMENT": return "订婚";
            case "FIRST_MEET": return "相识";
            case "FIRST_JOB": return "入职";
            case "GRADUATION": return "毕业";
            case "FUTURE_LETTER": return "给未来的信";
            case "OTHER": return "其他";
            // Unknown keys are returned unchanged, so new server types still show something
            // readable.
            default: return typeKey;
        }
    }
}
