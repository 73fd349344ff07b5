/*
 * Starts the darkroom flashlight screen and checks the screen light, the back torch, the timed
 * effects and the member lock. The light colour is read from the ColorDrawable behind the light
 * area. Effects and the sleep timer advance only as far as the main looper is idled, so every
 * frame check follows an exact idle. Cameras are added to the shadow camera manager before the
 * screen starts, since the torch button's state depends on finding a back camera with flash.
 */
package com.zenviria.workshop.newui.laboratory.darkroomflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The darkroom flashlight (lab item 47): screen light effects, the back torch, a sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class DarkroomFlashlightActivityTest {

    private DarkroomFlashlightActivity activity;

    /**
     * Shadow of the app's camera manager, used both to add cameras and to read torch mode.
     */
    private ShadowCameraManager cameras() {
        return shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
    }

    /**
     * Adds a camera that has flash available and the given lens facing.
     */
    private void addCamera(String id, int facing) {
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(chars);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        cameras().addCamera(id, chars);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int light() {
        return ((ColorDrawable) activity.findViewById(R.id.lightArea).getBackground()).getColor();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void lightsTheScreenAndDrivesTheBackTorch() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        // The intent is built by hand rather than through LabScreens, so the controller is kept
        // for the pause at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DarkroomFlashlightActivity.class)
                .putExtra("unitDataBean", 47).putExtra("unitDataBeanTitle", "暗室手电");
        ActivityController<DarkroomFlashlightActivity> controller =
                Robolectric.buildActivity(DarkroomFlashlightActivity.class, intent).setup();
        activity = controller.get();

        activity.findViewById(R.id.btnTorchToggle).performClick();
        // The torch uses camera 0, the back-facing one, not the front camera added first.
        assertTrue(cameras().getTorchMode("0"));
        assertEquals("闪光灯：开", text(R.id.btnTorchToggle));

        activity.findViewById(R.id.lightArea).performClick();
        // Idling for zero time runs what the click posted without moving the clock forward.
        idle(0);
        assertEquals(Color.WHITE, light());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTapHint).getVisibility());
        assertEquals("⏻  关灯", text(R.id.btnPower));
        // While lit, the window brightness is forced to full.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        // Half brightness paints white at half alpha; a long press hides the controls.
        ((SeekBar) activity.findViewById(R.id.seekBarBrightness)).setProgress(128);
        // 128 of 255 is about 50.2%, shown rounded as 50%, and the same 128 becomes the alpha of
        // the white.
        assertEquals("50%", text(R.id.tvBrightnessValue));
        assertEquals(Color.argb(128, 255, 255, 255), light());
        activity.findViewById(R.id.lightArea).performLongClick();
        assertEquals(View.GONE, activity.findViewById(R.id.controlPanel).getVisibility());

        controller.pause();
        // Pausing the screen switches the torch off.
        assertFalse(cameras().getTorchMode("0"));
    }

    @Test
    public void withoutBackFlashTheTorchButtonOnlyExplains() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        activity = LabScreens.start(DarkroomFlashlightActivity.class, 47, "暗室手电");
        // With only a front camera, the button says there is no flash, and a click just repeats
        // that in a toast.
        assertEquals("无闪光灯", text(R.id.btnTorchToggle));
        activity.findViewById(R.id.btnTorchToggle).performClick();
        assertEquals("无闪光灯", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectsRunFrameByFrameAndTheSleepTimerSwitchesOff() {
        activity = LabScreens.start(DarkroomFlashlightActivity.class, 47, "暗室手电");
        // SOS at speed 50: 153 ms frames, dot-gap-dot-gap-dot.
        activity.findViewById(R.id.btnModeSOS).performClick();
        assertEquals("SOS", text(R.id.tvModeName));
        activity.findViewById(R.id.btnPower).performClick();
        idle(0);
        assertEquals(Color.WHITE, light());
        idle(153);
        // One frame later the light is dark, for the gap after the first dot.
        assertEquals(Color.BLACK, light());
        idle(153);
        assertEquals(Color.WHITE, light());

        activity.findViewById(R.id.btnModePolice).performClick();
        idle(0);
        // The police effect swaps red and this blue on each 153 ms frame.
        assertEquals(Color.RED, light());
        idle(153);
        assertEquals(Color.rgb(0, 80, 255), light());

        activity.findViewById(R.id.timer5).performClick();
        assertEquals("5分钟后自动关灯", ShadowToast.getTextOfLatestToast());
        // After the full five minutes, the timer turns the light off, brings back the tap hint and
        // sets the power button to switch on.
        idle(Duration.ofMinutes(5).toMillis());
        assertEquals(Color.BLACK, light());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvTapHint).getVisibility());
        assertEquals("⏻  开灯", text(R.id.btnPower));
        activity.findViewById(R.id.timerOff).performClick();
        // Choosing no timer reports the cancel in a toast.
        assertEquals("已取消定时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberEffectsWaitForTheReward() {
        activity = LabScreens.start(DarkroomFlashlightActivity.class, 47, "暗室手电");
        activity.findViewById(R.id.btnModeHeartbeat).performClick();
        // A member effect opens a dialog instead of starting, and the mode stays on steady light.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("常亮", text(R.id.tvModeName));

        LabScreens.watchAdReward(activity);
        // After the reward every member effect is unlocked, so the same button now switches to
        // heartbeat.
        assertTrue(ShadowToast.showedToast("已解锁全部会员光效"));
        activity.findViewById(R.id.btnModeHeartbeat).performClick();
        assertEquals("心跳", text(R.id.tvModeName));
    }
}
