/*
 * Replaces the photo editor library's GL filter view, whose frames never render without OpenGL.
 * Saving instead returns at once with the view's source bitmap, read by reflection.
 */
package com.zenviria.workshop.newui.laboratory.photoditer;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import kotlin.coroutines.Continuation;

/**
 * The PhotoEditor library's GL filter view, for Robolectric (no OpenGL, so its frame never renders
 * and saving waits forever): saving hands back the source picture, as the NONE filter renders it.
 */
@Implements(className = "ja.burhanrashid52.photoeditor.ImageFilterView")
public class ShadowImageFilterView extends ShadowGLSurfaceView {

    @RealObject
    private Object realView;

    @Implementation
    protected Object saveBitmap$photoeditor_release(Continuation<? super Bitmap> continuation) {
        // Returning a value rather than the coroutine suspension marker completes the suspend call
        // immediately, so the continuation is never used. The bitmap is returned unfiltered.
        return ReflectionHelpers.getField(realView, "mSourceBitmap");
    }
}
