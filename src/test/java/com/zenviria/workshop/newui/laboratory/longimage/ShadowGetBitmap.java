/*
 * Listed through @Config(shadows = ...) in the stitch tests, so every getBitmap call the stitch
 * screens make is answered from the bytes the resolver actually serves.
 */
package com.zenviria.workshop.newui.laboratory.longimage;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * MediaStore.Images.Media.getBitmap for Robolectric, whose own shadow answers every Uri with a
 * 100 x 100 blank: decodes the picture the resolver serves, at its real size.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowGetBitmap {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed when decoding ends; BitmapFactory.decodeStream returns null rather
        // than throwing when the bytes are not a picture.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
