package com.zenviria.workshop.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MediationRewardActivityTest {

    @Test
    public void watchedVideoRunsTheCallersRewardAndCloses() {
        int[] rewards = {0};
        ObserverManager.OnObserverListener listener = () -> rewards[0]++;
        ObserverManager.getInstance().registerObserver(listener);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediationRewardActivity.class);
            ActivityController<MediationRewardActivity> controller = Robolectric.buildActivity(MediationRewardActivity.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, rewards[0]);
            assertTrue(controller.get().isFinishing());
        } finally {
            ObserverManager.getInstance().removeObserver(listener);
        }
    }
}
