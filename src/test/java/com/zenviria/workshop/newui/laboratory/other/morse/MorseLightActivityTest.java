/*
 * Checks Morse sending on the torch and on the screen. A Robolectric camera with a flash is
 * registered first, the text is typed and sent, and the paused looper is stepped in milliseconds
 * to follow each on and off change. The other tests check that stopping, turning off the flash or
 * pausing the screen puts the light out, and that without a flash the screen still sends but
 * refuses bad text.
 */
package com.zenviria.workshop.newui.laboratory.other.morse;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 摩斯灯语 (lab item 41): text goes out as Morse on the torch and on the screen. */
@RunWith(RobolectricTestRunner.class)
public class MorseLightActivityTest {

    /**
     * Registers camera 0 as a back-facing camera with a flash. This must run before the screen
     * opens so the screen finds it, and the no-flash test skips it.
     */
    private static ShadowCameraManager backCameraWithFlash() {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        ShadowCameraManager cameras = shadowOf(manager);
        cameras.addCamera("0", characteristics);
        return cameras;
    }

    private static MorseLightActivity open() {
        return LabScreens.start(MorseLightActivity.class, 41, "摩斯灯语");
    }

    private static void send(MorseLightActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.etInput)).setText(text);
        screen.findViewById(R.id.btnStart).performClick();
    }

    private static boolean screenLit(MorseLightActivity screen) {
        // The screen counts as lit when the light view's background is pure white.
        return ((ColorDrawable) screen.findViewById(R.id.lightView).getBackground()).getColor() == Color.WHITE;
    }

    private static void after(int ms) {
        // Moves the paused main looper forward by the given number of milliseconds, so the timers
        // for each Morse step fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void sendsTheTextOnTorchAndScreenInMorseTime() throws Exception {
        ShadowCameraManager cameras = backCameraWithFlash();
        MorseLightActivity screen = open();
        // "E T" is ". / -": a dot, a 7-unit word gap, a dash (1 unit = 200 ms).
        send(screen, "E T");
        // Words are joined by " / " in the Morse line.
        assertEquals(". / -", ((TextView) screen.findViewById(R.id.tvMorse)).getText().toString());
        // The first signal, the dot, turns the torch and the screen on at once.
        assertTrue(cameras.getTorchMode("0"));
        assertTrue(screenLit(screen));
        assertEquals("停止", ((TextView) screen.findViewById(R.id.btnStart)).getText().toString());
        // The dot lasts one unit, so at 200 ms both are off.
        after(200);
        assertFalse(cameras.getTorchMode("0"));
        assertFalse(screenLit(screen));
        // At 1400 ms the torch is still inside the 7-unit gap, which runs from 200 ms to 1600 ms.
        after(1200);
        assertFalse(cameras.getTorchMode("0"));
        after(200);
        // At 1600 ms the dash starts.
        assertTrue(cameras.getTorchMode("0"));
        after(400);
        // At 2000 ms the screen is still lit, because the 3-unit dash runs until 2200 ms.
        assertTrue(screenLit(screen));
        after(200);
        // At 2200 ms the dash ends.
        assertFalse(cameras.getTorchMode("0"));
        after(200);
        // By 2400 ms the sending is done and the button is back to 发送.
        assertEquals("发送", ((TextView) screen.findViewById(R.id.btnStart)).getText().toString());
    }

    @Test
    public void stoppingOrLeavingPutsTheTorchOut() throws Exception {
        ShadowCameraManager cameras = backCameraWithFlash();
        // The intent is built by hand so the test keeps an ActivityController, which it needs to
        // pause the screen later.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorseLightActivity.class)
                .putExtra("unitDataBean", 41).putExtra("unitDataBeanTitle", "摩斯灯语");
        ActivityController<MorseLightActivity> controller = Robolectric.buildActivity(MorseLightActivity.class, intent).setup();
        MorseLightActivity screen = controller.get();
        send(screen, "T");
        assertTrue(cameras.getTorchMode("0"));
        // Pressing the button again while sending stops at once and turns the torch off.
        screen.findViewById(R.id.btnStart).performClick();
        assertFalse(cameras.getTorchMode("0"));

        send(screen, "T");
        ((CheckBox) screen.findViewById(R.id.swFlash)).setChecked(false);
        assertFalse(cameras.getTorchMode("0"));
        assertTrue(screenLit(screen));
        ((CheckBox) screen.findViewById(R.id.swFlash)).setChecked(true);

        send(screen, "T");
        // Pausing the activity turns both the torch and the screen off.
        controller.pause();
        assertFalse(cameras.getTorchMode("0"));
        assertFalse(screenLit(screen));
    }

    @Test
    public void withoutAFlashItSendsOnScreenAndRefusesBadText() {
        MorseLightActivity screen = open();
        CheckBox flash = screen.findViewById(R.id.swFlash);
        // No camera was registered, so the flash switch is disabled and shows why.
        assertFalse(flash.isEnabled());
        assertEquals("没有可用的闪光灯", flash.getText().toString());

        // Text that is only spaces counts as empty.
        send(screen, "   ");
        assertEquals("没有输入任何内容", ShadowToast.getTextOfLatestToast());
        send(screen, "你好");
        // Chinese characters have no Morse code here, so the text is refused and nothing lights
        // up.
        assertEquals("不是正确的摩斯码", ShadowToast.getTextOfLatestToast());
        assertFalse(screenLit(screen));
        send(screen, "S");
        // Without a flash, valid text is still sent on the screen.
        assertTrue(screenLit(screen));
    }
}
