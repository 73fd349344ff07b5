/*
 * Lets the user pick a color with three RGB seek bars, a flash interval and a window brightness,
 * then flash the preview between white and that color or open QuanpingXuanGuangPingActivity to
 * flash it full-screen. The color, interval and brightness are handed over through the public
 * static fields rgb, blinkInterval and brightness, which the full-screen activity reads. Seek-bar
 * listeners repaint the preview and update the label. The toggle button starts or stops a
 * self-reposting Runnable on the Handler, and onDestroy removes that Runnable.
 */
package com.zenviria.workshop.newui.laboratory.xuanguangpin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.widget.seekbar.IndicatorSeekBar;
import com.zenviria.workshop.widget.seekbar.OnSeekChangeListener;
import com.zenviria.workshop.widget.seekbar.SeekParams;

public class XuanGuangPingActivity extends BaseActivity {
    /**
     * Written as a side effect of getCurrentColor; stays 0 until a color has been computed.
     */
    public static int rgb;
    /**
     * Flash period in milliseconds; 100 until the blink seek bar moves.
     */
    public static int blinkInterval = 100;
    /**
     * Last raw value passed to changeBright, before its clamp to 1.
     */
    public static int brightness=0;
    private View screenView;
    private TextView yanseshezhi;
    private SeekBar redSeekBar, greenSeekBar, blueSeekBar,blinkSeekBar;
    private Button toggleButton,quanping;
    private IndicatorSeekBar tempSeekBar;

    private Handler handler = new Handler();
    private boolean isBlinking = false;
    private boolean isBlinking1 = false;

    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // With isBlinking false, a run that is still queued does nothing and does not repost,
            // so the loop ends.
            if (isBlinking) {
                if (isBlinking1) {
                    isBlinking1 = false;
                    screenView.setBackgroundColor(Color.WHITE);
                } else {
                    isBlinking1 = true;
                    screenView.setBackgroundColor(getCurrentColor());
                    yanseshezhi.setText(getString(R.string.dangqianyanse,getCurrentColorHex()));
                }

                handler.postDelayed(this, blinkInterval);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuanguangping_layout);

        setupToolbar();
        setToolbarTitle(getString(R.string.huanguangping));

        screenView = findViewById(R.id.screenView);
        yanseshezhi = findViewById(R.id.yanseshezhi);
        redSeekBar = findViewById(R.id.redSeekBar);
        greenSeekBar = findViewById(R.id.greenSeekBar);
        blueSeekBar = findViewById(R.id.blueSeekBar);
        blinkSeekBar=findViewById(R.id.blinkSeekBar);
        toggleButton = findViewById(R.id.toggleButton);
        quanping=findViewById(R.id.quanping);

        // Shared by the three color bars: any change repaints the preview with the new color,
        // which also stores it in rgb, and shows its hex code.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                screenView.setBackgroundColor(getCurrentColor());
                yanseshezhi.setText(getString(R.string.dangqianyanse,getCurrentColorHex()));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };

        redSeekBar.setOnSeekBarChangeListener(listener);
        greenSeekBar.setOnSeekBarChangeListener(listener);
        blueSeekBar.setOnSeekBarChangeListener(listener);
        blinkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress to 100 ms plus 10 ms per step, e.g. progress 20 gives 300 ms; the
                // running loop picks it up at its next repost.
                blinkInterval = 100+progress*10;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        toggleButton.setOnClickListener(v -> {
            isBlinking = !isBlinking;
            if (isBlinking) {
                // The first run paints the color, which also stores rgb before the full-screen
                // button can be tapped.
                handler.post(blinkRunnable);
                toggleButton.setText(getString(R.string.tingzhi_shansuo));
                quanping.setVisibility(View.VISIBLE);
            } else {
                toggleButton.setText(getString(R.string.start_shansuo));
                handler.removeCallbacks(blinkRunnable);
                quanping.setVisibility(View.GONE);
                // Stopping may leave the preview white, so it is repainted with the current color.
                screenView.setBackgroundColor(getCurrentColor());
            }
        });
        quanping.setOnClickListener(v -> {
            Intent intent=new Intent(XuanGuangPingActivity.this,QuanpingXuanGuangPingActivity.class);
            startActivity(intent);
        });
        tempSeekBar=findViewById(R.id.tempSeekBar);
        tempSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                changeBright(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        defaultBright();
    }


    /**
     * Seeds the brightness bar and the window with the system brightness setting; if the setting
     * is missing, 0 is used, which changeBright raises to 1/255.
     */
    private void defaultBright() {
        int normalBrightnessValue = 0;
        try {
            normalBrightnessValue = Settings.System.getInt(this.getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        tempSeekBar.setProgress(normalBrightnessValue);
        changeBright(normalBrightnessValue);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(blinkRunnable);
        super.onDestroy();
    }

    private void changeBright(int brightness) {
        // The static keeps the unclamped value, e.g. 0 stays 0 here while the window gets 1/255.
        XuanGuangPingActivity.brightness=brightness;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = -1;//is follow system brightness
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (float) brightness / 255;
        }
        window.setAttributes(lp);
    }

    private String getCurrentColorHex() {
        int r = redSeekBar.getProgress();
        int g = greenSeekBar.getProgress();
        int b = blueSeekBar.getProgress();
        // Each channel becomes two uppercase hex digits, e.g. 255, 128, 0 gives #FF8000.
        return String.format("#%02X%02X%02X", r, g, b);
    }

    private int getCurrentColor() {
        int r = redSeekBar.getProgress();
        int g = greenSeekBar.getProgress();
        int b = blueSeekBar.getProgress();
        // Stores the color for QuanpingXuanGuangPingActivity as well as returning it.
        rgb=Color.rgb(r, g, b);
        return Color.rgb(r, g, b);
    }

    /**
     * Blends the picked color with the brightness bar's value read as a temperature, averaging
     * each channel; e.g. RGB 200, 100, 0 with a value of 2000 blends with 255, 155, 0 to give 227,
     * 127, 0.
     */
    private void updateScreenColor() {
        int r = redSeekBar.getProgress();
        int g = greenSeekBar.getProgress();
        int b = blueSeekBar.getProgress();

        int temp = tempSeekBar.getProgress();
        temp = Math.max(10, temp);
        int tempColor = getColorFromTemperature(temp);
        int tr = (r + Color.red(tempColor)) / 2;
        int tg = (g + Color.green(tempColor)) / 2;
        int tb = (b + Color.blue(tempColor)) / 2;

        screenView.setBackgroundColor(Color.rgb(tr, tg, tb));
    }

    /**
     * Up to 4000, red is 255, blue is 0 and green rises linearly from 55 to 255, e.g. 2000 gives
     * green 155. Above 4000, blue is 255 and red and green fall together toward 0 at 10000, e.g.
     * 7000 gives 127, 127, 255.
     */
    private int getColorFromTemperature(int kelvin) {
        float red, green, blue;
        if (kelvin <= 4000) {
            red = 255;
            green = (float) (kelvin / 4000.0) * 200 + 55;
            blue = 0;
        } else {
            red = (float) ((10000 - kelvin) / 6000.0) * 255;
            green = red;
            blue = 255;
        }
        return Color.rgb((int) red, (int) green, (int) blue);
    }
}
