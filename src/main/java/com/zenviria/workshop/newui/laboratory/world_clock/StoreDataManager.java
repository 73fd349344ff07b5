/*
 * Persists two lists as JSON arrays in app-private files and reads them back: UnitDataBean items
 * in unitNewData.json and TimeZoneEntry items in newTimeZoneData.json. Each save method builds a
 * JSONArray through the matching static helper, whose elements come from each item's toJSON, and
 * overwrites the whole file. Each load method reads the file back, parses it as one array and
 * rebuilds items through their JSONObject constructors. One shared instance, reached through
 * getInstance, holds the application context that the loaders use, while the save methods take a
 * context from the caller.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.MyApplication;
import com.zenviria.workshop.newui.laboratory.UnitDataBean;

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
import org.json.JSONObject;
import org.json.JSONTokener;

public class StoreDataManager {

    private      Context mContext;
    public final static  String mainData = "mainData.json";
    public final static  String unitData = "unitNewData.json";
    public final static  String timeZoneData = "newTimeZoneData.json";

    /**
     * The nested holder delays creating the single instance until getInstance first touches it;
     * JVM class initialisation runs that once, so no locking is needed.
     */
    private static class StoreDataManagerHolder {
        private static StoreDataManager  instance = new StoreDataManager();
    }

    /**
     * After this, both loaders find no file and return an empty list, because the time-zone loader
     * catches FileNotFoundException and the unit loader catches any exception.
     */
    public void deleteData(FragmentActivity activity) {
        activity.deleteFile(unitData);
        activity.deleteFile(timeZoneData);
    }

    public static StoreDataManager getInstance() {
        return StoreDataManagerHolder.instance;
    }

    /**
     * Keeping the application context rather than an activity lets the shared instance outlive any
     * one screen; MyApplication.instance must already be set when getInstance is first called.
     */
    private StoreDataManager() {
        this.mContext = MyApplication.instance.getApplicationContext();
    }

    /**
     * MODE_PRIVATE truncates the file, so the given list replaces all stored units rather than
     * being appended; an empty list writes "[]".
     */
    public void saveToFileUnitDataBean(Context context, List<UnitDataBean> unitDataSet) throws JSONException, IOException {
        FileOutputStream outputStream = context.openFileOutput(unitData, Context.MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        String jsonString = toJSONArray(unitDataSet).toString();
        writer.write(jsonString);
        writer.close();
        outputStream.close();
    }

    /**
     * Same truncating write as for units; WorldClockActivity passes the filtered list after a
     * delete, so the file holds the whole current set.
     */
    public void saveTimeZoneEntryToFile(Context context, ArrayList<TimeZoneEntry> unitDataSet) throws JSONException, IOException {
        FileOutputStream outputStream = context.openFileOutput(timeZoneData, Context.MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        String jsonString = toJSONArrayTimeZoneEntry(unitDataSet).toString();
        writer.write(jsonString);
        writer.close();
        outputStream.close();
    }

    public static JSONArray toJSONArrayTimeZoneEntry(ArrayList<TimeZoneEntry> unitDataBeans) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (TimeZoneEntry unitDataBean : unitDataBeans) {
            jsonArray.put(unitDataBean.toJSON());
        }
        return jsonArray;
    }

    /**
     * Lines are joined without separators, which JSON tolerates because whitespace between tokens
     * is optional. A missing file is caught and yields an empty list, but malformed JSON throws
     * JSONException to the caller, and a top-level value that is not an array fails the cast with
     * ClassCastException.
     */
    public ArrayList<TimeZoneEntry> loadTimeZoneEntryFromFile() throws IOException, JSONException {
        ArrayList<TimeZoneEntry> unitDataList = new ArrayList<>();
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = mContext.openFileInput(timeZoneData);
            StringBuilder sb = new StringBuilder();
            String tmp;
            br = new BufferedReader(new InputStreamReader(fis));
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }
            JSONTokener jsonTokener = new JSONTokener(sb.toString());
            JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                unitDataList.add(new TimeZoneEntry(jsonObject));
            }
        } catch (FileNotFoundException fileNotFoundException) {
            System.out.println("  fileNotFoundException ");
            fileNotFoundException.printStackTrace();
            LogUtils.Sming(" fileNotFoundException  ");
        } finally {
            if (br != null) {
                br.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return unitDataList;
    }

    public static JSONArray toJSONArray(List<UnitDataBean> unitDataBeans) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (UnitDataBean unitDataBean : unitDataBeans) {
            jsonArray.put(unitDataBean.toJSON());
        }
        return jsonArray;
    }

    /**
     * Unlike the time-zone loader, any exception is caught here, so nothing reaches the caller.
     * Items parsed before a bad element stay in the result: a failure on the third element returns
     * the first two.
     */
    public ArrayList<UnitDataBean> loadFromUnitDataBeanFile() {
        ArrayList<UnitDataBean> unitDataList = new ArrayList<>();
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            fis = mContext.openFileInput(unitData);
            StringBuilder sb = new StringBuilder();
            String tmp;
            br = new BufferedReader(new InputStreamReader(fis));
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }
            JSONTokener jsonTokener = new JSONTokener(sb.toString());
            JSONArray jsonArray = (JSONArray) jsonTokener.nextValue();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                unitDataList.add(new UnitDataBean(jsonObject));
            }
        } catch (Exception fileNotFoundException) {
            System.out.println("  fileNotFoundException ");
            fileNotFoundException.printStackTrace();
            LogUtils.Sming(" fileNotFoundException  ");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return unitDataList;
    }

}
