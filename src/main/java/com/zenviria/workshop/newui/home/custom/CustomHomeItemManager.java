/*
 * Stores the entries the user picked for the custom home page as a JSON array in a private app
 * file. It is a lazily created singleton. Every add, remove or contains call reads the whole file,
 * works on that list and, for changes, rewrites the whole file. Nothing is cached in memory, so
 * the file is the only shared state. An entry is identified by the pair of clickID and typeName.
 * Errors are logged and swallowed rather than thrown.
 */
package com.zenviria.workshop.newui.home.custom;

import android.content.Context;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.data.ClickDataBean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义首页内容存储管理器
 * <p>
 * 将用户选中的 ClickDataBean 列表以 JSON 格式持久化到文件中。
 */
public class CustomHomeItemManager {

    /**
     * Opened through openFileInput and openFileOutput, so it lives in the app's private files
     * directory.
     */
    private static final String FILE_NAME = "customHomeItems.json";

    private final Context mContext;

    /**
     * getInstance is synchronized, so concurrent first calls create only one instance.
     * MyApplication.instance must already be set before the first call.
     */
    private static CustomHomeItemManager sInstance;

    private CustomHomeItemManager() {
        mContext = MyApplication.instance.getApplicationContext();
    }

    public static synchronized CustomHomeItemManager getInstance() {
        if (sInstance == null) {
            sInstance = new CustomHomeItemManager();
        }
        return sInstance;
    }

    /**
     * 从文件中加载自定义首页内容列表
     */
    public ArrayList<ClickDataBean> loadItems() {
        // The list is returned on every path. A missing file gives an empty list. A failure
        // partway through the array keeps the entries parsed before it.
        ArrayList<ClickDataBean> results = new ArrayList<>();
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = mContext.openFileInput(FILE_NAME);
            StringBuilder jsonStringBuilder = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(fis));
            String line;
            // readLine drops line breaks. JSON only allows them as whitespace between tokens, so
            // joining the lines keeps the text valid.
            while ((line = reader.readLine()) != null) {
                jsonStringBuilder.append(line);
            }

            String jsonString = jsonStringBuilder.toString();
            // The top-level value must be an array. An empty file or an object throws, is logged,
            // and gives an empty list.
            JSONArray array = (JSONArray) new JSONTokener(jsonString).nextValue();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                results.add(new ClickDataBean(obj));
            }
        } catch (FileNotFoundException e) {
            // 文件不存在，返回空列表
        } catch (Exception e) {
            LogUtils.Sming("CustomHomeItemManager loadItems error: " + e);
        } finally {
            // Closing the reader also closes the stream beneath it; the second close is then
            // harmless.
            try { if (reader != null) reader.close(); } catch (IOException ignored) {}
            try { if (fis != null) fis.close(); } catch (IOException ignored) {}
        }
        return results;
    }

    /**
     * 将传入的列表持久化到文件中
     */
    public void saveItems(List<ClickDataBean> list) {
        try {
            // The array is fully built before the file is opened, so a failing toJSON leaves the
            // old file untouched.
            JSONArray array = new JSONArray();
            for (ClickDataBean item : list) {
                array.put(item.toJSON());
            }
            // MODE_PRIVATE replaces the old contents instead of appending.
            FileOutputStream fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fos);
            writer.write(array.toString());
            // Closing the writer flushes its buffered characters before the stream is closed.
            writer.close();
            fos.close();
        } catch (Exception e) {
            LogUtils.Sming("CustomHomeItemManager saveItems error: " + e);
        }
    }

    /**
     * 添加一个条目（若已存在则忽略）
     * @return true 添加成功，false 已存在
     */
    public boolean addItem(ClickDataBean bean) {
        ArrayList<ClickDataBean> items = loadItems();
        // 检查要添加进来是否有重复的，有的话忽略
        for (ClickDataBean exist : items) {
            // getTypeName of a stored entry must not be null, since equals is called on it.
            if (exist.getClickID() == bean.getClickID() && exist.getTypeName().equals(bean.getTypeName())) {
                return false;
            }
        }
        // New entries go at the end, so stored order is insertion order.
        items.add(bean);
        saveItems(items);
        return true;
    }

    /**
     * 删除与传入 clickID 和 typeName 都相同的条目
     */
    public void removeItem(int clickID, String typeName) {
        ArrayList<ClickDataBean> items = loadItems();
        ArrayList<ClickDataBean> newList = new ArrayList<>();
        for (ClickDataBean exist : items) {
            // Every matching entry is dropped, not just the first. The file is rewritten even when
            // nothing matched.
            if (exist.getClickID() != clickID || !exist.getTypeName().equals(typeName)) {
                newList.add(exist);
            }
        }
        saveItems(newList);
    }

    /**
     * 检查某条目是否已存在
     */
    public boolean containsItem(int clickID, String typeName) {
        // Reads the file on each call, so it sees changes made by the other methods at once.
        ArrayList<ClickDataBean> items = loadItems();
        for (ClickDataBean exist : items) {
            if (exist.getClickID() == clickID && exist.getTypeName().equals(typeName)) {
                return true;
            }
        }
        return false;
    }
}
