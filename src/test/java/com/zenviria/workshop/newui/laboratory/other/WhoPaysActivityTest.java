/*
 * Drives the who-pays screen through synthetic multi-touch events and a paused main looper. The
 * touch helper builds a MotionEvent for a given finger count and sends it straight to the who-pays
 * view, and idle advances the looper clock so countdown and pick timers fire without real waiting.
 * The tests read the status line and the start and reset buttons, and each test relies on the
 * finger state left by its earlier steps.
 */
package com.zenviria.workshop.newui.laboratory.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenviria.workshop.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Who pays (lab item 27): fingers on the screen, a countdown, then one of them is picked. */
@RunWith(RobolectricTestRunner.class)
public class WhoPaysActivityTest {

    private WhoPaysActivity activity;

    @Before
    public void start() {
        // Launches the screen through LabScreens with lab item 27 and its title before every test,
        // so each test starts with no fingers down.
        activity = LabScreens.start(WhoPaysActivity.class, 27, "谁买单");
    }

    private String text(int id) {
        // Every status and button text in the assertions is read through this helper.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends a touch with the given action and pointer count (pointer ids 0..count-1). */
    private void touch(int action, int pointer, int count) {
        // Pointer ids match array positions, so with count 2 the fingers are ids 0 and 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Fingers are spaced 100 px apart on one row, so finger 0 is at x 60 and finger 1 at x
            // 160.
            coords[i].x = 60 + 100 * i;
            coords[i].y = 150;
        }
        // The pointer index goes into the action's pointer-index bits, so ACTION_POINTER_UP with
        // pointer 1 lifts the second finger and not the first.
        int masked = action | (pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The event is sent to the view directly, not through the window, so only the view's own
        // touch handling is tested.
        MotionEvent event = MotionEvent.obtain(0, 0, masked, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(R.id.who_pays_view).dispatchTouchEvent(event);
    }

    private void twoFingersDown() {
        touch(MotionEvent.ACTION_DOWN, 0, 1);
        // The second finger must arrive as a pointer-down with count 2, because the first finger
        // is already down.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 2);
    }

    private void idle(int seconds) {
        // Robolectric's main looper is paused, so posted timers only run when this advances its
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void twoFingersCountDownAndOneIsPicked() {
        assertEquals("请将手指放在屏幕上", text(R.id.tv_status));
        twoFingersDown();
        assertEquals("当前 2 个手指", text(R.id.tv_status));
        // A zero-length idle runs the messages already posted, which updates the button countdown
        // text without moving time.
        idle(0);
        assertTrue(text(R.id.btn_start).endsWith("s 后开始"));
        // Eleven seconds is assumed to cover the whole countdown and the pick.
        idle(11);
        String status = text(R.id.tv_status);
        // The pick is random, so either finger is accepted and the actual status is printed if the
        // check fails.
        assertTrue(status, status.equals("🎉 1 号买单！") || status.equals("🎉 2 号买单！"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_start).getVisibility());
    }

    @Test
    public void oneFingerIsNotEnoughLiftingCancelsAndResetStartsAfresh() {
        touch(MotionEvent.ACTION_DOWN, 0, 1);
        assertEquals("当前 1 个手指，至少需要 2 个", text(R.id.tv_status));
        // Start with only one finger must change nothing, even after ten seconds have passed.
        activity.findViewById(R.id.btn_start).performClick();
        idle(10);
        assertEquals("当前 1 个手指，至少需要 2 个", text(R.id.tv_status));

        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 2);
        // Lifting the second finger cancels the countdown and puts the button back to its idle
        // label.
        touch(MotionEvent.ACTION_POINTER_UP, 1, 2);
        assertEquals("开始", text(R.id.btn_start));
        idle(10);
        assertEquals("当前 1 个手指，至少需要 2 个", text(R.id.tv_status));

        // The start button skips the countdown.
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, 2);
        activity.findViewById(R.id.btn_start).performClick();
        idle(8);
        assertTrue(text(R.id.tv_status).endsWith("号买单！"));
        // The fingers left the screen while the winner showed; a new round starts empty.
        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals("请将手指放在屏幕上", text(R.id.tv_status));
        // No up events were sent for the old fingers, so a count of 1 here shows that reset
        // cleared them.
        touch(MotionEvent.ACTION_DOWN, 0, 1);
        assertEquals("当前 1 个手指，至少需要 2 个", text(R.id.tv_status));
    }
}
