/*
 * Converts tag data to display text. bytesToHex renders raw bytes such as a tag ID. parse walks
 * the records of the NDEF message that the Ndef object cached and passes each one to parseRecord,
 * which picks a decoding by TNF and record type. Records that decode to an empty string are left
 * out, and the rest are joined with newlines.
 */
package com.zenviria.workshop.newui.laboratory.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.tech.Ndef;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Turns tag bytes and NDEF records into text for the reader screen. */
public final class NdefParser {

    private NdefParser() {
    }

    /** Upper-case hex with no separators; 16 bytes give 32 characters. */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // b & 0xFF gives an int from 0 to 255, so every byte prints as exactly two digits, e.g. -1
        // as FF.
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** The tag's NDEF message as read at discovery, one line per record; "" when there is none. */
    public static String parse(Ndef ndef) {
        NdefMessage message = ndef.getCachedNdefMessage();
        if (message == null) return "";
        StringBuilder sb = new StringBuilder();
        for (NdefRecord record : message.getRecords()) {
            String text = parseRecord(record);
            if (text.isEmpty()) continue;
            // The newline goes before every kept record but the first, so skipped empty records
            // leave no blank lines.
            if (sb.length() > 0) sb.append('\n');
            sb.append(text);
        }
        return sb.toString();
    }

    private static String parseRecord(NdefRecord record) {
        byte[] payload = record.getPayload();
        switch (record.getTnf()) {
            case NdefRecord.TNF_EMPTY:
                return "";
            case NdefRecord.TNF_WELL_KNOWN:
                if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT) && payload.length > 0) {
                    // Status byte: bit 7 = UTF-16, bits 0-5 = length of the language code.
                    Charset charset = (payload[0] & 0x80) != 0 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8;
                    int langLength = payload[0] & 0x3F;
                    // Clamping start stops a language length longer than the payload from
                    // throwing; the text is then empty. Example: payload 0x02 'e' 'n' 'H' 'i'
                    // gives UTF-8, start 3 and "Hi".
                    int start = Math.min(payload.length, 1 + langLength);
                    return new String(payload, start, payload.length - start, charset);
                }
                if (Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
                    return String.valueOf(record.toUri());
                }
                // Other well-known types, and a text record with an empty payload, fall back to
                // hex.
                return bytesToHex(payload);
            case NdefRecord.TNF_ABSOLUTE_URI:
                return String.valueOf(record.toUri());
            case NdefRecord.TNF_MIME_MEDIA:
                return record.toMimeType() + ": " + new String(payload, StandardCharsets.UTF_8);
            case NdefRecord.TNF_EXTERNAL_TYPE:
                return new String(record.getType(), StandardCharsets.UTF_8) + ": " + new String(payload, StandardCharsets.UTF_8);
            default:
                return bytesToHex(payload);
        }
    }
}
