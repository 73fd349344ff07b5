/*
 * Checks that the humidity screen fills its temperature and humidity fields from sensors when they
 * exist, or from typed text when they don't. It also checks that relative humidity, comfort, dew
 * point, absolute humidity and enthalpy are recomputed on every change. Sensors are added to the
 * shadow SensorManager before the screen starts, because the sensor tips are already set by the
 * time the first assertion runs. Absolute humidity input is gated: it is refused until
 * LabScreens.watchAdReward removes the members' mask.
 */
package com.zenviria.workshop.newui.laboratory.humidity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The humidity monitor (lab item 1022): sensor or typed temperature and humidity, derived values. */
@RunWith(RobolectricTestRunner.class)
public class HumidityMonitorActivityTest {

    /**
     * Each test sets this before text and type are used.
     */
    private HumidityMonitorActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The results update on each call, as the assertions right after each call show.
     */
    private void type(int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void readsTheSensorsAndDerivesTheRest() {
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor temp = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humidity = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
        sensors.addSensor(temp);
        sensors.addSensor(humidity);
        activity = LabScreens.start(HumidityMonitorActivity.class, 1022, "湿度监测");
        assertEquals("✅ 已检测到温度传感器，数据将自动获取", text(R.id.tv_temp_sensor_tip));
        assertEquals("--", text(R.id.tv_result_relative));

        // Each event's first value is written into the matching field with one decimal place.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(temp, new float[]{25f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(humidity, new float[]{50f}).build());

        assertEquals("25.0", text(R.id.et_temperature));
        assertEquals("50.0", text(R.id.et_humidity));
        assertEquals("50.0", text(R.id.tv_result_relative));
        assertEquals("😊 非常舒适", text(R.id.tv_result_comfort));
        // For 25 °C and 50 %, the dew point is 13.9, absolute humidity is 11.48 and enthalpy is
        // 50.25, the last two shown with two decimals.
        assertEquals("13.9", text(R.id.tv_result_dew_point));
        assertEquals("11.48", text(R.id.tv_result_absolute));
        assertEquals("50.25", text(R.id.tv_result_enthalpy));
        // Absolute humidity, dew point and the rest stay under the members' mask.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_advanced_results).getVisibility());
    }

    @Test
    public void withoutSensorsTakesTypedValuesInEitherUnit() {
        activity = LabScreens.start(HumidityMonitorActivity.class, 1022, "湿度监测");
        assertEquals("⚠️ 设备不支持湿度传感器，请手动输入湿度值", text(R.id.tv_humidity_sensor_tip));

        // Typing 22 and 40 gives an enthalpy of 38.77.
        type(R.id.et_temperature, "22");
        type(R.id.et_humidity, "40");
        assertEquals("38.77", text(R.id.tv_result_enthalpy));
        // 30 °C at 70 % falls in the hot comfort band.
        type(R.id.et_temperature, "30");
        type(R.id.et_humidity, "70");
        assertEquals("🥵 闷热，注意防暑", text(R.id.tv_result_comfort));

        // Switching to °F converts the field; the results stay those of 30 °C.
        ((RadioGroup) activity.findViewById(R.id.rg_temp_unit)).check(R.id.rb_fahrenheit);
        // 30 °C is shown as 86.0 °F in the field. The results do not change because the
        // temperature itself is the same.
        assertEquals("86.0", text(R.id.et_temperature));
        assertEquals("°F", text(R.id.tv_temp_unit_label));
        assertEquals("🥵 闷热，注意防暑", text(R.id.tv_result_comfort));
        // The typed 40 is now read as °F, about 4.4 °C, so the comfort rating becomes cold.
        type(R.id.et_temperature, "40");
        assertEquals("🧊 寒冷", text(R.id.tv_result_comfort));

        // A cleared humidity field, with no sensor to fall back on, clears the results.
        type(R.id.et_humidity, "");
        // The results return to the dash placeholder, and the comfort description returns to its
        // prompt.
        assertEquals("--", text(R.id.tv_result_relative));
        assertEquals("请输入温度和湿度数据后计算", text(R.id.tv_comfort_desc));
    }

    @Test
    public void absoluteInputNeedsTheRewardThenConvertsToRelative() {
        activity = LabScreens.start(HumidityMonitorActivity.class, 1022, "湿度监测");
        RadioGroup type = activity.findViewById(R.id.rg_humidity_type);
        // Before the reward, choosing absolute is rejected and the group snaps back to relative.
        type.check(R.id.rb_absolute);
        assertEquals(R.id.rb_relative, type.getCheckedRadioButtonId());

        // After the reward the mask is gone, and absolute input is accepted.
        LabScreens.watchAdReward(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.mask_advanced_results).getVisibility());

        type.check(R.id.rb_absolute);
        assertEquals("g/m³", text(R.id.tv_humidity_unit_label));
        type(R.id.et_temperature, "25");
        // 11.48 g/m³ at 25 °C is the absolute value the first test derived from 50 %, so it
        // converts back to 50.0.
        type(R.id.et_humidity, "11.48");
        assertEquals("50.0", text(R.id.tv_result_relative));
    }
}
