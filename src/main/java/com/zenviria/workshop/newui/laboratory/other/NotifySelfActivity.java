package com.zenviria.workshop.newui.laboratory.other;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Calendar;

/** A reminder to oneself: a text and a time, a notification then (with snooze). */
public class NotifySelfActivity extends BaseTooBarUIActivity {
    private EditText etText;
    private TimePicker timePicker;
    private Spinner spSnooze;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_self);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));
        etText = findViewById(R.id.et_notify_text);
        timePicker = findViewById(R.id.tp_notify_time);
        timePicker.setIs24HourView(true);
        spSnooze = findViewById(R.id.sp_notify_snooze);
        tvStatus = findViewById(R.id.tv_notify_status);
        findViewById(R.id.btn_notify_set).setOnClickListener(v -> setReminder());
    }

    private void setReminder() {
        String text = etText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.notify_self_empty));
            return;
        }
        // The options read "5 分钟", "10 分钟"...: the number is the snooze in minutes.
        int snoozeMinutes = Integer.parseInt(spSnooze.getSelectedItem().toString().replaceAll("\\D", ""));
        Calendar at = nextTime(Calendar.getInstance(), timePicker.getHour(), timePicker.getMinute());
        NotifySelfReceiver.schedule(this, text, snoozeMinutes, at.getTimeInMillis());
        tvStatus.setText(getString(R.string.notify_self_set, DateFormat.format("MM-dd HH:mm", at), text));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 24);
        }
    }

    /** The next moment the clock shows hour:minute: today if still ahead, else tomorrow. */
    static Calendar nextTime(Calendar now, int hour, int minute) {
        Calendar at = (Calendar) now.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (!at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return at;
    }
}
