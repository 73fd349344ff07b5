/*
 * Hosts the orbit animation and a label that counts simulated days. The view reports its running
 * day total every frame, and the label shows it truncated to whole days, next to the fixed rate
 * DAYS_PER_SECOND.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.os.Bundle;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

/** The planets on their orbits round the sun, moving at their relative speeds. */
public class SolarSystemActivity extends BaseTooBarUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_system);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        TextView tvDays = findViewById(R.id.tv_solar_days);
        SolarSystemView solarSystem = findViewById(R.id.solar_system_view);
        solarSystem.setOnDaysChangeListener(days -> tvDays.setText(getString(R.string.solar_system_days, (int) days, SolarSystemView.DAYS_PER_SECOND)));
        // Shows 0 days until the first frame arrives, about 16 ms after the view is attached.
        tvDays.setText(getString(R.string.solar_system_days, 0, SolarSystemView.DAYS_PER_SECOND));
    }
}
