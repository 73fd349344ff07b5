/*
 * Plays the path effect in a landscape, edge-to-edge window that keeps the screen on and hides the
 * system bars, configured entirely from launch extras. onCreate reads the text, theme index,
 * slider progress and loop flag, falling back to empty text, theme 0, progress 50 and looping. It
 * then configures one PathEffectTextView and starts it on a posted runnable. Each lifecycle
 * callback looks the view up again by id to resume, pause or stop it. Vertical swipes that no
 * child view consumes change the brightness of this window only.
 */
package com.zenviria.workshop.newui.laboratory.patheffect;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenviria.workshop.R;

/**
 * Fullscreen path effect player.
 */
public class PathEffectFullscreenActivity extends AppCompatActivity {

    /**
     * Extra keys written by PathEffectDemoActivity's apply button; both sides must use these
     * constants.
     */
    public static final String EXTRA_TEXT = "pe_text";
    public static final String EXTRA_THEME_INDEX = "pe_theme_index";
    public static final String EXTRA_SPEED_PROGRESS = "pe_speed_progress";
    public static final String EXTRA_LOOP = "pe_loop";

    /**
     * Durations in ms at speed ratio 1, the same bases the demo's applySpeedSeek uses, so both
     * screens play at the same pace for a given progress.
     */
    private static final long BASE_REVEAL = 3000L;
    private static final long BASE_HOLD = 1500L;
    private static final long BASE_FADE = 1000L;

    /**
     * Touch position and brightness captured on ACTION_DOWN; each move sets brightness relative to
     * these values, not relative to the previous move.
     */
    private float mStartY = 0f;
    private float mStartBrightness = -1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 允许内容延伸到刘海屏/挖孔屏区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the content extend into display-cutout areas along the short edges on API 28
            // and above.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_path_effect_fullscreen);

        // Hide status bar and navigation bar
        hideSystemBars();

        // Always show in landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        PathEffectTextView pathEffectView = findViewById(R.id.pathEffectViewFull);
        View btnExit = findViewById(R.id.btnExitFullscreen);

        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text == null) text = "";
        // These defaults match a launch without extras: theme 0, progress 50 (ratio 1.175) and
        // looping on.
        int themeIndex = getIntent().getIntExtra(EXTRA_THEME_INDEX, 0);
        int speedProgress = getIntent().getIntExtra(EXTRA_SPEED_PROGRESS, 50);
        boolean loop = getIntent().getBooleanExtra(EXTRA_LOOP, true);

        pathEffectView.setPathFillRatio(0.98f, 0.94f);
        // No clamping is needed here, because create maps any index outside 1..15 to
        // BurningRenderer.
        pathEffectView.setRenderer(PathEffectRenderers.create(themeIndex));
        applySpeed(pathEffectView, speedProgress);
        pathEffectView.setLoop(loop);
        pathEffectView.setText(text);

        btnExit.setOnClickListener(v -> finish());

        // Deferred so playback begins after onCreate returns and the view has been queued for
        // layout.
        pathEffectView.post(() -> pathEffectView.start());
    }

    /**
     * Hides status bar and navigation bar in immersive mode.
     */
    @SuppressWarnings("deprecation")
    private void hideSystemBars() {
        Window window = getWindow();
        // On API 30 and above the insets controller hides the bars, and a swipe shows them only
        // transiently; older versions use the deprecated immersive-sticky flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Legacy fallback
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can reappear after a dialog or a transient swipe, so they are hidden again each
        // time the window regains focus.
        if (hasFocus) {
            // Re-hide system bars whenever focus returns
            hideSystemBars();
        }
    }

    private static void applySpeed(PathEffectTextView pathEffectView, int progress) {
        // Same mapping as the demo: progress 0..100 gives a ratio of 0.35..2.0; e.g. progress 50
        // gives reveal 2553, hold 1276 and fade 851 ms.
        float ratio = 0.35f + (progress / 100f) * 1.65f;
        pathEffectView.setDurations(
                (long) (BASE_REVEAL / ratio),
                (long) (BASE_HOLD / ratio),
                (long) (BASE_FADE / ratio));
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemBars();
        PathEffectTextView pv = findViewById(R.id.pathEffectViewFull);
        if (pv != null) pv.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PathEffectTextView pv = findViewById(R.id.pathEffectViewFull);
        if (pv != null) pv.pause();
    }

    @Override
    protected void onDestroy() {
        PathEffectTextView pv = findViewById(R.id.pathEffectViewFull);
        if (pv != null) pv.stop();
        super.onDestroy();
    }

    /** Vertical swipe adjusts the window brightness. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                // A negative window brightness means no override is set, so the baseline is taken
                // from the system setting instead.
                mStartBrightness = getWindow().getAttributes().screenBrightness;
                if (mStartBrightness < 0) {
                    try {
                        // The system setting is read on a 0..255 scale and divided by 255 to match
                        // the window's 0..1 range, e.g. 128 becomes about 0.50.
                        mStartBrightness = Settings.System.getInt(
                                getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
                    } catch (Settings.SettingNotFoundException e) {
                        // If the setting cannot be read, the swipe starts from mid brightness.
                        mStartBrightness = 0.5f;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float diffY = event.getY() - mStartY;
                float screenHeight = getResources().getDisplayMetrics().heightPixels;
                // Swiping up (negative diffY) increases brightness
                float delta = -diffY / screenHeight;
                // Delta is the swipe as a fraction of screen height: starting at 0.5, a swipe up
                // by a quarter of the screen gives 0.75. The result is clamped to 0.01..1 so a
                // long downward swipe never reaches full black.
                float newBrightness = Math.max(0.01f, Math.min(1f, mStartBrightness + delta));
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = newBrightness;
                getWindow().setAttributes(lp);
                break;
        }
        // The event is still passed to the superclass, and its result is returned, after
        // brightness is handled.
        return super.onTouchEvent(event);
    }
}
