/*
 * Saves to-do items as LifeListBean rows through LifeListBeanDaoUtils and reads items back from a
 * JSON file in the app's private storage. Single items go through updateToNewFile, which inserts
 * or updates by the item's numeric id; whole lists are written by deleting rows by unique time and
 * inserting them again. loadFromFile is the only member that uses the context and file name given
 * to the constructor, and toJSONArray produces the array of objects it parses.
 */
package com.zenviria.workshop.ui.fragment.data;

import android.content.Context;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.dao.LifeListBean;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.utils.JsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class StoreRetrieveData {
    private String mFileName;
    private Context mContext;

    public StoreRetrieveData(Context context, String fileName) {
        this.mContext = context;
        this.mFileName = fileName;
    }

    public static JSONArray toJSONArray(ArrayList<ToDoItem> arrayList) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (ToDoItem item : arrayList) {
            jsonArray.put(item.toJSON());
        }
        return jsonArray;
    }

    /**
     * Looks rows up by the item's numeric id: no match inserts a new bean, otherwise only the
     * first match is updated. Both type branches copy the same seven fields and differ only in
     * their log text. The item's identifier must be set, because its toString is called in every
     * branch.
     */
    public static void updateToNewFile(ToDoItem mItem) {
        LogUtils.Sming(" updateToNewFile  ***   " + JsonUtils.toJson(mItem));
        if (mItem.getItemType() == ToDoItem.ItemType_IMAGE) {
            List<LifeListBean> lifeListBeans = LifeListBeanDaoUtils.findById(mItem.id);
            if (lifeListBeans == null || lifeListBeans.isEmpty()) {
                LogUtils.Sming(" updateToNewFile 22222  ***  图片   ");
                LifeListBean lifeListBean = new LifeListBean();
                lifeListBean.setColor(mItem.getmColor());
                lifeListBean.setImportant(mItem.isImportant());
                lifeListBean.setTitleName(mItem.getmTitleName());
                lifeListBean.setUniqueTime(mItem.getmUniqueTime());
                lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
                lifeListBean.setType(mItem.getItemType());
                lifeListBean.setImageUrl(mItem.getImageUrl());
                LifeListBeanDaoUtils.insert(lifeListBean);
            } else {
                LogUtils.Sming(" updateToNewFile 22222  ***  更新图片   ");
                LifeListBean lifeListBean = lifeListBeans.get(0);
                lifeListBean.setColor(mItem.getmColor());
                lifeListBean.setImportant(mItem.isImportant());
                lifeListBean.setTitleName(mItem.getmTitleName());
                lifeListBean.setUniqueTime(mItem.getmUniqueTime());
                lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
                lifeListBean.setType(mItem.getItemType());
                lifeListBean.setImageUrl(mItem.getImageUrl());
                LifeListBeanDaoUtils.update(lifeListBean);
            }
        } else {
            List<LifeListBean> lifeListBeans = LifeListBeanDaoUtils.findById(mItem.id);
            if (lifeListBeans == null || lifeListBeans.isEmpty()) {
                LogUtils.Sming(" updateToNewFile 22222  ***  插入数据  ");
                LifeListBean lifeListBean = new LifeListBean();
                lifeListBean.setColor(mItem.getmColor());
                lifeListBean.setImportant(mItem.isImportant());
                lifeListBean.setTitleName(mItem.getmTitleName());
                lifeListBean.setUniqueTime(mItem.getmUniqueTime());
                lifeListBean.setImageUrl(mItem.getImageUrl());
                lifeListBean.setType(mItem.getItemType());

                lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
                LifeListBeanDaoUtils.insert(lifeListBean);
            } else {
                LogUtils.Sming(" updateToNewFile 22222  ***  更新数据   ");
                LifeListBean lifeListBean = lifeListBeans.get(0);
                lifeListBean.setColor(mItem.getmColor());
                lifeListBean.setImportant(mItem.isImportant());
                lifeListBean.setTitleName(mItem.getmTitleName());
                lifeListBean.setUniqueTime(mItem.getmUniqueTime());
                lifeListBean.setImageUrl(mItem.getImageUrl());
                lifeListBean.setType(mItem.getItemType());
                lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
                LifeListBeanDaoUtils.update(lifeListBean);
            }
        }
    }

    public void saveToNewFile(ToDoItem item) {
        updateToNewFile(item);
    }

    /**
     * Deletes by unique time rather than by id, so the item's id plays no part here.
     */
    public void deleteToNewFile(ToDoItem item) {
        LifeListBeanDaoUtils.deleteByTime(item.getmUniqueTime());
    }

    /**
     * Replaces the stored rows for the listed items: rows for each item's unique time are deleted
     * first, then new beans are inserted from the last element to the first. For a list [A, B, C]
     * the insert order is C, B, A, so A is inserted last. Item ids are not copied into the new
     * beans.
     */
    public void saveToNewOrderFile(ArrayList<ToDoItem> list) throws JSONException, IOException {
        LogUtils.Sming(" saveToNewOrderFile 我需要存入的数据 ***   " + JsonUtils.toJson(list));
        for (ToDoItem item : list) {
            LifeListBeanDaoUtils.deleteByTime(item.getmUniqueTime());
        }
        // Deleting for every item before any insert keeps a fresh row from being removed by a
        // later delete for another item with the same unique time.
        for (int i = list.size() - 1; i >= 0; i--) {
            ToDoItem mItem = list.get(i);
            LifeListBean lifeListBean = new LifeListBean();
            lifeListBean.setColor(mItem.getmColor());
            lifeListBean.setImportant(mItem.isImportant());
            lifeListBean.setTitleName(mItem.getmTitleName());
            lifeListBean.setUniqueTime(mItem.getmUniqueTime());
            lifeListBean.setImageUrl(mItem.getImageUrl());
            lifeListBean.setType(mItem.getItemType());
            lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
            LifeListBeanDaoUtils.insert(lifeListBean);
        }
    }

    /**
     * Same delete-then-reverse-insert as saveToNewOrderFile; nothing is written to mFileName.
     */
    public void saveToFile(ArrayList<ToDoItem> list) throws JSONException, IOException {
        LogUtils.Sming(" saveToNewOrderFile saveToFile ***   " + JsonUtils.toJson(list));
        LogUtils.Sming(" saveToNewOrderFile saveToFile ***   " + JsonUtils.toJson(list));
        for (ToDoItem item : list) {
            LifeListBeanDaoUtils.deleteByTime(item.getmUniqueTime());
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            ToDoItem mItem = list.get(i);
            LifeListBean lifeListBean = new LifeListBean();
            lifeListBean.setColor(mItem.getmColor());
            lifeListBean.setImportant(mItem.isImportant());
            lifeListBean.setTitleName(mItem.getmTitleName());
            lifeListBean.setUniqueTime(mItem.getmUniqueTime());
            lifeListBean.setImageUrl(mItem.getImageUrl());
            lifeListBean.setType(mItem.getItemType());
            lifeListBean.setTodoIdentifier(mItem.getmTodoIdentifier().toString());
            LifeListBeanDaoUtils.insert(lifeListBean);
        }
    }


    /**
     * Returns an empty list when the file does not exist. Lines are joined without separators,
     * which does not change valid JSON. An empty file makes nextValue throw JSONException, and a
     * top-level value that is not an array fails the cast with ClassCastException; both propagate
     * after the finally block closes the streams.
     */
    public ArrayList<ToDoItem> loadFromFile() throws IOException, JSONException {
        ArrayList<ToDoItem> arrayList = new ArrayList<ToDoItem>();
        BufferedReader reader = null;
        FileInputStream inputStream = null;
        // 打开并读取文件

        try {
            inputStream = mContext.openFileInput(mFileName);
            StringBuilder jsonString = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            JSONArray jsonArray = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Items parsed here have id 0, type ItemType_WORD and a null image URL, since the
                // JSON holds none of them.
                ToDoItem item = new ToDoItem(jsonArray.getJSONObject(i));
                arrayList.add(item);
            }
        } catch (FileNotFoundException fileNotFoundException) {
            System.out.println("  fileNotFoundException ");
            fileNotFoundException.printStackTrace();
            LogUtils.Sming(" fileNotFoundException  ");
        } finally {
            // Closing the reader also closes the wrapped stream, so the second close then acts on
            // an already closed FileInputStream and has no effect.
            if (reader != null) {
                reader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return arrayList;
    }
}
