package com.zenviria.workshop.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediationRewardActivityTest {

    @Test
    public void labGate_watchedVideoRunsTheRewardOnceAndCloses() {
        FragmentActivity lab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int[] rewards = {0};
        // As the lab screens gate a tool: watch-ad starts the reward screen, the reward unlocks.
        DialogUtils.showRewardVideoDialog(lab, "标题", "说明",
                v -> lab.startActivity(new Intent(lab, MediationRewardActivity.class)),
                () -> rewards[0]++, () -> { });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();

        Intent started = shadowOf(lab).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), started.getComponent().getClassName());
        MediationRewardActivity reward = Robolectric.buildActivity(MediationRewardActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, rewards[0]);
        assertTrue(reward.isFinishing());
        // The gate's listener removed itself: a later reward elsewhere does not unlock again.
        ObserverManager.getInstance().notifyStatusObserver();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rewards[0]);
    }
}
