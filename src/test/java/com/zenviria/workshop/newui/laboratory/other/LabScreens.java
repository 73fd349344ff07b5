package com.zenviria.workshop.newui.laboratory.other;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a laboratory screen with the extras StartActivityUtils.onQiTAClick gives it. */
public final class LabScreens {

    private LabScreens() {
    }

    public static <T extends Activity> T start(Class<T> screen, int unitId, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("unitDataBean", unitId);
        intent.putExtra("unitDataBeanTitle", title);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
