/*
 * Holds one int id, one int background resource value and four strings, and converts them to and
 * from org.json objects. The JSON constructor and toJSON share the same six key constants, so the
 * output of toJSON can be passed back to the constructor to rebuild the fields. The other methods
 * are plain accessors, and only some fields have setters.
 */
package com.zenviria.workshop.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickDataBean {

    private int clickID;
    private String name;
    private String typeName;
    public int unitBGRes;
    public String resFatherName;

    public String resName;

    /**
     * Both the JSON constructor and toJSON use these six keys. Renaming one changes the stored
     * format, and JSON written with the old key will no longer parse.
     */
    private static final String click_ID = "clickID";
    private static final String name_TYPE = "name";
    private static final String unitBGRes_TYPE = "unitBGRes";
    private static final String type_Name = "typeName";
    private static final String resFatherName_TYPE= "resFatherName";
    private static final String resName_TYPE = "resName";
    public ClickDataBean(int clickID, String name, int unitBGRes, String typeName, String resFatherName, String resName) {
        this.clickID = clickID;
        this.name = name;
        this.typeName = typeName;
        this.unitBGRes = unitBGRes;
        this.resFatherName = resFatherName;
        this.resName = resName;
    }

    /**
     * 从 JSON 解析的构造方法
     */
    public ClickDataBean(JSONObject json) throws JSONException {
        // getInt and getString throw JSONException when a key is missing, so a JSON object without
        // any one of the six keys cannot be turned into a bean.
        this.clickID = json.getInt(click_ID);
        this.unitBGRes = json.getInt(unitBGRes_TYPE);
        this.name = json.getString(name_TYPE);
        this.resFatherName = json.getString(resFatherName_TYPE);
        this.resName = json.getString(resName_TYPE);
        this.typeName = json.getString(type_Name);
    }

    /**
     * 将当前对象转换为 JSON 对象
     */
    public JSONObject toJSON() throws JSONException {
        // JSONObject.put with a null value removes the key rather than storing it. If a string
        // field is null, its key is left out, and the JSON constructor then throws for that key.
        JSONObject json = new JSONObject();
        json.put(click_ID, this.clickID);
        json.put(name_TYPE, this.name);
        json.put(unitBGRes_TYPE, this.unitBGRes);
        json.put(type_Name, this.typeName);
        json.put(resFatherName_TYPE, this.resFatherName);
        json.put(resName_TYPE, this.resName);
        return json;
    }

    public int getClickID() {
        return clickID;
    }

    public void setClickID(int clickID) {
        this.clickID = clickID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getResFatherName(){return this.resFatherName;}

    public String getResName(){return this.resName;}
}
