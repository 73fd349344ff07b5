/*
 * Checks the this-day-in-history screen against the stub backend, with FunApis.today fixed to a
 * chosen date. The first test waits for the single event on 1 October, forces a layout so the row
 * exists, taps it and reads the detail dialog once it loads. The second test expects the empty
 * message for a day with no events, then the error message once the server is stopped.
 * FunApis.today is static and shared by every test, so it is put back after each one.
 */
package com.zenviria.workshop.newui.laboratory.other.api.dayhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.stubserver.FunApis;
import com.zenviria.stubserver.TestBackend;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ThisDayInHistoryActivityTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @After
    public void resetToday() {
        // Without this reset a fixed date would carry over into later tests.
        FunApis.today = LocalDate::now;
    }

    private static ThisDayInHistoryActivity start() {
        // The screen is lab item 11.
        return LabScreens.start(ThisDayInHistoryActivity.class, 11 /* THIS_DAY_IN_HISTORY */, "历史上的今天");
    }

    @Test
    public void listsTodaysEventsAndShowsOneInDetail() {
        // The date is fixed before the screen starts, so its first list request is made for 1
        // October.
        FunApis.today = () -> LocalDate.of(2024, 10, 1);
        ThisDayInHistoryActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the test waits for the adapter to hold exactly one
        // event.
        TestBackend.await(() -> list.getAdapter().getItemCount() == 1);
        // The RecyclerView has not been laid out yet, so it is measured and laid out by hand.
        // Without this, findViewHolderForAdapterPosition returns null and the tap would fail.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.this_item_day_detail_layout_title);
        // The detail text loads after the dialog opens, and the title only becomes visible once it
        // has arrived.
        TestBackend.await(() -> title.getVisibility() == View.VISIBLE);
        assertEquals("中华人民共和国成立", title.getText().toString());
        assertEquals("1949年10月1日", ((TextView) dialog.findViewById(R.id.this_item_day_detail_layout_date)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.this_item_day_detail_layout_detail)).getText().toString().contains("开国大典"));
    }

    @Test
    public void dayWithoutEventsAndServerDownShowAMessage() {
        // 15 June is a day without any recorded events.
        FunApis.today = () -> LocalDate.of(2024, 6, 15);
        TextView empty = start().findViewById(R.id.tvEmpty);
        TestBackend.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("今天没有收录的历史事件", empty.getText().toString());

        // The server is stopped and a second screen is started, so its request fails and the same
        // empty view shows the error.
        backend.server().stop();
        TextView error = start().findViewById(R.id.tvEmpty);
        TestBackend.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("网络请求失败", error.getText().toString());
    }
}
