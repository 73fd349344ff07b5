/*
 * Pairs a widget id with a title string and converts it to and from a JSONObject whose keys are
 * the field names, so the output of toJSON can be fed back into the JSON constructor.
 */
package com.zenviria.workshop.mvp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetItem implements Serializable{
    public int mWidgetId;
    public String getmTitleName;
    private static final String WIDGETID="mWidgetId";
    private static final String GETMTITLENAME="getmTitleName";
    public WidgetItem(int mWidgetId, String getmTitleName){
        this.mWidgetId=mWidgetId;
        this.getmTitleName=getmTitleName;
    }
    /**
     * Both keys must be present, because getInt and getString throw JSONException instead of
     * falling back to a default.
     */
    public WidgetItem(JSONObject jsonObject) throws JSONException{
        this.mWidgetId=jsonObject.getInt(WIDGETID);
        this.getmTitleName=jsonObject.getString(GETMTITLENAME);
    }

    @Override
    public String toString() {
        return "WidgetItem{" +
                "mWidgetId=" + mWidgetId +
                ", getmTitleName='" + getmTitleName + '\'' +
                '}';
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put(WIDGETID,this.mWidgetId);
        jsonObject.put(GETMTITLENAME,this.getmTitleName);
        return jsonObject;
    }
}
