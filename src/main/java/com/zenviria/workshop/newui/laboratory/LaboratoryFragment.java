/*
 * Builds a screen of collapsible sections, each a four-column grid of tool tiles, and routes taps
 * and long presses on those tiles to launchers and a shared dialog. The get…() methods assemble
 * tile lists in memory from string and image resources. Each tile gets a freshly generated light
 * background colour and one of two click-type tags, set by two builder helpers. onViewCreated
 * wires every grid, a stored switch, two help triggers and the expand/collapse headers; the switch
 * and every header keep their state in one preference file under separate keys. The channel read
 * from the manifest must be set before getChangyongData and getAllData run, because both branch on
 * it.
 */
package com.zenviria.workshop.newui.laboratory;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.base.BaseDialog;
import com.zenviria.workshop.R;
import com.zenviria.workshop.ad.AdInitUtils;
import com.zenviria.workshop.newui.WatchTheMotivationalVideoFragment;
import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.RecentlyUsedUtils;
import com.zenviria.workshop.utils.SPUtils;
import com.zenviria.workshop.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Extends the motivational-video fragment so most tile taps can first ask its inherited
 * onGoToWatchTheMotivationalVideo check. Its only state of its own is the channel string; every
 * tile list is rebuilt on each view creation rather than cached.
 */
public class LaboratoryFragment extends WatchTheMotivationalVideoFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to a parent; the fragment machinery attaches the returned
        // view, and onViewCreated then looks up every section inside this tree.
        return inflater.inflate(R.layout.fragment_laboratory, null);
    }

    /**
     * Channel value from the manifest meta-data, assigned partway through onViewCreated. It stays
     * null if the entry holds no string and becomes "" if the package lookup fails.
     * getChangyongData and getAllData read it, and the constant-first equals calls send null or ""
     * to the default branch.
     */
    String channel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parent setup runs first, before any grid, header or listener here is wired.
        super.onViewCreated(view, savedInstanceState);
        View mShiyansidedeng = view.findViewById(R.id.shiyansidedeng);
        View mShiyansidedeng1 = view.findViewById(R.id.shiyansidedeng1);
        RecyclerView mChangyongRecyclerView = view.findViewById(R.id.changyong_RecyclerView);
        RecyclerView mSuoyouRecyclerView = view.findViewById(R.id.suoyou_RecyclerView);
        RecyclerView mChimaRecyclerView = view.findViewById(R.id.chima_RecyclerView);
        SwitchCompat mSwitchCompat = view.findViewById(R.id.mSwitchCompat);
        View mSwitchCompatLayout = view.findViewById(R.id.mSwitchCompatLayout);
        // The null check lets a layout without this wrapper inflate and bind without a crash.
        if (mSwitchCompatLayout != null) {
            // 空监听：仅消费该区域的点击
            mSwitchCompatLayout.setOnClickListener(v -> {
            });
        }
        RecyclerView mShiebei_Recycler = view.findViewById(R.id.changyong_shebei);
        RecyclerView mFunWorkspaceRecycler = view.findViewById(R.id.recycler_view_fun_workspace);
        RecyclerView mVipLabRecycler = view.findViewById(R.id.recycler_view_vip_lab);
        // The header is bound before the adapter is set. setupExpandCollapse only changes
        // visibility and icon rotation, so it does not depend on the adapter, and a stored
        // collapsed state hides the grid before it ever lays out.
        setupExpandCollapse(view, R.id.header_vip_lab, R.id.iv_toggle_vip_lab, mVipLabRecycler, "expand_vip_lab");
        // Every grid here gets the same fall-down layout animation, which plays when the grid
        // first lays out its children.
        mVipLabRecycler.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        // Four columns, vertical scrolling, not reversed; all six grids share this shape, so tile
        // lists fill rows of four from the left.
        mVipLabRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        mVipLabRecycler.setAdapter(new UnitItemAdapter(getActivity(), getVipLabItems(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                // Unlike the other grids, a tap here skips the inherited video check. The tile is
                // saved as recently used first and then launched through the qita dispatcher with
                // the whole bean.
                RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                StartActivityUtils.onQiTAClick(getActivity(), unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                // A long press hands the shared dialog the tile's id, name, icon resource, the
                // category tag "qita", and the folder and entry names that the builder stored for
                // the same icon.
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "qita", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));
        // Each section has its own preference key, so collapsing one section never affects
        // another; a section whose key has never been saved starts expanded.
        setupExpandCollapse(view, R.id.header_fun_workspace, R.id.iv_toggle_fun_workspace, mFunWorkspaceRecycler, "expand_fun_workspace");
        setupExpandCollapse(view, R.id.header_shebei, R.id.iv_toggle_shebei, mShiebei_Recycler, "expand_shebei");
        setupExpandCollapse(view, R.id.header_changyong, R.id.iv_toggle_changyong, mChangyongRecyclerView, "expand_changyong");
        setupExpandCollapse(view, R.id.header_chima, R.id.iv_toggle_chima, mChimaRecyclerView, "expand_chima");
        setupExpandCollapse(view, R.id.header_suoyou, R.id.iv_toggle_suoyou, mSuoyouRecyclerView, "expand_suoyou");
        mFunWorkspaceRecycler.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        mFunWorkspaceRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        mFunWorkspaceRecycler.setAdapter(new UnitItemAdapter(getActivity(), getFunWorkSpace(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                // When the inherited check returns true the tap ends here. Only on false is the
                // tile recorded and launched, and the same guard is used by every grid except the
                // VIP one.
                if (onGoToWatchTheMotivationalVideo()) {
                } else {
                    RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                    StartActivityUtils.onQiTAClick(getActivity(), unitDataBean);
                }
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "qita", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));
        mShiebei_Recycler.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        mShiebei_Recycler.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        // getShebei builds tiles with the changyong click type, so both the tap dispatch and the
        // long-press tag below use the changyong path.
        mShiebei_Recycler.setAdapter(new UnitItemAdapter(getActivity(), getShebei(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {

                } else {
                    RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                    // Dispatch passes only the unit id. Any id shared with getChangyongData, which
                    // goes through the same call, would open the same target.
                    StartActivityUtils.onChangYongClick(getActivity(), unitDataBean.getUnitID());
                }
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                // The tag "changyong" matches the click type that initUniDateBeanChangyong stores
                // on these beans.
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "changyong", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));
        // The switch reads false when nothing is stored. Its key sits in the same preference file
        // as the section expand flags.
        mSwitchCompat.setChecked(SPUtils.getBoolean("sp_file_name", SPUtils.is_nan, false));
        // The listener is attached after the stored value is restored, so restoring does not fire
        // a redundant save; reversing these two steps would write the value back on every view
        // creation.
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each user toggle is written at once, with no confirm step.
                SPUtils.saveValue("sp_file_name", SPUtils.is_nan, isChecked);
            }
        });
        mChimaRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        mChimaRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        // Tiles for this grid come from AllDataUtils rather than a local builder. Taps go to
        // onSizeClick and long presses carry the tag "size".
        mChimaRecyclerView.setAdapter(new UnitItemAdapter(getActivity(), AllDataUtils.getSizeAssistant(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {
                } else {
                    RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                    StartActivityUtils.onSizeClick(getActivity(), unitDataBean);
                }
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "size", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));
        // The channel must be known before the changyong and all-data grids below build their
        // lists. Moving this block under them would make both lists see a null channel and take
        // their default branches.
        try {
            // GET_META_DATA is required for the returned ApplicationInfo to carry the manifest
            // meta-data bundle.
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the channel becomes "", which matches no channel comparison and so
            // selects every default branch.
            channel = "";
        }
        // Both trigger views open the same help dialog; each tap builds a new dialog instance.
        mShiyansidedeng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpMeDialog();
            }
        });
        mShiyansidedeng1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpMeDialog();
            }
        });
        mChangyongRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        mChangyongRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        // getChangyongData reads the channel, so it has to run after the lookup above; its list
        // length depends on the channel and on the ad check.
        mChangyongRecyclerView.setAdapter(new UnitItemAdapter(getActivity(), getChangyongData(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {

                } else {
                    RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                    // Same id-only changyong dispatch as the device grid, so the id sets of the
                    // two lists decide which launch target a tap reaches.
                    StartActivityUtils.onChangYongClick(getActivity(), unitDataBean.getUnitID());
                }
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {

                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "changyong", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));
        mSuoyouRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.lib_res_anim_list_fall_down));
        mSuoyouRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayout.VERTICAL, false));
        // getAllData reads the channel too, and its tiles carry the qita click type, so taps go to
        // onQiTAClick with the whole bean.
        mSuoyouRecyclerView.setAdapter(new UnitItemAdapter(getActivity(), getAllData(), new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                if (onGoToWatchTheMotivationalVideo()) {
                } else {
                    RecentlyUsedUtils.saveRecentlyUsedData(getActivity(), unitDataBean);
                    StartActivityUtils.onQiTAClick(getActivity(), unitDataBean);
                }
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(),
                        "qita", unitDataBean.resFatherName, unitDataBean.resName);
            }
        }));

    }

    /**
     * Returns forty-one qita tiles in display order. Their ids run from 1013 to 1053 with no
     * repeats but are not sorted; for example, 1045 sits between 1022 and 1024. Every call creates
     * new beans with new random colours.
     */
    private List<UnitDataBean> getVipLabItems() {
        ArrayList<UnitDataBean> arrayList = new ArrayList<>();
        // Arguments are list, background colour, title, icon resource id, action id, description,
        // resource folder and resource entry name. The last two spell out the same icon as the R
        // reference, so change all three together.
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_vip_exclusive_title), R.drawable.ic_vip_crown, 1014, getString(R.string.lab_vip_exclusive_desc), "drawable", "ic_vip_crown");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_vip_exclusive_path_effect), R.drawable.ic_lab_path_effect, 1013, getString(R.string.lab_vip_exclusive_path_effect_sub), "drawable", "ic_lab_path_effect");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_clipboard_title), R.drawable.ic_lab_clipboard, 1015, getString(R.string.lab_clipboard_sub), "drawable", "ic_lab_clipboard");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_wifi_analyzer_title), R.drawable.ic_lab_wifi_analyzer, 1016, getString(R.string.lab_wifi_analyzer_sub), "drawable", "ic_lab_wifi_analyzer");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_cell_tower_title), R.drawable.ic_lab_cell_tower, 1017, getString(R.string.lab_cell_tower_sub), "drawable", "ic_lab_cell_tower");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_satellite_view_title), R.drawable.ic_lab_satellite_view, 1018, getString(R.string.lab_satellite_view_sub), "drawable", "ic_lab_satellite_view");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.quit_smoking_lab_title), R.drawable.ic_quit_smoking, 1019, getString(R.string.quit_smoking_lab_sub), "drawable", "ic_quit_smoking");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.iw_title), R.drawable.ic_image_workshop, 1020, getString(R.string.iw_lab_sub), "drawable", "ic_image_workshop");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_sensor_monitor_title), R.drawable.ic_lab_sensor_monitor, 1021, getString(R.string.lab_sensor_monitor_sub), "drawable", "ic_lab_sensor_monitor");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_humidity_monitor_title), R.drawable.ic_lab_humidity_monitor, 1022, getString(R.string.lab_humidity_monitor_sub), "drawable", "ic_lab_humidity_monitor");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_fourier_title), R.drawable.ic_lab_fourier, 1045, getString(R.string.lab_fourier_sub), "drawable", "ic_lab_fourier");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.fancy_text_lab_title), R.drawable.ic_lab_fancy_text, 1024, getString(R.string.fancy_text_lab_sub), "drawable", "ic_lab_fancy_text");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_meme_generator_title), R.drawable.ic_lab_meme_generator, 1025, getString(R.string.lab_meme_generator_sub), "drawable", "ic_lab_meme_generator");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.img_format_lab_title), R.drawable.ic_lab_image_format, 1026, getString(R.string.img_format_lab_sub), "drawable", "ic_lab_image_format");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.bing_wp_lab_title), R.drawable.ic_lab_bing_wallpaper, 1027, getString(R.string.bing_wp_lab_sub), "drawable", "ic_lab_bing_wallpaper");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.gradient_maker_lab_title), R.drawable.ic_lab_gradient_maker, 1028, getString(R.string.gradient_maker_lab_sub), "drawable", "ic_lab_gradient_maker");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.text_workshop_lab_title), R.drawable.ic_lab_text_workshop, 1029, getString(R.string.text_workshop_lab_sub), "drawable", "ic_lab_text_workshop");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.dice_lab_title), R.drawable.ic_lab_dice, 1030, getString(R.string.dice_lab_sub), "drawable", "ic_lab_dice");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.particle_lab_title), R.drawable.ic_lab_particle, 1032, getString(R.string.particle_lab_sub), "drawable", "ic_lab_particle");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.maze_lab_title), R.drawable.ic_lab_gravity_maze, 1033, getString(R.string.maze_lab_sub), "drawable", "ic_lab_gravity_maze");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.starmap_lab_title), R.drawable.ic_lab_starmap, 1034, getString(R.string.starmap_lab_sub), "drawable", "ic_lab_starmap");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.nfc_lab_title), R.drawable.ic_lab_nfc, 1035, getString(R.string.nfc_lab_sub), "drawable", "ic_lab_nfc");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.magnetic_field_detector), R.drawable.ic_lab_magnetic_detector, 1036, getString(R.string.lab_magnetic_detector_sub), "drawable", "ic_lab_magnetic_detector");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.ar_ruler_lab_title), R.drawable.ic_lab_ar_ruler, 1038, getString(R.string.ar_ruler_lab_sub), "drawable", "ic_lab_ar_ruler");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.forge_lab_title), R.drawable.ic_lab_forge, 1023, getString(R.string.forge_lab_sub), "drawable", "ic_lab_forge");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_password_title), R.drawable.ic_lab_password, 1031, getString(R.string.lab_password_sub), "drawable", "ic_lab_password");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_spirit_level_title), R.drawable.ic_lab_spirit_level, 1037, getString(R.string.lab_spirit_level_sub), "drawable", "ic_lab_spirit_level");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_heart_rate_title), R.drawable.ic_lab_heart_rate, 1039, getString(R.string.lab_heart_rate_sub), "drawable", "ic_lab_heart_rate");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.battery_temp_lab_title), R.drawable.ic_lab_battery_temp, 1040, getString(R.string.battery_temp_lab_sub), "drawable", "ic_lab_battery_temp");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.fluid_sim_lab_title), R.drawable.ic_lab_fluid_sim, 1041, getString(R.string.fluid_sim_lab_sub), "drawable", "ic_lab_fluid_sim");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_long_image_title), R.drawable.ic_lab_long_image, 1042, getString(R.string.lab_long_image_sub), "drawable", "ic_lab_long_image");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_quote_card_title), R.drawable.ic_lab_quote_card, 1043, getString(R.string.lab_quote_card_sub), "drawable", "ic_lab_quote_card");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_future_letter_title), R.drawable.ic_lab_future_letter, 1044, getString(R.string.lab_future_letter_sub), "drawable", "ic_lab_future_letter");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_anti_gravity_title), R.drawable.ic_lab_anti_gravity, 1046, getString(R.string.lab_anti_gravity_sub), "drawable", "ic_lab_anti_gravity");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_retirement_title), R.drawable.ic_lab_retirement, 1047, getString(R.string.lab_retirement_sub), "drawable", "ic_lab_retirement");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_image_compressor_title), R.drawable.ic_image_compressor, 1048, getString(R.string.lab_image_compressor_sub), "drawable", "ic_image_compressor");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.seismograph_lab_title), R.drawable.ic_lab_seismograph, 1049, getString(R.string.seismograph_lab_sub), "drawable", "ic_lab_seismograph");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.pixel_art_lab_title), R.drawable.ic_lab_pixel_art, 1052, getString(R.string.pixel_art_lab_sub), "drawable", "ic_lab_pixel_art");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_spectrum_title), R.drawable.ic_lab_decibel, 1050, getString(R.string.lab_spectrum_sub), "drawable", "ic_lab_decibel");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_wallpaper_title), R.drawable.ic_lab_text_workshop, 1051, getString(R.string.lab_wallpaper_sub), "drawable", "ic_lab_text_workshop");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_pdf_toolbox_title), R.drawable.ic_lab_pdf_toolbox, 1053, getString(R.string.lab_pdf_toolbox_sub), "drawable", "ic_lab_pdf_toolbox");
        return arrayList;
    }

    /**
     * Returns eleven qita tiles with ids 11 to 21, listed in falling order except that 11 comes
     * before 12 at the end. Each tile uses its title string as its description.
     */
    private List<UnitDataBean> getFunWorkSpace() {
        ArrayList<UnitDataBean> arrayList = new ArrayList<>();
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.res_svg_sun_and_stars_follow), R.drawable.res_svg_sun_and_stars_follow, 21, getString(R.string.res_svg_sun_and_stars_follow), "drawable", "res_svg_sun_and_stars_follow");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.res_svg_solar_system), R.drawable.res_svg_solar_system, 20, getString(R.string.res_svg_solar_system), "drawable", "res_svg_solar_system");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.random_essays_title), R.drawable.res_svg_random_essays, 19, getString(R.string.random_essays_title), "drawable", "res_svg_random_essays");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.abbr_title), R.drawable.res_svg_abbr, 18, getString(R.string.abbr_title), "drawable", "res_svg_abbr");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.cheesy_love_words_title), R.drawable.res_svg_cheesy_love_words, 17, getString(R.string.cheesy_love_words_title), "drawable", "res_svg_cheesy_love_words");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.dog_diary_title), R.drawable.res_svg_dog_diary_title, 16, getString(R.string.dog_diary_title), "drawable", "res_svg_dog_diary_title");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.poisonous_chicken_soup_soul_button_title), R.drawable.res_svg_poisonous_chicken_soup_soul, 15, getString(R.string.poisonous_chicken_soup_soul_button_title), "drawable", "res_svg_poisonous_chicken_soup_soul");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.daily_morning_post), R.drawable.res_svg_daily_morning_post, 14, getString(R.string.daily_morning_post), "drawable", "res_svg_daily_morning_post");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.chinese_to_pinyin), R.drawable.res_svg_chinese_to_pinyin, 13, getString(R.string.chinese_to_pinyin), "drawable", "res_svg_chinese_to_pinyin");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.this_day_in_history), R.drawable.res_svg_this_day_in_history, 11, getString(R.string.this_day_in_history), "drawable", "res_svg_this_day_in_history");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.xin_hua_dictionary_title), R.drawable.res_svg_xin_hua_dictionary, 12, getString(R.string.xin_hua_dictionary_title), "drawable", "res_svg_xin_hua_dictionary");
        return arrayList;
    }

    /**
     * Returns fifteen changyong tiles: ids 1001 to 1012 plus 33, 34 and 42. The folder argument
     * follows the R class used, "mipmap" for R.mipmap and "drawable" for R.drawable.
     */
    private List<UnitDataBean> getShebei() {
        ArrayList<UnitDataBean> arrayList = new ArrayList<>();
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.chupingjiaoyan), R.mipmap.chupingjiaoyan, 1006, getString(R.string.chupingjiaoyan), "mipmap", "chupingjiaoyan");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.screen_test), R.mipmap.screen_test, 1005, getString(R.string.screen_test), "mipmap", "screen_test");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.shebeixinxi), R.mipmap.shebeixinxi, 1001, getString(R.string.shebeixinxi), "mipmap", "shebeixinxi");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.net_speed), R.mipmap.net_speed, 1002, getString(R.string.net_speed), "mipmap", "net_speed");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.huanguangping), R.mipmap.xuanguangpin, 1003, getString(R.string.huanguangping), "mipmap", "xuanguangpin");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.tupianbianji), R.mipmap.tupianchuli_icon, 1004, getString(R.string.tupianbianji), "mipmap", "tupianchuli_icon");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.compass), R.drawable.ic_compass, 1007, getString(R.string.compass), "drawable", "ic_compass");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.text_to_image), R.drawable.ic_text_to_image, 33, getString(R.string.text_to_image), "drawable", "ic_text_to_image");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.color_assistant), R.drawable.ic_color_assistant, 34, getString(R.string.color_assistant), "drawable", "ic_color_assistant");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.text_recognition), R.drawable.ic_text_recognition, 1008, getString(R.string.text_recognition), "drawable", "ic_text_recognition");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.life_conversion), R.drawable.ic_life_conversion, 1009, getString(R.string.life_conversion), "drawable", "ic_life_conversion");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.lab_signal_title), R.drawable.ic_lab_signal, 1010, getString(R.string.lab_signal_sub), "drawable", "ic_lab_signal");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.lab_parallax_title), R.drawable.ic_lab_parallax, 1011, getString(R.string.lab_parallax_title), "drawable", "ic_lab_parallax");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.lab_decibel_title), R.drawable.ic_lab_decibel, 1012, getString(R.string.lab_decibel_sub), "drawable", "ic_lab_decibel");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.lab_lux_meter_title), R.drawable.ic_lux_meter_vivid, 42, getString(R.string.lab_lux_meter_sub), "drawable", "ic_lux_meter_vivid");
        return arrayList;
    }


    /**
     * Returns twenty-nine qita tiles: seven added by the channel branch, then twenty-two that
     * every channel gets. Each branch adds ids 1, 2, 3, 4, 8, 6, 7 in that order.
     */
    private List<UnitDataBean> getAllData() {
        ArrayList<UnitDataBean> arrayList = new ArrayList<>();

        if ("huawei".equals(channel)) {
            // The leading zeros make 01 to 04 octal literals, equal to 1 to 4. A two-digit literal
            // such as 08 would not compile, which is why later ids have no leading zero.
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.shijieshijian), R.mipmap.shijieshijian, 01, getString(R.string.shijieshijian), "mipmap", "shijieshijian");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.tizhongzhishu), R.mipmap.tizhognzhishu, 02, getString(R.string.tizhongzhishu_des), "mipmap", "tizhognzhishu");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.riqijisuan), R.mipmap.riqijisuan, 03, getString(R.string.riqijisuan_des), "mipmap", "riqijisuan");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.liangjiaoqi), R.mipmap.liangjiaoqi, 04, getString(R.string.liangjiaoqi), "mipmap", "liangjiaoqi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.chizi), R.mipmap.chizi, 8, getString(R.string.chizi), "mipmap", "chizi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.shuipiyi), R.mipmap.shuipingyi, 6, getString(R.string.shuipiyi), "mipmap", "shuipingyi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.guanxianqiangdu), R.mipmap.guanxianqiangdu, 7, getString(R.string.guanxianqiangdu), "mipmap", "guanxianqiangdu");
        } else {
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.shijieshijian), R.mipmap.shijieshijian, 01, getString(R.string.shijieshijian), "mipmap", "shijieshijian");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.tizhongzhishu), R.mipmap.tizhognzhishu, 02, getString(R.string.tizhongzhishu_des), "mipmap", "tizhognzhishu");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.riqijisuan), R.mipmap.riqijisuan, 03, getString(R.string.riqijisuan_des), "mipmap", "riqijisuan");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.liangjiaoqi), R.mipmap.liangjiaoqi, 04, getString(R.string.liangjiaoqi), "mipmap", "liangjiaoqi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.chizi), R.mipmap.chizi, 8, getString(R.string.chizi), "mipmap", "chizi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.shuipiyi), R.mipmap.shuipingyi, 6, getString(R.string.shuipiyi), "mipmap", "shuipingyi");
            initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.guanxianqiangdu), R.mipmap.guanxianqiangdu, 7, getString(R.string.guanxianqiangdu), "mipmap", "guanxianqiangdu");
        }
        // The shared tail holds ids 9, 10, 22 to 41, 45 and 47. None of them appears in
        // getFunWorkSpace (11 to 21), so qita ids built in this class do not repeat across lists.
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.morse_code), R.mipmap.morse_code, 9, getString(R.string.morse_code), "mipmap", "morse_code");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.morse_effect), R.mipmap.moss_effect, 10, getString(R.string.morse_effect), "mipmap", "moss_effect");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.color_blind_test), R.mipmap.color_blind_test, 22, getString(R.string.color_blind_test), "mipmap", "color_blind_test");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.mortgage_calculator), R.mipmap.mortgage_calculator, 23, getString(R.string.mortgage_calculator), "mipmap", "mortgage_calculator");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.notify_self), R.mipmap.notify_self, 24, getString(R.string.notify_self), "mipmap", "notify_self");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.reaction_test), R.mipmap.reaction_test, 25, getString(R.string.reaction_test), "mipmap", "reaction_test");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.decision_wheel), R.mipmap.decision_wheel, 26, getString(R.string.decision_wheel), "mipmap", "decision_wheel");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.who_pays), R.drawable.ic_who_pays, 27, getString(R.string.who_pays), "drawable", "ic_who_pays");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.relative_converter), R.mipmap.relative_converter, 28, getString(R.string.relative_converter), "mipmap", "relative_converter");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.scoreboard), R.mipmap.scoreboard, 29, getString(R.string.scoreboard), "mipmap", "scoreboard");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.vibrator), R.drawable.ic_vibrator, 30, getString(R.string.vibrator), "drawable", "ic_vibrator");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.object_counter), R.drawable.ic_object_counter, 31, getString(R.string.object_counter), "drawable", "ic_object_counter");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.work_cost_effective), R.drawable.ic_work_cost_effective, 32, getString(R.string.work_cost_effective), "drawable", "ic_work_cost_effective");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_tian_gan_di_zhi_title), R.drawable.ic_tian_gan_di_zhi, 35, getString(R.string.lab_tian_gan_di_zhi_sub), "drawable", "ic_tian_gan_di_zhi");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_life_progress_title), R.drawable.ic_life_progress, 36, getString(R.string.lab_life_progress_sub), "drawable", "ic_life_progress");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_image_patina_title), R.drawable.ic_image_patina, 37, getString(R.string.lab_image_patina_sub), "drawable", "ic_image_patina");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_image_resizer_title), R.drawable.ic_image_resizer, 38, getString(R.string.lab_image_resizer_sub), "drawable", "ic_image_resizer");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_random_password_title), R.drawable.ic_random_password, 39, getString(R.string.lab_random_password_sub), "drawable", "ic_random_password");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.lab_id_photo_diy_title), R.drawable.ic_id_photo_diy, 40, getString(R.string.lab_id_photo_diy_sub), "drawable", "ic_id_photo_diy");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.morse_light), R.drawable.ic_lab_morse, 41, getString(R.string.morse_light), "drawable", "ic_lab_morse");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.glow_stick_title), R.mipmap.ic_glow_stick, 45, getString(R.string.lab_glow_stick_sub), "mipmap", "ic_glow_stick");
        initUniDateBeanQiTA(arrayList, generateRandomColor(), getString(R.string.darkroom_flashlight_title), R.drawable.ic_lab_darkroom_flashlight, 47, getString(R.string.darkroom_flashlight_sub), "drawable", "ic_lab_darkroom_flashlight");
        return arrayList;
    }

    /**
     * Returns changyong tiles whose count depends on the channel: two leading tiles, two more if
     * ads are allowed, two fixed ones, then seven or eight from the channel branch. That gives 11
     * to 14 tiles in all.
     */
    public List<UnitDataBean> getChangyongData() {
        ArrayList<UnitDataBean> arrayList = new ArrayList<>();
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.lab_white_noise_title), R.drawable.ic_white_noise, 43, getString(R.string.lab_white_noise_sub), "drawable", "ic_white_noise");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.binaural_beats), R.drawable.ic_binaural_beats, 44, getString(R.string.binaural_beats_des), "drawable", "ic_binaural_beats");
        // AdInitUtils decides from the channel whether ad tiles appear. If so, ids 42001 and 42000
        // are inserted third and fourth, which shifts every later tile by two grid cells.
        if (AdInitUtils.isCanShowAd(channel)) {
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.juheshipingdead), R.mipmap.juheshipingdead, 42001, getString(R.string.juheshipingdead), "mipmap", "juheshipingdead");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.juhegguangao), R.mipmap.juhedeguanggaoad, 42000, getString(R.string.juhegguangao), "mipmap", "juhedeguanggaoad");
        }
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.tehuibaoping), R.mipmap.tehuibaoping, 14, getString(R.string.tehuibaoping), "mipmap", "tehuibaoping");
        initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.qitegongneg_youhiquan), R.mipmap.qitegongneg_youhiquan, 13, getString(R.string.qitegongneg_youhiquan), "mipmap", "qitegongneg_youhiquan");
        // The named channel gets seven tiles: id 7 is left out, and 11 comes before 8. Every other
        // channel, including null or "", gets the eight-tile default branch.
        if ("huawei".equals(channel)) {
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.tinglipinggu), R.mipmap.tinglipinggu, 12, getString(R.string.tinglipinggu), "mipmap", "tinglipinggu");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.xunigangqingjianpan), R.mipmap.pianoli_logo, 9, getString(R.string.xunigangqingjianpan), "mipmap", "pianoli_logo");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zaoshengchanshenqi), R.mipmap.zaoshengchanshenqi, 11, getString(R.string.zaoshengchanshenqi), "mipmap", "zaoshengchanshenqi");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.shenyinfenxi), R.mipmap.shenyingfenxi, 8, getString(R.string.shenyinfenxi), "mipmap", "shenyingfenxi");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zaoshengjiance), R.mipmap.zaoshengjiance, 6, getString(R.string.zaoshengjiance), "mipmap", "zaoshengjiance");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zidingyihz), R.mipmap.zidngyihz, 5, getString(R.string.zidingyihz), "mipmap", "zidngyihz");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.shengyingjuhenqi), R.mipmap.shenyinjunhenqi, 4, getString(R.string.shengyingjuhenqi), "mipmap", "shenyinjunhenqi");
        } else {
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.tinglipinggu), R.mipmap.tinglipinggu, 12, getString(R.string.tinglipinggu), "mipmap", "tinglipinggu");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.xunigangqingjianpan), R.mipmap.pianoli_logo, 9, getString(R.string.xunigangqingjianpan), "mipmap", "pianoli_logo");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.shenyinfenxi), R.mipmap.shenyingfenxi, 8, getString(R.string.shenyinfenxi), "mipmap", "shenyingfenxi");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zaoshengchanshenqi), R.mipmap.zaoshengchanshenqi, 11, getString(R.string.zaoshengchanshenqi), "mipmap", "zaoshengchanshenqi");
            // Id 7 is the only tile that the default branch adds and the named-channel branch does
            // not.
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.chuquwenzi), R.mipmap.chuquwenzi, 7, getString(R.string.chuquwenzi), "mipmap", "chuquwenzi");

            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zaoshengjiance), R.mipmap.zaoshengjiance, 6, getString(R.string.zaoshengjiance), "mipmap", "zaoshengjiance");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.zidingyihz), R.mipmap.zidngyihz, 5, getString(R.string.zidingyihz), "mipmap", "zidngyihz");
            initUniDateBeanChangyong(arrayList, generateRandomColor(), getString(R.string.shengyingjuhenqi), R.mipmap.shenyinjunhenqi, 4, getString(R.string.shengyingjuhenqi), "mipmap", "shenyinjunhenqi");
        }

        return arrayList;
    }

    /**
     * 生成随机的浅色背景色
     */
    public static int generateRandomColor() {
        // A new generator is made on each call, so there is no shared seed. Colours differ between
        // tiles and between view creations, and no tile keeps a stable colour.
        Random random = new Random();
        // 色相：0-360（全部颜色）
        int hue = random.nextInt(360);
        // 饱和度：0.35-0.6
        float saturation = 0.35f + (random.nextFloat() * 0.25f);
        // 亮度：0.8-0.92（较亮，背景色系）
        float lightness = 0.8f + (random.nextFloat() * 0.12f);

        // HSL 转 RGB
        return hslToRgb(hue, saturation, lightness);
    }

    /**
     * HSL 转 RGB 颜色
     */
    private static int hslToRgb(int h, float s, float l) {
        // Chroma: for lightness l ≥ 0.5 this is (2 − 2l)·s. With l = 0.85 and s = 0.5 it gives 0.3
        // × 0.5 = 0.15.
        float c = (1 - Math.abs(2 * l - 1)) * s;
        // Secondary component for the hue's 60° sector. For h = 200: 200/60 = 3.333, mod 2 =
        // 1.333, |1.333 − 1| = 0.333, so x = 0.15 × 0.667 ≈ 0.1.
        float x = c * (1 - Math.abs((h / 60f) % 2 - 1));
        // Offset added to every channel so the mean matches the lightness: 0.85 − 0.075 = 0.775 in
        // the running example.
        float m = l - c / 2;

        float r, g, b;
        // Each branch covers one 60° hue sector and places c and x on the two dominant channels.
        // Hues at or above 360 fall into the last branch, and generateRandomColor only yields 0 to
        // 359.
        if (h < 60) {
            r = c;
            g = x;
            b = 0;
        } else if (h < 120) {
            r = x;
            g = c;
            b = 0;
        } else if (h < 180) {
            r = 0;
            g = c;
            b = x;
        } else if (h < 240) {
            // The running example with h = 200 lands here: r = 0, g = 0.1, b = 0.15.
            r = 0;
            g = x;
            b = c;
        } else if (h < 300) {
            r = x;
            g = 0;
            b = c;
        } else {
            r = c;
            g = 0;
            b = x;
        }

        // The casts truncate and nothing clamps. With l from 0.8 to below 0.92 and s below 0.6,
        // the top channel l + (1 − l)·s stays under 0.968 and the lowest stays at least 0.68, so
        // channels lie about 173 to 246. The example gives 197, 223, 235, which is 0xFFC5DFEB.
        int red = (int) ((r + m) * 255);
        int green = (int) ((g + m) * 255);
        int blue = (int) ((b + m) * 255);
        // Alpha is always fully opaque, so the tile background never shows what lies behind it.
        return Color.argb(0xFF, red, green, blue);
    }

    /**
     * Builds a bean tagged with the click type "qita" and appends it, so list order equals display
     * order. It differs from initUniDateBeanChangyong only in that tag.
     */
    private static void initUniDateBeanQiTA(ArrayList<UnitDataBean> arrayList, int bgColorId, String title, int imgLogoId, int actionId, String des,
                                            String resFatherName,
                                            String resName) {
        UnitDataBean unitDataBean = new UnitDataBean();
        unitDataBean.setUnitBGColor(bgColorId);
        unitDataBean.setUnitName(title);
        unitDataBean.setUnitBGRes(imgLogoId);
        unitDataBean.setUnitID(actionId);
        unitDataBean.setDes(des);
        unitDataBean.setResFatherName(resFatherName);
        unitDataBean.setResName(resName);
        unitDataBean.setClickType("qita");
        arrayList.add(unitDataBean);
    }

    /**
     * Same as the qita builder but stores the click type "changyong", which matches the tap
     * dispatch through onChangYongClick and the long-press tag used by the changyong and device
     * grids.
     */
    private static void initUniDateBeanChangyong(ArrayList<UnitDataBean> arrayList, int bgColorId, String title, int imgLogoId, int actionId, String des,
                                                 String resFatherName,
                                                 String resName) {
        UnitDataBean unitDataBean = new UnitDataBean();
        unitDataBean.setUnitBGColor(bgColorId);
        unitDataBean.setUnitName(title);
        unitDataBean.setUnitBGRes(imgLogoId);
        unitDataBean.setUnitID(actionId);
        unitDataBean.setDes(des);
        unitDataBean.setResFatherName(resFatherName);
        unitDataBean.setResName(resName);
        unitDataBean.setClickType("changyong");
        arrayList.add(unitDataBean);
    }


    /**
     * Builds and shows a fresh dialog on each call, using the tip layout. Its close icon, finish
     * control and go-to control all just dismiss it; none of them navigates anywhere.
     */
    private void showHelpMeDialog() {
        BaseDialog helpMeDialog = new BaseDialog(getActivity()).setCustomerContent(R.layout.shiyanshi_tip_layout);
        View mIvCloseDialog = helpMeDialog.getContainerView().findViewById(R.id.mIvCloseDialog);
        TextView mTvGotoDoor = helpMeDialog.getContainerView().findViewById(R.id.tv_goto_door);
        View mTvFinishExit = helpMeDialog.getContainerView().findViewById(R.id.tv_finish_exit);
        // Outside-touch cancel is requested and then general cancel is turned off; these two calls
        // stay in this order so the second has the last word on cancelability.
        helpMeDialog.setCanceledOnTouchOutside(true);
        helpMeDialog.setCancelable(false);
        // The listeners are attached after show(); because all of this runs on the main thread, no
        // click can arrive before they are set.
        helpMeDialog.show();
        mIvCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpMeDialog.dismiss();
            }
        });
        mTvFinishExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpMeDialog.dismiss();
            }
        });
        mTvGotoDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpMeDialog.dismiss();
            }
        });
    }

    /**
     * Restores one section's stored expand state and makes its header toggle the grid. If the
     * header, icon or grid is missing, the section is left untouched and gets no click handling. A
     * missing key defaults to expanded.
     */
    private void setupExpandCollapse(View root, int headerId, int toggleIconId, RecyclerView recyclerView, String spKey) {
        View header = root.findViewById(headerId);
        View toggleIcon = root.findViewById(toggleIconId);
        if (header == null || toggleIcon == null || recyclerView == null) {
            return;
        }
        boolean isExpanded = SPUtils.getBoolean("sp_file_name", spKey, true);
        // On the initial restore the rotation is set without animation, so the icon does not
        // visibly spin when the screen opens.
        updateExpandState(toggleIcon, recyclerView, isExpanded, false);
        header.setOnClickListener(v -> {
            // The next state comes from the grid's current visibility, not the stored flag, so a
            // tap always flips what the user sees. If the grid is expanded (VISIBLE), next is
            // false and the section collapses.
            boolean next = recyclerView.getVisibility() != View.VISIBLE;
            // The new state is saved before the views change, so it survives even if the view is
            // torn down during the 180 ms rotation.
            SPUtils.saveValue("sp_file_name", spKey, next);
            updateExpandState(toggleIcon, recyclerView, next, true);
        });
    }

    /**
     * Expanded shows the grid with the icon at 0°; collapsed uses GONE, so the section takes no
     * space, with the icon at 180°. The animated path turns over 180 ms from the icon's current
     * rotation.
     */
    private void updateExpandState(View toggleIcon, RecyclerView recyclerView, boolean expanded, boolean animated) {
        recyclerView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        float target = expanded ? 0f : 180f;
        if (animated) {
            toggleIcon.animate().rotation(target).setDuration(180).start();
        } else {
            toggleIcon.setRotation(target);
        }
    }

}
