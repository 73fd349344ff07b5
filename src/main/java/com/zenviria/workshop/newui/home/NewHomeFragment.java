/*
 * Shows one of two home screens and remembers which one in preferences under KEY_HOME_MODE. The
 * old screen is a vertical list of fixed tool entries in a saved order, with a drag mode that
 * stores the new order. The new screen is a three-column grid of items from CustomHomeItemManager,
 * with an edit mode for removing them. Both screens have a horizontal strip of recently used
 * items. onViewCreated builds both screens first and only then calls applyHomeMode to show one of
 * them, and onResume reloads the recently used data each time the fragment comes back.
 */
package com.zenviria.workshop.newui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.data.ClickDataBean;
import com.zenviria.workshop.newui.WatchTheMotivationalVideoFragment;
import com.zenviria.workshop.newui.collect.CollectActivity;
import com.zenviria.workshop.newui.home.custom.CustomHomeAdapter;
import com.zenviria.workshop.newui.home.custom.CustomHomeItemManager;
import com.zenviria.workshop.newui.home.unit.RecentlyAdapter;
import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.ui.view.ItemTouchHelperClass;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.RecentlyUsedUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.StartActivityUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class NewHomeFragment extends WatchTheMotivationalVideoFragment {
    /**
     * Preference key for the mode flag. It is read with a default of true, so the new home is
     * shown until the user switches away from it.
     */
    private static final String KEY_HOME_MODE = "custom_home_mode";
    private View title;
    private View shouzhiyidong;
    private View home_tip_tuozhuai_layout_back;
    private View home_tip_tuozhuai_layout;
    private MainHomeAdapter mainHomeAdapter;
    private ItemTouchHelperClass mCallback;
    // 最近使用
    private RecyclerView mRecyclerView;
    /**
     * Title above the recently used strip on the old home. It is hidden together with the strip
     * whenever there is no recently used data.
     */
    private View mRecyclerViewTopName;
    private RecentlyAdapter recentlyAdapter;

    private View layoutOldHome;
    private View layoutNewHome;
    private View ivSwitchHome;
    private View ivEditCustomHome;
    private View ivHomeHelp;
    private View ivCollect;
    private View homeEditModeLayout;
    private View homeEditModeBack;

    private View tvNewRecentlyTitle;
    private RecyclerView rvNewRecently;
    private View dividerNewRecently;
    private RecyclerView rvCustomItems;
    private View layoutEmptyHint;

    /**
     * Starts false but is overwritten from preferences in onViewCreated before any setup runs.
     * After that the switch button flips it.
     */
    private boolean isNewHomeMode = false;
    private RecentlyAdapter newRecentlyAdapter;
    private CustomHomeAdapter customHomeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the inflated root is not attached here and does not take layout
        // params from container.
        return inflater.inflate(R.layout.new_home_fragment_layout, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shouzhiyidong = view.findViewById(R.id.shouzhiyidong);
        title = view.findViewById(R.id.title);
        home_tip_tuozhuai_layout = view.findViewById(R.id.home_tip_tuozhuai_layout);
        home_tip_tuozhuai_layout_back = view.findViewById(R.id.home_tip_tuozhuai_layout_back);
        layoutOldHome = view.findViewById(R.id.layout_old_home);
        layoutNewHome = view.findViewById(R.id.layout_new_home);
        ivSwitchHome = view.findViewById(R.id.iv_switch_home);
        ivEditCustomHome = view.findViewById(R.id.iv_edit_custom_home);
        ivHomeHelp = view.findViewById(R.id.iv_home_help);
        ivCollect = view.findViewById(R.id.iv_collect);
        homeEditModeLayout = view.findViewById(R.id.home_edit_mode_layout);
        homeEditModeBack = view.findViewById(R.id.home_edit_mode_back);
        // The flag is read before the setup calls because applyHomeMode, at the end, decides which
        // of the two screens is shown.
        isNewHomeMode = SPUtils.getBoolean("sp_file_name", KEY_HOME_MODE, true);
        // Both screens are always built, whatever the mode, so switching modes later only changes
        // visibility. applyHomeMode must come last because in new mode it calls refreshNewHome,
        // which needs customHomeAdapter from setupNewHome.
        setupOldHome(view);
        setupNewHome(view);
        setupToolbarActions();
        applyHomeMode();
    }

    private void setupOldHome(@NonNull View view) {
        // This local shadows the mRecyclerView field. The field is assigned later, in
        // initRecentlyUsed, and points at the recently used strip, not this list.
        RecyclerView mRecyclerView = view.findViewById(R.id.mainRecyclerView);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down);
        mRecyclerView.setLayoutAnimation(animation);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<MainHomeBean> mDatas = new ArrayList<>();
        ArrayList<String> order = new ArrayList<>();
        // An empty string means no order has been saved yet, and the default list is built
        // instead.
        String mJson = SPUtils.getString("sp_file_name", "main_order", "");
        if (TextUtils.isEmpty(mJson)) {
            // Items 11 and 10 are added only if the channel can show ads or the channel is not
            // "vivo". For example, a "vivo" channel without ads gets a default order of
            // "9","1",…,"8", which is nine entries.
            if (AdInitUtils.isCanShowAd(MyApplication.instance.getChannel()) || !"vivo".equals(MyApplication.instance.getChannel())) {
                order.add("11");
                order.add("10");
            }
            order.add("9");
            order.add("1");
            order.add("2");
            order.add("3");
            order.add("4");
            order.add("5");
            order.add("6");
            order.add("7");
            order.add("8");

            if (AdInitUtils.isCanShowAd(MyApplication.instance.getChannel()) || !"vivo".equals(MyApplication.instance.getChannel())) {
                // This title comes from the transmission module's resources, not from this app's
                // R.
                mDatas.add(new MainHomeBean(11, getString(com.zenviria.transmission.R.string.shudushanchuan), R.mipmap.wenjianchaunshu, "mipmap", "wenjianchaunshu"));
                mDatas.add(new MainHomeBean(10, getString(R.string.jinshutance), R.mipmap.jinshutanche, "mipmap", "jinshutanche"));
            }
            mDatas.add(new MainHomeBean(9, getString(R.string.erweima), R.mipmap.erweima, "mipmap", "erweima"));
            mDatas.add(new MainHomeBean(1, getString(R.string.beiwangluo), R.mipmap.main_beiwangluo, "mipmap", "main_beiwangluo"));
            mDatas.add(new MainHomeBean(2, getString(R.string.tuyan), R.mipmap.main_tuya, "mipmap", "main_tuya"));
            mDatas.add(new MainHomeBean(3, getString(R.string.leddanmu), R.mipmap.main_led, "mipmap", "main_led"));
            mDatas.add(new MainHomeBean(4, getString(R.string.shouxiezimu), R.mipmap.main_shouxie, "mipmap", "main_shouxie"));
            mDatas.add(new MainHomeBean(5, getString(R.string.shengyingpinglvqi), R.mipmap.main_hz, "mipmap", "main_hz"));
            mDatas.add(new MainHomeBean(6, getString(R.string.danweizhuanhuan), R.mipmap.main_unit, "mipmap", "main_unit"));
            mDatas.add(new MainHomeBean(7, getString(R.string.kapashizhong), R.mipmap.main_time, "mipmap", "main_time"));
            mDatas.add(new MainHomeBean(8, getString(R.string.daojishi), R.mipmap.main_daojishi, "mipmap", "main_daojishi"));
        } else {
            // The saved order is a JSON array of item ids stored as strings, written by
            // onItemMoved.
            ArrayList<String> s1 = JsonUtils.fromJsonArray(mJson, String.class);
            LogUtils.Sming(" s1  " + JsonUtils.toJson(s1));
            // Ids 9, 10 and 11 are prepended if they are missing, so an order saved before they
            // existed still shows them. Saved ["1","2"] becomes ["9","1","2"], then
            // ["10","9","1","2"], then ["11","10","9","1","2"].
            addNewItem(s1, 9);
            addNewItem(s1, 10);
            addNewItem(s1, 11);
            // Beans are added in saved order. An id with no matching branch adds nothing; order
            // is then built from the beans, so it lines up with them.
            for (int i = 0; i < s1.size(); i++) {
                String s = s1.get(i);
                if ("11".equals(s)) {
                    // Items 11 and 10 use the same channel check as the default path. On a blocked
                    // channel they are prepended to s1 but no bean is made, so they also drop out
                    // of the order that is built from the beans.
                    if (AdInitUtils.isCanShowAd(MyApplication.instance.getChannel()) || !"vivo".equals(MyApplication.instance.getChannel())) {
                        mDatas.add(new MainHomeBean(11, getString(com.zenviria.transmission.R.string.shudushanchuan), R.mipmap.wenjianchaunshu, "mipmap", "wenjianchaunshu"));
                    }
                }
                if (AdInitUtils.isCanShowAd(MyApplication.instance.getChannel()) || !"vivo".equals(MyApplication.instance.getChannel())) {
                    if ("10".equals(s)) {
                        mDatas.add(new MainHomeBean(10, getString(R.string.jinshutance), R.mipmap.jinshutanche, "mipmap", "jinshutanche"));
                    }
                }
                if ("1".equals(s)) {
                    mDatas.add(new MainHomeBean(1, getString(R.string.beiwangluo), R.mipmap.main_beiwangluo, "mipmap", "main_beiwangluo"));
                }
                if ("2".equals(s)) {
                    mDatas.add(new MainHomeBean(2, getString(R.string.tuyan), R.mipmap.main_tuya, "mipmap", "main_tuya"));
                }
                if ("3".equals(s)) {
                    mDatas.add(new MainHomeBean(3, getString(R.string.ledzimu), R.mipmap.main_led, "mipmap", "main_led"));
                }
                if ("4".equals(s)) {
                    mDatas.add(new MainHomeBean(4, getString(R.string.shouxiezimu), R.mipmap.main_shouxie, "mipmap", "main_shouxie"));
                }
                if ("5".equals(s)) {
                    mDatas.add(new MainHomeBean(5, getString(R.string.shengyingpinglvqi), R.mipmap.main_hz, "mipmap", "main_hz"));
                }
                if ("6".equals(s)) {
                    mDatas.add(new MainHomeBean(6, getString(R.string.danweizhuanhuan), R.mipmap.main_unit, "mipmap", "main_unit"));
                }
                if ("7".equals(s)) {
                    mDatas.add(new MainHomeBean(7, getString(R.string.kapashizhong), R.mipmap.main_time, "mipmap", "main_time"));
                }
                if ("8".equals(s)) {
                    mDatas.add(new MainHomeBean(8, getString(R.string.daojishi), R.mipmap.main_daojishi, "mipmap", "main_daojishi"));
                }
                if ("9".equals(s)) {
                    mDatas.add(new MainHomeBean(9, getString(R.string.erweima), R.mipmap.erweima, "mipmap", "erweima"));
                }
            }
            for (MainHomeBean bean : mDatas) order.add(String.valueOf(bean.id));
        }
        // The order list given to the adapter is the same instance that onItemMoved serializes, so
        // whatever state it holds after a move is what gets saved.
        mainHomeAdapter = new MainHomeAdapter(mDatas, order);
        mRecyclerView.setAdapter(mainHomeAdapter);
        mainHomeAdapter.setOnClickListener(new MainHomeAdapter.OnClickListener() {
            @Override
            public void onClick(MainHomeBean mainHomeBean) {
                // If this returns true, the click is dropped: nothing is recorded and no screen is
                // opened.
                if (onGoToWatchTheMotivationalVideo()) {
                    return;
                }
                // The click is recorded as a recently used entry before the tool is launched. The
                // background color is randomly generated on each click, not kept per item.
                UnitDataBean unitData = new UnitDataBean();
                unitData.setUnitBGColor(AllDataUtils.generateRandomColor());
                unitData.setUnitName(mainHomeBean.title);
                unitData.setUnitBGRes(mainHomeBean.resID);
                unitData.setUnitID(mainHomeBean.id);
                unitData.setDes(mainHomeBean.title);
                unitData.setResFatherName(mainHomeBean.resFatherName);
                unitData.setResName(mainHomeBean.resName);
                unitData.setClickType("home");
                RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitData);

                StartActivityUtils.onHomeClick(getActivity(), mainHomeBean.id);
            }

            @Override
            public void onItemMoved() {
                SPUtils.saveValue("sp_file_name", "main_order", JsonUtils.toJson(order));
            }

            @Override
            public void onLongClick(MainHomeBean mainHomeBean) {
                // While drag mode is on, a long press starts a drag, so the dialog is skipped so
                // that the two do not happen together.
                if (mCallback.isLongPressDragEnabled()) {
                    return;
                }
                DialogUtils.onShowLongDialogClick(getActivity(), mainHomeBean.id, mainHomeBean.title, mainHomeBean.resID, "home", mainHomeBean.resFatherName, mainHomeBean.resName);
            }
        });

        // Dragging is wired up but switched off. Only the shouzhiyidong button turns it on.
        mCallback = new ItemTouchHelperClass(mainHomeAdapter);
        new ItemTouchHelper(mCallback).attachToRecyclerView(mRecyclerView);
        mCallback.setIsLongPressDragEnabled(false);

        // Enters drag mode. The title, mode switch and collect buttons are hidden so they cannot
        // be used until exitOldDragMode shows them again.
        shouzhiyidong.setOnClickListener(v -> {
            shouzhiyidong.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            ivSwitchHome.setVisibility(View.GONE);
            ivCollect.setVisibility(View.GONE);
            home_tip_tuozhuai_layout.setVisibility(View.VISIBLE);
            mCallback.setIsLongPressDragEnabled(true);
            mainHomeAdapter.setItemMoved(true);
        });

        home_tip_tuozhuai_layout_back.setOnClickListener(v -> exitOldDragMode());

        // This assigns the mRecyclerView and mRecyclerViewTopName fields that onResume reads.
        initRecentlyUsed(view);
    }

    /**
     * Reverses everything the shouzhiyidong click changed. It is reached from the back button in
     * the tip layout and from onBackPressed.
     */
    private void exitOldDragMode() {
        home_tip_tuozhuai_layout.setVisibility(View.GONE);
        shouzhiyidong.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        ivSwitchHome.setVisibility(View.VISIBLE);
        ivCollect.setVisibility(View.VISIBLE);
        mCallback.setIsLongPressDragEnabled(false);
        mainHomeAdapter.setItemMoved(false);
    }

    private void setupNewHome(@NonNull View view) {
        tvNewRecentlyTitle = view.findViewById(R.id.tv_new_recently_title);
        rvNewRecently = view.findViewById(R.id.rv_new_recently);
        dividerNewRecently = view.findViewById(R.id.divider_new_recently);
        rvCustomItems = view.findViewById(R.id.rv_custom_items);
        layoutEmptyHint = view.findViewById(R.id.layout_empty_hint);

        rvNewRecently.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The strip starts with an empty list and gets its data from refreshNewHome.
        newRecentlyAdapter = new RecentlyAdapter(getActivity(), new ArrayList<>(), new RecentlyAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {
                    return;
                }
                // A recently used entry is converted to a ClickDataBean so it goes through the
                // same launch path as the grid items.
                ClickDataBean clickDataBean = new ClickDataBean(
                        unitDataBean.getUnitID(),
                        unitDataBean.getUnitName(),
                        unitDataBean.getUnitBGRes(),
                        unitDataBean.getClickType(),
                        unitDataBean.resFatherName,
                        unitDataBean.resName
                );
                StartActivityUtils.onClick(getActivity(), clickDataBean);
            }
        });
        rvNewRecently.setAdapter(newRecentlyAdapter);

        // Custom items are laid out three per row.
        rvCustomItems.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        customHomeAdapter = new CustomHomeAdapter(getActivity());
        rvCustomItems.setAdapter(customHomeAdapter);
        customHomeAdapter.setListener(new CustomHomeAdapter.OnItemListener() {
            @Override
            public void onClick(ClickDataBean clickDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {
                    return;
                }
                StartActivityUtils.onClick(getActivity(), clickDataBean);
            }

            @Override
            public void onRemove(ClickDataBean clickDataBean, int position) {
                // The item is removed from the stored set first, then from the adapter by
                // position. The empty-state check after that reloads from the manager, so it sees
                // the removal.
                CustomHomeItemManager.getInstance().removeItem(clickDataBean.getClickID(), clickDataBean.getTypeName());
                customHomeAdapter.removeItem(position);
                refreshNewHomeEmptyState();
                Toasty.info(getActivity(), getString(R.string.custom_home_removed)).show();
            }
        });

        homeEditModeBack.setOnClickListener(v -> exitNewEditMode());
    }

    /**
     * Reloads the grid from the manager and then the recently used strip. If there is no recently
     * used data, the title, strip and divider are all hidden, and the strip adapter keeps its old
     * data without showing it.
     */
    private void refreshNewHome() {
        ArrayList<ClickDataBean> customItems = CustomHomeItemManager.getInstance().loadItems();
        customHomeAdapter.setData(customItems);
        refreshNewHomeEmptyState();

        ArrayList<UnitDataBean> recentlyUsedData = RecentlyUsedUtils.getRecentlyUsedData();
        if (recentlyUsedData.isEmpty()) {
            tvNewRecentlyTitle.setVisibility(View.GONE);
            rvNewRecently.setVisibility(View.GONE);
            dividerNewRecently.setVisibility(View.GONE);
        } else {
            tvNewRecentlyTitle.setVisibility(View.VISIBLE);
            rvNewRecently.setVisibility(View.VISIBLE);
            dividerNewRecently.setVisibility(View.VISIBLE);
            newRecentlyAdapter.setData(recentlyUsedData);
        }
    }

    /**
     * Decides emptiness by reloading the stored items, not by the adapter's item count. Without
     * items, the hint replaces the grid.
     */
    private void refreshNewHomeEmptyState() {
        if (CustomHomeItemManager.getInstance().loadItems().isEmpty()) {
            layoutEmptyHint.setVisibility(View.VISIBLE);
            rvCustomItems.setVisibility(View.GONE);
        } else {
            layoutEmptyHint.setVisibility(View.GONE);
            rvCustomItems.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While editing, every toolbar icon is hidden, so the mode switch cannot be pressed mid-edit.
     * homeEditModeBack or onBackPressed leads out through exitNewEditMode.
     */
    private void enterNewEditMode() {
        customHomeAdapter.setEditMode(true);
        homeEditModeLayout.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        ivSwitchHome.setVisibility(View.GONE);
        ivCollect.setVisibility(View.GONE);
        ivEditCustomHome.setVisibility(View.GONE);
        ivHomeHelp.setVisibility(View.GONE);
    }

    private void exitNewEditMode() {
        customHomeAdapter.setEditMode(false);
        homeEditModeLayout.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        ivSwitchHome.setVisibility(View.VISIBLE);
        ivCollect.setVisibility(View.VISIBLE);
        ivEditCustomHome.setVisibility(View.VISIBLE);
        ivHomeHelp.setVisibility(View.VISIBLE);
    }

    private void setupToolbarActions() {
        ivSwitchHome.setOnClickListener(v -> {
            // The flipped flag is saved before the layout is changed, so the chosen mode is used
            // the next time the view is created.
            isNewHomeMode = !isNewHomeMode;
            SPUtils.saveValue("sp_file_name", KEY_HOME_MODE, isNewHomeMode);
            applyHomeMode();
            Toasty.info(getActivity(), getString(isNewHomeMode ? R.string.custom_home_switch_to_new : R.string.custom_home_switch_to_old)).show();
        });

        ivEditCustomHome.setOnClickListener(v -> enterNewEditMode());

        ivHomeHelp.setOnClickListener(v -> showHelpDialog());

        ivCollect.setOnClickListener(v -> startActivity(new Intent(getActivity(), CollectActivity.class)));
    }

    /**
     * Only the screen containers and the mode-specific icons change here; ivSwitchHome and
     * ivCollect stay as they are. Data is refreshed only when the new screen is shown, because the
     * old list keeps the data it was built with.
     */
    private void applyHomeMode() {
        if (isNewHomeMode) {
            layoutOldHome.setVisibility(View.GONE);
            layoutNewHome.setVisibility(View.VISIBLE);
            shouzhiyidong.setVisibility(View.GONE);
            ivEditCustomHome.setVisibility(View.VISIBLE);
            ivHomeHelp.setVisibility(View.VISIBLE);
            refreshNewHome();
        } else {
            layoutOldHome.setVisibility(View.VISIBLE);
            layoutNewHome.setVisibility(View.GONE);
            shouzhiyidong.setVisibility(View.VISIBLE);
            ivEditCustomHome.setVisibility(View.GONE);
            ivHomeHelp.setVisibility(View.GONE);
        }
    }

    private void showHelpDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_home_help);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog is 88% of the screen width, cast down to whole pixels. On a screen 1080
            // px wide, 1080 × 0.88 = 950.4, so the width is 950 px. The height wraps its content.
            window.setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.88), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.findViewById(R.id.btn_close_help).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The old screen's recently used strip is refreshed in both modes. The fields it uses were
        // set during onViewCreated, which runs before onResume.
        ArrayList<UnitDataBean> mData = RecentlyUsedUtils.getRecentlyUsedData();
        if (mData.isEmpty()) {
            mRecyclerViewTopName.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerViewTopName.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            recentlyAdapter.setData(mData);
        }
        // The new screen also reloads its custom items here, so changes made on other screens show
        // up after returning.
        if (isNewHomeMode) {
            refreshNewHome();
        }
    }

    private void initRecentlyUsed(@NonNull View view) {
        mRecyclerView = view.findViewById(R.id.mRecyclerViewTop);
        mRecyclerViewTopName = view.findViewById(R.id.mRecyclerViewTopName);
        ArrayList<UnitDataBean> mData = RecentlyUsedUtils.getRecentlyUsedData();
        LogUtils.Sming("  recentlyUsedData  " + JsonUtils.toJson(mData));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Unlike the new home strip, this adapter gets its data straight away, and onResume
        // replaces it on later visits.
        recentlyAdapter = new RecentlyAdapter(getActivity(), mData, new RecentlyAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {
                    return;
                }
                ClickDataBean clickDataBean = new ClickDataBean(unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), unitDataBean.getClickType(), unitDataBean.resFatherName, unitDataBean.resName);
                StartActivityUtils.onClick(getActivity(), clickDataBean);
            }
        });
        mRecyclerView.setAdapter(recentlyAdapter);
        if (mData.isEmpty()) {
            mRecyclerViewTopName.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerViewTopName.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    // Puts the item id at the front of the saved order if it is not there yet
    private void addNewItem(ArrayList<String> s1, int itemId) {
        // Ids are compared as strings, so itemId is turned into the same text form the saved order
        // uses.
        if (!s1.contains(itemId + "")) {
            s1.add(0, itemId + "");
        }
    }

    /**
     * Returns true when the back press was used to leave a mode, and false to let the caller
     * handle it. The new home's edit mode is checked first, then the old home's drag mode.
     */
    public boolean onBackPressed() {
        if (isNewHomeMode && customHomeAdapter != null && customHomeAdapter.isEditMode()) {
            exitNewEditMode();
            return true;
        }
        if (mCallback.isLongPressDragEnabled()) {
            exitOldDragMode();
            return true;
        }
        return false;
    }
}
