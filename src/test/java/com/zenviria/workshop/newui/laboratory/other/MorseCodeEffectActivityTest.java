/*
 * Enters text through MorseCodeEffectActivity's bottom dialog, then plays it as light and tones.
 * Virtual main-looper time is advanced so the sequence runs to completion. Light state is read
 * from the colour of the light view's background, and tones from ShadowToneGenerator's record.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MorseCodeEffectActivityTest {

    /**
     * Opens the input dialog, types into its field and presses its save button. The dialog is
     * returned so the caller can check whether it closed.
     */
    private static Dialog enter(MorseCodeEffectActivity activity, String text) {
        activity.findViewById(R.id.btnInput).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_show_msg_add_text_bottom_dialog_layout)).setText(text);
        dialog.findViewById(R.id.baocundaiban).performClick();
        return dialog;
    }

    private static int light(MorseCodeEffectActivity activity) {
        // Casting to ColorDrawable assumes the light view's background is a plain colour.
        return ((ColorDrawable) activity.findViewById(R.id.lightView).getBackground()).getColor();
    }

    @Test
    public void playsTheTextAsLightAndSound() {
        MorseCodeEffectActivity activity = LabScreens.start(MorseCodeEffectActivity.class,
                10 /* StartActivityUtils.MO_SI_CODE_Effect */, "摩斯码灯光");
        Dialog dialog = enter(activity, "sos");
        // Valid input closes the dialog and the Morse text appears on the screen.
        assertTrue(!dialog.isShowing());
        assertEquals("... --- ...", ((TextView) activity.findViewById(R.id.tvMorse)).getText().toString());

        activity.findViewById(R.id.btnPlay).performClick();
        // The light turns on at the moment Play is pressed, before any looper time passes.
        assertEquals(Color.WHITE, light(activity));
        // "sos" holds 6 dots at 200 ms and 3 dashes at 600 ms, which is 3 s of tone plus the gaps.
        // Ten virtual seconds must be enough for the light to end black.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Color.BLACK, light(activity));
        // 9 beeps: dots one unit (200 ms), dashes three
        assertEquals(9, ShadowToneGenerator.getPlayedTones().size());
        // Tones 0 to 2 are the dots of the first "s", so index 3 is the first dash: 3 × 200 = 600
        // ms.
        assertEquals(Duration.ofMillis(600), ShadowToneGenerator.getPlayedTones().get(3).duration());
    }

    @Test
    public void invalidInputIsRefused() {
        MorseCodeEffectActivity activity = LabScreens.start(MorseCodeEffectActivity.class,
                10 /* StartActivityUtils.MO_SI_CODE_Effect */, "摩斯码灯光");
        Dialog dialog = enter(activity, "你好");
        // Refused input keeps the dialog open and leaves the Morse label empty.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bushizhengquedemoshima), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.tvMorse)).getText().toString());
    }
}
