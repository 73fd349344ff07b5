/*
 * Tests the world clock list together with its time zone picker, both persisted through
 * StoreDataManager. Each test first points that singleton at the current Application, so saving
 * and loading use this test's files. openPicker clicks a clock button and builds TimeZoneActivity
 * from the intent it started. pick scans the picker rows for an exact name and clicks it. row
 * scrolls to a position and lays out the list so the row's view holder exists.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The world clock (lab item 1) and its time zone picker. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockActivityTest {

    /**
     * Runs before each test; renaming the field makes getDeclaredField throw NoSuchFieldException.
     */
    @Before
    public void pointStoreAtThisTestsFiles() throws Exception {
        // StoreDataManager keeps the first Application it saw; each test has a new one.
        Field context = StoreDataManager.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(StoreDataManager.getInstance(), RuntimeEnvironment.getApplication());
    }

    /** The row at pos, scrolled into view. */
    private static View row(RecyclerView list, int pos) {
        // Scroll, then drain the looper, then lay out at a fixed 480x800 so the holder for pos is
        // bound.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Walks every position and clicks the first row whose name matches exactly; picker names carry
     * no offset. If no row matches, it fails with the zone as the message.
     */
    private static void pick(TimeZoneActivity picker, String zone) {
        RecyclerView list = picker.findViewById(R.id.mRecyclerView);
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            View row = row(list, pos);
            if (name(row).equals(zone)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(zone);
    }

    private static TimeZoneActivity openPicker(WorldClockActivity clock, int button) {
        clock.findViewById(button).performClick();
        Intent next = shadowOf(clock).getNextStartedActivity();
        return Robolectric.buildActivity(TimeZoneActivity.class, next).setup().get();
    }

    @Test
    public void pickedZoneIsSavedOnceAndShownWithItsOffset() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldClockActivity.class)
                .putExtra("unitDataBean", 1).putExtra("unitDataBeanTitle", "世界时钟");
        ActivityController<WorldClockActivity> controller = Robolectric.buildActivity(WorldClockActivity.class, intent).setup();
        WorldClockActivity clock = controller.get();
        assertEquals("世界时钟", clock.getSupportActionBar().getTitle());
        // With no saved zones, the start button shows and the list is hidden.
        assertEquals(View.VISIBLE, clock.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.mRecyclerView).getVisibility());

        TimeZoneActivity picker = openPicker(clock, R.id.btnStart);
        pick(picker, "加德满都");
        assertEquals("已添加 加德满都", ShadowToast.getTextOfLatestToast());
        // Adding a new zone finishes the picker.
        assertTrue(picker.isFinishing());

        // Pausing and resuming the clock, as happens when returning from the picker, before
        // checking the list.
        controller.pause().resume();
        RecyclerView list = clock.findViewById(R.id.mRecyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, clock.findViewById(R.id.btnStart).getVisibility());
        // Clock rows append the offset; Kathmandu is GMT + 05:45.
        assertEquals("加德满都 (GMT + 05:45)", name(row(list, 0)));

        picker = openPicker(clock, R.id.btnTimeZone);
        pick(picker, "加德满都");
        assertEquals("加德满都 已在列表中", ShadowToast.getTextOfLatestToast());
        // A duplicate only shows a toast, and the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void deletingAsksFirstAndTheLastDeletionShowsTheStartButton() throws Exception {
        // Seeds the store with two zones before the screen starts.
        StoreDataManager.getInstance().saveTimeZoneEntryToFile(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                new TimeZoneEntry("America/St_Johns", R.drawable.flag_ca, "圣约翰斯"),
                new TimeZoneEntry("Asia/Tokyo", R.drawable.flag_jp, "东京"))));
        WorldClockActivity clock = LabScreens.start(WorldClockActivity.class, 1, "世界时钟");
        RecyclerView list = clock.findViewById(R.id.mRecyclerView);
        // Negative offsets use a minus sign: St John's is GMT - 03:30.
        assertEquals("圣约翰斯 (GMT - 03:30)", name(row(list, 0)));

        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_sure closes the dialog without deleting, so the count stays 2.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // tv_delete removes the row, and Tokyo moves up to position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("东京 (GMT + 09:00)", name(row(list, 0)));

        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals(View.VISIBLE, clock.findViewById(R.id.btnStart).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The last deletion also empties the stored list.
        assertTrue(StoreDataManager.getInstance().loadTimeZoneEntryFromFile().isEmpty());
    }
}
