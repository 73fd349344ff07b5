/*
 * Shows a full-screen view that flashes between white and the color in XuanGuangPingActivity.rgb,
 * switching every XuanGuangPingActivity.blinkInterval milliseconds, with window brightness from
 * XuanGuangPingActivity.brightness. It reads its settings only from those static fields, so the
 * other activity has to set them before launching this one. Flashing starts in onCreate and runs
 * until onDestroy removes the pending callback.
 */
package com.zenviria.workshop.newui.laboratory.xuanguangpin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;

public class QuanpingXuanGuangPingActivity extends BaseActivity {

    private View screenView;
    private Handler handler = new Handler();

    private boolean isBlinking = false;
    private boolean isBlinking1 = false;

    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // isBlinking1 starts false, so the first run paints the color and later runs alternate
            // with white.
            if (isBlinking1) {
                isBlinking1 = false;
                screenView.setBackgroundColor(Color.WHITE);
            } else {
                isBlinking1 = true;
                screenView.setBackgroundColor(XuanGuangPingActivity.rgb);
            }

            // Reposts itself on every run; the loop ends only when onDestroy removes it.
            handler.postDelayed(this, XuanGuangPingActivity.blinkInterval);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quanping_xuanguangping_layout);

        setupToolbar();
        setToolbarTitle(getString(R.string.huanguangping));
        screenView = findViewById(R.id.screenView);

        changeBright(XuanGuangPingActivity.brightness);

        handler.post(blinkRunnable);
    }

    @Override
    protected boolean needFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(blinkRunnable);
        super.onDestroy();
    }

    private void changeBright(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = -1;//is follow system brightness
        } else {
            // Values of 0 or below other than -1 are raised to 1, so the window never gets 0; e.g.
            // 128 gives 128/255 ≈ 0.50.
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (float) brightness / 255;
        }
        window.setAttributes(lp);
    }
}
