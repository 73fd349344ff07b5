package com.zenviria.workshop.newui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zenviria.workshop.R;
import com.zenviria.workshop.StartWalkTest;
import com.zenviria.workshop.WorkShopMainActivity;
import com.zenviria.workshop.WorkShopMainActivityTest;
import com.zenviria.workshop.model.LoginData;
import com.zenviria.workshop.model.UserManager;
import com.zenviria.workshop.newui.collect.CollectActivity;
import com.zenviria.workshop.newui.home.memo.MemoMainActivity;
import com.zenviria.workshop.newui.laboratory.other.LabScreens;
import com.zenviria.workshop.ui.view.ItemTouchHelperClass;
import com.zenviria.workshop.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FreeTapsAndCollectTest {

    @Before
    public void consented() {
        SPUtils.saveValue("sp_file_name", "first_start", 1);
        UserManager.getInstance().logout();
    }

    private static String tap(WorkShopMainActivity main, View item) {
        item.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aFreeUserHas22Taps_thenTheRewardVideo_aVipPasses() {
        WorkShopMainActivity main = WorkShopMainActivityTest.launch();
        main.findViewById(R.id.iv_switch_home).performClick();
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        View memo = StartWalkTest.row(list, 3);
        for (int i = 0; i < 22; i++) {
            assertEquals(MemoMainActivity.class.getName(), tap(main, memo));
        }
        assertNull(tap(main, memo));
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertNotNull(gate.findViewById(R.id.btnWatchAd));

        // A member is never stopped, even with no free taps left.
        UserManager.getInstance().onLoginSuccess(new Gson().fromJson("{\"token\":\"t\",\"userInfo\":{\"userId\":1,"
                + "\"vip\":true,\"vipExpireTime\":\"2099-01-01T00:00:00\"},\"membershipInfo\":{\"vip\":true}}", LoginData.class));
        assertEquals(MemoMainActivity.class.getName(), tap(main, memo));
        assertEquals(0, SPUtils.getInt(Constants.SP_FILE_NAME, Constants.tip_look_ad, 22));
        UserManager.getInstance().logout();

        // Watching the video gives 20 more taps.
        LabScreens.watchAdReward(main);
        assertEquals(20, SPUtils.getInt(Constants.SP_FILE_NAME, Constants.tip_look_ad, 22));
        assertEquals(MemoMainActivity.class.getName(), tap(main, memo));
    }

    @Test
    public void longPress_collectsOrAddsToHome_bothSurviveARestart() {
        WorkShopMainActivity main = WorkShopMainActivityTest.launch();
        TabLayout tabs = main.findViewById(R.id.layout_shopping_list_tab_layout);
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView common = main.findViewById(R.id.changyong_RecyclerView);
        View first = StartWalkTest.row(common, 0);
        String firstScreen = tap(main, first);
        assertNotNull(firstScreen);
        first.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_collect).performClick();
        View second = StartWalkTest.row(common, 1);
        String secondScreen = tap(main, second);
        second.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_home).performClick();
        main.finish();

        // After a restart the home grid holds the added item, and a tap starts its screen.
        WorkShopMainActivity again = WorkShopMainActivityTest.launch();
        RecyclerView grid = again.findViewById(R.id.rv_custom_items);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(secondScreen, tap(again, StartWalkTest.row(grid, 0)));

        again.findViewById(R.id.iv_collect).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        RecyclerView collected = collect.findViewById(R.id.fragment_collect_RecyclerView);
        assertEquals(1, collected.getAdapter().getItemCount());
        View item = StartWalkTest.row(collected, 0);
        item.performClick();
        assertEquals(firstScreen, shadowOf(collect).getNextStartedActivity().getComponent().getClassName());

        item.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_collet_layout_sure).performClick();
        assertEquals(View.VISIBLE, collect.findViewById(R.id.tipLayout).getVisibility());
        assertFalse(collected.getVisibility() == View.VISIBLE);
        CollectActivity reopened = Robolectric.buildActivity(CollectActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.tipLayout).getVisibility());
    }

    @Test
    public void homeList_aDraggedOrderIsSavedAndComesBackAfterARestart() {
        WorkShopMainActivity main = WorkShopMainActivityTest.launch();
        main.findViewById(R.id.iv_switch_home).performClick();
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        int count = list.getAdapter().getItemCount();
        String firstScreen = tap(main, StartWalkTest.row(list, 0));
        String thirdScreen = tap(main, StartWalkTest.row(list, 2));
        main.findViewById(R.id.shouzhiyidong).performClick();
        // What ItemTouchHelperClass.onMove hands on when the first row is dragged two rows down.
        ((ItemTouchHelperClass.ItemTouchHelperAdapter) list.getAdapter()).onItemMoved(0, 2);
        main.finish();

        WorkShopMainActivity again = WorkShopMainActivityTest.launch();
        RecyclerView restored = again.findViewById(R.id.mainRecyclerView);
        assertEquals(count, restored.getAdapter().getItemCount());
        assertEquals(thirdScreen, tap(again, StartWalkTest.row(restored, 1)));
        assertEquals(firstScreen, tap(again, StartWalkTest.row(restored, 2)));
    }
}
