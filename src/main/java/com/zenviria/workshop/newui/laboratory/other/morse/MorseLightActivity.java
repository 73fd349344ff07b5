/*
 * Sends typed text as Morse code by blinking a screen view and, when available, the camera flash.
 * send validates and encodes the text, turns it into a string of '1'/'0' units with signal, and
 * starts mTick. Each tick shows one unit and reposts itself after UNIT_MS, until the string is
 * used up. A non-null mSignal means a send is running. stop clears it, removes pending ticks and
 * turns the light off; the button, the end of the signal and onPause all call stop.
 */
package com.zenviria.workshop.newui.laboratory.other.morse;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseTooBarUIActivity;
import com.zenviria.workshop.newui.laboratory.other.FlashlightHelper;
import com.zenviria.workshop.newui.laboratory.other.MorseCode;
import com.zenviria.workshop.utils.DialogUtils;

/**
 * 摩斯灯语：把文字按摩斯码节奏用闪光灯和屏幕发送。
 * 一个单位 200ms：点亮 1、划亮 3，码内间隔 1，字母间隔 3，单词间隔 7。
 */
public class MorseLightActivity extends BaseTooBarUIActivity {

    /**
     * One Morse unit lasts 200 ms. A signal of n characters takes n × 200 ms.
     */
    private static final int UNIT_MS = 200;

    /**
     * Bound to the main looper, so ticks run on the UI thread next to the view updates.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mLightView;
    private TextView mTvMorse;
    private EditText mEtInput;
    private CheckBox mCbFlash;
    private Button mBtnStart;
    private FlashlightHelper mFlashlight;
    /** 每个字符一个单位：'1' 亮，'0' 灭；null 表示没在发送 */
    private String mSignal;
    /**
     * Index of the next unit in mSignal that the tick will show.
     */
    private int mUnit;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // After the last unit has been shown for its 200 ms, the next tick finds the index at
            // the end and stops.
            if (mUnit >= mSignal.length()) {
                stop();
                return;
            }
            // Shows the current unit and advances the index in the same step.
            setLight(mSignal.charAt(mUnit++) == '1');
            // Reposts itself rather than looping, so stop can cancel any pending tick with
            // removeCallbacks.
            mHandler.postDelayed(this, UNIT_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morse_light);
        String title = getIntent().getStringExtra("unitDataBeanTitle");
        needToolbar(title != null ? title : getString(R.string.morse_light));

        mLightView = findViewById(R.id.lightView);
        mTvMorse = findViewById(R.id.tvMorse);
        mEtInput = findViewById(R.id.etInput);
        mCbFlash = findViewById(R.id.swFlash);
        mBtnStart = findViewById(R.id.btnStart);
        // If the helper's constructor throws, mFlashlight stays null and every flash call below is
        // skipped.
        try {
            mFlashlight = new FlashlightHelper(this);
        } catch (Exception e) {
            // 没有带闪光灯的后置摄像头：只用屏幕发送
            mCbFlash.setChecked(false);
            mCbFlash.setEnabled(false);
            mCbFlash.setText(R.string.morse_effect_no_flash);
        }
        // Unchecking during a send switches the flash off at once; later ticks skip it because
        // they check the box each time. Re-checking resumes the flash on the next '1'.
        mCbFlash.setOnCheckedChangeListener((button, checked) -> {
            if (!checked && mFlashlight != null) {
                mFlashlight.turnOff();
            }
        });
        mBtnStart.setOnClickListener(v -> {
            // The same button both starts and cancels a send.
            if (mSignal != null) {
                stop();
            } else {
                send();
            }
        });
    }

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    private void send() {
        String text = mEtInput.getText().toString();
        // The trim is used only for this emptiness check; the untrimmed text is what gets
        // validated and encoded.
        if (TextUtils.isEmpty(text.trim())) {
            ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.meiyoushururenheneirong);
            return;
        }
        // Input the validator refuses is rejected with a toast before any encoding happens.
        if (!DialogUtils.isValidMorseInput(text)) {
            ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.bushizhengquedemoshima);
            return;
        }
        String morse = MorseCode.encode(text);
        mTvMorse.setText(morse);
        // The index is reset, then mTick is run directly, so the first unit lights with no 200 ms
        // delay.
        mSignal = signal(morse);
        mUnit = 0;
        mBtnStart.setText(R.string.morse_effect_stop);
        mTick.run();
    }

    /**
     * 摩斯码（字母间一个空格，单词间 " / "）转为逐单位的亮灭：点 "10"、划 "1110"，
     * 空格和 "/" 各 "00"，所以字母间共灭 3 个单位，单词间共灭 7 个单位。
     */
    static String signal(String morse) {
        StringBuilder sb = new StringBuilder();
        for (char c : morse.toCharArray()) {
            // Example: ".- -" (A, then T) gives "10" + "1110" + "00" + "1110" = "101110001110",
            // which is 12 units or 2.4 s.
            sb.append(c == '.' ? "10" : c == '-' ? "1110" : "00");
        }
        return sb.toString();
    }

    private void stop() {
        // Removing the callback first means no queued tick can read mSignal after it is set to
        // null.
        mHandler.removeCallbacks(mTick);
        mSignal = null;
        // Leaves the screen black and the flash off whatever unit was last shown.
        setLight(false);
        mBtnStart.setText(R.string.morse_light_send);
    }

    private void setLight(boolean on) {
        mLightView.setBackgroundColor(on ? Color.WHITE : Color.BLACK);
        // The flash follows the screen only if it exists and the box is checked at this moment.
        if (mFlashlight != null && mCbFlash.isChecked()) {
            if (on) {
                mFlashlight.turnOn();
            } else {
                mFlashlight.turnOff();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any send, so the flash is not left on and no ticks run in the
        // background.
        stop();
    }
}
