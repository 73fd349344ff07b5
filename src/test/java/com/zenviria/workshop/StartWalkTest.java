/*
 * Walks every row of the home list and of six laboratory grids. Each row is bound through its own
 * adapter and its click target is clicked. The screen that starts is compared with the one
 * StartActivityUtils.onClick starts for the same item, read back from the recently used list, and
 * then created. Counters and lists collect the results across the whole walk and are asserted only
 * at the end, so one bad item does not hide the rest. A VIP session is set up first and signed out
 * afterwards.
 */
package com.zenviria.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.model.LoginData;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.utils.RecentlyUsedUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.StartActivityUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps every home and laboratory item through the real tabs, checks the screen started is the one
 * StartActivityUtils names for the tapped item (the same dispatch the recent row and the collect
 * list use), and starts that screen past onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWalkTest {

    /**
     * Items whose two intents disagree in being null, or whose screen threw while being created.
     */
    private final List<String> failures = new ArrayList<>();
    /**
     * Rows tapped, across every grid.
     */
    private int walked;
    /**
     * Screens that got through create() without throwing.
     */
    private int opened;
    /**
     * Items that started no activity or an intent without a component; used only as the message of
     * the final count check.
     */
    private final List<String> noScreen = new ArrayList<>();

    /** The view of an item row that carries the adapter's click listener. */
    public static View clickTarget(View v) {
        // Depth first, a parent before its children; returns the first view with a listener, or
        // null when the row has none.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickTarget(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap that only opens a tip dialog: the dialog's button that starts a screen. */
    private static Intent nextStarted(Activity main) {
        // Consumes the pending started intent. Only when there is none and a tip dialog is still
        // showing does it try that dialog's buttons.
        Intent next = shadowOf(main).getNextStartedActivity();
        Dialog tip = ShadowDialog.getLatestDialog();
        if (next != null || tip == null || !tip.isShowing()) return next;
        List<View> buttons = new ArrayList<>();
        clickables(tip.getWindow().getDecorView(), buttons);
        for (View button : buttons) {
            // Buttons are clicked in tree order and the search stops at the first one that starts
            // a screen.
            button.performClick();
            next = shadowOf(main).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }

    private static void clickables(View v, List<View> out) {
        // Collects a clickable parent as well as any clickable children under it.
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Binds row i of the grid's own adapter, as the grid shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View row(RecyclerView grid, int i) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A fresh holder made outside layout lets rows that are not on screen be tapped too;
        // binding is what attaches the adapter's click listener.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return clickTarget(holder.itemView);
    }

    private void walk(WorkShopMainActivity main, RecyclerView grid) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // What the last screen started (a permission request) is not this tap's.
            while (shadowOf(main).getNextStartedActivity() != null) ;
            // Assumes the bound row has a click target.
            row(grid, i).performClick();
            Intent started = nextStarted(main);
            // Relies on every tap putting its item at the front of the recently used list before
            // anything else reads that list.
            UnitDataBean tapped = RecentlyUsedUtils.getRecentlyUsedData().get(0);
            String item = tapped.getClickType() + " " + tapped.getUnitID() + " " + tapped.getUnitName();
            // Replays the tap through the shared dispatch with the same fields, so both paths can
            // be compared.
            StartActivityUtils.onClick(main, new ClickDataBean(tapped.getUnitID(), tapped.getUnitName(),
                    tapped.getUnitBGRes(), tapped.getClickType(), tapped.resFatherName, tapped.resName));
            Intent named = nextStarted(main);
            walked++;
            // Exactly one null intent is a failure; both null means the item opens no screen.
            if (named == null || started == null) {
                if (named != started) failures.add(item + ": started " + started + ", named " + named);
                else noScreen.add(item);
                continue;
            }
            // Unlike the collected failures, a component mismatch stops the test immediately.
            assertEquals(item, named.getComponent(), started.getComponent());
            // An intent with no component, such as an implicit one for another app, cannot be
            // built as an activity.
            if (started.getComponent() == null) {
                noScreen.add(item + " " + started);
                continue;
            }
            try {
                // Throwable is caught so that errors and linkage problems in a screen's onCreate
                // are recorded instead of ending the walk.
                Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                // Only create() runs, so the check covers the screen up to onCreate.
                Robolectric.buildActivity(screen, started).create();
                opened++;
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable e) {
                failures.add(item + " -> " + started.getComponent().getShortClassName() + ": " + e);
            }
        }
    }

    @After
    public void signOut() {
        UserManager.getInstance().logout();
    }

    @Test
    public void everyHomeAndLaboratoryItemOpensTheScreenStartActivityUtilsNames() {
        // Consent counts as given, so no consent dialog covers the taps.
        SPUtils.saveValue("sp_file_name", "first_start", 1);
        // A member taps without the reward-video gate; the gate has its own test.
        UserManager.getInstance().onLoginSuccess(new Gson().fromJson("{\"token\":\"t\",\"userInfo\":{\"userId\":1,"
                + "\"vip\":true,\"vipExpireTime\":\"2099-01-01T00:00:00\"},\"membershipInfo\":{\"vip\":true}}", LoginData.class));
        // Launched after sign-in, so the screens see a member from the start.
        WorkShopMainActivity main = WorkShopMainActivityTest.launch();

        // The home tab opens in grid mode; its list mode holds the home tools.
        main.findViewById(R.id.iv_switch_home).performClick();
        walk(main, main.findViewById(R.id.mainRecyclerView));
        int home = walked;
        // The home list holds exactly 11 tools.
        assertEquals(11, home);

        TabLayout tabs = main.findViewById(R.id.layout_shopping_list_tab_layout);
        // Tab 1 is the laboratory.
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int grid : new int[]{R.id.recycler_view_vip_lab, R.id.recycler_view_fun_workspace, R.id.changyong_shebei,
                R.id.chima_RecyclerView, R.id.changyong_RecyclerView, R.id.suoyou_RecyclerView}) {
            walk(main, main.findViewById(grid));
        }
        assertTrue("laboratory items walked: " + (walked - home), walked - home > 100);
        // Every tap but the coupon link (changyong 13, which opens the shop app) starts a screen.
        assertEquals(String.join("\n", noScreen), walked - 1, opened + failures.size());
        // Lists every failure at once as the message.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
