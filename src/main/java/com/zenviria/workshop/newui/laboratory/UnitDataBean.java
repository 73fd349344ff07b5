/*
 * Holds the data for one item shown by UnitItemAdapter: an id, a name, a background resource and
 * colour, the strings resFatherName and resName, a click type and a description. The JSON
 * constructor and toJSON read and write the same seven keys through the *_TAG constants, so a bean
 * written by toJSON can be rebuilt by the constructor. des is the only field outside that form, so
 * it comes back null after such a round trip. Getters and setters give plain access to every
 * field.
 */
package com.zenviria.workshop.newui.laboratory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单元格图标信息
 */
public class UnitDataBean implements Serializable {
    /**
     * Each *_TAG constant is the JSON key shared by the constructor and toJSON, so renaming one
     * changes the stored format for both directions.
     */
    private static final String unitID_TAG = "unitID";
    private int unitID;

    public int getUnitID() {
        return unitID;
    }

    public void setUnitID(int unitID) {
        this.unitID = unitID;
    }

    private static final String unitName_TAG = "unitName";
    /**
     * Shown as the row title by UnitItemAdapter.
     */
    private String unitName;

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    private static final String unitBGRes_TAG = "unitBGRes";
    /**
     * UnitItemAdapter passes this to ImageView.setImageResource, so it must hold a drawable
     * resource id.
     */
    private int unitBGRes;

    public UnitDataBean() {
    }

    /**
     * All seven keys must be present with values convertible to the requested type. org.json's
     * getInt and getString throw JSONException otherwise, so a partial object yields no bean.
     */
    public UnitDataBean(JSONObject json) throws JSONException {
        this.unitID = json.getInt(unitID_TAG);
        this.unitBGColor = json.getInt(unitBGColor_TAG);
        this.unitBGRes = json.getInt(unitBGRes_TAG);
        this.unitName = json.getString(unitName_TAG);
        this.resFatherName = json.getString(resFatherName_TAG);
        this.resName = json.getString(resName_TAG);
        this.clickType = json.getString(clickType_TAG);
    }

    /**
     * Mirrors the JSON constructor key for key, which keeps the two in step.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsb = new JSONObject();
        jsb.put(unitID_TAG, unitID);
        jsb.put(unitBGColor_TAG, unitBGColor);
        jsb.put(unitBGRes_TAG, unitBGRes);
        jsb.put(unitName_TAG, unitName);
        jsb.put(resFatherName_TAG, resFatherName);
        jsb.put(resName_TAG, resName);
        jsb.put(clickType_TAG, clickType);
        return jsb;
    }

    public int getUnitBGRes() {
        return unitBGRes;
    }

    public void setUnitBGRes(int unitBGRes) {
        this.unitBGRes = unitBGRes;
    }

    public int getUnitBGColor() {
        return unitBGColor;
    }

    public void setUnitBGColor(int unitBGColor) {
        this.unitBGColor = unitBGColor;
    }

    private static final String unitBGColor_TAG = "unitBGColor";
    /**
     * Stored and serialized, but UnitItemAdapter paints its own fixed white card rather than
     * reading this colour.
     */
    private int unitBGColor;

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getResFatherName() {
        return resFatherName;
    }

    public void setResFatherName(String resFatherName) {
        this.resFatherName = resFatherName;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    private static final String resFatherName_TAG = "resFatherName";
    /**
     * Public as well as wrapped by a getter and setter, so code can change it directly without the
     * setter.
     */
    public String resFatherName;
    private static final String resName_TAG = "resName";
    public String resName;

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getClickType() {
        return clickType;
    }

    private static final String clickType_TAG = "clickType";
    private String clickType;

}
