/*
 * Finds backup files in the public Downloads folder by the .json extension and the lifeList_
 * prefix, lists their names newest first and restores the one tapped. restore parses the file with
 * Gson into SaveItemData lists and skips any list whose time is already stored or already seen
 * earlier in the file. It writes each remaining list through StoreRetrieveData and inserts its
 * items keyed by the list's time. A successful restore sets isNeedRefresh and RESULT_OK and closes
 * the screen; a failure keeps the screen open.
 */
package com.zenviria.workshop.ui.about;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenviria.transmission.ToastNativeLayoutUtils;
import com.zenviria.workshop.R;
import com.zenviria.workshop.dao.LifeListBean;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.dao.LifeListItemBean;
import com.zenviria.workshop.dao.LifeListItemBeanDaoDt;
import com.zenviria.workshop.ui.fragment.data.FileUtils;
import com.zenviria.workshop.ui.fragment.data.ItemData;
import com.zenviria.workshop.ui.fragment.data.SaveItemData;
import com.zenviria.workshop.ui.fragment.data.StoreRetrieveData;
import com.zenviria.workshop.ui.fragment.data.ToDoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Restores a backup that the "me" page wrote (Downloads/lifeList_*.json, a JSON list of
 * SaveItemData): lists found backups, newest first, and adds the lists of the one tapped that
 * are not stored yet.
 */
public class RecoverActivity extends AppCompatActivity {

    /** Set once a backup was restored, so the lists reload. */
    public static boolean isNeedRefresh = false;

    private final LifeListItemBeanDaoDt mItemBeanDt = new LifeListItemBeanDaoDt();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover);
        findViewById(R.id.recover_back).setOnClickListener(v -> finish());

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        List<String> paths = new ArrayList<>();
        for (String path : FileUtils.getDataByType(dir.getAbsolutePath(), ".json")) {
            if (new File(path).getName().startsWith("lifeList_")) {
                paths.add(path);
            }
        }
        // The names carry their time (lifeList_yyyy.MM.dd#HH.mm.ss.json), so this puts the newest first.
        Collections.sort(paths, Collections.reverseOrder());
        // Built in step with paths, so a list position indexes both.
        List<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }

        ListView listView = findViewById(R.id.recover_list);
        listView.setEmptyView(findViewById(R.id.recover_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            int restored = restore(paths.get(position));
            // A count of 0, when every list is already present, still counts as success; only -1
            // reports failure.
            if (restored < 0) {
                ToastNativeLayoutUtils.toast(this, R.string.recover_failed);
                return;
            }
            isNeedRefresh = true;
            ToastNativeLayoutUtils.toast(this, getString(R.string.recover_success, restored));
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * @return how many lists were added, or -1 when the file can't be read as a backup
     */
    private int restore(String path) {
        String json = FileUtils.readString(path, "UTF-8");
        if (json == null) {
            return -1;
        }
        List<SaveItemData> lists;
        try {
            lists = new Gson().fromJson(json, new TypeToken<List<SaveItemData>>() {
            }.getType());
        } catch (JsonParseException e) {
            return -1;
        }
        // Gson returns null for empty input, and that case is caught here.
        if (lists == null) {
            return -1;
        }
        // Times of the lists already stored; a list's time is its unique key.
        Set<String> stored = new HashSet<>();
        for (LifeListBean bean : LifeListBeanDaoUtils.findAllData()) {
            stored.add(bean.getUniqueTime());
        }
        int restored = 0;
        for (SaveItemData data : lists) {
            // add returns false for a time already in the set, so both stored lists and repeats
            // within the file are skipped. Example: file times A, B, A with B stored restores only
            // the first A and returns 1.
            if (data == null || data.getTime() == null || !stored.add(data.getTime())) {
                continue;
            }
            StoreRetrieveData.updateToNewFile(new ToDoItem(data.mColor, data.getTitle(), data.getTime()));
            if (data.getArrayList() != null) {
                for (ItemData itemData : data.getArrayList()) {
                    LifeListItemBean bean = new LifeListItemBean();
                    bean.setTitle(itemData.title);
                    // Items take the owning list's time, not their own mUniqueTime, so they always
                    // attach to the list just written.
                    bean.setUniqueTime(data.getTime());
                    bean.setIsDone(itemData.isDone);
                    mItemBeanDt.insert(bean);
                }
            }
            // Counts lists, not items.
            restored++;
        }
        return restored;
    }
}
