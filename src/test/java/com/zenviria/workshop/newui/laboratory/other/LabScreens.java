/*
 * Launches a laboratory Activity with the extras the app passes and drives its reward-ad flow.
 * start resets FileProvider roots first, then takes the screen through its lifecycle to resumed.
 * watchAdReward expects that screen to already show a reward dialog.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Starts a laboratory screen with the extras StartActivityUtils.onQiTAClick gives it. */
public final class LabScreens {

    private LabScreens() {
    }

    public static <T extends Activity> T start(Class<T> screen, int unitId, String title) {
        try {
            // Reset on every launch, so a file shared in this test maps against this test's
            // folders. A reflection failure is rethrown unchecked, so callers need no throws
            // clause.
            FileProviderRoots.reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("unitDataBean", unitId);
        intent.putExtra("unitDataBeanTitle", title);
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // fully on screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps "watch ad" in the screen's open reward dialog and lets the reward screen pay out. */
    public static void watchAdReward(Activity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        // Pops the oldest queued start. The assertion fails fast if anything other than the reward
        // screen was queued first.
        Intent reward = Shadows.shadowOf(screen).getNextStartedActivity();
        Assert.assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        // Running the reward screen's lifecycle and then idling the main looper lets its posted
        // callbacks deliver the reward before the caller asserts.
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
