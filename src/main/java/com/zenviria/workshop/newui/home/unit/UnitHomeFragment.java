/*
 * Builds the unit home screen: a toolbar with back and search actions over a stack of UnitDataView
 * sections, each filled from one AllDataUtils list. onViewCreated keeps the inflated root in a
 * field, wires the toolbar to the host activity, and then calls one setup method per section. Each
 * setup method reads a show flag from preferences and hands its section a colour, a title and a
 * list. Taps go to the host's allOnClick and long presses open a DialogUtils dialog. The recently
 * used row is hidden on creation and again in every onResume, and the fragment expects to be
 * hosted by UnitMainActivity, to which it casts its host.
 */
package com.zenviria.workshop.newui.home.unit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.home.hz.HZBaseFragment;
import com.zenviria.workshop.newui.home.uitls.AllDataUtils;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.newui.laboratory.UnitItemAdapter;
import com.zenviria.workshop.utils.DialogUtils;
import com.zenviria.workshop.utils.SPUtils;

public class UnitHomeFragment extends HZBaseFragment {

    /**
     * Root view saved in onViewCreated; the section setup methods and initRecentlyUsed look up
     * their children through it, so none of them may run before onViewCreated has set it.
     */
    private View view;
    /**
     * Host activity, cast once so click handlers can call allOnClick and finish on it; it is null
     * only if the fragment had no host at that moment.
     */
    private UnitMainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.unit_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The cast throws ClassCastException if the fragment is placed in any other activity; the
        // null check below only covers a fragment with no host.
        activity = (UnitMainActivity) getActivity();
        if (activity != null) {
            // Makes the toolbar the activity's action bar; this step is skipped when there is no
            // host, but the toolbar still gets its title, icon and listeners below.
            activity.setSupportActionBar(toolbar);
        }
        toolbar.setTitle(getString(R.string.danweizhuanhuan));
        toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        // The back arrow finishes the whole host activity rather than popping a fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        // The search button is looked up inside the toolbar's own hierarchy; tapping it opens
        // SearchActivity on top of this screen.
        toolbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // Hides the recently used list before the sections are built; onResume repeats this.
        initRecentlyUsed();
        // Empties the shared list returned by getAllUnit each time the view is created, before any
        // of the section setup calls below read from AllDataUtils, so entries left from an earlier
        // view creation are gone first.
        AllDataUtils.getAllUnit().clear();
        // The call order does not follow the view id numbers: initDianxueUnit fills mUnitDataView7
        // third, while initOtherUnit fills mUnitDataView3 sixth.
        initConversionUnit();
        initConversionUnit1();
        initDianxueUnit();
        initGuangxueUnit();
        initSizeAssistant();
        initOtherUnit();
        initMoreErUnit();
        initRecipeUnit();
    }

    //光学单位
    private void initGuangxueUnit() {
        UnitDataView mUnitDataView8 = view.findViewById(R.id.mUnitDataView8);
        // The preference defaults to true, so a section whose key was never written is shown; the
        // same key is passed to initShow together with the flag.
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.guang_xue, true);
        mUnitDataView8.initShow(isShow, SPUtils.guang_xue);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                // A tap goes to the host, which records the item as recently used and then opens
                // the screen chosen by its unit id.
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                // A long press opens a dialog built from the item's id, name, background resource
                // and resource names, tagged with the type string "unit".
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        // The colour is resolved through the host context here, so getActivity() must be non-null
        // when this runs.
        mUnitDataView8.initData(getActivity().getColor(R.color.clr_FFD83D), getString(R.string.guanxuedanwei), true, AllDataUtils.getGuangxueUnit(), entryClickListener);
    }

    //电学单位
    private void initDianxueUnit() {
        // Same shape as initGuangxueUnit; only the view id, preference key, colour, title and list
        // differ, so a change to click or dialog behaviour has to be made in all eight copies.
        UnitDataView mUnitDataView7 = view.findViewById(R.id.mUnitDataView7);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.Dian_xue, true);
        mUnitDataView7.initShow(isShow, SPUtils.Dian_xue);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView7.initData(getActivity().getColor(R.color.darkblue), getString(R.string.dianxuedanwei), true, AllDataUtils.getDianxueUnit(), entryClickListener);
    }

    //菜谱
    private void initRecipeUnit() {
        // Fills mUnitDataView6 from getRecipeUnit under the SPUtils.recipe key; it is the last
        // section set up in onViewCreated.
        UnitDataView mUnitDataView6 = view.findViewById(R.id.mUnitDataView6);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.recipe, true);
        mUnitDataView6.initShow(isShow, SPUtils.recipe);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView6.initData(getActivity().getColor(R.color.coral), getString(R.string.recipe), true, AllDataUtils.getRecipeUnit(), entryClickListener);
    }


    //摩尔
    private void initMoreErUnit() {
        // Its preference key is more_er_show, named differently from the guang_xue and Dian_xue
        // keys, so keys cannot be derived from method names.
        UnitDataView mUnitDataView5 = view.findViewById(R.id.mUnitDataView5);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.more_er_show, true);
        mUnitDataView5.initShow(isShow, SPUtils.more_er_show);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView5.initData(getActivity().getColor(R.color.mediumorchid), getString(R.string.moer), true, AllDataUtils.getMoreErUnit(), entryClickListener);
    }

    //货币单位
    private void initSizeAssistant() {
        // Despite its method name, this section is filled from getHuobiUnit with the huobi title
        // string and the three_show key.
        UnitDataView mUnitDataView4 = view.findViewById(R.id.mUnitDataView4);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.three_show, true);
        mUnitDataView4.initShow(isShow, SPUtils.three_show);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView4.initData(getActivity().getColor(R.color.mediumvioletred), getString(R.string.huobi), true, AllDataUtils.getHuobiUnit(), entryClickListener);
    }

    //电脑单位
    private void initOtherUnit() {
        // Fills mUnitDataView3 from getDianNaoUnit under the other_show key.
        UnitDataView mUnitDataView3 = view.findViewById(R.id.mUnitDataView3);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.other_show, true);
        mUnitDataView3.initShow(isShow, SPUtils.other_show);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView3.initData(getActivity().getColor(R.color.darksalmon), getString(R.string.diannao), true, AllDataUtils.getDianNaoUnit(), entryClickListener);
    }

    //物理单位
    private void initConversionUnit1() {
        // Fills mUnitDataView2 from getPowerUnit under the two_show key; it is called right after
        // initConversionUnit.
        UnitDataView mUnitDataView2 = view.findViewById(R.id.mUnitDataView2);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.two_show, true);
        mUnitDataView2.initShow(isShow, SPUtils.two_show);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView2.initData(getActivity().getColor(R.color.greenyellow), getString(R.string.wulidanwei), true, AllDataUtils.getPowerUnit(), entryClickListener);
    }

    //换算单位
    private void initConversionUnit() {
        // Fills mUnitDataView1 from getConversionUnit under the first_show key; it is the first
        // section set up after the shared list is cleared.
        UnitDataView mUnitDataView1 = view.findViewById(R.id.mUnitDataView1);
        boolean isShow = SPUtils.getBoolean("sp_file_name", SPUtils.first_show, true);
        mUnitDataView1.initShow(isShow, SPUtils.first_show);
        UnitItemAdapter.OnAdapterClickListener entryClickListener = new UnitItemAdapter.OnAdapterClickListener() {
            @Override
            public void onClick(UnitDataBean unitDataBean) {
                activity.allOnClick(unitDataBean);
            }

            @Override
            public void onLongClick(UnitDataBean unitDataBean) {
                DialogUtils.onShowLongDialogClick(getActivity(), unitDataBean.getUnitID(), unitDataBean.getUnitName(), unitDataBean.getUnitBGRes(), "unit", unitDataBean.resFatherName, unitDataBean.resName);
            }
        };
        mUnitDataView1.initData(getActivity().getColor(R.color.custom_progress_orange_progress), getString(R.string.huansuandanwei), true, AllDataUtils.getConversionUnit(), entryClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        initRecentlyUsed();
    }

    private void initRecentlyUsed() {
        // The RecyclerView is looked up only to set its visibility; this method hides both it and
        // its title view.
        RecyclerView recyclerView = view.findViewById(R.id.mRecyclerViewTop);
        view.findViewById(R.id.mRecyclerViewTopName).setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

}
