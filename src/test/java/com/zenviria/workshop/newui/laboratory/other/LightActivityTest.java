/*
 * Runs LightActivity through its full lifecycle with one fake light sensor. The test checks the
 * page it loads, the lux label after one reading, and the listener registration. That listener is
 * the LightSensorManager singleton: it must be registered while the screen is open and gone from
 * every sensor after destroy.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The light meter (lab item 7): each light reading is shown in lux until the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    @Test
    public void showsEachLightReadingUntilClosed() throws Exception {
        // The light sensor is added before setup, so the screen finds it when it is created.
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        // Built by hand rather than through LabScreens.start, because the test needs the
        // ActivityController to pause, stop and destroy the screen later. This also skips the
        // FileProvider reset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightActivity.class)
                .putExtra("unitDataBean", 7).putExtra("unitDataBeanTitle", "光线强度");
        ActivityController<LightActivity> controller = Robolectric.buildActivity(LightActivity.class, intent).setup();
        LightActivity activity = controller.get();

        WebView web = activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/light.html", shadowOf(web).getLastLoadedUrl());
        // Opening the asset makes the test fail with an IOException if light.html is missing from
        // the assets the loaded URL points at.
        activity.getAssets().open("light.html").close();

        // The reading is shown as given, 123.5, with its one decimal.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{123.5f}).build());
        assertEquals("当前光线强度：123.5 lux",
                ((TextView) activity.findViewById(R.id.colorPrimary)).getText().toString());
        // The registered listener is the shared singleton instance, so any leftover registration
        // would outlive this activity.
        assertTrue(sensors.hasListener(LightSensorManager.getInstance(), light));

        controller.pause().stop().destroy();
        // Passing no sensor checks every sensor, so this proves the listener was fully removed on
        // destroy.
        assertFalse(sensors.hasListener(LightSensorManager.getInstance()));
    }
}
