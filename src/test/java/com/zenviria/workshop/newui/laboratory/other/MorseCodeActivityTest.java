/*
 * Drives MorseCodeActivity's two conversion buttons through the shared input field and result
 * label. The tests check a word round trip and the toasts for bad or blank input.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MorseCodeActivityTest {

    private MorseCodeActivity activity;

    /**
     * Types the input, presses the given button and returns the result label's text. The label's
     * previous content is not cleared here.
     */
    private String convert(String input, int button) {
        ((EditText) activity.findViewById(R.id.etInput)).setText(input);
        activity.findViewById(button).performClick();
        return ((TextView) activity.findViewById(R.id.tvResult)).getText().toString();
    }

    @Test
    public void wordRoundTrip() {
        activity = LabScreens.start(MorseCodeActivity.class, 9 /* StartActivityUtils.MO_SI_CODE */, "摩斯密码");
        String morse = convert("Sos help", R.id.btnToMorse);
        // Letters are separated by one space and words by " / ". Lowercase input is converted too.
        assertEquals("... --- ... / .... . .-.. .--.", morse);
        // Decoding gives capitals, so the round trip keeps the letters but not their case.
        assertEquals("SOS HELP", convert(morse, R.id.btnToText));
    }

    @Test
    public void invalidInputIsRefused() {
        activity = LabScreens.start(MorseCodeActivity.class, 9 /* StartActivityUtils.MO_SI_CODE */, "摩斯密码");
        // Chinese characters have no Morse form and are refused with a toast.
        convert("你好", R.id.btnToMorse);
        assertEquals(activity.getString(R.string.bushizhengquedemoshima), ShadowToast.getTextOfLatestToast());
        assertEquals("", convert(".-x", R.id.btnToText));
        assertEquals(activity.getString(R.string.bushizhengquedemoshima), ShadowToast.getTextOfLatestToast());
        // A single space counts as no input and gets a different toast from malformed Morse.
        convert(" ", R.id.btnToText);
        assertEquals(activity.getString(R.string.meiyoushururenheneirong), ShadowToast.getTextOfLatestToast());
    }
}
