/*
 * Checks that the glow stick screen's controls drive its GlowStickView. Mode buttons, rainbow
 * chips, colour swatches, the speed and intensity seek bars and the play button each act on the
 * view, and the results are read through its getters or, for private fields, through reflection.
 * Selected states are checked so that only one mode and one colour choice stay highlighted at a
 * time.
 */
package com.zenviria.workshop.newui.laboratory.other.glowstick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** 荧光棒 (lab item 45): modes, a colour or a rainbow, speed, glow, pause. */
@RunWith(RobolectricTestRunner.class)
public class GlowStickActivityTest {

    @Test
    public void controlsDriveTheGlowStick() {
        GlowStickActivity screen = LabScreens.start(GlowStickActivity.class, 45, "荧光棒");
        GlowStickView stick = screen.findViewById(R.id.glow_stick_view);
        // The screen keeps the display on while it is open.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Breath mode is the one selected when the screen opens.
        assertTrue(screen.findViewById(R.id.btnModeBreath).isSelected());

        screen.findViewById(R.id.btnModeStrobe).performClick();
        assertEquals(GlowStickView.MODE_STROBE, stick.getBreathMode());
        assertTrue(screen.findViewById(R.id.btnModeStrobe).isSelected());
        assertFalse(screen.findViewById(R.id.btnModeBreath).isSelected());

        screen.findViewById(R.id.chip_rainbow_cool).performClick();
        assertEquals(GlowStickView.RAINBOW_PRESET_COOL, stick.getRainbowPreset());
        // The view has no getter for rainbow mode, so the private field is read by reflection.
        assertTrue((boolean) ReflectionHelpers.getField(stick, "mRainbowMode"));
        LinearLayout colors = screen.findViewById(R.id.ll_glow_colors);
        // Tapping a plain colour swatch turns rainbow mode off and moves the highlight from the
        // rainbow chip to the swatch.
        colors.getChildAt(5).performClick();
        assertFalse((boolean) ReflectionHelpers.getField(stick, "mRainbowMode"));
        assertEquals(0xFF00E676, (int) ReflectionHelpers.getField(stick, "mStickColor"));
        assertTrue(colors.getChildAt(5).isSelected());
        assertFalse(screen.findViewById(R.id.chip_rainbow_cool).isSelected());

        ((SeekBar) screen.findViewById(R.id.sb_glow_speed)).setProgress(80);
        // The seek bar progress reaches the view unchanged, and the label shows the same number.
        assertEquals(80, (int) ReflectionHelpers.getField(stick, "mSpeedProgress"));
        assertEquals("速度：80", ((TextView) screen.findViewById(R.id.tv_glow_speed)).getText().toString());

        // The play button toggles playback, and its label changes to 播放 while the stick is paused.
        screen.findViewById(R.id.btnPlay).performClick();
        assertFalse(stick.isPlaying());
        assertEquals("播放", ((TextView) screen.findViewById(R.id.btnPlay)).getText().toString());
        screen.findViewById(R.id.btnPlay).performClick();
        assertTrue(stick.isPlaying());
    }

    @Test
    public void glowNeverFallsBelowItsFloor() {
        GlowStickActivity screen = LabScreens.start(GlowStickActivity.class, 45, "荧光棒");
        GlowStickView stick = screen.findViewById(R.id.glow_stick_view);
        ((SeekBar) screen.findViewById(R.id.sb_glow_intensity)).setProgress(40);
        // Intensity is the progress divided by 100, so a progress of 40 gives 0.4.
        assertEquals(0.4f, stick.getGlowIntensity(), 1e-6);
        ((SeekBar) screen.findViewById(R.id.sb_glow_intensity)).setProgress(0);
        // A progress of 0 is raised to the 0.08 floor, and the label shows 8% rather than 0%.
        assertEquals(0.08f, stick.getGlowIntensity(), 1e-6);
        assertEquals("荧光强度：8%", ((TextView) screen.findViewById(R.id.tv_glow_intensity)).getText().toString());
    }
}
