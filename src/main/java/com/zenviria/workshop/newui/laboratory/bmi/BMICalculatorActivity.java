/*
 * Shows two wheels, height in centimetres and weight in kilograms, and on every change of either
 * wheel recomputes the BMI, its category and the healthy weight range for the chosen height.
 * onCreate attaches the adapters to the wheels before calling refresh once, because refresh reads
 * both adapters and both wheels.
 */
package com.zenviria.workshop.newui.laboratory.bmi;

import android.os.Bundle;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Locale;

/**
 * BMI 计算器：身高、体重用滚轮选择，显示 BMI、所属分类（中国成人标准）和健康体重范围。
 */
public class BMICalculatorActivity extends BaseTooBarUIActivity {

    static final float NORMAL_MIN = 18.5f;
    static final float OVERWEIGHT_MIN = 24f;
    /**
     * Lower bounds of each category; category compares against them after rounding the BMI to one
     * decimal.
     */
    static final float OBESE_MIN = 28f;

    private WheelView wheelHeight;
    private WheelView wheelWeight;
    private NumericWheelAdapter heightAdapter;
    private NumericWheelAdapter weightAdapter;
    private TextView tvBmi;
    private TextView tvCategory;
    private TextView tvRange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi_calculator);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.bmi_title));

        wheelHeight = findViewById(R.id.wheel_height);
        wheelWeight = findViewById(R.id.wheel_weight);
        tvBmi = findViewById(R.id.tv_bmi_value);
        tvCategory = findViewById(R.id.tv_bmi_category);
        tvRange = findViewById(R.id.tv_bmi_range);

        heightAdapter = new NumericWheelAdapter(this, 100, 230, "cm");
        weightAdapter = new NumericWheelAdapter(this, 20, 200, "kg");
        // Start values become wheel indexes through indexOf, e.g. 170 cm is index 70 of the 100 to
        // 230 range.
        setupWheel(wheelHeight, heightAdapter, 170);
        setupWheel(wheelWeight, weightAdapter, 60);
        refresh();
    }

    private void setupWheel(WheelView wheel, NumericWheelAdapter adapter, int value) {
        wheel.setViewAdapter(adapter);
        wheel.setVisibleItems(5);
        wheel.setCurrentItem(adapter.indexOf(value));
        wheel.addChangingListener((w, oldValue, newValue) -> refresh());
        // A tapped row is animated to the middle; the resulting change then reaches refresh
        // through the changing listener.
        wheel.addClickingListener((w, itemIndex) -> w.setCurrentItem(itemIndex, true));
    }

    private void refresh() {
        int heightCm = heightAdapter.getValue(wheelHeight.getCurrentItem());
        int weightKg = weightAdapter.getValue(wheelWeight.getCurrentItem());
        float meters = heightCm / 100f;
        // At the starting 170 cm and 60 kg: 1.7 * 1.7 = 2.89 and 60 / 2.89 ≈ 20.76, shown as 20.8.
        float bmi = weightKg / (meters * meters);
        tvBmi.setText(String.format(Locale.US, "%.1f", bmi));
        tvCategory.setText(category(bmi));
        tvRange.setText(getString(R.string.bmi_healthy_range,
                NORMAL_MIN * meters * meters, (OVERWEIGHT_MIN - 0.1f) * meters * meters));
    }

    private int category(float bmi) {
        // Rounding first makes the category agree with the one-decimal value shown, so 23.96
        // displays as 24.0 and counts as overweight.
        float rounded = Math.round(bmi * 10) / 10f;
        if (rounded < NORMAL_MIN) return R.string.bmi_underweight;
        if (rounded < OVERWEIGHT_MIN) return R.string.bmi_normal;
        if (rounded < OBESE_MIN) return R.string.bmi_overweight;
        return R.string.bmi_obese;
    }
}
