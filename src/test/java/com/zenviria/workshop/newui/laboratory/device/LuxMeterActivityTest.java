/*
 * Exercises the lux meter by feeding light-sensor events through Robolectric's SensorManager
 * shadow and reading the verdict texts the screen shows. The sensor is registered before the
 * activity starts, events are sent to whatever listeners the screen registered, and choosing a
 * scene in the list re-judges the last reading. The report test captures the gallery insert and
 * its written bytes through the ContentResolver shadow, then follows the share path to the chooser
 * intent.
 */
package com.zenviria.workshop.newui.laboratory.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The lux meter (lab item 42): light reading judged for the chosen scene, report image. */
@RunWith(RobolectricTestRunner.class)
public class LuxMeterActivityTest {

    /**
     * Built from the application's sensor service, which is the same SensorManager the activity
     * gets, so sensors added here are visible to it and events sent here reach its listeners.
     */
    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    private LuxMeterActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The sensor must be added before start, because the screen looks up the light sensor while it
     * is being created.
     */
    private Sensor openWithLightSensor() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        activity = LabScreens.start(LuxMeterActivity.class, 42, "光强分析仪");
        return light;
    }

    private void light(Sensor sensor, float lux) {
        // A light event carries a single value, the lux reading.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{lux}).build());
    }

    @Test
    public void judgesTheReadingForTheChosenScene() {
        Sensor sensor = openWithLightSensor();
        // 500 lux under the default scene is judged comfortable.
        light(sensor, 500f);
        assertEquals("500", text(R.id.tv_lux_value));
        assertEquals("光照适中", text(R.id.tv_advice_title));
        assertEquals("舒适", text(R.id.tv_status_pill));

        // The desk scene re-judges the last reading at once.
        RecyclerView scenes = activity.findViewById(R.id.view_scenario_selection);
        // Position 1 of the scene list is the desk scene. Clicking it re-judges the held 500 lux
        // without a new event, and 120 lux then falls short for that scene.
        scenes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("专注高效", text(R.id.tv_advice_title));
        light(sensor, 120f);
        assertEquals("光线不足", text(R.id.tv_advice_title));
        assertEquals("需补光", text(R.id.tv_status_pill));
    }

    @Test
    public void withoutLightSensorSaysSo() {
        // No light sensor is added here, so the screen must show N/A and its unsupported-device
        // advice.
        activity = LabScreens.start(LuxMeterActivity.class, 42, "光强分析仪");
        assertEquals("N/A", text(R.id.tv_lux_value));
        assertEquals("设备不支持", text(R.id.tv_advice_title));
    }

    @Test
    public void reportImageIsSavedToTheGalleryOrShared() {
        light(openWithLightSensor(), 800f);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The insert is given id 7, so the gallery row's URI ends in /7, and the stream registered
        // for that URI captures the bytes the activity writes.
        resolver.setNextDatabaseIdForInserts(7);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), jpeg);

        activity.findViewById(R.id.btn_share).performClick();
        // The share button opens a preview dialog; its save button writes the image to the
        // gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("LuxMeter_"));
        assertEquals("Pictures/AWorkShop", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Decoding the captured bytes shows that a complete image was written, not only a database
        // row.
        assertNotNull(BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size()));

        // A second press opens a new preview. Its share action starts a chooser wrapping
        // ACTION_SEND, with a content URI from the app's FileProvider authority.
        activity.findViewById(R.id.btn_share).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.btn_share_action).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", image.getAuthority());
    }
}
