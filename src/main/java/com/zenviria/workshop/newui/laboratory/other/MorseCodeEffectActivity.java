package com.zenviria.workshop.newui.laboratory.other;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenviria.base.utils.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.BaseActivity;
import com.zenviria.workshop.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 摩斯码灯光/声音效果：把输入的文字按摩斯码节奏闪屏，可同时打开闪光灯和蜂鸣声。
 * 一个单位 200ms：点 1、划 3，码间隔 1，字母间隔 3，单词间隔 7。
 */
public class MorseCodeEffectActivity extends BaseActivity {

    private static final int UNIT_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mLightView;
    private Button mBtnPlay;
    private CompoundButton mSwSound;
    private CompoundButton mSwFlash;
    private TextView mTvText;
    private TextView mTvMorse;
    private ToneGenerator mToneGenerator;
    private FlashlightHelper mFlashlightHelper;

    private String mMorse = "";
    /** 交替的 亮/灭 时长（毫秒），从“亮”开始 */
    private final List<Integer> mSteps = new ArrayList<>();
    private int mStepIndex;
    private boolean mPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morse_code_effect);
        needToolbar(getIntent().getStringExtra("unitDataBeanTitle"));

        mLightView = findViewById(R.id.lightView);
        mTvText = findViewById(R.id.tvText);
        mTvMorse = findViewById(R.id.tvMorse);
        mBtnPlay = findViewById(R.id.btnPlay);
        mSwSound = findViewById(R.id.swSound);
        mSwFlash = findViewById(R.id.swFlash);

        findViewById(R.id.btnInput).setOnClickListener(v -> DialogUtils.onShowIntPutTextDialog(this, text -> {
            stop();
            mTvText.setText(text);
            mMorse = MorseCode.encode(text);
            mTvMorse.setText(mMorse);
        }));
        mBtnPlay.setOnClickListener(v -> {
            if (mPlaying) {
                stop();
            } else if (TextUtils.isEmpty(mMorse)) {
                ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.morse_effect_input_first);
            } else {
                start();
            }
        });
        mSwFlash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && mFlashlightHelper == null) {
                try {
                    mFlashlightHelper = new FlashlightHelper(this);
                } catch (Exception e) {
                    buttonView.setChecked(false);
                    ToastNativeLayoutUtils.INSTANCE.toast(this, R.string.morse_effect_no_flash);
                }
            } else if (!isChecked && mFlashlightHelper != null) {
                mFlashlightHelper.turnOff();
            }
        });
        setLight(false);
    }

    private void start() {
        mSteps.clear();
        // 码之间已经各有 1 个单位的间隔，所以字母间隔再补 2，单词间隔（" / "）再补 6
        String[] symbols = mMorse.split(" ");
        for (String symbol : symbols) {
            if (symbol.equals("/")) {
                addGap(4);
                continue;
            }
            if (!mSteps.isEmpty()) {
                addGap(2);
            }
            for (char c : symbol.toCharArray()) {
                mSteps.add((c == '-' ? 3 : 1) * UNIT_MS);
                mSteps.add(UNIT_MS);
            }
        }
        mPlaying = true;
        mStepIndex = 0;
        mBtnPlay.setText(R.string.morse_effect_stop);
        nextStep();
    }

    /** 给最后一段“灭”加长 units 个单位 */
    private void addGap(int units) {
        int last = mSteps.size() - 1;
        mSteps.set(last, mSteps.get(last) + units * UNIT_MS);
    }

    private void nextStep() {
        if (!mPlaying) {
            return;
        }
        if (mStepIndex >= mSteps.size()) {
            stop();
            return;
        }
        boolean on = mStepIndex % 2 == 0;
        int duration = mSteps.get(mStepIndex++);
        setLight(on);
        if (on && mSwSound.isChecked()) {
            if (mToneGenerator == null) {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            mToneGenerator.startTone(ToneGenerator.TONE_DTMF_5, duration);
        }
        mHandler.postDelayed(this::nextStep, duration);
    }

    private void setLight(boolean on) {
        mLightView.setBackgroundColor(on ? Color.WHITE : Color.BLACK);
        if (mFlashlightHelper != null && mSwFlash.isChecked()) {
            if (on) {
                mFlashlightHelper.turnOn();
            } else {
                mFlashlightHelper.turnOff();
            }
        }
    }

    private void stop() {
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
        setLight(false);
        mBtnPlay.setText(R.string.morse_effect_play);
    }

    @Override
    protected void onDestroy() {
        stop();
        if (mToneGenerator != null) {
            mToneGenerator.release();
        }
        super.onDestroy();
    }
}
