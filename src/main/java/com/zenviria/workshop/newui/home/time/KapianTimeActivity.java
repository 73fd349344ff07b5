/*
 * Shows the time as three flip cards, updated by a self-rescheduling Runnable on the main thread.
 * onResume clears any pending tick and runs one at once, and onPause removes it, so only one chain
 * exists while the screen is visible. Each tick flips all three cards, but a card only animates
 * when its two digits changed.
 */
package com.zenviria.workshop.newui.home.time;

import android.icu.util.Calendar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;

import java.util.Locale;

/**
 * 卡片时钟：全屏翻页显示当前时、分、秒。
 */
public class KapianTimeActivity extends BaseTooBarUIActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FlipLayout flipHour;
    private FlipLayout flipMinute;
    private FlipLayout flipSecond;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Calendar now = Calendar.getInstance();
            flipHour.flip(twoDigits(now.get(Calendar.HOUR_OF_DAY)));
            flipMinute.flip(twoDigits(now.get(Calendar.MINUTE)));
            flipSecond.flip(twoDigits(now.get(Calendar.SECOND)));
            // 对齐到下一整秒
            handler.postDelayed(this, 1000 - now.get(Calendar.MILLISECOND));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kapian_time);
        flipHour = findViewById(R.id.flip_hour);
        flipMinute = findViewById(R.id.flip_minute);
        flipSecond = findViewById(R.id.flip_second);
    }

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(tick);
    }

    private static String twoDigits(int value) {
        // Locale.US keeps ASCII digits whatever the device locale, so 7 becomes "07".
        return String.format(Locale.US, "%02d", value);
    }
}
