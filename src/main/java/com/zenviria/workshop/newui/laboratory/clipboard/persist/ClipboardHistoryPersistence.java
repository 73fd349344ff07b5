/*
 * Saves the clipboard history as a JSON array in a file in the app's files directory and rebuilds
 * it on load. Each entry stores id, content, timestamp, favorite, pinned and source. The detected
 * type is not stored; load runs ClipboardDetector.detect on the content again. Both directions
 * skip blank content and swallow every exception.
 */
package com.zenviria.workshop.newui.laboratory.clipboard.persist;

import android.content.Context;

import com.zenviria.workshop.newui.laboratory.clipboard.detector.ClipboardDetector;
import com.zenviria.workshop.newui.laboratory.clipboard.model.ClipboardItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 剪贴板历史 JSON 持久化
 */
public final class ClipboardHistoryPersistence {

    private static final String FILE_NAME = "clipboard_workshop_history.json";

    private ClipboardHistoryPersistence() {}

    public static List<ClipboardItem> load(Context context) {
        List<ClipboardItem> result = new ArrayList<>();
        Context ctx = context.getApplicationContext();
        File file = new File(ctx.getFilesDir(), FILE_NAME);
        // A missing or zero-length file counts as no history.
        if (!file.exists() || file.length() == 0) {
            return result;
        }
        try {
            String json = readFileUtf8(file);
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String content = o.optString("content", "");
                if (content.trim().isEmpty()) continue;
                ClipboardItem item = ClipboardDetector.detect(content);
                // Missing fields fall back to defaults, so an entry without an id or timestamp
                // gets the current time.
                item.setId(o.optLong("id", System.currentTimeMillis()));
                item.setTimestamp(o.optLong("timestamp", System.currentTimeMillis()));
                item.setFavorite(o.optBoolean("favorite", false));
                item.setPinned(o.optBoolean("pinned", false));
                item.setSource(o.optString("source", "clipboard"));
                result.add(item);
            }
        } catch (Exception ignored) {
            // Any failure while reading or parsing discards the entries already read, so a damaged
            // file loads as an empty list, not a partial one.
            result.clear();
        }
        return result;
    }

    /**
     * The whole list is written each time and replaces the file. A null list leaves the file
     * untouched, and an error while writing is ignored.
     */
    public static void save(Context context, List<ClipboardItem> items) {
        if (items == null) return;
        Context ctx = context.getApplicationContext();
        try {
            JSONArray arr = new JSONArray();
            for (ClipboardItem item : items) {
                if (item == null || item.getContent() == null || item.getContent().trim().isEmpty()) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("id", item.getId());
                o.put("content", item.getContent());
                o.put("timestamp", item.getTimestamp());
                o.put("favorite", item.isFavorite());
                o.put("pinned", item.isPinned());
                // A null source is written as "clipboard", the same default that load uses.
                o.put("source", item.getSource() != null ? item.getSource() : "clipboard");
                arr.put(o);
            }
            File file = new File(ctx.getFilesDir(), FILE_NAME);
            byte[] bytes = arr.toString().getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(bytes);
                fos.flush();
            }
        } catch (Exception ignored) {}
    }

    private static String readFileUtf8(File file) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file. All bytes are gathered first and
            // decoded as UTF-8 once, so a multi-byte character split across two 8192-byte chunks
            // still decodes correctly.
            while ((n = fis.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
