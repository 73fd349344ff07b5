package com.zenviria.workshop.newui.laboratory.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** Starts a laboratory screen with the extras StartActivityUtils.onQiTAClick gives it. */
public final class LabScreens {

    private LabScreens() {
    }

    public static <T extends Activity> T start(Class<T> screen, int unitId, String title) {
        forgetFileProviderRoots();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("unitDataBean", unitId);
        intent.putExtra("unitDataBeanTitle", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps "watch ad" in the screen's open reward dialog and lets the reward screen pay out. */
    public static void watchAdReward(Activity screen) {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = Shadows.shadowOf(screen).getNextStartedActivity();
        Assert.assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * androidx FileProvider keeps the roots it resolved in a static cache, per authority, while every
     * test has a new data dir: without this, shares after the first test that shared find no root.
     */
    private static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
