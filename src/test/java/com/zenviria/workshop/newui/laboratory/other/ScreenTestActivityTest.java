/*
 * Checks the screen-test flow in two stages. Confirming the reminder dialog starts the screen-test
 * activity, and that activity is then built from the captured intent and tapped through its
 * colours. A bare FragmentActivity hosts the dialog, and the lambda passed to the dialog is what
 * starts the screen. This lets the dialog's wiring and the screen itself be checked separately.
 * The second test closes the dialog the other way and expects nothing to start.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.R;
import com.zenviria.workshop.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screen test (lab item 1005): opened from the reminder dialog, each tap shows the next test colour. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTestActivityTest {

    @Test
    public void reminderThenEveryTestColourInTurn_thenTheNextTapCloses() {
        FragmentActivity lab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As StartActivityUtils.onChangYongClick(1005) opens it.
        DialogUtils.showPingmuceshiDialog(lab, v -> lab.startActivity(new Intent(lab, ScreenTestActivity.class)));
        ShadowDialog.getLatestDialog().findViewById(R.id.mSureCardView).performClick();
        Intent started = shadowOf(lab).getNextStartedActivity();
        assertEquals(ScreenTestActivity.class.getName(), started.getComponent().getClassName());

        ScreenTestActivity a = Robolectric.buildActivity(ScreenTestActivity.class, started).setup().get();
        // The screen raises the window brightness to full as soon as it is set up, before any tap.
        assertEquals(1.0f, a.getWindow().getAttributes().screenBrightness, 0f);
        View screen = a.findViewById(R.id.screen_test_layout_container);
        // There are sixteen colours, listed in the order the taps must show them. The first tap
        // already shows the first entry, so the background is checked after each click.
        int[] expected = {0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF00FFFF, 0xFFFF00FF,
                0xFFFFFF00, 0xFF800000, 0xFF008000, 0xFF000080, 0xFF7F00FF, 0xFFFFA500, 0xFFFF1493, 0xFF39FF14,
                0xFF808080};
        for (int colour : expected) {
            screen.performClick();
            assertEquals(colour, ((ColorDrawable) screen.getBackground()).getColor());
        }
        // After the last colour the screen is still open; only the seventeenth tap finishes it.
        assertFalse(a.isFinishing());
        screen.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reminderClosedWithoutConfirming_opensNothing() {
        FragmentActivity lab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogUtils.showPingmuceshiDialog(lab, v -> lab.startActivity(new Intent(lab, ScreenTestActivity.class)));
        // buzaitixing dismisses the dialog without running the listener, so nothing was started
        // and getNextStartedActivity returns null.
        ShadowDialog.getLatestDialog().findViewById(R.id.buzaitixing).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(lab).getNextStartedActivity());
    }
}
