package com.zenviria.workshop.ui.fragment.data;

import android.content.Context;
import android.text.TextUtils;

import com.zenviria.base.LogUtils;
import com.zenviria.workshop.dao.LifeListBean;
import com.zenviria.workshop.dao.LifeListBeanDaoUtils;
import com.zenviria.workshop.mvp.WidgetItem;
import com.zenviria.workshop.utils.JsonUtils;
import com.zenviria.workshop.utils.SPUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class LocallyStoredDataUtils {
    public static final String FILENAME = "items.json";
    /**
     * 获取本地 存储的所有数据，json格式化文件
     * @param storeRetrieveData
     * @return
     */
    public static ArrayList<ToDoItem> getLocallyStoredData(StoreRetrieveData storeRetrieveData){

        // An empty value means the legacy file has not yet been copied into the database. Any
        // non-empty value sends the call straight to the database.
        String needChangeData = SPUtils.getString(SPUtils.fileName, SPUtils.change_data, "");

        LogUtils.Sming(" getLocallyStoredData 插入数据成功 needChangeData  "+needChangeData);

        ArrayList<ToDoItem> items = new ArrayList<>();

        if (!TextUtils.isEmpty(needChangeData)) {
            List<LifeListBean> allData = LifeListBeanDaoUtils.findAllData();

            LogUtils.Sming(" getLocallyStoredData  ******    " + JsonUtils.toJson(allData));
            for (int i = 0; i < allData.size(); i++) {
                LifeListBean lifeListBean = allData.get(i);
                ToDoItem toDoItem = new ToDoItem();
                toDoItem.setmColor(lifeListBean.getColor());
                toDoItem.setIsImportant(lifeListBean.isImportant());
                toDoItem.setmTitleName(lifeListBean.getTitleName());
                toDoItem.setUniqueTime(lifeListBean.getUniqueTime());
                toDoItem.setTodoIdentifier(lifeListBean.getTodoIdentifier());
                toDoItem.setItemType(lifeListBean.getType());
                toDoItem.setImageUrl(lifeListBean.getImageUrl());
                toDoItem.id = lifeListBean.getId();

                // Each important item is put at index 0, so important items come first but in
                // reverse database order. For example, rows A important, B, C important give C, A,
                // B.
                if (lifeListBean.getIsImportant()) {
                    items.add(0, toDoItem);
                } else {
                    items.add(toDoItem);
                }
            }
        } else {

            // The flag is written right after the legacy file is read and before any insert. So
            // even an empty or unreadable file is never read again by this method.
            ArrayList<ToDoItem> oldData = getOLDData(storeRetrieveData);
            SPUtils.saveValue(SPUtils.fileName, SPUtils.change_data, "1");

            // When the legacy file yields nothing, the database is not read and this call returns
            // an empty list.
            if (!oldData.isEmpty()) {
                if (TextUtils.isEmpty(needChangeData)) {

                    // Walks oldData from last to first, so [X, Y, Z] is inserted as Z, Y, X. Only
                    // color, importance, title, unique time and identifier are copied; type and
                    // image URL stay at the LifeListBean defaults.
                    for (int j = 0; j < oldData.size(); j++) {
                        ToDoItem oldToDo = oldData.get(oldData.size() - 1 - j);
                        LifeListBean newToDo = new LifeListBean();
                        newToDo.setColor(oldToDo.getmColor());
                        newToDo.setImportant(oldToDo.isImportant());
                        newToDo.setTitleName(oldToDo.getmTitleName());
                        newToDo.setUniqueTime(oldToDo.getmUniqueTime());
                        newToDo.setTodoIdentifier(oldToDo.getmTodoIdentifier().toString());
                        LifeListBeanDaoUtils.insert(newToDo);
                    }
                    LogUtils.Sming(" getLocallyStoredData 插入数据成功 ");
                    SPUtils.saveValue(SPUtils.fileName, SPUtils.change_data, "1");
                }
                // Reads back from the database so the returned items carry the database ids. The
                // important-first ordering is the same as above.
                List<LifeListBean> allData = LifeListBeanDaoUtils.findAllData();

                LogUtils.Sming("  allData 我开始在组装新的数据  ******    " + JsonUtils.toJson(allData));
                for (int i = 0; i < allData.size(); i++) {
                    LifeListBean lifeListBean = allData.get(i);
                    ToDoItem toDoItem = new ToDoItem();
                    toDoItem.setmColor(lifeListBean.getColor());
                    toDoItem.setIsImportant(lifeListBean.isImportant());
                    toDoItem.setmTitleName(lifeListBean.getTitleName());
                    toDoItem.setUniqueTime(lifeListBean.getUniqueTime());
                    toDoItem.setTodoIdentifier(lifeListBean.getTodoIdentifier());
                    toDoItem.setItemType(lifeListBean.getType());
                    toDoItem.setImageUrl(lifeListBean.getImageUrl());
                    toDoItem.id = lifeListBean.getId();

                    if (lifeListBean.getIsImportant()) {
                        items.add(0, toDoItem);
                    } else {
                        items.add(toDoItem);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Loads the legacy file and moves important items to the front, reversing their order among
     * themselves. A null result becomes an empty list. If loadFromFile throws, items still holds
     * the empty list made above, so the result is never null.
     */
    private static ArrayList<ToDoItem> getOLDData(StoreRetrieveData storeRetrieveData){

        ArrayList<ToDoItem> items = new ArrayList<>();
        LogUtils.Sming(" uuid " + (UUID.randomUUID().toString()));
        try {
            items = storeRetrieveData.loadFromFile();
            LogUtils.Sming(" getLocallyStoredData   " + JsonUtils.toJson(items));

            if (items == null) {
                items = new ArrayList<>();
            }

            ArrayList<ToDoItem> far = new ArrayList<>();

            for (ToDoItem toDoItem : items) {
                if (toDoItem.isImportant()) {
                    far.add(0, toDoItem);
                } else {
                    far.add(toDoItem);
                }
            }
            items = far;
        }
        catch(IOException | JSONException e){
            e.printStackTrace();
            System.out.println(" JSONException ");
            LogUtils.Sming(" JSONException   " + e.toString());
        }

        LogUtils.Sming(" getLocallyStoredData  items.siez " + items.size());

        return items;
    }


    /**
     * 获取本地 json格式化文件中 uniqueTime 与 title 相同的数据
     *
     * @param storeRetrieveData
     * @return
     */
    public static ArrayList<ToDoItem> getLocallyStoredDataByTitle(StoreRetrieveData storeRetrieveData,String title){

        ArrayList<ToDoItem> items = new ArrayList<>();
        try {
            // Reads the legacy file rather than the database.
            items = storeRetrieveData.loadFromFile();
            LogUtils.Sming(" getLocallyStoredData   " + items);

            if (items == null) {
                items = new ArrayList<>();
            }

            ArrayList<ToDoItem> far = new ArrayList<>();

            for (ToDoItem toDoItem : items) {

                // The title argument is compared with each item's unique time, not its title name.
                // Matching items are kept with important ones first.
                if (toDoItem.getmUniqueTime().equals(title)) {

                    if (toDoItem.isImportant()) {
                        far.add(0, toDoItem);
                    } else {
                        far.add(toDoItem);
                    }
                }
            }
            items = far;
        }
        catch(IOException | JSONException e){
            e.printStackTrace();
            System.out.println(" JSONException ");
            LogUtils.Sming(" JSONException   " + e.toString());
        }


        LogUtils.Sming(" getLocallyStoredData  items.siez " + items.size());

        return items;
    }
    /**
     * 获取数据库中所有标记为重要的数据
     * @param storeRetrieveData
     * @return
     */
    public static ArrayList<ToDoItem> getImportLocallyStoredData(StoreRetrieveData storeRetrieveData){

        ArrayList<ToDoItem> items = new ArrayList<>();


        // Keeps the rows marked important, in database order.
        List<LifeListBean> allData = LifeListBeanDaoUtils.findAllData();

        LogUtils.Sming("  allData getImportLocallyStoredData  ******    " + JsonUtils.toJson(allData));
        for (int i = 0; i < allData.size(); i++) {
            LifeListBean lifeListBean = allData.get(i);
            if (lifeListBean.getIsImportant()) {
                ToDoItem toDoItem = new ToDoItem();
                toDoItem.setmColor(lifeListBean.getColor());
                toDoItem.setIsImportant(lifeListBean.isImportant());
                toDoItem.setmTitleName(lifeListBean.getTitleName());
                toDoItem.setUniqueTime(lifeListBean.getUniqueTime());
                toDoItem.setTodoIdentifier(lifeListBean.getTodoIdentifier());
                toDoItem.setItemType(lifeListBean.getType());
                toDoItem.setImageUrl(lifeListBean.getImageUrl());
                toDoItem.id = lifeListBean.getId();
                items.add(toDoItem);
            }
        }





        return items;
    }

    public static ArrayList<ToDoItem> getImageItem() {

        ArrayList<ToDoItem> items = new ArrayList<>();
        List<LifeListBean> allData = LifeListBeanDaoUtils.findAllData();

        LogUtils.Sming("  allData getImportLocallyStoredData  ******    " + JsonUtils.toJson(allData));
        for (int i = 0; i < allData.size(); i++) {
            LifeListBean lifeListBean = allData.get(i);
            // Keeps only rows whose type equals 1, in database order and without moving important
            // items to the front.
            if (lifeListBean.getType() == 1) {
                ToDoItem toDoItem = new ToDoItem();
                toDoItem.setmColor(lifeListBean.getColor());
                toDoItem.setIsImportant(lifeListBean.isImportant());
                toDoItem.setmTitleName(lifeListBean.getTitleName());
                toDoItem.setUniqueTime(lifeListBean.getUniqueTime());
                toDoItem.setTodoIdentifier(lifeListBean.getTodoIdentifier());
                toDoItem.setItemType(lifeListBean.getType());
                toDoItem.setImageUrl(lifeListBean.getImageUrl());
                toDoItem.id = lifeListBean.getId();
                items.add(toDoItem);
            }
        }


        return items;
    }

    public static ArrayList<WidgetItem> loadFromFile(Context context) throws IOException ,JSONException {

        ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();

        BufferedReader reader = null;
        FileInputStream fis = null;
        try {

            // Reads widget_json from app-private storage and joins its lines without separators.
            // The text is parsed as one JSON array, with one WidgetItem per object.
            fis = context.openFileInput("widget_json");
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(fis));

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONArray jsonArray = (JSONArray) new JSONTokener(sb.toString()).nextValue();

            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(new WidgetItem(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Every failure is caught here: a missing file, text that is not an array, or a bad
            // element. The method then returns whatever was parsed so far, often an empty list.
            System.out.println("  fileNotFoundException ");
            e.printStackTrace();
            LogUtils.Sming(" fileNotFoundException  ");
        }finally{
            if (reader != null) {
                reader.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return items;
    }

    public static void deleteLoadFromFile(Context context,int id) {

        ArrayList<WidgetItem> items = new ArrayList<WidgetItem>();

        try {
            // Deletes an entry by rewriting the file with every item whose mWidgetId differs from
            // id. Because loadFromFile swallows read and parse errors, an unreadable file gives an
            // empty list here and is rewritten as an empty array.
            ArrayList<WidgetItem> widgetItems = loadFromFile(context);//先load

            for(WidgetItem widgetItem:widgetItems){//在把所有  widget_id !=id 的 添加进去，这样就等于delete 了
                if (widgetItem.mWidgetId !=id) {
                    items.add(widgetItem);
                }
            }

            saveToFile(context,items);//==  delete

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes items as a JSON array to widget_json, replacing the file. Because this is an instance
     * method, it needs a LocallyStoredDataUtils object.
     */
    public void saveToWidgetItemFile(Context context,ArrayList<WidgetItem> items) throws JSONException, IOException {

        FileOutputStream fos = context.openFileOutput("widget_json", Context.MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter(fos);
        writer.write(toJSONArray(items).toString());
        writer.close();
        fos.close();
    }

    public static void saveToFile(Context context,ArrayList<WidgetItem> items) throws JSONException, IOException {

        // MODE_PRIVATE truncates any existing widget_json, so afterwards the file holds exactly
        // the list passed in. Characters use the platform default charset.
        FileOutputStream fos = context.openFileOutput("widget_json", Context.MODE_PRIVATE);
        OutputStreamWriter writer = new OutputStreamWriter(fos);
        writer.write(toJSONArray(items).toString());
        // The writer is closed first, so its buffered characters are flushed into fos before the
        // stream closes.
        writer.close();
        fos.close();
    }

    public static JSONArray toJSONArray(ArrayList<WidgetItem> items) throws JSONException {

        // Entries follow list order, each from the item's toJSON; an empty list gives [].
        JSONArray array = new JSONArray();

        for (WidgetItem item : items) {
            array.put(item.toJSON());
        }
        return array;
    }

    public static ArrayList<ToDoItem> getTextData(){
        // Reads all database rows with the same important-first ordering as getLocallyStoredData.
        // It does not touch the preference flag or the legacy file.
        ArrayList<ToDoItem> items = new ArrayList<>();
        List<LifeListBean> allData = LifeListBeanDaoUtils.findAllData();
        LogUtils.Sming("  allData getTextData    " + JsonUtils.toJson(allData));
        for (int i = 0; i < allData.size(); i++) {
            LifeListBean lifeListBean = allData.get(i);
            ToDoItem toDoItem = new ToDoItem();
            toDoItem.setmColor(lifeListBean.getColor());
            toDoItem.setIsImportant(lifeListBean.isImportant());
            toDoItem.setmTitleName(lifeListBean.getTitleName());
            toDoItem.setUniqueTime(lifeListBean.getUniqueTime());
            toDoItem.setTodoIdentifier(lifeListBean.getTodoIdentifier());
            toDoItem.setItemType(lifeListBean.getType());
            toDoItem.setImageUrl(lifeListBean.getImageUrl());
            toDoItem.id = lifeListBean.getId();

            if (lifeListBean.getIsImportant()) {
                items.add(0, toDoItem);
            } else {
                items.add(toDoItem);
            }
        }

        return items;
    }

    public static void saveToNewOrderFile(ArrayList<ToDoItem> items){

        LogUtils.Sming(" saveToNewOrderFile 我需要存入的数据 ***   " + JsonUtils.toJson(items));
        // First removes each database row whose unique time matches one of the items, so the
        // inserts below replace those rows instead of adding beside them.
        for (ToDoItem item : items) {
            String mTodoIdentifier = item.getmUniqueTime();
            LifeListBeanDaoUtils.deleteByTime(mTodoIdentifier);
        }

        // Inserts from last to first, so [A, B, C] goes in as C, B, A. Unlike the copy step in
        // getLocallyStoredData, type and image URL are copied too.
        for (int i = items.size() -1 ; i >= 0 ; i--) {
            ToDoItem item = items.get(i);
            LifeListBean lifeListBean = new LifeListBean();
            lifeListBean.setColor(item.getmColor());
            lifeListBean.setImportant(item.isImportant());
            lifeListBean.setTitleName(item.getmTitleName());
            lifeListBean.setUniqueTime(item.getmUniqueTime());
            lifeListBean.setImageUrl(item.getImageUrl());
            lifeListBean.setType(item.getItemType());
            lifeListBean.setTodoIdentifier(item.getmTodoIdentifier().toString());
            LifeListBeanDaoUtils.insert(lifeListBean);
        }
    }

}
