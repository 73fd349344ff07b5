/*
 * Replaces the path-based MediaStore.Images.Media.insertImage: it decodes the file with
 * BitmapFactory and hands the bitmap to the bitmap overload. Only the path overload is shadowed,
 * so the inner call runs the platform's own code instead of recursing.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * MediaStore.Images.Media.insertImage(resolver, path, ...) for Robolectric: the platform decodes
 * the file with ImageDecoder, which Robolectric cannot open from a file on this SDK. Decodes it
 * with BitmapFactory and inserts it through the platform's own insertImage(resolver, bitmap, ...).
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowInsertImage extends ShadowMediaStore.ShadowImages.ShadowMedia {

    @Implementation
    protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
        // decodeFile without options decodes at full size, so the inserted image keeps the file's
        // dimensions.
        return MediaStore.Images.Media.insertImage(resolver, BitmapFactory.decodeFile(imagePath), name, description);
    }
}
