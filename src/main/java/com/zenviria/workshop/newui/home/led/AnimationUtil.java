/*
 * Builds 300 ms vertical slides measured in multiples of the view's own height, so a distance of 1
 * moves a panel by exactly its own height whatever its size. Each call returns a new animation, so
 * several panels can use them at the same time.
 */
package com.zenviria.workshop.newui.home.led;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the LED screens' top and bottom panels.
 */
public class AnimationUtil {

    private static final long DURATION = 300;

    /** Bottom panel leaves downward. */
    public static TranslateAnimation moveToViewBottom() {
        return slide(0f, 1f);
    }

    /** Top panel leaves upward. */
    public static TranslateAnimation moveToViewTop() {
        return slide(0f, -1f);
    }

    /** Bottom panel comes back up from below. */
    public static TranslateAnimation moveToViewLocation() {
        return slide(1f, 0f);
    }

    /** Top panel comes back down from above. */
    public static TranslateAnimation moveToViewLocationTop() {
        return slide(-1f, 0f);
    }

    private static TranslateAnimation slide(float fromY, float toY) {
        // X stays at 0; only Y moves, from fromY to toY heights of the view.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
