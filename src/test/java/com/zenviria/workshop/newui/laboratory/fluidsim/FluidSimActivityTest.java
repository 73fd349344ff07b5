/*
 * Tests the fluid simulation screen, whose simulation thread starts only when the SurfaceView's
 * holder callbacks are fired by hand through Robolectric's fake holder, and stops in the @After
 * hook. Touch events stir ink and hide the hint. Save writes a PNG to the gallery through the
 * ContentResolver. Share sends a FileProvider URI. Member effects, gravity and the sliders stay
 * locked behind a gate dialog until the reward activity it starts has run, which unlockByAd() does
 * step by step.
 */
package com.zenviria.workshop.newui.laboratory.fluidsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.MediationRewardActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Fluid simulation (lab item 1041): stir ink with a finger, play presets, save or share the picture. */
@RunWith(RobolectricTestRunner.class)
public class FluidSimActivityTest {

    private FluidSimActivity activity;
    private FluidSimView fluid;

    private void start() {
        activity = LabScreens.start(FluidSimActivity.class, 1041, "流体模拟");
        fluid = activity.findViewById(R.id.fluid_view);
    }

    private SurfaceHolder holder() {
        // Robolectric's SurfaceView shadow keeps a fake holder, and the callbacks the view
        // registers on it can be fired directly.
        return ((ShadowSurfaceView) shadowOf(fluid)).getFakeSurfaceHolder();
    }

    /** The window gives the view its surface: the simulation thread starts. */
    private void surfaceCreated() {
        // Fires surfaceCreated on every callback the view registered, which starts the simulation
        // thread.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder()).getCallbacks()) {
            callback.surfaceCreated(holder());
        }
    }

    @After
    public void stopSimulation() {
        // Fires surfaceDestroyed so the simulation thread ends with the test. Tests that never
        // started the screen skip this.
        if (fluid != null) {
            for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder()).getCallbacks()) {
                callback.surfaceDestroyed(holder());
            }
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void unlockByAd() {
        // Presses the gate's watch-ad button and checks that it starts the reward activity. It
        // then builds that activity from the same intent and moves the clock 500 ms so the reward
        // reaches this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd).performClick();
        Intent reward = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediationRewardActivity.class.getName(), reward.getComponent().getClassName());
        Robolectric.buildActivity(MediationRewardActivity.class, reward).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void stirredInkIsSavedToTheGalleryAndShared() throws Exception {
        start();
        activity.findViewById(R.id.btn_save).performClick();
        // Before a surface exists there is no frame to save, so save only shows a not-ready toast.
        assertEquals("画面未就绪，请稍后重试", ShadowToast.getTextOfLatestToast());

        surfaceCreated();
        // The shown settings are the ones the simulation runs with.
        assertEquals("粘度 0.0005", text(R.id.tv_viscosity_value));
        // The viscosity and diffusion the simulation runs with must match the defaults shown on
        // screen.
        assertEquals(0.0005f, fluid.getViscosity(), 1e-7f);
        assertEquals(0.00005f, fluid.getDiffusion(), 1e-8f);

        long t = SystemClock.uptimeMillis();
        // A press at (100, 100) and a move to (140, 120) 16 ms later stir the ink. The 700 ms of
        // clock that follow hide the hint.
        fluid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        fluid.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 140, 120, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_hint).getVisibility());
        // The simulation draws on its own thread rather than the main looper, so real time is
        // given for a frame to exist before saving.
        Thread.sleep(200);

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The gallery insert is expected to return the content URI ending in /1, and the stream
        // registered for it captures the PNG bytes.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("已保存到相册「流体艺术」", ShadowToast.getTextOfLatestToast());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The display name is the prefix followed by eight date digits, an underscore and six time
        // digits, with a .png suffix.
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("流体_\\d{8}_\\d{6}\\.png"));
        assertEquals("Pictures/流体艺术", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(gallery.size() > 0);

        activity.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser whose wrapped intent sends a PNG read from
        // fluid_share/fluid_art.png through the app's FileProvider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zenviria.workshop.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("fluid_share/fluid_art.png"));
    }

    @Test
    public void memberEffectsGravityAndSettingsWaitForTheAdReward() {
        // The accelerometer is added before start so the view can register on it once gravity is
        // allowed.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        start();
        surfaceCreated();
        assertEquals("🔒 烟花", text(R.id.btn_firework));
        activity.findViewById(R.id.btn_gravity).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnWatchAd));
        // A locked gravity press opens the gate and leaves gravity off.
        assertTrue(!fluid.isGravityEnabled());

        // Grabbing a locked slider puts it back and opens the gate; the value stays.
        SeekBar viscosity = activity.findViewById(R.id.seekbar_viscosity);
        long t = SystemClock.uptimeMillis();
        // A press and release at 80% of the slider's width would move an unlocked slider. The
        // locked one is put back, so viscosity and its label stay at 0.0005, and the gate opens.
        viscosity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, viscosity.getWidth() * 0.8f, 5, 0));
        viscosity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, viscosity.getWidth() * 0.8f, 5, 0));
        assertEquals(0.0005f, fluid.getViscosity(), 1e-7f);
        assertEquals("粘度 0.0005", text(R.id.tv_viscosity_value));
        unlockByAd();

        assertEquals("🎇 烟花", text(R.id.btn_firework));
        assertEquals("✺ 对称", text(R.id.btn_symmetry));
        activity.findViewById(R.id.btn_symmetry).performClick();
        // After unlocking, the first press on symmetry switches it to its two-way setting.
        assertEquals("✺ 2路", text(R.id.btn_symmetry));
        activity.findViewById(R.id.btn_gravity).performClick();
        assertTrue(fluid.isGravityEnabled());
        // Turning gravity on registers the view itself as the accelerometer listener.
        assertTrue(sensors.hasListener(fluid, accelerometer));
        viscosity.setProgress(40);
        // Progress 40 gives 0.0020, consistent with 0.00005 per step, which puts the default
        // 0.0005 at progress 10.
        assertEquals("粘度 0.0020", text(R.id.tv_viscosity_value));
        assertEquals(0.002f, fluid.getViscosity(), 1e-7f);
    }

    @Test
    public void paletteAndBrushCycleThroughTheirSteps() {
        start();
        TextView palette = activity.findViewById(R.id.btn_rainbow);
        TextView brush = activity.findViewById(R.id.btn_brush);
        String[] palettes = {"🎨 火焰", "🎨 海洋", "🎨 极光", "🎨 樱花", "🎨 单色", "🎨 彩虹"};
        // The palette starts on rainbow, so six presses pass through the other five and come back
        // to it.
        assertEquals("🎨 彩虹", palette.getText().toString());
        for (String name : palettes) {
            palette.performClick();
            // After each press the label text must match, and its text colour's alpha byte (the
            // value shifted right by 24) must be above zero.
            assertEquals(name, palette.getText().toString());
            // Every label can be read: its colour is not see-through.
            assertTrue(palette.getCurrentTextColor() >>> 24 > 0);
        }
        String[] brushes = {"🖌 中", "🖌 大", "🖌 巨", "🖌 微", "🖌 小"};
        // The brush starts on small; five presses go through the other four sizes and back to
        // small.
        assertEquals("🖌 小", brush.getText().toString());
        for (String size : brushes) {
            brush.performClick();
            assertEquals(size, brush.getText().toString());
        }
    }
}
