/*
 * Checks two parts of the image workshop menu: which tools a non-member can open and how the
 * reward unlocks them, and the history list read from ImageWorkshopHistoryRepository. The tools
 * container alternates tool rows and dividers, so tool maps a tool index to child index*2. The
 * history test first clears SqlEnu's static session fields. It then writes two entries directly
 * and pauses and resumes the screen so the list is reloaded.
 */
package com.zenviria.workshop.newui.laboratory.imageworkshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.SqlEnu;
import com.zenviria.workshop.newui.laboratory.imageworkshop.compress.ImageCompressActivity;
import com.zenviria.workshop.newui.laboratory.imageworkshop.history.ImageWorkshopHistoryRepository;
import com.zenviria.workshop.newui.laboratory.imageworkshop.ninegrid.NineGridSplitActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.newui.laboratory.other.RewardGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ImageWorkshopMainActivityTest {

    /** The tool rows (every other child: dividers sit between them). */
    private static View tool(ImageWorkshopMainActivity screen, int index) {
        // Index 1 is child 2. Thirteen children means seven tools separated by six dividers.
        return ((ViewGroup) screen.findViewById(R.id.iw_tools_container)).getChildAt(index * 2);
    }

    @Test
    public void nonVipMeetsTheGate_theRewardUnlocksTheToolsOfThisScreen() {
        ImageWorkshopMainActivity screen = LabScreens.start(ImageWorkshopMainActivity.class, 1020, "图片工坊");
        assertEquals(13, ((ViewGroup) screen.findViewById(R.id.iw_tools_container)).getChildCount());
        // The badge marks a locked tool: it is hidden on the first tool and shown on the second.
        assertEquals(View.GONE, tool(screen, 0).findViewById(R.id.iw_tool_badge).getVisibility());
        assertEquals(View.VISIBLE, tool(screen, 1).findViewById(R.id.iw_tool_badge).getVisibility());

        // Compress is free.
        tool(screen, 0).performClick();
        assertEquals(ImageCompressActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Nine-grid is a member tool: the gate opens instead; its ad starts the reward screen.
        tool(screen, 1).performClick();
        // No activity is started while the tool is locked.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Watching the ad through RewardGate clears the badge, so the same click then opens the
        // tool.
        RewardGate.watchAd(screen);

        assertEquals(View.GONE, tool(screen, 1).findViewById(R.id.iw_tool_badge).getVisibility());
        tool(screen, 1).performClick();
        assertEquals(NineGridSplitActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Only this screen was unlocked: a new one starts locked.
        ImageWorkshopMainActivity again = LabScreens.start(ImageWorkshopMainActivity.class, 1020, "图片工坊");
        assertEquals(View.VISIBLE, tool(again, 1).findViewById(R.id.iw_tool_badge).getVisibility());
    }

    @Test
    public void historyShowsTheNewestFirst_markedByTool_andRefreshesOnReturn() throws Exception {
        // SqlEnu keeps its session in statics, which outlive an earlier test's database.
        for (String field : new String[] {"helper_local", "mDaoSession_local"}) {
            // Setting both statics to null makes the next access build them against this test's
            // database.
            Field f = SqlEnu.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageWorkshopMainActivity.class);
        intent.putExtra("unitDataBean", 1020);
        intent.putExtra("unitDataBeanTitle", "图片工坊");
        // The intent is built by hand rather than through LabScreens so that the controller is
        // kept for the pause and resume below.
        ActivityController<ImageWorkshopMainActivity> controller = Robolectric.buildActivity(ImageWorkshopMainActivity.class, intent).setup();
        ViewGroup history = controller.get().findViewById(R.id.layout_history_container);
        // With no history, the container holds a single placeholder row.
        assertEquals("暂无记录", ((TextView) history.getChildAt(0).findViewById(R.id.iw_hist_text)).getText().toString());

        // As the tools write it while the list waits behind them.
        ImageWorkshopHistoryRepository repo = new ImageWorkshopHistoryRepository();
        repo.insert(ImageToolType.COMPRESS, "压缩图片 质量 85");
        // The short sleep keeps the two inserts from sharing a moment, so the newest-first order
        // is unambiguous.
        SystemClock.sleep(5);
        repo.insert(ImageToolType.OCR, "OCR 识别出文字 2 张");
        // Pausing and resuming is what makes the screen reload. The OCR entry, inserted last,
        // comes first, and the compress entry second, each marked with its tool's emoji.
        controller.pause().resume();

        assertEquals(2, history.getChildCount());
        assertEquals("\uD83D\uDD24", ((TextView) history.getChildAt(0).findViewById(R.id.iw_hist_emoji)).getText().toString());
        assertEquals("\uD83D\uDDDC\uFE0F", ((TextView) history.getChildAt(1).findViewById(R.id.iw_hist_emoji)).getText().toString());
    }
}
