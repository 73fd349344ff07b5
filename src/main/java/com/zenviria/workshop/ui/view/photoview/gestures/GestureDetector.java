/*
 * Contract for a touch handler that consumes motion events, reports active scale or drag, and
 * forwards gestures to one listener.
 */
package com.zenviria.workshop.ui.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener onDragGestureListener);
}
