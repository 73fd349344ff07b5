/*
 * Plays the user's path through a reward gate, from the open dialog through the ad screen to its
 * end, so the caller can then check what the screen unlocks. A gate dialog must already be showing
 * on the given screen. The method asserts along the way.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The ad path of a screen's gate (DialogUtils.showRewardVideoDialog), as a user takes it. */
public final class RewardGate {

    private RewardGate() {
    }

    /** Taps "watch ad" in the open gate dialog and runs the reward screen it starts to its end. */
    public static void watchAd(Activity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        // The dialog's button starts the ad screen from the given screen, so the started intent is
        // read from that screen's shadow.
        Intent ad = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), ad.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, ad).setup();
        // Idling the main looper runs callbacks posted during the reward screen's setup before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
