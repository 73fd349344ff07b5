/*
 * Keeps a most-recent-first list of UnitDataBean entries, with no two sharing a unit name and at
 * most ten kept, stored and read back through the StoreDataManager singleton. saveRecentlyUsedData
 * merges a new entry into the stored list and writes it back, while getRecentlyUsedData simply
 * returns what StoreDataManager loads.
 */
package com.zenviria.workshop.utils;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.workshop.newui.laboratory.UnitDataBean;
import com.zenviria.workshop.newui.laboratory.world_clock.StoreDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecentlyUsedUtils {

    /**
     * The given bean goes first, followed by the stored entries whose unit name differs from it,
     * so saving a unit already in the list moves it to the front. For example, stored [B, A, C]
     * plus A gives [A, B, C].
     */
    public static void saveRecentlyUsedData(FragmentActivity fragmentActivity, UnitDataBean nDataBean) {
        ArrayList<UnitDataBean> list = new ArrayList<>();
        // A JSONException or IOException from the save is caught with no effect visible to the
        // caller.
        try {
            list.add(nDataBean);
            ArrayList<UnitDataBean> oldList = getRecentlyUsedData();
            for (UnitDataBean dataBean : oldList) {
                if (dataBean.getUnitName().equals(nDataBean.getUnitName())) {
                    continue;
                }
                list.add(dataBean);
            }

            // With 11 entries after merging, subList(0, 10) keeps the ten newest and the oldest
            // one is not written.
            if (list.size() > 10) {//保证10条数据 后面数据抛弃
                List<UnitDataBean> subAllList = list.subList(0, 10);
                StoreDataManager.getInstance().saveToFileUnitDataBean(fragmentActivity,subAllList);
            }else {
                StoreDataManager.getInstance().saveToFileUnitDataBean(fragmentActivity,list);
            }
        }catch (JSONException | IOException e){

        }
    }

    public static ArrayList<UnitDataBean> getRecentlyUsedData() {
        return StoreDataManager.getInstance().loadFromUnitDataBeanFile();
    }

}
