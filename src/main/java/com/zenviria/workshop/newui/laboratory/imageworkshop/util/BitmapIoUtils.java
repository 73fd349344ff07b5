/*
 * Static helpers for loading images from content URIs with bounded memory. decodeSampledFromUri
 * opens the URI twice: a bounds-only pass reads the dimensions, calculateInSampleSize turns the
 * longest edge into a power-of-two sample factor, and a second pass decodes the pixels as
 * ARGB_8888. queryUriSizeBytes works on its own and measures the content length by reading all of
 * it.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * 位图采样解码与 URI 读取工具
 * - calculateInSampleSize：按最长边计算 inSampleSize
 * - decodeSampledFromUri：按最长边采样解码为 ARGB_8888
 * - queryUriSizeBytes：读完 URI 内容统计字节数，失败返回 -1
 */
public final class BitmapIoUtils {

    private BitmapIoUtils() {}

    /**
     * Doubles the factor until the longest edge divided by it is no more than maxSide, so any
     * result above 1 is a power of two. Example: 6000x4000 with maxSide 4096 gives m=6000; 6000/1
     * exceeds 4096, so n becomes 2, and 3000 fits, so it returns 2. An image already within
     * maxSide returns 1.
     */
    public static int calculateInSampleSize(int srcW, int srcH, int maxSide) {
        int m = Math.max(srcW, srcH);
        int n = 1;
        while (m / n > maxSide) {
            n *= 2;
        }
        return Math.max(1, n);
    }



    public static Bitmap decodeSampledFromUri(@NonNull Context context, @NonNull Uri uri, int maxSide)
            throws IOException {

        ContentResolver resolver = context.getContentResolver();
        InputStream is = resolver.openInputStream(uri);
        if (is == null) {
            throw new IOException("openInputStream null");
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and allocates
        // no pixels. It still consumes the stream, which is why the URI is opened again below.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        is.close();
        opts.inSampleSize = calculateInSampleSize(opts.outWidth, opts.outHeight, maxSide);
        opts.inJustDecodeBounds = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        is = resolver.openInputStream(uri);
        if (is == null) {
            throw new IOException("openInputStream null");
        }
        // BitmapFactory returns null when the content cannot be decoded, so callers must check the
        // result.
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
        is.close();
        return bmp;
    }

    /**
     * Counts the bytes by reading the stream to its end. Returns -1 when the stream cannot be
     * opened or an IOException occurs.
     */
    public static long queryUriSizeBytes(@NonNull Context context, @NonNull Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            try (InputStream is = resolver.openInputStream(uri)) {
                if (is == null) {
                    return -1L;
                }
                long total = 0;
                byte[] buf = new byte[8192];
                int n;
                while ((n = is.read(buf)) != -1) total += n;
                return total;
            }
        } catch (IOException ignored) {
            return -1L;
        }
    }
}
