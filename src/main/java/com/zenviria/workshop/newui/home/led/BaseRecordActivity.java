/*
 * Loads the five typefaces from assets on each creation and wraps each one, under a numbered name,
 * in a TextAdapterBean, giving subclasses a font list and the saved PEN_NUM. Recording takes two
 * steps: startRecorder opens the system's capture consent screen, and onActivityResult passes the
 * granted result to ScreenRecordService as a foreground service. stopRecorder stops that service
 * and reports where the videos are saved, and a refusal goes to cancel, which subclasses may
 * override.
 */
package com.zenviria.workshop.newui.home.led;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.led.capture_screen.ScreenRecordService;
import com.zenviria.workshop.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the full-screen marquee screens: the five marquee typefaces, the one picked last
 * (PEN_NUM, 1-5) and recording the screen to a video.
 */
public abstract class BaseRecordActivity extends BaseUIActivity {

    /**
     * Ties the consent result back to onActivityResult; results with other request codes are
     * passed over.
     */
    private static final int REQUEST_RECORD = 1001;

    protected int PEN_NUM;
    protected Typeface monospace1;
    protected Typeface monospace2;
    protected Typeface monospace3;
    protected Typeface monospace4;
    protected Typeface monospace5;
    /**
     * Filled in the order monospace1 to monospace5, so index i holds font i + 1.
     */
    protected List<TextAdapterBean> mTextAdapterBeans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monospace1 = Typeface.createFromAsset(getAssets(), "fonts/monospace1.ttf");
        monospace2 = Typeface.createFromAsset(getAssets(), "fonts/monospace2.ttf");
        monospace3 = Typeface.createFromAsset(getAssets(), "fonts/monospace3.ttf");
        monospace4 = Typeface.createFromAsset(getAssets(), "fonts/monospace4.ttf");
        monospace5 = Typeface.createFromAsset(getAssets(), "fonts/monospace5.ttf");
        Typeface[] typefaces = {monospace1, monospace2, monospace3, monospace4, monospace5};
        for (int i = 0; i < typefaces.length; i++) {
            mTextAdapterBeans.add(new TextAdapterBean(getString(R.string.led_font_name, i + 1), typefaces[i]));
        }
        // Reads 0 when nothing has been saved yet, which is below the 1-5 range of a picked font.
        PEN_NUM = SPUtils.getInt("sp_file_name", "PEN_NUM", 0);
    }

    /**
     * Asks the system for leave to capture the screen; recording starts once it is given.
     */
    protected void startRecorder() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_RECORD);
    }

    protected void stopRecorder() {
        // stopService returns true only when the service was running, so the saved message appears
        // only after a recording has really stopped.
        if (stopService(new Intent(this, ScreenRecordService.class))) {
            ToastNativeLayoutUtils.toast(this, getString(R.string.led_record_saved,
                    ScreenRecordService.getVideoDir(this).getAbsolutePath()));
        }
    }

    /**
     * The user refused the screen capture: the subclass resets its recording controls.
     */
    protected void cancel() {
        ToastNativeLayoutUtils.toast(this, R.string.led_record_cancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_RECORD) {
            return;
        }
        // The service receives both the result code and the consent intent as extras.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(this, ScreenRecordService.class)
                    .putExtra(ScreenRecordService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(ScreenRecordService.EXTRA_DATA, data);
            // ContextCompat uses startForegroundService where the platform has it, and plain
            // startService where it doesn't.
            ContextCompat.startForegroundService(this, intent);
        } else {
            cancel();
        }
    }
}
