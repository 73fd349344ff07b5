/*
 * Immutable value for one scan's time, tag ID, technology, decoded content and writability;
 * formatTime renders the time for display.
 */
package com.zenviria.workshop.newui.laboratory.nfc.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One scanned tag in the reader's history. */
public class NfcRecord {

    public final long timestampMs;
    public final String uid;
    public final String techType;
    public final String content;
    public final boolean writable;

    public NfcRecord(long timestampMs, String uid, String techType, String content, boolean writable) {
        this.timestampMs = timestampMs;
        this.uid = uid;
        this.techType = techType;
        this.content = content;
        this.writable = writable;
    }

    public String formatTime() {
        // Builds a new formatter on each call, in the device's default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timestampMs));
    }
}
