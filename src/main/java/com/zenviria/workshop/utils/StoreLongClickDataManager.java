/*
 * Persists a list of ClickDataBean objects as one JSON array in the app-private file
 * clickData.json, through a singleton that holds the application context. Saving turns each bean
 * into JSON with toJSON and overwrites the file. Loading reads the whole file, parses it as a
 * JSONArray and rebuilds each bean from its JSONObject. A missing file gives an empty list, and
 * deleteUnitDataFile removes the file so the next load starts empty.
 */
package com.zenviria.workshop.utils;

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
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * 长按可编辑的数据
 */
public class StoreLongClickDataManager {
    public static final String unitData="clickData.json";
   private Context mContext;

    private StoreLongClickDataManager(){
        // Holding the application context means the singleton keeps no Activity alive.
        mContext = MyApplication.instance.getApplicationContext();
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures the instance is created once across threads.
     */
    private static class StoreDataManagerHolder {
        private static StoreLongClickDataManager instance = new StoreLongClickDataManager();
    }

    public static StoreLongClickDataManager getInstance(){
        return StoreDataManagerHolder.instance;
    }



    //将ClickDataBean List 转换为JSONArray
    public static JSONArray toJSONArray(List<ClickDataBean> clickDataMLists) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (ClickDataBean clickDataM : clickDataMLists) {
            jsonArray.put(clickDataM.toJSON());
        }
        return jsonArray;
    }


    //从unitData文件中读取 以JSONArray的形式
    public  ArrayList<ClickDataBean> loadFromUnitDataBeanFile() throws IOException, JSONException {
        ArrayList<ClickDataBean> clickDataMLists = new ArrayList<ClickDataBean>();
        FileInputStream in = null;
        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            in = mContext.openFileInput(unitData);
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            // The parsed value is cast to JSONArray, so a top-level object or string throws
            // ClassCastException. Malformed or empty text throws JSONException to the caller.
            JSONArray jsonArray = (JSONArray)new JSONTokener(content.toString()).nextValue();
            for (int i=0; i<jsonArray.length(); i++){
               clickDataMLists.add(new ClickDataBean(jsonArray.getJSONObject(i)));
            }
        } catch (FileNotFoundException e) {

            // A missing file, for example before the first save or after deleteUnitDataFile, is
            // only logged, and the empty list is returned.
            e.printStackTrace();
            LogUtils.Sming(" fileNotFoundException  ");


        }
        finally {
            // Closing reader also closes the wrapped stream, so closing in afterwards has no
            // further effect.
            if (reader != null) {
                reader.close();
            }
            if (in != null) {
                in.close();
            }
        }
        return clickDataMLists;
    }

    //将jsonArray以文本形式写入文件（覆盖原文件）
    public void saveToFileUnitDataBean(Context context,List<ClickDataBean> clickDataMLists) throws JSONException, IOException {
        FileOutputStream out = null;
        OutputStreamWriter writer = null;
        // MODE_PRIVATE without MODE_APPEND truncates the file, so the list passed in fully
        // replaces the earlier contents.
        out= context.openFileOutput(unitData, Context.MODE_PRIVATE);//覆盖原文件
        writer = new OutputStreamWriter(out);
        LogUtils.Sming(" saveToFileUnitDataBean  "+ JsonUtils.toJson(toJSONArray(clickDataMLists).toString()));
        writer.write(toJSONArray(clickDataMLists).toString());
        // Closing the writer flushes its buffered text into out. Without this step the JSON might
        // never reach the file.
        writer.close();
        out.close();

    }

    //删除数据文件
    public boolean deleteUnitDataFile(Context context){
        // Returns true only if the file existed and was removed.
        return context.deleteFile(unitData);
    }

}
