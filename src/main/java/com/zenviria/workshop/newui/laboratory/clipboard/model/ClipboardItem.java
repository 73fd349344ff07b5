/*
 * Holds one captured clipboard text with its detected type and a mutable map of extracted values
 * that actions and templates read. Content and type are fixed at construction; id, timestamp,
 * favourite, pinned and source can be changed afterwards.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One clipboard text with its recognised type and the values found in it (the fields that fill
 * templates: url, phone, email, number...).
 */
public class ClipboardItem {

    private long id;
    /**
     * The untrimmed text as copied; detection and the "content" field use the trimmed form.
     */
    private final String content;
    private final ClipboardDetectedType primaryType;
    /**
     * Returned by reference, so ClipboardDetector fills it in place; the activity copies it before
     * adding "time".
     */
    private final Map<String, String> fields = new HashMap<>();
    private long timestamp;
    private boolean favorite;
    private boolean pinned;
    private String source;

    public ClipboardItem(String content, ClipboardDetectedType primaryType) {
        this.content = content;
        this.primaryType = primaryType;
        // The creation time stamped here is shown as the row time and as the template time.
        this.timestamp = System.currentTimeMillis();
        // The id starts equal to the creation time; setId can replace it.
        this.id = timestamp;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getContent() { return content; }
    public ClipboardDetectedType getPrimaryType() { return primaryType; }
    public Map<String, String> getFields() { return fields; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public boolean isPinned() { return pinned; }
    public void setPinned(boolean pinned) { this.pinned = pinned; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
