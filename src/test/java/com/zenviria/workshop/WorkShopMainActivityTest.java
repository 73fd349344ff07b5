/*
 * Drives WorkShopMainActivity from the launcher intent under Robolectric to check the consent
 * dialog, the three-tab bar, launch counting and the laboratory layout kept across restarts.
 * launch() is the shared entry point, also used by StartWalkTest: it replaces the file-backed
 * singletons before each start and returns once the main looper is idle. The tests read SPUtils'
 * first_start value, where 0 or unset means consent is still due and 1 means it has been given.
 */
package com.zenviria.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.newui.home.custom.CustomHomeItemManager;
import com.zenviria.workshop.newui.laboratory.world_clock.StoreDataManager;
import com.zenviria.workshop.ui.PrivacyActivity;
import com.zenviria.workshop.ui.UserXIEYIActivity;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.StoreLongClickDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WorkShopMainActivityTest {

    /** Starts what the launcher starts. */
    public static WorkShopMainActivity launch() {
        // Each test has a new application and data folder: the file-backed singletons are made
        // again, as in a new process, instead of reading the folder of an earlier test.
        try {
            // Both classes must have a nested class named exactly with the StoreDataManagerHolder
            // suffix and a no-argument constructor; the fresh object reads the current data
            // folder.
            for (Class<?> store : new Class<?>[]{StoreDataManager.class, StoreLongClickDataManager.class}) {
                Field instance = Class.forName(store.getName() + "$StoreDataManagerHolder").getDeclaredField("instance");
                Constructor<?> make = store.getDeclaredConstructor();
                instance.setAccessible(true);
                make.setAccessible(true);
                instance.set(null, make.newInstance());
            }
            // Nulled instead of replaced.
            Field custom = CustomHomeItemManager.class.getDeclaredField("sInstance");
            custom.setAccessible(true);
            custom.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the manifest's launcher entry is the main activity, so the test starts what a
        // user starts.
        assertEquals(WorkShopMainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume, and the idle then runs work posted during it.
        WorkShopMainActivity activity = Robolectric.buildActivity(WorkShopMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads which resource the tab icon was created from; the tab must have a custom view with a
     * tab_icon child.
     */
    private static int iconOf(TabLayout.Tab tab) {
        ImageView icon = tab.getCustomView().findViewById(R.id.tab_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstLaunch_consentLinksExitAndAgree_thenThreeTabs() {
        WorkShopMainActivity first = launch();
        // first_start is unset, so the first launch shows consent.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_finish).performClick();
        assertEquals(PrivacyActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        consent.findViewById(R.id.tv_yonghuxieyi).performClick();
        assertEquals(UserXIEYIActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Following either link leaves the dialog open.
        assertTrue(consent.isShowing());

        // Exit closes the app; consent is asked again on the next launch.
        consent.findViewById(R.id.tv_finish_exit).performClick();
        assertTrue(first.isFinishing());
        // Exiting never records consent.
        assertEquals(0, SPUtils.getInt("sp_file_name", "first_start", 0));

        WorkShopMainActivity second = launch();
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance, not the old one reused.
        assertTrue(again != consent && again.isShowing());
        // Cleared so the next check shows that agreeing is what sets the ad code.
        AdInitUtils.DouYinVideoADActivityCode = null;
        again.findViewById(R.id.tv_goto_door).performClick();
        assertFalse(again.isShowing());
        assertEquals(1, SPUtils.getInt("sp_file_name", "first_start", 0));
        assertEquals("YOUR_AD_SLOT_ID_2", AdInitUtils.DouYinVideoADActivityCode);

        TabLayout tabs = second.findViewById(R.id.layout_shopping_list_tab_layout);
        ViewPager2 pager = second.findViewById(R.id.layout_shopping_list_viewPager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("工坊", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        assertEquals(R.mipmap.zhuye_select_true, iconOf(tabs.getTabAt(0)));
        // Swiping is off, so tab clicks are the only way to change pages.
        assertFalse(pager.isUserInputEnabled());
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id.
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("f0"));

        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        // Selecting tab 1 swaps its icon to the pressed one and tab 0's to the unselected one,
        // colours the selected text and starts an animation on the tab.
        assertEquals(R.mipmap.tab_shiyanshi_pressed, iconOf(tabs.getTabAt(1)));
        assertEquals(R.mipmap.zhuye_select_false, iconOf(tabs.getTabAt(0)));
        TextView labText = tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_text);
        assertEquals(second.getColor(R.color.background_dark), labText.getCurrentTextColor());
        assertNotNull(tabs.getTabAt(1).getCustomView().getAnimation());
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("f1"));

        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.wode_true, iconOf(tabs.getTabAt(2)));
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("f2"));
    }

    @Test
    public void launchesAfterConsent_countUpToThreeWithoutAskingAgain() {
        // Consent already given, so only the launch counter changes.
        SPUtils.saveValue("sp_file_name", "first_start", 1);
        for (int i = 1; i <= 4; i++) {
            launch();
            // The counter stops at 3: launches 1, 2, 3 and 4 give 1, 2, 3 and 3.
            assertEquals(Math.min(i, 3), SPUtils.getInt("sp_file_name", "first_start_num", 0));
            // Before the third counted launch no prompt is due.
            if (i <= 3) assertTrue(ShadowDialog.getLatestDialog() == null);
        }
    }

    @Test
    public void laboratory_aCollapsedGridAndTheSwitchAreKeptAfterARestart() {
        SPUtils.saveValue("sp_file_name", "first_start", 1);
        WorkShopMainActivity main = launch();
        ((TabLayout) main.findViewById(R.id.layout_shopping_list_tab_layout)).getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Collapses the changyong grid.
        main.findViewById(R.id.header_changyong).performClick();
        ((SwitchCompat) main.findViewById(R.id.mSwitchCompat)).setChecked(true);
        assertEquals(View.GONE, main.findViewById(R.id.changyong_RecyclerView).getVisibility());
        main.finish();

        // launch() rebuilds the store singletons, so the restored state can only come from saved
        // data.
        WorkShopMainActivity again = launch();
        ((TabLayout) again.findViewById(R.id.layout_shopping_list_tab_layout)).getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.changyong_RecyclerView).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.suoyou_RecyclerView).getVisibility());
        assertTrue(((SwitchCompat) again.findViewById(R.id.mSwitchCompat)).isChecked());
    }
}
