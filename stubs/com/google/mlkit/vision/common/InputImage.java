/*
 * Stand-in for ML Kit's InputImage (com.google.mlkit.vision.common): the Chinese text model is
 * not served and the served Latin one needs Google Play services. Part of the text recognition
 * stand-in that hands on to Tesseract (tess4j).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** An image to recognise, turned upright. */
public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** {@code rotationDegrees}: the clockwise turn that makes the bitmap upright (0, 90, 180, 270). */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // Any angle is turned into the bitmap here, whereas ML Kit's fromBitmap throws for angles
        // other than 0, 90, 180 and 270.
        if (rotationDegrees % 360 == 0) {
            return new InputImage(bitmap);
        }
        Matrix m = new Matrix();
        m.postRotate(rotationDegrees);
        return new InputImage(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
