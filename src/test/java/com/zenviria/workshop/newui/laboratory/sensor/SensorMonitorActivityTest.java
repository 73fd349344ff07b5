/*
 * Registers named fake sensors, starts the sensor monitor, and reads its list rows and detail
 * dialog back as text. The list mixes group headers with sensor rows, so adapter positions count
 * both: a header, then its sensors, then the next header. Events reach the listeners at once, but
 * the shown values change only after tick advances the main looper clock and lets delayed
 * main-thread work run.
 */
package com.zenviria.workshop.newui.laboratory.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** The sensor monitor (lab item 1021): every sensor by group, live values, two free per group. */
@RunWith(RobolectricTestRunner.class)
public class SensorMonitorActivityTest {

    private final ShadowSensorManager sensors = shadowOf((SensorManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));

    private Sensor add(int type, String name) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // The rows show the name set here, which lets the test find each sensor by text it chose.
        shadowOf(sensor).setName(name);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * This works only for rows that are laid out; findViewHolderForAdapterPosition gives null for
     * others, and the chained call would then throw.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void listsSensorsByGroupWithLiveValues() {
        Sensor acc = add(Sensor.TYPE_ACCELEROMETER, "加速度");
        add(Sensor.TYPE_LIGHT, "光线");
        SensorMonitorActivity activity = LabScreens.start(SensorMonitorActivity.class, 1021, "传感器监察室");
        RecyclerView list = activity.findViewById(R.id.rv_sensors);

        // Two sensors in two groups make four items: motion header, accelerometer, environment
        // header, light.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("🏃 运动传感器", row(list, 0, R.id.tv_sensor_group_title));
        assertEquals("1 个", row(list, 0, R.id.tv_sensor_group_count));
        assertEquals("加速度", row(list, 1, R.id.tv_sensor_name));
        assertEquals("🌡 环境传感器", row(list, 2, R.id.tv_sensor_group_title));
        // The light sensor never gets an event, so its row keeps the waiting text.
        assertEquals("等待数据…", row(list, 3, R.id.tv_sensor_value));

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0.5f, -1f, 9.81f}).build());
        tick();
        // List rows show each axis to four decimals, while the detail dialog below uses six
        // decimals and axis labels.
        assertEquals("X: 0.5000\nY: -1.0000\nZ: 9.8100", row(list, 1, R.id.tv_sensor_value));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("加速度", ((TextView) detail.findViewById(R.id.tv_dialog_sensor_name)).getText().toString());
        // The open dialog keeps updating from later events.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{1f, 2f, 3f}).build());
        tick();
        assertEquals("X轴: 1.000000\nY轴: 2.000000\nZ轴: 3.000000",
                ((TextView) detail.findViewById(R.id.tv_dialog_full_value)).getText().toString());
    }

    @Test
    public void thirdSensorOfAGroupIsLockedUntilTheAdReward() {
        add(Sensor.TYPE_ACCELEROMETER, "加速度");
        add(Sensor.TYPE_GYROSCOPE, "陀螺仪");
        add(Sensor.TYPE_GRAVITY, "重力");
        SensorMonitorActivity activity = LabScreens.start(SensorMonitorActivity.class, 1021, "传感器监察室");
        RecyclerView list = activity.findViewById(R.id.rv_sensors);
        // Accelerometer, gyroscope and gravity all land in the motion group. The first two rows
        // are free; the third, at position 3, shows the lock text instead of a value.
        assertEquals("等待数据…", row(list, 2, R.id.tv_sensor_value));
        assertEquals("🔒 会员专属", row(list, 3, R.id.tv_sensor_value));

        // The locked row opens the reward dialog, not the detail.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        LabScreens.watchAdReward(activity);
        tick();
        // After the reward the third row behaves like a free one, and tapping it opens the detail
        // dialog.
        assertEquals("等待数据…", row(list, 3, R.id.tv_sensor_value));
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sensor_name));
    }
}
