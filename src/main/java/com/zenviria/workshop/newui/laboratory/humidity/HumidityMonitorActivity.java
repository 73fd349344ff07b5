/*
 * Collects temperature, humidity and pressure either from the device's ambient sensors or from
 * typed input, and recomputes derived humidity values each time one of them changes. Sensor
 * events, text watchers and radio listeners all write the shared fields currentTempC (always
 * Celsius), currentHumidity (always %RH) and currentPressure (hPa), then call calculateAndUpdate.
 * calculateAndUpdate reads those fields and fills every result view, or dashes when temperature or
 * humidity is unknown. Sensors are registered in onResume and removed in onPause, and code that
 * writes a field detaches that field's watcher first. The absolute and dew-point input modes and
 * the advanced-results mask depend on VIP status or a reward flag.
 */
package com.zenviria.workshop.newui.laboratory.humidity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.BaseToolBarActivity;
import com.zenviria.workshop.ui.membership.MembershipBenefitsActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.text.DecimalFormat;

/**
 * 湿度监测工具
 * <p>
 * 功能：
 * - 自动检测并使用环境温度/湿度/气压/硬件传感器
 * - 三种湿度输入模式（相对/绝对/露点）实时换算
 * - 相对湿度、绝对湿度、露点温度、水蒸气压、焓值、舒适度评估
 * - 观看激励视频或开通会员解锁高级结果
 */
public class HumidityMonitorActivity extends BaseToolBarActivity implements SensorEventListener {

    /**
     * Temperature unit codes stored in tempUnit; the unit changes only how the field is read and
     * shown, since currentTempC is kept in Celsius.
     */
    private static final int UNIT_CELSIUS = 0;
    private static final int UNIT_FAHRENHEIT = 1;

    /**
     * Humidity input modes stored in humidityType; they change only how the humidity field is
     * parsed, because currentHumidity always holds relative humidity.
     */
    private static final int TYPE_RELATIVE = 0;
    private static final int TYPE_ABSOLUTE = 1;
    private static final int TYPE_DEW_POINT = 2;

    // ===== 硬件传感器 =====
    private SensorManager sensorManager;

    /**
     * Set once by detectSensors; they decide which sensors registerSensors subscribes to, and
     * whether clearing a field keeps the last reading or marks the value unknown.
     */
    private boolean hasTempSensor = false;
    private boolean hasHumiditySensor = false;
    private boolean hasPressureSensor = false;
    /**
     * Guards registerSensors and unregisterSensors so repeated lifecycle calls neither register
     * twice nor unregister twice.
     */
    private boolean isListening = false;

    // ===== 当前状态 =====
    private float currentTempC = Float.NaN;
    /**
     * NaN means no value; calculateAndUpdate shows dashes while this or currentTempC is NaN.
     */
    private float currentHumidity = Float.NaN;
    /**
     * Starts at the standard atmosphere in hPa, and the pressure watcher falls back to it on empty
     * or unparsable input; pressure is only used in the enthalpy formula.
     */
    private float currentPressure = 1013.25f;

    private int tempUnit = UNIT_CELSIUS;
    private int humidityType = TYPE_RELATIVE;

    // ===== UI 控件 =====
    private EditText etTemperature, etHumidity, etPressure;
    private RadioGroup rgTempUnit, rgHumidityType;
    private RadioButton rbCelsius, rbFahrenheit, rbRelative, rbAbsolute, rbDewPoint;
    private TextView tvTempUnitLabel, tvHumidityUnitLabel;

    private View dotTempSensor, dotHumiditySensor, dotPressureSensor;
    private TextView tvTempSensorLabel, tvHumiditySensorLabel, tvPressureSensorLabel;
    private TextView tvTempSensorTip, tvHumiditySensorTip;

    private TextView tvResultRelative, tvResultAbsolute, tvResultDewPoint;
    private TextView tvResultVaporPressure, tvResultEnthalpy, tvResultComfort;
    private TextView tvComfortDesc;

    private View maskAdvancedResults;

    /**
     * Two decimals for absolute humidity, vapour pressure, enthalpy and sensor pressure; df1 gives
     * one decimal for temperatures and relative humidity.
     */
    private final DecimalFormat df2 = new DecimalFormat("0.00");
    private final DecimalFormat df1 = new DecimalFormat("0.0");

    /**
     * Kept as fields so programmatic writes can detach and reattach exactly these watchers.
     */
    private TextWatcher tempWatcher, humidityWatcher;

    /**
     * Set only by the reward callback in showVipOrAdDialog and held only in this instance, so a
     * new instance starts locked unless the user is VIP.
     */
    private boolean adUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. Views must be bound before anything touches them, and detectSensors
        // must run before updateSensorStatus reads its flags. Watchers must also exist before any
        // update tries to detach them. Sensors are registered later in onResume, so no event
        // arrives before the watchers are in place. The final calculateAndUpdate shows dashes
        // because both values start as NaN.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_humidity_monitor);
        needToolbar("湿度监测");

        initViews();
        initSensorManager();
        detectSensors();
        updateSensorStatus();
        setupRadioGroups();
        setupInputListeners();

        etTemperature.requestFocus();
        calculateAndUpdate();
    }

    private void initViews() {
        etTemperature = findViewById(R.id.et_temperature);
        etHumidity = findViewById(R.id.et_humidity);
        etPressure = findViewById(R.id.et_pressure);

        rgTempUnit = findViewById(R.id.rg_temp_unit);
        rgHumidityType = findViewById(R.id.rg_humidity_type);
        rbCelsius = findViewById(R.id.rb_celsius);
        rbFahrenheit = findViewById(R.id.rb_fahrenheit);
        rbRelative = findViewById(R.id.rb_relative);
        rbAbsolute = findViewById(R.id.rb_absolute);
        rbDewPoint = findViewById(R.id.rb_dew_point);

        tvTempUnitLabel = findViewById(R.id.tv_temp_unit_label);
        tvHumidityUnitLabel = findViewById(R.id.tv_humidity_unit_label);

        dotTempSensor = findViewById(R.id.dot_temp_sensor);
        dotHumiditySensor = findViewById(R.id.dot_humidity_sensor);
        dotPressureSensor = findViewById(R.id.dot_pressure_sensor);

        tvTempSensorLabel = findViewById(R.id.tv_temp_sensor_label);
        tvHumiditySensorLabel = findViewById(R.id.tv_humidity_sensor_label);
        tvPressureSensorLabel = findViewById(R.id.tv_pressure_sensor_label);

        tvTempSensorTip = findViewById(R.id.tv_temp_sensor_tip);
        tvHumiditySensorTip = findViewById(R.id.tv_humidity_sensor_tip);

        tvResultRelative = findViewById(R.id.tv_result_relative);
        tvResultAbsolute = findViewById(R.id.tv_result_absolute);
        tvResultDewPoint = findViewById(R.id.tv_result_dew_point);
        tvResultVaporPressure = findViewById(R.id.tv_result_vapor_pressure);
        tvResultEnthalpy = findViewById(R.id.tv_result_enthalpy);
        tvResultComfort = findViewById(R.id.tv_result_comfort);
        tvComfortDesc = findViewById(R.id.tv_comfort_desc);

        // Recalculates from the current fields; the watchers already do this on each edit, so the
        // button only refreshes the same output.
        TextView btnCalculate = findViewById(R.id.btn_calculate);
        btnCalculate.setOnClickListener(v -> calculateAndUpdate());

        maskAdvancedResults = findViewById(R.id.mask_advanced_results);
        // The mask may be missing from the layout, hence the null checks here and in
        // refreshLockState; tapping it offers the unlock dialog only while the feature is locked.
        if (maskAdvancedResults != null) {
            maskAdvancedResults.setOnClickListener(v -> {
                if (!isFeatureUnlocked()) {
                    showVipOrAdDialog();
                }
            });
        }

    }

    private void initSensorManager() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    private void detectSensors() {
        // Without a SensorManager all three flags stay false, so the UI shows the manual-entry
        // tips and registerSensors does nothing.
        if (sensorManager == null) return;

        Sensor tempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        hasTempSensor = (tempSensor != null);
        hasHumiditySensor = (humiditySensor != null);
        hasPressureSensor = (pressureSensor != null);
    }

    private void updateSensorStatus() {
        updateSensorDot(dotTempSensor, tvTempSensorLabel, "温度", hasTempSensor);
        updateSensorDot(dotHumiditySensor, tvHumiditySensorLabel, "湿度", hasHumiditySensor);
        updateSensorDot(dotPressureSensor, tvPressureSensorLabel, "气压", hasPressureSensor);

        // The tip is made visible in both cases, and only its colour and text depend on the
        // sensor; pressure has just a dot and a label, with no tip.
        if (!hasTempSensor) {
            tvTempSensorTip.setVisibility(View.VISIBLE);
            tvTempSensorTip.setTextColor(Color.parseColor("#F0883E"));
            tvTempSensorTip.setText("⚠️ 设备不支持温度传感器，请手动输入温度值");
        } else {
            tvTempSensorTip.setVisibility(View.VISIBLE);
            tvTempSensorTip.setTextColor(Color.parseColor("#3FB950"));
            tvTempSensorTip.setText("✅ 已检测到温度传感器，数据将自动获取");
        }

        if (!hasHumiditySensor) {
            tvHumiditySensorTip.setVisibility(View.VISIBLE);
            tvHumiditySensorTip.setTextColor(Color.parseColor("#F0883E"));
            tvHumiditySensorTip.setText("⚠️ 设备不支持湿度传感器，请手动输入湿度值");
        } else {
            tvHumiditySensorTip.setVisibility(View.VISIBLE);
            tvHumiditySensorTip.setTextColor(Color.parseColor("#3FB950"));
            tvHumiditySensorTip.setText("✅ 已检测到湿度传感器，数据将自动获取");
        }
    }

    private void updateSensorDot(View dot, TextView label, String name, boolean supported) {
        // Builds a new oval drawable for each dot, 8 dp square, e.g. 22 px at density 2.75 after
        // dpToPx truncates.
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(supported ? Color.parseColor("#3FB950") : Color.parseColor("#BDBDBD"));
        dotBg.setSize(dpToPx(8), dpToPx(8));
        dot.setBackground(dotBg);

        label.setText(name + (supported ? " ✓" : " ✗"));
        label.setTextColor(supported ? Color.parseColor("#3FB950") : Color.parseColor("#9E9E9E"));
    }

    // ==================== SensorEventListener ====================

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only values[0] is read, which for these three sensor types holds the reading in °C, %RH
        // or hPa.
        if (event == null || event.values == null || event.values.length == 0) return;

        float value = event.values[0];
        int type = event.sensor.getType();

        switch (type) {
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                currentTempC = value;
                updateTemperatureUI();
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                currentHumidity = value;
                updateHumidityUI();
                break;
            case Sensor.TYPE_PRESSURE:
                // The pressure watcher stays attached, so this setText re-parses the formatted
                // text and recalculates once before the explicit call below.
                currentPressure = value;
                etPressure.setText(df2.format(value));
                break;
        }
        // Runs for every event, including sensor types the switch ignores.
        calculateAndUpdate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 暂不处理精度变化
    }

    private void updateTemperatureUI() {
        if (Float.isNaN(currentTempC)) return;
        // Sensor values are Celsius and are converted only for display, e.g. 25.0 becomes 77.0
        // when Fahrenheit is selected.
        float displayValue = (tempUnit == UNIT_FAHRENHEIT)
                ? celsiusToFahrenheit(currentTempC) : currentTempC;

        // Detaching stops the rounded text from being parsed back into currentTempC, which already
        // holds the raw reading.
        etTemperature.removeTextChangedListener(tempWatcher);
        etTemperature.setText(df1.format(displayValue));
        etTemperature.addTextChangedListener(tempWatcher);
    }

    private void updateHumidityUI() {
        if (Float.isNaN(currentHumidity)) return;

        // Same detach/attach pattern; the sensor value is written as relative humidity whatever
        // humidity mode is selected.
        etHumidity.removeTextChangedListener(humidityWatcher);
        etHumidity.setText(df1.format(currentHumidity));
        etHumidity.addTextChangedListener(humidityWatcher);
    }

    // ==================== RadioGroup 监听 ====================

    private void setupRadioGroups() {
        rgTempUnit.setOnCheckedChangeListener((group, checkedId) -> {
            // The old unit is needed to convert the typed number; re-checking the current button
            // leaves oldUnit equal to tempUnit, so nothing is converted.
            int oldUnit = tempUnit;
            if (checkedId == R.id.rb_celsius) {
                tempUnit = UNIT_CELSIUS;
                tvTempUnitLabel.setText("°C");
            } else if (checkedId == R.id.rb_fahrenheit) {
                tempUnit = UNIT_FAHRENHEIT;
                tvTempUnitLabel.setText("°F");
            }

            // 转换输入框中的值
            String text = etTemperature.getText().toString().trim();
            if (!text.isEmpty() && oldUnit != tempUnit) {
                // Unparsable text is left as typed and triggers no recalculation.
                try {
                    double value = Double.parseDouble(text);
                    double converted;
                    // With two units, a real change is either C→F or F→C. Example: "25" switched
                    // to Fahrenheit shows 77.0 and keeps currentTempC at 25; "77" switched back
                    // shows 25.0 and sets currentTempC to 25.
                    if (oldUnit == UNIT_CELSIUS && tempUnit == UNIT_FAHRENHEIT) {
                        converted = celsiusToFahrenheit((float) value);
                    } else {
                        converted = fahrenheitToCelsius((float) value);
                    }

                    if (tempUnit == UNIT_CELSIUS) {
                        currentTempC = (float) converted;
                        value = converted;
                    } else {
                        // 原值即摄氏温度
                        currentTempC = (float) value;
                        value = converted;
                    }

                    // Detached so the converted text is not parsed again; state is already set and
                    // calculateAndUpdate is called explicitly.
                    etTemperature.removeTextChangedListener(tempWatcher);
                    etTemperature.setText(df1.format(value));
                    etTemperature.addTextChangedListener(tempWatcher);

                    calculateAndUpdate();
                } catch (NumberFormatException ignored) {
                }
            }
        });

        rgHumidityType.setOnCheckedChangeListener((group, checkedId) -> {
            // Locked modes bounce back to relative. check(rb_relative) re-enters this listener
            // with the relative id, which applies that mode and recalculates, and the return keeps
            // this call from applying the locked mode.
            if ((checkedId == R.id.rb_absolute || checkedId == R.id.rb_dew_point)
                    && !isFeatureUnlocked()) {
                showVipOrAdDialog();
                // 回退到相对湿度
                rgHumidityType.check(R.id.rb_relative);
                return;
            }

            if (checkedId == R.id.rb_relative) {
                humidityType = TYPE_RELATIVE;
                etHumidity.setHint("输入相对湿度 (0-100)");
                tvHumidityUnitLabel.setText("%RH");
            } else if (checkedId == R.id.rb_absolute) {
                humidityType = TYPE_ABSOLUTE;
                etHumidity.setHint("输入绝对湿度 (g/m³)");
                tvHumidityUnitLabel.setText("g/m³");
            } else if (checkedId == R.id.rb_dew_point) {
                humidityType = TYPE_DEW_POINT;
                etHumidity.setHint("输入露点温度 (°C)");
                tvHumidityUnitLabel.setText("°C");
            }
            // The existing text is re-read under the new mode, so "10" entered as relative
            // humidity becomes a 10 °C dew point after switching.
            parseHumidityInput(etHumidity.getText().toString().trim());
            calculateAndUpdate();
        });
    }

    // ==================== 输入监听 ====================

    private void setupInputListeners() {
        tempWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s) {
                // An emptied field keeps the last sensor value when a temperature sensor exists,
                // and becomes unknown otherwise. Fahrenheit input is stored in Celsius, e.g. 68
                // becomes 20.
                String text = s.toString().trim();
                if (text.isEmpty()) {
                    // 有温度传感器时保留传感器读数
                    if (!hasTempSensor) {
                        currentTempC = Float.NaN;
                    }
                } else {
                    try {
                        float value = Float.parseFloat(text);
                        if (tempUnit == UNIT_CELSIUS) {
                            currentTempC = value;
                        } else {
                            currentTempC = fahrenheitToCelsius(value);
                        }
                    } catch (NumberFormatException e) {
                        currentTempC = Float.NaN;
                    }
                }
                // Absolute humidity and dew point are converted to relative humidity using the
                // temperature, so a new temperature must re-derive currentHumidity; relative input
                // needs no re-parse.
                if (humidityType != TYPE_RELATIVE) {
                    parseHumidityInput(etHumidity.getText().toString().trim());
                }
                calculateAndUpdate();
            }
        };

        humidityWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s) {
                // Each edit is parsed under the current humidityType.
                parseHumidityInput(s.toString().trim());
                calculateAndUpdate();
            }
        };

        etTemperature.addTextChangedListener(tempWatcher);
        etHumidity.addTextChangedListener(humidityWatcher);

        // 气压输入监听
        etPressure.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s) {
                String text = s.toString().trim();
                if (text.isEmpty()) {
                    currentPressure = 1013.25f;
                } else {
                    try {
                        currentPressure = Float.parseFloat(text);
                    } catch (NumberFormatException e) {
                        currentPressure = 1013.25f;
                    }
                }
                calculateAndUpdate();
            }
        });
    }

    /**
     * 解析湿度输入值，根据湿度类型转为相对湿度(0-100)
     */
    private void parseHumidityInput(String text) {
        // An empty field keeps the last sensor reading when a humidity sensor exists; otherwise
        // humidity becomes unknown.
        if (text.isEmpty()) {
            // 有湿度传感器时保留传感器读数
            if (!hasHumiditySensor) {
                currentHumidity = Float.NaN;
            }
            return;
        }

        try {
            float value = Float.parseFloat(text);
            switch (humidityType) {
                case TYPE_RELATIVE:
                    currentHumidity = value;
                    break;
                case TYPE_ABSOLUTE:
                    // 绝对湿度 → 相对湿度：需要当前温度
                    if (!Float.isNaN(currentTempC)) {
                        currentHumidity = absoluteToRelative(value, currentTempC, currentPressure);
                    } else {
                        currentHumidity = Float.NaN;
                    }
                    break;
                case TYPE_DEW_POINT:
                    // 露点温度 → 相对湿度：需要当前温度
                    if (!Float.isNaN(currentTempC)) {
                        currentHumidity = dewPointToRelative(value, currentTempC);
                    } else {
                        currentHumidity = Float.NaN;
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            // In every mode, unparsable text marks humidity unknown.
            currentHumidity = Float.NaN;
        }
    }

    // ==================== 计算引擎 ====================

    /**
     * 主计算方法：根据当前温度和湿度更新所有结果
     */
    private void calculateAndUpdate() {
        // Only temperature and humidity can block the calculation, because pressure always has a
        // value.
        if (Float.isNaN(currentTempC) || Float.isNaN(currentHumidity)) {
            tvResultRelative.setText("--");
            tvResultAbsolute.setText("--");
            tvResultDewPoint.setText("--");
            tvResultVaporPressure.setText("--");
            tvResultEnthalpy.setText("--");
            tvResultComfort.setText("--");
            tvComfortDesc.setVisibility(View.VISIBLE);
            tvComfortDesc.setText("请输入温度和湿度数据后计算");
            return;
        }

        // Worked example at 20 °C, 50 %RH and 1013.25 hPa. Saturation pressure is about 23.32 hPa
        // and actual pressure about 11.66 hPa. Absolute humidity is 11.66 / 293.15 × 216.7 ≈ 8.62
        // g/m³, and the dew point is about 9.3 °C. The mixing ratio is about 0.00724, so enthalpy
        // is 20.12 + 0.00724 × 2538.2 ≈ 38.5 kJ/kg.
        float temp = currentTempC;
        // Clamped, so a typed 120 is treated and shown as 100, and −5 as 0.
        float humidity = Math.max(0, Math.min(100, currentHumidity));

        // 1. 饱和水蒸气压 (hPa)
        float saturationVP = saturationVaporPressure(temp);
        // 2. 实际水蒸气压 (hPa)
        float actualVP = saturationVP * (humidity / 100f);
        // 3. 绝对湿度 (g/m³)
        float absoluteHumidity = (float) (actualVP / (temp + 273.15) * 216.7);
        // 4. 露点温度 (°C)
        float dewPoint = dewPointTemperature(actualVP);
        // 5. 比焓 (kJ/kg)，含湿量 x = 0.622·e/(p−e)
        float enthalpy =
                (float) (1.006 * temp + 0.622 * actualVP / (currentPressure - actualVP) * (1.86 * temp + 2501.0));
        // 6. 舒适度评估
        String comfortLevel = evaluateComfort(temp, humidity);

        // 更新 UI
        tvResultRelative.setText(df1.format(humidity));
        // At 0 %RH the actual vapour pressure is 0, so dewPointTemperature returns NaN and the
        // description leaves out its dew-point line.
        tvResultAbsolute.setText(df2.format(absoluteHumidity));
        tvResultDewPoint.setText(df1.format(dewPoint));
        tvResultVaporPressure.setText(df2.format(actualVP));
        tvResultEnthalpy.setText(df2.format(enthalpy));
        tvResultComfort.setText(comfortLevel);

        // 舒适度描述
        String comfortDesc = buildComfortDescription(temp, humidity, dewPoint);
        tvComfortDesc.setVisibility(View.VISIBLE);
        tvComfortDesc.setText(comfortDesc);
    }

    /**
     * 饱和水蒸气压（Magnus公式）
     *
     * @param tempC 温度 (°C)
     * @return 饱和水蒸气压 (hPa)
     */
    private float saturationVaporPressure(float tempC) {
        // At 0 °C the exponent is 0, so the result is 6.112 hPa. At 20 °C it is 6.112 ×
        // e^(352.4/263.12) ≈ 23.32 hPa.
        return (float) (6.112 * Math.exp(17.62 * tempC / (tempC + 243.12)));
    }

    /**
     * 露点温度（Magnus公式反算）
     *
     * @param actualVaporPressure 实际水蒸气压 (hPa)
     * @return 露点温度 (°C)
     */
    private float dewPointTemperature(float actualVaporPressure) {
        // The logarithm needs a positive pressure, so zero or less returns NaN. The inverse works
        // like this: 11.66 hPa gives ln(1.908) ≈ 0.646, and 243.12 × 0.646 / 16.974 ≈ 9.25 °C.
        if (actualVaporPressure <= 0) return Float.NaN;
        double alpha = Math.log(actualVaporPressure / 6.112);
        return (float) (243.12 * alpha / (17.62 - alpha));
    }

    /**
     * 绝对湿度 → 相对湿度
     *
     * @param absoluteHumidity 绝对湿度 (g/m³)
     * @param tempC            温度 (°C)
     * @param pressureHPa      气压 (hPa)
     * @return 相对湿度 (%RH)
     */
    private float absoluteToRelative(float absoluteHumidity, float tempC, float pressureHPa) {
        // 从绝对湿度反算实际水蒸气压
        float actualVP = (float) (absoluteHumidity * (tempC + 273.15) / 216.7);
        // 饱和水蒸气压
        float saturationVP = saturationVaporPressure(tempC);
        // Inverts the absolute-humidity step of calculateAndUpdate: 8.62 g/m³ at 20 °C gives about
        // 11.66 hPa, which is about 50%. Amounts above saturation clamp to 100.
        return Math.max(0, Math.min(100, (actualVP / saturationVP) * 100f));
    }

    /**
     * 露点温度 → 相对湿度
     *
     * @param dewPoint 露点温度 (°C)
     * @param tempC    当前温度 (°C)
     * @return 相对湿度 (%RH)
     */
    private float dewPointToRelative(float dewPoint, float tempC) {
        // Saturation pressure at the dew point equals the actual vapour pressure, so the ratio
        // gives relative humidity. A 10 °C dew point at 20 °C gives 12.26 / 23.32 ≈ 52.6%, and a
        // dew point above the temperature clamps to 100.
        float saturationVP = saturationVaporPressure(tempC);
        float actualVP = saturationVaporPressure(dewPoint);
        return Math.max(0, Math.min(100, (actualVP / saturationVP) * 100f));
    }

    /**
     * 舒适度评估
     *
     * @param tempC 温度 (°C)
     * @param rh    相对湿度 (%)
     * @return 舒适度等级
     */
    private String evaluateComfort(float tempC, float rh) {
        // Temperature bands are checked top-down with early returns: below 0, below 10, below 18,
        // up to 26, up to 32, above 32 °C. Each band has its own humidity cutoffs. For example, 22
        // °C at 45% is the most comfortable result, and 30 °C at 70% is muggy.
        if (tempC < 0) {
            if (rh > 60) return "🥶 极寒潮湿，注意保暖防冻";
            return "🥶 极寒，注意保暖";
        }
        if (tempC < 10) {
            if (rh > 70) return "🧊 寒冷潮湿";
            return "🧊 寒冷";
        }
        if (tempC < 18) {
            if (rh > 70) return "😅 偏凉潮湿";
            return "😊 偏凉";
        }
        if (tempC <= 26) {
            if (rh >= 30 && rh <= 60) return "😊 非常舒适";
            if (rh < 30) return "🏜️ 偏干，建议加湿";
            return "💧 偏湿，建议除湿";
        }
        if (tempC <= 32) {
            if (rh < 40) return "☀️ 偏热偏干";
            if (rh <= 60) return "🌤 偏热";
            return "🥵 闷热，注意防暑";
        }
        // > 32°C
        if (rh > 50) return "🥵 酷热高湿，避免户外活动";
        return "🔥 酷热，注意防暑";
    }

    /**
     * 构建舒适度详细描述
     */
    private String buildComfortDescription(float tempC, float rh, float dewPoint) {
        StringBuilder sb = new StringBuilder();

        // The argument is Celsius, so it comes first, and a Fahrenheit copy is appended only when
        // that unit is selected.
        sb.append("当前环境：温度 ").append(df1.format(tempC)).append("°C");
        if (tempUnit == UNIT_FAHRENHEIT) {
            sb.append("（").append(df1.format(celsiusToFahrenheit(tempC))).append("°F）");
        }
        sb.append("，相对湿度 ").append(df1.format(rh)).append("%\n");

        // The humidity advice uses fixed thresholds of 30, 60 and 80%, independent of temperature.
        if (rh < 30) {
            sb.append("空气偏干燥，建议使用加湿器，保持室内湿度在 40%-60%");
        } else if (rh <= 60) {
            sb.append("湿度处于舒适范围，适合日常生活和工作");
        } else if (rh <= 80) {
            sb.append("空气较潮湿，建议开窗通风或使用除湿设备");
        } else {
            sb.append("空气非常潮湿，注意防潮除湿，防止霉菌滋生");
        }

        if (!Float.isNaN(dewPoint)) {
            sb.append("\n露点温度 ").append(df1.format(dewPoint)).append("°C");
            // Dew points above 20 °C add a note that the air may feel muggy.
            if (dewPoint > 20) {
                sb.append("，体感可能闷热");
            }
        }

        return sb.toString();
    }

    // ==================== 帮助弹窗 ====================

    private void showHelpDialog() {
        BaseDialog dialog = new BaseDialog(this);
        dialog.setCustomerContent(R.layout.dialog_humidity_help);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Either close view may be absent from the help layout, so each is wired only if found.
        View btnClose = dialog.getContainerView().findViewById(R.id.btn_help_dialog_close);
        View ivClose = dialog.getContainerView().findViewById(R.id.iv_help_close);
        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }
        if (ivClose != null) {
            ivClose.setOnClickListener(v -> dialog.dismiss());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the value onOptionsItemSelected matches to open help.
        MenuItem helpItem = menu.add(0, 1, 0, "帮助");
        helpItem.setIcon(android.R.drawable.ic_menu_help);
        helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            showHelpDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onResume() {
        super.onResume();
        registerSensors();
        // Re-checking on each resume picks up VIP status that changed while another screen was in
        // front.
        refreshLockState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are removed whenever the screen leaves the foreground.
        unregisterSensors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onPause has cleared isListening this does nothing; it acts only if listening is
        // still on.
        unregisterSensors();
    }

    private void registerSensors() {
        // Uses the flags from detectSensors and fetches each default sensor again with a null
        // check; isListening becomes true even when no sensor was registered.
        if (sensorManager != null && !isListening) {
            if (hasTempSensor) {
                Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                if (s != null) sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (hasHumiditySensor) {
                Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                if (s != null) sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (hasPressureSensor) {
                Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (s != null) sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
            isListening = true;
        }
    }

    private void unregisterSensors() {
        if (sensorManager != null && isListening) {
            // Unregistering this listener drops all three sensors in one call.
            sensorManager.unregisterListener(this);
            isListening = false;
        }
    }

    // ==================== 广告/权限 ====================

    private void refreshLockState() {
        boolean unlocked = isFeatureUnlocked();
        if (maskAdvancedResults != null) {
            // GONE when unlocked, which reveals the results under the mask.
            maskAdvancedResults.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isFeatureUnlocked() {
        return UserManager.getInstance().isVip() || adUnlocked;
    }

    private void showVipOrAdDialog() {
        // Takes three callbacks: the first opens the reward-ad screen; the second sets the unlock
        // flag, hides the mask and shows a toast; the third opens the membership page. Which
        // dialog action fires each one is up to DialogUtils.
        DialogUtils.showRewardVideoDialog(this,
                getString(R.string.humidity_vip_title),
                getString(R.string.humidity_vip_message),
                v -> startActivity(new Intent(this, MediationRewardActivity.class)),
                () -> {
                    adUnlocked = true;
                    refreshLockState();
                    Toast.makeText(this, R.string.humidity_unlocked_toast, Toast.LENGTH_SHORT).show();
                },
                () -> startActivity(new Intent(this, MembershipBenefitsActivity.class)));
    }

    // ==================== 工具方法 ====================

    private int dpToPx(int dp) {
        // The product is truncated, so 8 dp at density 1.5 gives 12 px and at 2.75 gives 22 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private float celsiusToFahrenheit(float c) {
        // 25 °C becomes 77 °F; −40 is the same in both scales.
        return c * 9f / 5f + 32f;
    }

    private float fahrenheitToCelsius(float f) {
        // Inverse of celsiusToFahrenheit: 77 °F becomes 25 °C.
        return (f - 32f) * 5f / 9f;
    }

    /**
     * 简单的 TextWatcher 基类，只实现 onTextChanged
     */
    private abstract static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Passes only the new text to the one-argument abstract overload that each watcher
            // above implements; the before and after callbacks do nothing.
            onTextChanged(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        protected abstract void onTextChanged(CharSequence s);
    }
}
