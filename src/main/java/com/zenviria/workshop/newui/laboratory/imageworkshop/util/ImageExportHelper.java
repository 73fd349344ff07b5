/*
 * Writes a Bitmap as a JPEG into the shared image collection through MediaStore and returns the
 * new item's content URI. On API 29 and later, the row is inserted with a relative folder under
 * Pictures and marked pending. The compressed bytes are then streamed in, and the pending flag is
 * cleared so other apps can see the finished file. Older versions get only a display name and MIME
 * type.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 将位图以 JPEG 保存到 MediaStore 的 &quot;Pictures/一个工坊&quot;（API 29+ 使用 RELATIVE_PATH 与 IS_PENDING）。
 */
public final class ImageExportHelper {

    /**
     * Used as RELATIVE_PATH only on API 29+, where it puts the file in a subfolder of the standard
     * Pictures directory.
     */
    public static final String RELATIVE_FOLDER = Environment.DIRECTORY_PICTURES + "/一个工坊";

    private ImageExportHelper() {}

    /**
     * @param displayNameBase 不含扩展名，如 iw_compress
     * @return 插入的 Content Uri
     */
    @NonNull
    public static Uri saveJpeg(@NonNull Context context, @NonNull Bitmap bitmap, int quality,
            @NonNull String displayNameBase) throws IOException {
        // The millisecond timestamp keeps names distinct across saves; for example, base
        // iw_watermark becomes iw_watermark_<millis>.jpg.
        String name = displayNameBase + "_" + System.currentTimeMillis() + ".jpg";
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, RELATIVE_FOLDER);
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);
        }
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri item = resolver.insert(collection, cv);
        if (item == null) {
            throw new IOException("MediaStore insert failed");
        }
        try (OutputStream os = resolver.openOutputStream(item)) {
            if (os == null) {
                throw new IOException("openOutputStream null");
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        // The pending flag is cleared only after the output stream has been closed by the try
        // block, so the file is visible only once it is fully written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cv.clear();
            cv.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(item, cv, null, null);
        }
        return item;
    }
}
