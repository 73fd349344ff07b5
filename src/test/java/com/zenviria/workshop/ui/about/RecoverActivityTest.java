/*
 * Checks that the recover screen restores a JSON backup from Downloads only for lists not yet
 * stored. The test stores list t1, writes a Gson backup holding t1 and t2, opens RecoverActivity
 * and taps the only backup row. It then reads the database through LifeListBeanDaoUtils and
 * LifeListItemBeanDaoDt. It expects one new list with its items and done flags, no items for t1,
 * and the activity to finish with RESULT_OK and isNeedRefresh set.
 */
package com.zenviria.workshop.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBean;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.ui.fragment.data.ItemData;
import com.zenviria.workshop.ui.fragment.data.SaveItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoverActivityTest {

    /**
     * Builds one backup list keyed by its time value. The colour is a fixed opaque ARGB value, and
     * the items are copied into a mutable ArrayList.
     */
    private static SaveItemData list(String time, String title, ItemData... items) {
        SaveItemData data = new SaveItemData();
        data.setTime(time);
        data.setTitle(title);
        data.mColor = 0xFF2684FF;
        data.setItemTitle(new ArrayList<>(Arrays.asList(items)));
        return data;
    }

    private static ItemData item(String title, boolean done) {
        ItemData itemData = new ItemData();
        itemData.title = title;
        itemData.isDone = done;
        return itemData;
    }

    @Test
    public void restoresTheListsOfABackupThatAreNotStoredYet() throws Exception {
        // Already stored: the backup's copy of it must not be added a second time.
        LifeListBean stored = new LifeListBean();
        stored.setUniqueTime("t1");
        stored.setTitleName("旧清单");
        stored.setTodoIdentifier(java.util.UUID.randomUUID().toString());
        LifeListBeanDaoUtils.insert(stored);

        // The backup in the form the me-page writes it: Gson of SaveItemData, Downloads/lifeList_*.json.
        List<SaveItemData> backup = Arrays.asList(
                list("t1", "旧清单", item("x", false)),
                list("t2", "购物", item("牛奶", true), item("面包", false)));
        // mkdirs makes sure the public Downloads folder exists before FileWriter creates the file
        // in it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "lifeList_2024.01.02#03.04.05.json"))) {
            writer.write(new Gson().toJson(backup));
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecoverActivity.class);
        RecoverActivity activity = Robolectric.buildActivity(RecoverActivity.class, intent).setup().get();
        ListView listView = activity.findViewById(R.id.recover_list);
        // One backup file gives one row in the list.
        assertEquals(1, listView.getAdapter().getCount());
        // Clicking row 0 starts the restore of that file.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);

        List<LifeListBean> lists = LifeListBeanDaoUtils.findAllData();
        // Two lists, not three: t1 from the backup was skipped because a list with that time is
        // already stored.
        assertEquals(2, lists.size());
        assertEquals("购物", lists.get(0).getTitleName());
        // Items are found by their list's time value, t2 here; both keep their order and their
        // done flags.
        List<LifeListItemBean> items = new LifeListItemBeanDaoDt().findByName("t2");
        assertEquals(2, items.size());
        assertEquals("牛奶", items.get(0).getTitle());
        assertTrue(items.get(0).getIsDone());
        assertFalse(items.get(1).getIsDone());
        assertTrue(new LifeListItemBeanDaoDt().findByName("t1").isEmpty());
        assertTrue(RecoverActivity.isNeedRefresh);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
